package com.quaviro.sled.business;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.extension.GsonFactory;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.exception.ServiceSMRException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

import rx.extension.RxHelper;

/**
 * Blocking contact calls that change groups and accounts on the server and then store the result.
 * Call them off the main thread.
 */
public class ContactBusiness {

    private static <T> T data(DataResult<T> result) throws ServiceSMRException {
        if (!result.isS())
            throw new ServiceSMRException(result.getM());
        return result.getR();
    }

    private static JsonArray ids(List<String> ids) {
        JsonArray array = new JsonArray();
        if (ids != null) {
            for (String id : ids) {
                array.add(id);
            }
        }
        return array;
    }

    public static DGroupModel createGroup(List<SelectorModel> users) throws Exception {
        return createGroup(users, null, false);
    }

    /**
     * Creates a group of the selected users, the first being the creator and owner; otherParams
     * (name, notes and the like) go along as given. The new group and its members are stored.
     */
    public static DGroupModel createGroup(List<SelectorModel> users, Properties otherParams, boolean isThirdGroup) throws Exception {
        JsonObject body = new JsonObject();
        if (otherParams != null) {
            for (Map.Entry<Object, Object> entry : otherParams.entrySet()) {
                body.addProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        body.addProperty("isThirdGroup", isThirdGroup);
        JsonArray userIds = new JsonArray();
        for (SelectorModel user : users) {
            userIds.add(user.getId());
        }
        body.add("users", userIds);
        JsonObject json = data(RxHelper.getNextFirstResult(ContactService.Instance.createGroup(body)));
        DGroupModel group = GsonFactory.getGson().fromJson(json, DGroupModel.class);
        if (group.getOwnerId() == null)
            group.setOwnerId(users.get(0).getId());
        group.save();
        for (int i = 0; i < users.size(); i++) {
            DGroupUserRelationModel relation = new DGroupUserRelationModel();
            relation.setGroupId(group.getGroupId());
            relation.setUserId(users.get(i).getId());
            relation.setName(users.get(i).getName());
            relation.setMemberRole(i == 0 ? 2 : 0);
            relation.setOrderNo(i);
            relation.save();
        }
        return group;
    }

    /**
     * Sends the group's name, notes and related account with the members to add and remove, and
     * returns the server's answer.
     */
    public static JSONObject updateGroup(DGroupModel group, List<String> addUsers, List<String> removeUsers) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", group.getName());
        body.addProperty("notes", group.getNotes());
        body.addProperty("relatedAccountId", group.getRelatedAccountId());
        body.addProperty("isPublic", group.isPublic());
        body.addProperty("joinMode", group.getJoinMode());
        body.addProperty("isAllowMemInvite", group.isAllowMemInvite());
        body.add("addUsers", ids(addUsers));
        body.add("removeUsers", ids(removeUsers));
        JsonObject json = data(RxHelper.getNextFirstResult(ContactService.Instance.updateGroup(group.getGroupId(), body)));
        return new JSONObject(json == null ? "{}" : json.toString());
    }

    /** Turns message notices of the account off (1) or on (0) and stores it. */
    public static void setAccountNoDisturbing(String accountId, boolean isNoDisturbing) throws Exception {
        int msgReceiveType = isNoDisturbing ? 1 : 0;
        data(RxHelper.getNextFirstResult(ContactService.Instance.setAccountDisturbing(accountId, msgReceiveType)));
        DAccountModel account = DAccountModel.getById(accountId);
        if (account != null) {
            account.setMsgReceiveType(msgReceiveType);
            account.save();
        }
    }
}
