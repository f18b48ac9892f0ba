/*
 * Keeps a lazily loaded, static in-memory list of every RegionEnterprisesModel row. count and
 * isSameRegion read through that list, clear empties both the list and the table, and
 * getEnterpriseByECode queries the database directly. Only clear and resetCache invalidate the
 * list, so other writes to the table are not seen until resetCache is called.
 */
package com.quaviro.sled.model;

import com.quaviro.sled.util.StringUtil;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;

public class RegionEnterprisesModel extends DEnterpriseModel {
    private static final long serialVersionUID = -7466156292922850963L;

    /**
     * null means the list has not been loaded yet.
     */
    static List<RegionEnterprisesModel> cache;

    public static int count() {
        return getList().size();
    }

    public static List<RegionEnterprisesModel> getList() {
        if (cache == null) {
            // The table is queried only on the first call after a reset; later calls return the
            // same list object.
            cache = new Select().from(RegionEnterprisesModel.class).queryList();
        }
        return cache;
    }

    public static boolean isSameRegion(String ecode) {
        List<RegionEnterprisesModel> list = getList();
        for (RegionEnterprisesModel item : list) {
            // Returns at the first row that matches under StringUtil.isEqualsNoCaseEmptyOrNull,
            // and returns false when the table is empty.
            boolean isSameRegion = StringUtil.isEqualsNoCaseEmptyOrNull(ecode, item.getECode());
            if (isSameRegion)
                return true;
        }
        return false;
    }

    public static void clear(){
        // The cache is cleared before the delete, so the next getList queries the database again
        // instead of returning deleted rows.
        resetCache();
        new Delete().from(RegionEnterprisesModel.class).execute();
    }

    public static void resetCache(){
        cache = null;
    }

    public static RegionEnterprisesModel getEnterpriseByECode(String eCode) {
        // Bypasses the cache, so it sees rows added since the list was loaded; the result is null
        // when no row matches.
        return new Select().from(RegionEnterprisesModel.class).where(DEnterpriseModel_Table.eCode.eq(eCode)).querySingle();
    }
}
