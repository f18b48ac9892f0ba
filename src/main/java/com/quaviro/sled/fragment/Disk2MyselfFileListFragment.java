package com.quaviro.sled.fragment;

import android.content.Context;

import com.google.gson.extension.GsonFactory;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.model.ClientPersonalPermissionsModel;

/**
 * The root folder of the user's own drive. Uploading into it follows the personal permissions
 * last fetched from the disk service.
 */
public class Disk2MyselfFileListFragment extends Disk2FileListFragment {

    public static void savePersonalPermissionsModelCache(ClientPersonalPermissionsModel model) {
        BaseApplication.Instance.getSharedPreferences("disk2", Context.MODE_PRIVATE).edit()
                .putString("personalPermissions", GsonFactory.getGson().toJson(model)).apply();
    }

    /** The permissions saved last, or null. */
    public static ClientPersonalPermissionsModel getPersonalPermissionsModelCache() {
        String json = BaseApplication.Instance.getSharedPreferences("disk2", Context.MODE_PRIVATE).getString("personalPermissions", null);
        return json == null ? null : GsonFactory.getGson().fromJson(json, ClientPersonalPermissionsModel.class);
    }

    public Disk2MyselfFileListFragment() {
        setCurrentDirectory("/");
        setCurrentDirectoryId(Disk2MainFragment.ROOT_DIRECTORY_ID);
        // Uploads into the root ("/") reload it, as a folder's reload its list.
        setPath("/");
        ClientPersonalPermissionsModel permissions = getPersonalPermissionsModelCache();
        setIsUploadAble(permissions == null || permissions.isUploadAble());
    }
}
