/*
 * Wraps a message whose content is a JSON object with a numeric type, a brief, and a contents
 * array of entries carrying fields such as content, action_param and images. parseContentString
 * stores the parsed object. The getters find one entry by URL through getContentObject, then read
 * its title, brief or image according to the top-level type. getShareToMailInfo walks every entry
 * to build plain text for email. Most getters assume parseContentString has already run.
 */
package com.quaviro.sled.model.message;

import android.text.TextUtils;
import android.util.Pair;

import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.GsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.List;

/**
 * 消息类型为数字消息格式
 */
public class ComplexMessageContent extends MessageContent {

    protected JsonObject contentJson;

    public ComplexMessageContent(){}

    public ComplexMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public void parseContentString(String contentString) {
        JsonParser jsonParser = new JsonParser();
        contentJson = jsonParser.parse(contentString).getAsJsonObject();
    }

    @Override
    public String toContentString() {
        return contentJson.toString();
    }

    @Override
    public String getBrief() {
        return GsonUtil.getString(contentJson, "brief");
    }

    /**
     * Type 5 entries hold content as an object with a title, and type 2 entries hold it as a plain
     * string; any other type gives null.
     */
    public String getContentTitle(String url){
        if(getContentObject(url)!=null&&getContentObject(url).has("content")){
            int type = contentJson.get("type").getAsInt();
            if(type==5){
                return getContentObject(url).get("content").getAsJsonObject().get("title").getAsString();
            }else if(type==2){
                return getContentObject(url).get("content").getAsString();
            }
        }
        return null;
    }

    /**
     * For type 2 the brief is the entry's action_param, the same value URL matching uses; type 5
     * reads the brief inside the content object.
     */
    public String getContentBrief(String url){
        if(getContentObject(url)!=null&&getContentObject(url).has("content")){
            int type = contentJson.get("type").getAsInt();
            if(type==5){
                return getContentObject(url).get("content").getAsJsonObject().get("brief").getAsString();
            }else if(type==2 && getContents()!=null){
                return getContentObject(url).get("action_param").getAsString();
            }
        }
        return null;
    }

    /**
     * smallImg is preferred, and img is used only when smallImg is missing or empty.
     */
    public String getContentImg(String url){
        String img = null;
        if(getContentObject(url)!=null&&getContentObject(url).has("smallImg")){
            img = getContentObject(url).get("smallImg").getAsString();
        }
        if(TextUtils.isEmpty(img) && getContentObject(url)!=null&&getContentObject(url).has("img")){
            img = getContentObject(url).get("img").getAsString();
        }
        return img;
    }

    /**
     * A single entry or an empty url returns the first entry without matching. Otherwise the first
     * entry whose action_param equals url is returned, and no match gives null; for example, with
     * two entries and url "x", the entry whose action_param is "x" is returned.
     */
    private JsonObject getContentObject(String url){
        JsonArray contents = getContents();
        if(contents!=null&&contents.size()>0){
            if(contents.size()==1||TextUtils.isEmpty(url)){
                return contents.get(0).getAsJsonObject();
            }else{
                for(int i = 0;i < contents.size(); i++){
                    JsonObject contentObject = contents.get(i).getAsJsonObject();
                    if(contentObject.has("action_param")&&url.equals(contentObject.get("action_param").getAsString())){
                        return contentObject;
                    }
                }
            }
        }
        return null;
    }

    private JsonArray getContents(){
        // Returns null before parsing and when the object has no contents key.
        if(contentJson==null)return null;
        if(contentJson.has("contents")){
            return contentJson.get("contents").getAsJsonArray();
        }else
            return null;
    }

    /**
     * Needs a parsed object that contains type.
     */
    public int getType(){
        return contentJson.get("type").getAsInt();
    }

    public JsonObject getContentJson() {
        return contentJson;
    }

    @Override
    public Pair<String, List<File>> getShareToMailInfo() {
        StringBuilder text = new StringBuilder();
        try{
            // Any failure while reading the array or an entry's action_type ends the loop but
            // keeps the text appended so far. A missing contents key gives an empty result,
            // because the resulting exception is caught below.
            JsonArray jsonArray = contentJson.getAsJsonArray("contents");
            for(int i=0;i<jsonArray.size();i++){
                JsonObject item = jsonArray.get(i).getAsJsonObject();
                int actionType = item.get("action_type").getAsInt();
                // Only entries with action_type 1 contribute content, and content is tried as a
                // string first.
                if(actionType==1&&item.has("content")) {
                    boolean hasException = false;
                    try {
                        text.append(item.get("content").getAsString());
                        text.append("\r\n");
                    }catch (Exception e){
                        // The flag sends only non-string content to the object form below.
                        hasException = true;
                        e.printStackTrace();
                    }
                    // content is not a plain string, read it as an object with title and brief
                    if(hasException) {
                        try {
                            JsonObject jsonObjectcontent = item.get("content").getAsJsonObject();
                            text.append(jsonObjectcontent.get("title").getAsString());
                            text.append("\r\n");
                            text.append(jsonObjectcontent.get("brief").getAsString());
                            text.append("\r\n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The action_param of any entry is appended when it is an http or https link.
                if(item.has("action_param")){
                    String param = item.get("action_param").getAsString();
                    if(!TextUtils.isEmpty(param)&&(param.startsWith("https://")||param.startsWith("http://"))) {
                        text.append(param);
                        text.append("\r\n");
                    }
                }
                // With more than one entry, each entry ends with a blank line; two entries of text
                // plus link give text, link, blank line, text, link, blank line.
                if(jsonArray.size()>1) {
                    text.append("\r\n");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // No attachment files are returned.
        return new Pair<>(text.toString(), null);
    }

}
