/*
 * Holds a mixed message as a JSON array of items, each with an integer msg_type and a string
 * content. Type 1 is text; type 2 is a picture whose content is itself a JSON string describing a
 * stored file. parseContentString builds the array and toContentString writes it back as is. The
 * brief, mail sharing and auto-download each walk the array and ignore other types. Translation
 * data is looked up by message id on first use.
 */
package com.quaviro.sled.model.message;

import android.util.Pair;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMsgTranslateTextModel;
import com.quaviro.sled.module.message.IMixMessageContent;
import com.quaviro.sled.util.AutoDownloader;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MixMessageContent extends MessageContent implements IMixMessageContent{
    /**
     * Set by parseContentString; it stays null until content has been parsed.
     */
    protected JsonArray contentJson;
    protected DMsgTranslateTextModel msgTranslateTextModel;

    protected transient List<AutoDownloader> autoDownloaders;

    public MixMessageContent(){}

    public MixMessageContent(DMessageModel msgEntity){
        super(msgEntity);
    }

    public JsonArray getContentJson() {
        return contentJson;
    }

    @Override
    public String getBrief() {
        StringBuilder sb = new StringBuilder();
        // Text is joined with no separator. For example, items [text "hi", picture] give "hi[" +
        // image label + "]".
        for(JsonElement element : contentJson){
            JsonObject msgItem = element.getAsJsonObject();
            int msgType = msgItem.get("msg_type").getAsInt();
            switch (msgType){
                case 1: // text
                    String content = msgItem.get("content").getAsString();
                    sb.append(content);
                    break;
                case 2: // picture
                    sb.append("[" + UITools.getLocaleTextResource(R.string.image) + "]");
                    break;
            }
        }
        return sb.toString();
    }

    @Override
    public void parseContentString(String content) {
        contentJson = new JsonParser().parse(content).getAsJsonArray();
    }

    public String toContentString() {
        return contentJson.toString();
    }

    public Pair<String, List<File>> getShareToMailInfo(){
        StringBuilder sb = new StringBuilder();
        List<File> files = new ArrayList<>();
        // Each text, and each picture's file name with the attachment hint, ends with "\n". Each
        // picture also adds the loader cache file for its download URL.
        for(JsonElement element : contentJson){
            JsonObject msgItem = element.getAsJsonObject();
            int msgType = msgItem.get("msg_type").getAsInt();
            switch (msgType){
                case 1: // text
                    String content = msgItem.get("content").getAsString();
                    sb.append(content).append("\n");
                    break;
                case 2: // picture
                    String contentJson = msgItem.get("content").getAsString();
                    // Decodes the picture's inner JSON with plain Gson as a
                    // FileStorageMessageContent, to reach its download URL and file name.
                    FileStorageMessageContent fileMessageContent = new Gson().fromJson(contentJson, FileStorageMessageContent.class);
                    files.add(BGImageLoader.getInstance().getFile(fileMessageContent.getDownloadUrl()));
                    sb.append(fileMessageContent.getFileName()).append(" ").append(UITools.getLocaleTextResource(R.string.please_check_the_attachment)).append("\n");
                    break;
            }
        }
        return new Pair<>(sb.toString(), files);
    }

    public void tryAutoDownload(){
        // Downloaders are built once from the array and cached; later calls only call tryDownload
        // on them again.
        if(autoDownloaders == null) {
            // A local list is filled and assigned only after the loop, so the field never holds a
            // half-built list.
            List<AutoDownloader> autoDownloaders = new ArrayList<>();
            for (JsonElement element : contentJson) {
                try {
                    JsonObject jsonObject = element.getAsJsonObject();
                    int msgType = jsonObject.get("msg_type").getAsInt();
                    switch (msgType) {
                        case 2: // picture
                            // Reads picture content with org.json. A missing download_url throws;
                            // size is read through JsonUtil.getLong.
                            JSONObject content = new JSONObject(jsonObject.get("content").getAsString());
                            String downloadUrl = content.getString("download_url");
                            long size = JsonUtil.getLong(content, "size");
                            AutoDownloader autoDownloader = new AutoDownloader(downloadUrl, BGImageLoader.getInstance().getFile(downloadUrl).getAbsolutePath(), size);
                            autoDownloaders.add(autoDownloader);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.autoDownloaders = autoDownloaders;
        }
        for(AutoDownloader autoDownloader : autoDownloaders){
            autoDownloader.tryDownload();
        }
    }

    public DMsgTranslateTextModel getMsgTranslateTextModel() {
        // Cached after the first lookup. A null result causes the lookup to run again on the next
        // call.
        if(msgTranslateTextModel == null)
            msgTranslateTextModel = DMsgTranslateTextModel.getById(msgEntity.getMsgId());
        return msgTranslateTextModel;
    }

    public void setMsgTranslateTextModel(DMsgTranslateTextModel msgTranslateTextModel) {
        this.msgTranslateTextModel = msgTranslateTextModel;
    }
}
