package com.quaviro.sled.fragment;

import com.quaviro.sled.model.DiskTeamModel;

/**
 * The files of a team space: the file list opened on the team's root folder.
 */
public class Disk2TeamFileListFragment extends Disk2FileListFragment {

    protected DiskTeamModel teamModel;

    public DiskTeamModel getTeamModel() {
        return teamModel;
    }

    /**
     * The team's id is the id of its root folder, whose path is "/" + id; its members upload and
     * make folders there.
     */
    public void setTeamModel(DiskTeamModel teamModel) {
        this.teamModel = teamModel;
        setCurrentDirectoryId(teamModel.getId());
        setCurrentDirectory("/" + teamModel.getId());
        setPath("/" + teamModel.getId());
        setIsUploadAble(true);
    }
}
