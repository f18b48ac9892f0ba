/*
 * Stores group join requests and invitations as rows of the GroupApply table, keyed by the pair
 * groupId and applyId, and offers static helpers to query, clear and update them. A record counts
 * as a member invitation when cmd is 19 and members is non-empty; such records identify the added
 * user by invitedId instead of applyId. createApplyId builds the composite applyId for cmd 19, and
 * getUpdateGroupInviterId strips it back apart. changeToStatusOk collects matching rows through
 * getByInvitedId and saves only those not yet marked OK.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupApplyModel extends BaseModel implements Serializable {

    public static final int STATUS_APPLY = 0;
    public static final int STATUS_OK = 1;
    /**
     * Prefix that createApplyId prepends and getUpdateGroupInviterId strips; the field is not
     * final, so changing it at runtime would change both sides.
     */
    public static String CMD19 = "cmd19";

    public static Where<GroupApplyModel> getDefaultQuery(){
        // The false argument sorts by createdDate descending, so the newest request comes first.
        return new Select().from(GroupApplyModel.class).orderBy(GroupApplyModel_Table.createdDate, false);
    }

    public static void clear(){
        new Delete().from(GroupApplyModel.class).execute();
    }

    public static GroupApplyModel getSingle(String groupId, String applyId){
        return new Select().from(GroupApplyModel.class)
                .where(GroupApplyModel_Table.groupId.eq(groupId))
                .and(GroupApplyModel_Table.applyId.eq(applyId)).querySingle();
    }

    public static GroupApplyModel getByModel(GroupApplyModel groupApplyModel){
        if(groupApplyModel == null){
            return null;
        }
        GroupApplyModel newGroupApplyModel;
        // A member invitation is looked up by groupId plus invitedId, and querySingle yields the
        // first match. Any other record is looked up by its primary key pair.
        if (groupApplyModel.isApplyOtherMembersJoinGroup()) {
            newGroupApplyModel = new Select().from(GroupApplyModel.class)
                    .where(GroupApplyModel_Table.groupId.eq(groupApplyModel.getGroupId()))
                    .and(GroupApplyModel_Table.invitedId.eq(groupApplyModel.getInvitedId())).querySingle();
        }else{
            newGroupApplyModel = getSingle(groupApplyModel.getGroupId(), groupApplyModel.getApplyId());
        }
        return newGroupApplyModel;
    }

    public static List<GroupApplyModel> getByInvitedId(String groupId, String invitedId){
        List<GroupApplyModel> groupApplyModels = new ArrayList<>();
        // Treats invitedId as an applyId, so this finds a row whose applyId equals the given id.
        GroupApplyModel cmd18Model = getSingle(groupId, invitedId);
        if(cmd18Model != null){
            groupApplyModels.add(cmd18Model);
        }
        // The same row can appear in both results when its applyId and invitedId both equal the
        // argument, so the returned list may hold it twice.
        List<GroupApplyModel> cmd19Models = new Select().from(GroupApplyModel.class)
                .where(GroupApplyModel_Table.groupId.eq(groupId))
                .and(GroupApplyModel_Table.invitedId.eq(invitedId)).queryList();
        if(cmd19Models != null && !cmd19Models.isEmpty()){
            groupApplyModels.addAll(cmd19Models);
        }
        return groupApplyModels;
    }

    public static void changeToStatusOk(String groupId, String invitedId){
        List<GroupApplyModel> groupApplyModels = getByInvitedId(groupId, invitedId);
        // An empty list means there is nothing to update.
        if (groupApplyModels == null || groupApplyModels.isEmpty()){
            return;
        }
        for (GroupApplyModel groupApplyModel : groupApplyModels) {
            // Rows already at STATUS_OK are skipped, so no write happens for them.
            if(groupApplyModel.getStatus() != STATUS_OK){
                groupApplyModel.setStatus(STATUS_OK);
                groupApplyModel.save();
            }
        }
    }

    /**
     * groupId and applyId together form the table's primary key, and the adapter reads these
     * protected fields directly.
     */
    protected String groupId;
    protected String applyId;

    protected String groupName;
    protected String applyName;
    protected String content;
    protected Date createdDate;

    /**
     * A new record starts as STATUS_APPLY, which is 0; the adapter also loads a NULL status column
     * as 0.
     */
    protected int status = STATUS_APPLY;

    private int cmd;

    private String members;

    private String brief;

    private String invitedId;

    private String invitedName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getApplyName() {
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getInvitedId() {
        return invitedId;
    }

    public void setInvitedId(String invitedId) {
        this.invitedId = invitedId;
    }

    public String getInvitedName() {
        return invitedName;
    }

    public void setInvitedName(String invitedName) {
        this.invitedName = invitedName;
    }


    public boolean isApplyOtherMembersJoinGroup() {
        // TextUtils.isEmpty treats both null and "" as empty, so cmd 19 alone is not enough.
        return cmd == 19 && !TextUtils.isEmpty(members);
    }

    /**
     * Returns invitedId for a member invitation and applyId otherwise. Example: cmd 18 with
     * applyId "u1" gives "u1".
     */
    public String getAddUserId(){
        String addUserId;
        if (!isApplyOtherMembersJoinGroup()) {
            addUserId = applyId;
        }else{
            addUserId = invitedId;
        }
        return addUserId;
    }

    /**
     *
     * @return applyId with the cmd19 prefix and the invitedId removed, or null if this is no cmd19 invitation
     */
    public String getUpdateGroupInviterId(){
        // The leading cmd19 prefix and the trailing invitedId are removed. Example: applyId "cmd19u1u2" with
        // invitedId "u2" gives "u1".
        if (isApplyOtherMembersJoinGroup() && !TextUtils.isEmpty(applyId) && !TextUtils.isEmpty(invitedId)){
            String s = applyId.startsWith(CMD19) ? applyId.substring(CMD19.length()) : applyId;
            // Each part is removed only if present. Example: applyId "u1u3" with invitedId "u2"
            // keeps "u1u3".
            s = s.endsWith(invitedId) ? s.substring(0, s.length() - invitedId.length()) : s;
            return s;
        }
        return null;
    }

    /**
     * Example: cmd 19, applyId "u1", invitedId "u2" gives "cmd19u1u2". Any other cmd returns
     * applyId unchanged, and a null argument is appended as the text "null".
     */
    public static String createApplyId(int cmd, String applyId, String invitedId){
        if(cmd ==19){
            return CMD19 + applyId + invitedId;
        }else{
            return applyId;
        }
    }
}
