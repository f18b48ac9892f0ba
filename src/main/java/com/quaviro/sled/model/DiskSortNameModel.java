package com.quaviro.sled.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The names the disk service gives its spaces: the personal drive, the shared spaces, and the
 * title of the share page. With the public categories it gives the tabs of the drive's main page.
 */
public class DiskSortNameModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String myDiskName;
    protected String shareDiskName;
    protected String shareWebPageTitle;
    protected List<PublicListClassModel> publicListClassModels;

    /** One tab: the personal drive (no class id), the shared files, or a public category. */
    public static class SortModel implements Serializable {
        private static final long serialVersionUID = 1L;
        public static final int TYPE_MY = 0;
        public static final int TYPE_SHARE = 1;
        public static final int TYPE_PUBLIC = 2;

        protected int type;
        protected String classId;
        protected String name;

        public SortModel(int type, String classId, String name) {
            this.type = type;
            this.classId = classId;
            this.name = name;
        }

        public int getType() { return type; }
        public String getClassId() { return classId; }
        public String getName() { return name; }
    }

    /** The personal drive, then the shared files, then each public category; unnamed ones are left out. */
    public ArrayList<SortModel> getSortModels() {
        ArrayList<SortModel> list = new ArrayList<>();
        if (myDiskName != null)
            list.add(new SortModel(SortModel.TYPE_MY, null, myDiskName));
        if (shareDiskName != null)
            list.add(new SortModel(SortModel.TYPE_SHARE, null, shareDiskName));
        if (publicListClassModels != null) {
            for (PublicListClassModel model : publicListClassModels) {
                if (model.getName() != null)
                    list.add(new SortModel(SortModel.TYPE_PUBLIC, model.getId(), model.getName()));
            }
        }
        return list;
    }

    public String getShareWebPageTitle() { return shareWebPageTitle; }
    public void setPublicListClassModels(List<PublicListClassModel> publicListClassModels) { this.publicListClassModels = publicListClassModels; }
}
