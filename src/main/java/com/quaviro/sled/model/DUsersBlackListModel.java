/*
 * Holds one black-listed user id with the time it was added, and filters a list of users against
 * the stored black list.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A user on this user's black list.
 */
public class DUsersBlackListModel extends BaseModel {
    protected String userId;
    protected Date createdDate;

    /**
     * The given users without those on the black list, in the same order.
     */
    public static List<DUserModel> getUserNotInBlackList(List<DUserModel> users) {
        // The whole table is read into a set on each call, so each user is checked by hash lookup
        // rather than by a query.
        Set<String> blocked = new HashSet<>();
        for (DUsersBlackListModel model : new Select().from(DUsersBlackListModel.class).queryList()) {
            blocked.add(model.userId);
        }
        List<DUserModel> result = new ArrayList<>();
        for (DUserModel user : users) {
            // Users not found in the set are kept; with blocked ids {b} and users [a, b, c] the
            // result is [a, c].
            if (!blocked.contains(user.getUserId())) {
                result.add(user);
            }
        }
        return result;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
