/*
 * Holds an extra user field (its name and whether it is shown as a watermark) and offers helpers
 * that describe a user's organization. The helpers climb from the user's org id through parent
 * ids. The chain they build is turned into a slash-joined path. A stored full name is used first
 * and the path only as a fallback.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户实体的扩展字段定义：字段名，是否作为水印显示。
 */
public class EntityFieldModel implements Serializable {
    protected String name;
    protected boolean watermark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isWatermark() {
        return watermark;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    /**
     * 用户所在组织从顶层到本级的链，顶层在前
     */
    protected static List<DOrganizationModel> getOrganChain(DUserModel userModel) {
        List<DOrganizationModel> chain = new ArrayList<>();
        String orgId = userModel.getOrgId();
        // Stops at an empty id, an org that cannot be loaded, or 100 levels. The cap ends the walk
        // even if parent ids form a cycle.
        while (!TextUtils.isEmpty(orgId) && chain.size() < 100) {
            DOrganizationModel org = DOrganizationModel.getById(orgId);
            if (org == null) break;
            chain.add(org);
            orgId = org.getParentId();
        }
        // The walk gathers from the user's own org upward; reversing puts the top level first.
        Collections.reverse(chain);
        return chain;
    }

    /**
     * 组织路径，如"总部/研发部/一组"
     */
    public static String getFullOrganPath(DUserModel userModel) {
        StringBuilder sb = new StringBuilder();
        for (DOrganizationModel org : getOrganChain(userModel)) {
            if (sb.length() > 0) sb.append('/');
            sb.append(org.getName());
        }
        // With no org found, the plain org name on the user is returned instead of an empty
        // string.
        return sb.length() > 0 ? sb.toString() : userModel.getOrgName();
    }

    /**
     * 所在组织的全称
     */
    public static String getFullOrgName(DUserModel userModel) {
        DOrganizationModel org = TextUtils.isEmpty(userModel.getOrgId()) ? null : DOrganizationModel.getById(userModel.getOrgId());
        if (org != null && !TextUtils.isEmpty(org.getFullName())) {
            return org.getFullName();
        }
        // An org with no full name, or a user without an org id, falls back to the built path.
        return getFullOrganPath(userModel);
    }

    public static String getOrgName(DUserModel userModel) {
        return userModel.getOrgName();
    }
}
