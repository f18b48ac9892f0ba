/*
 * Turns the different objects a selector can pick (users, groups, organizations, accounts,
 * enterprises, conversations, labels, group members or plain maps) into one Serializable record of
 * id, name and talk-with type. The original object stays in raw. Equality and hashing use only
 * talkWithType and id, so the same contact reached through different raw types counts once when
 * they give the same type. getECode reads the company code back from raw for the types that carry
 * one.
 */
package com.quaviro.contact.selector;

import android.text.TextUtils;

import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.LabelModel;
import com.quaviro.sled.tcp.link.ChatConversationManager;

import java.io.Serializable;
import java.util.Map;

public class SelectorModel implements Serializable {
    /**
     * Type used when the raw object gives no talk-with type.
     */
    public static final int UNKONW_TALK_WITH_TYPE = -1;

    protected int talkWithType = UNKONW_TALK_WITH_TYPE;
    protected Object raw;
    protected String id;
    protected String name;

    /**
     * Types not matched below leave id and name null and the type unknown. Enterprises and labels
     * set no type either, so they also stay at UNKONW_TALK_WITH_TYPE.
     */
    public SelectorModel(Object raw) {
        this.raw = raw;

        if(raw instanceof DUserModel) {
            DUserModel userModel = (DUserModel)raw;
            this.id = userModel.getUserId();
            this.name = userModel.getName();
            this.talkWithType = DChatConversationModel.TALK_WITH_TYPE_PRIVATE;
        }
        else if(raw instanceof DGroupModel) {
            DGroupModel groupModel = (DGroupModel)raw;
            this.id = groupModel.getGroupId();
            this.name = groupModel.getName();
            this.talkWithType = DChatConversationModel.TALK_WITH_TYPE_GROUP;
        }
        else if(raw instanceof DOrganizationModel){
            DOrganizationModel organizationModel = (DOrganizationModel)raw;
            this.id = organizationModel.getOrgId();
            this.name = organizationModel.getName();
            this.talkWithType = DChatConversationModel.TALK_WITH_TYPE_ORG;
        }
        else if(raw instanceof DAccountModel){
            DAccountModel accountModel = (DAccountModel)raw;
            this.id = accountModel.getAccountId();
            this.name = accountModel.getName();
            this.talkWithType = DChatConversationModel.TALK_WITH_TYPE_ACCOUNT;
        }
        else if(raw instanceof DEnterpriseModel){
            DEnterpriseModel enterpriseModel = (DEnterpriseModel)raw;
            this.id = enterpriseModel.getECode();
            this.name = enterpriseModel.getShortName();
        }
        else if(raw instanceof CheckChatConversationModel) {
            CheckChatConversationModel checkChatConversationModel = (CheckChatConversationModel)raw;
            DChatConversationModel chatConversationModel = checkChatConversationModel.getChatConversationModel();
            DMessageModel messageModel = chatConversationModel.getMessageModel();
            // The last message's talk-with id and type are preferred; the conversation's own
            // fields are used only when it has no message.
            if(messageModel != null) {
                this.id = messageModel.getTalkWithId();
                talkWithType = messageModel.getTalkWithType();
            }
            else {
                this.id = chatConversationModel.getTalkWithId();
                talkWithType = chatConversationModel.getTalkWithTypeSafe();
            }
            name = ChatConversationManager.getTalkWithName(chatConversationModel);
        }
        else if(raw instanceof DGroupUserRelationModel) {
            DGroupUserRelationModel userRelationModel = (DGroupUserRelationModel)raw;
            this.id = userRelationModel.getUserId();
            this.name = userRelationModel.getName();
            this.talkWithType = DChatConversationModel.TALK_WITH_TYPE_PRIVATE;
        }
        else if(raw instanceof LabelModel){
            LabelModel labelModel = (LabelModel)raw;
            this.id = labelModel.getId();
            this.name = labelModel.getName();
        }
        else if(raw instanceof GroupUserModel) {
            GroupUserModel groupUserModel = (GroupUserModel)raw;
            this.id = groupUserModel.getUserId();
            // A non-empty nickname takes the place of the member's name.
            this.name = TextUtils.isEmpty(groupUserModel.getNickName()) ? groupUserModel.getName() : groupUserModel.getNickName();
        }
        else if(raw instanceof Map){
            // Reads the keys "id", "name" and optional "type". The type value is unboxed into an
            // int, so it has to be an Integer.
            Map<String, Object> map = (Map<String, Object>)raw;
            id = (String)map.get("id");
            name = (String)map.get("name");
            if(map.containsKey("type")){
                // talkWithType is set to a value from the map only when the "type" key is present;
                // otherwise it stays unknown, as in the else branch.
                talkWithType = (int)map.get("type");
            }else{
                talkWithType = UNKONW_TALK_WITH_TYPE;
            }
        }
    }

    public SelectorModel(String id, String name, int talkWithType) {
        this.id = id;
        this.name = name;
        this.talkWithType = talkWithType;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof SelectorModel) {
            SelectorModel target = (SelectorModel)o;
            // Needs a non-null id, so two models that both have a null id are never equal. Type
            // and id must both match: a user and an organization with the same id differ.
            if(target.talkWithType == this.talkWithType && target.id != null && target.id.equals(this.id))
                return true;
            return false;
        }
        // Objects that are not SelectorModel fall back to Object's identity comparison.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. For example, an unknown type with a null id hashes
        // to 31 × -1 + 0 = -31.
        return 31 * talkWithType + (id == null ? 0 : id.hashCode());
    }

    public int getTalkWithType() {
        return talkWithType;
    }

    public void setTalkWithType(int talkWithType) {
        this.talkWithType = talkWithType;
    }

    public Object getRaw() {
        return raw;
    }

    public void setRaw(Object raw) {
        this.raw = raw;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns null for organizations, labels, group members, group relations, maps and
     * conversations without a message model, since only the branches below read a company code.
     */
    public String getECode(){
        String eCode = null;
        if(raw instanceof CheckChatConversationModel){
            CheckChatConversationModel model = (CheckChatConversationModel) raw;
            if(model.getChatConversationModel() != null && model.getChatConversationModel().getMessageModel() != null){
                eCode = model.getChatConversationModel().getMessageModel().getTalkWithCompany();
            }
        }else if(raw instanceof DUserModel){
            DUserModel model = (DUserModel) raw;
            eCode = model.getECode();
        }else if(raw instanceof DGroupModel){
            DGroupModel model = (DGroupModel)raw;
            eCode = model.getECode();
        }else if(raw instanceof DAccountModel){
            DAccountModel model = (DAccountModel) raw;
            eCode = model.getECode();
        }else if(raw instanceof DEnterpriseModel){
            DEnterpriseModel model = (DEnterpriseModel) raw;
            eCode = model.getECode();
        }

        return eCode;
    }

    @Override
    public String toString() {
        return "{" +
                "talkWithType=" + talkWithType +
                ", raw=" + raw +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
