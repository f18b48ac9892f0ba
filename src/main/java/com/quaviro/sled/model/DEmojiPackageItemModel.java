/*
 * Stores one emoji of a package as a DBFlow row and adds two table-wide operations: wiping the
 * whole table and listing one package's items. The instance fields are queried through the
 * DEmojiPackageItemModel_Table handles. isGifImage reads the type field to tell animated items
 * apart.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * One emoji of an emoji package; rows are keyed by packageId plus itemId.
 */
public class DEmojiPackageItemModel extends BaseModel implements Serializable {
    protected String packageId;
    protected String itemId;
    protected String fileId;
    protected String title;
    protected String type;
    protected int orderNo;

    /** Type of an item whose file is an animated GIF. */
    public static final String TYPE_GIF = "gif";

    public static void deleteAll() {
        // Removes every row of every package, not just one package's items.
        new Delete().from(DEmojiPackageItemModel.class).execute();
    }

    /**
     * The items of one package in their order.
     */
    public static List<DEmojiPackageItemModel> getAll(String packageId) {
        // Filters on packageId and sorts by orderNo ascending (the true flag); rows with equal
        // orderNo come back in no set order.
        return new Select().from(DEmojiPackageItemModel.class)
                .where(DEmojiPackageItemModel_Table.packageId.eq(packageId))
                .orderBy(DEmojiPackageItemModel_Table.orderNo, true)
                .queryList();
    }

    public boolean isGifImage() {
        // The match ignores case, so "GIF" and "Gif" count; a null or empty type gives false, and
        // "gifv" gives false because the whole value must match.
        return !TextUtils.isEmpty(type) && TYPE_GIF.equalsIgnoreCase(type);
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
}
