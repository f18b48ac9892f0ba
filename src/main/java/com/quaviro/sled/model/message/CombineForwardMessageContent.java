/*
 * Represents a forwarded bundle of chat messages and turns its JSON into collection items that can
 * be listed and summarised. parseContentString keeps the raw string and reads either an explicit
 * title or the conversation type plus both party names. It then rewrites each entry of msgs with a
 * contentType and deserialises the whole array into UnityCollectionModel objects. getTitle builds
 * a title from the conversation type when none was given, and getMsgTexts joins the item keywords;
 * both depend on a prior parse.
 */
package com.quaviro.sled.model.message;

import android.text.TextUtils;
import android.util.Pair;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
    消息转发:聊天记录
 * */
public class CombineForwardMessageContent extends MessageContent {

    protected String title;
    protected String content;
    protected int talkWithType;
    protected String fromName;
    protected String toName;
    protected List<UnityCollectionModel> collectionModels;

    public CombineForwardMessageContent(){}

    public CombineForwardMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public void parseContentString(String contentString) {
        // The original string is kept unmodified, so toContentString returns it even though the
        // parsed array is changed in place below.
        this.content = contentString;
        JsonObject jsonObject = new JsonParser().parse(contentString).getAsJsonObject();
        // A title and the talk type are alternatives. When title exists, talk_with_type and the
        // names are not read; when it is absent, talk_with_type is required, while the names may
        // be missing and become null.
        if(jsonObject.has("title")){
            this.title = jsonObject.get("title").getAsString();
        }else{
            talkWithType = jsonObject.get("talk_with_type").getAsInt();
            fromName = jsonObject.has("from_name")?jsonObject.get("from_name").getAsString():null;
            toName = jsonObject.has("to_name")?jsonObject.get("to_name").getAsString():null;
        }
        // msgs is required, and every entry must have msg_type and content.
        JsonArray jsonArray = jsonObject.get("msgs").getAsJsonArray();
        int count = jsonArray.size();
        for(int i = 0; i < count; i++){
            JsonObject msg = jsonArray.get(i).getAsJsonObject();
            int msgType = msg.get("msg_type").getAsInt();
            String contentText = msg.get("content").getAsString();
            int contentType = -1;
            // maps the message type to the collection item type
            switch(msgType){
                case 1:
                    contentType = 1;
                    break;
                case 2:
                    contentType = 3;
                    break;
                case 3:
                    contentType = 6;
                    break;
                // Message types 5 and 23 both map to item type 4.
                case 5:
                    contentType = 4;
                    break;
                case 6:
                    contentType = 2;
                    break;
                case 7:
                    contentType = 10;
                    break;
                case 10:
                    contentType = 5;
                    break;
                case 11:
                    contentType = 101;
                    break;
                case 14:
                    contentType = 7;
                    break;
                case 23:
                    contentType = 4;
                    break;
                case 24:
                    contentType = 11;
                    break;
                case 28:
                    contentType = 102;
                    break;
                case 96:
                    contentType = 9;
                    break;
            }
            // An unmapped type becomes a text item (type 1) whose content is replaced by a notice
            // naming the type; for example, msg_type 9 shows the notice followed by 9.
            if(contentType==-1){
                contentType = 1;
                contentText = "不支持预览该消息:"+msgType;
                msg.addProperty("content", contentText);
            }
            // contentType is written into the JSON itself so that it is present when the array is
            // deserialised below.
            msg.addProperty("contentType", contentType);
        }
        // Deserialises the modified array, so the models carry the remapped contentType and any
        // replacement notice.
        collectionModels = GsonFactory.getGson().fromJson(jsonArray, new TypeToken<List<UnityCollectionModel>>(){}.getType());
    }

    @Override
    public String toContentString() {
        return content;
    }

    @Override
    public String getBrief() {
        // The brief is the bracketed chat-history label whatever the bundle holds.
        return String.format("[%s]", UITools.getString(R.string.chat_history));
    }

    public String getTitle(){
        String title = this.title;
        // Without an explicit title, private chats name both parties, group and org chats share
        // one label, and any other type uses the generic label.
        if(TextUtils.isEmpty(title)){
            switch (talkWithType){
                case DChatConversationModel.TALK_WITH_TYPE_PRIVATE:
                    title = UITools.getString(R.string.chat_history_for_a_and_b, fromName, toName);
                    break;
                case DChatConversationModel.TALK_WITH_TYPE_GROUP:
                case DChatConversationModel.TALK_WITH_TYPE_ORG:
                    title = UITools.getString(R.string.group_chat_history);
                    break;
                default:
                    title = UITools.getString(R.string.chat_history);
            }
        }
        return title;
    }

    public String getMsgTexts(){
        List<String> texts = new ArrayList<>();
        // Requires a prior parse, because collectionModels stays null until then. The result holds
        // one keyword per forwarded message, separated by newlines.
        for(UnityCollectionModel collectionModel : getCollectionModels()) {
            String text = collectionModel.getKeyword();
            texts.add(text);
        }
        return ArrayUtil.join(texts, "\n");
    }

    public List<UnityCollectionModel> getCollectionModels() {
        return collectionModels;
    }

    @Override
    public Pair<String, List<File>> getShareToMailInfo() {
        String title = getTitle();
        // Only the bracketed title is shared, and the attachment list is null.
        return new Pair<>("["+title+"]", null);
    }
}
