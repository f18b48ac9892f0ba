package com.quaviro.sled.model.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.DirectoryUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.nostra13.universalimageloader.extension.ThumbObject;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class ShareMessageContent extends MessageContent implements Serializable {
    @Expose
    @SerializedName("iconPath")
    protected String iconPath;
    @Expose
    @SerializedName("msg_content")
    protected String msgContent;
    @Expose
    protected String msgName;
    @Expose
    @SerializedName("action_param")
    protected String actionParam;
    @Expose
    protected String brief;
    @Expose
    protected String subtitle;
    @Expose
    protected String url;

    public ShareMessageContent(){}

    public ShareMessageContent(DMessageModel msgEntity){
        super(msgEntity);
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getMsgName() {
        return msgName;
    }

    public void setMsgName(String msgName) {
        this.msgName = msgName;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getActionParam() {
        return actionParam;
    }

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    @Override
    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void parseContentString(String content) {
        // Fills this instance's exposed fields from the JSON instead of creating a new object.
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), content, this);
    }

    @Override
    public String toContentString() {
        // Writes only @Expose fields, matching what parseContentString reads.
        return GsonFactory.getExposeGson().toJson(this);
    }
    public boolean isAction(){
        // A card counts as an action when actionParam is non-empty. This stops setIconView from
        // substituting the link icon.
        return !TextUtils.isEmpty(getActionParam());
    }

    public void setIconView(ImageView imageView){
        setIconView(imageView, R.drawable.chat_ic_share_default_blog);
    }

    public void setIconView(ImageView imageView, int defImgResId){
        // Clears the view first so a reused view does not keep the previous bitmap while the new
        // one loads.
        imageView.setImageBitmap(null);
        Context context = imageView.getContext();
        String iconPath = getIconPath();
        if (TextUtils.isEmpty(iconPath) && !isAction()) {
            int id = context.getResources().getIdentifier("chat_ic_share_link", "drawable", context.getPackageName());
            iconPath = "drawable://" + id;
        }
        if(!TextUtils.isEmpty(iconPath) && iconPath.startsWith("local://")){
            iconPath = iconPath.replace("local://", "");
            int id = context.getResources().getIdentifier(iconPath, "drawable", context.getPackageName());
            iconPath = "drawable://" + id;
        }

        // An empty path with a nonzero default shows the default directly and skips the loaders.
        if(TextUtils.isEmpty(iconPath) && defImgResId != 0){
            imageView.setImageResource(defImgResId);
            return;
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defImgResId)
                .showImageOnFail(defImgResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        if(!TextUtils.isEmpty(iconPath) && iconPath.startsWith("drawable://")) {
            ImageLoader.getInstance().displayImage(iconPath, imageView, options);
        }else{
            /**
             * 两个工具都判断了远程
             */
            DisplayImageOptions opt = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defImgResId)
                    .showImageOnFail(defImgResId)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .build();

            // When the path already has a file in the disc cache, ImageLoader shows it. Otherwise
            // BGImageLoader fetches it, with a ThumbObject passed as the downloader extra.
            File imageRawFile = iconPath == null ? null : DirectoryUtil.UNLIMITED_DISC_CACHE.get(iconPath);
            if (imageRawFile != null && imageRawFile.exists()) {
                ImageLoader.getInstance().displayImage(iconPath, imageView, opt);
            }else {
                opt.setExtraForDownloader(new ThumbObject(0, 140));
                BGImageLoader.getInstance().displayImage(iconPath, imageView, opt, null);
            }
        }
    }

    @Override
    public Pair<String, List<File>> getShareToMailInfo(){
        // The url is appended on a new line when present. No files are attached.
        String text = getBrief();
        if(!TextUtils.isEmpty(url)){
            text += "\n" + url;
        }
        return new Pair<>(text, null);
    }
}
