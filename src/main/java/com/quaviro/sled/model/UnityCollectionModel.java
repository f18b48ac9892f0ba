/*
 * A favourite ("collection") record kept in the database: `content` holds the original item
 * serialized as text, and `getCollectionContent` parses it lazily through
 * `CollectionContentFactory` into a cached `CollectionContent`. `refreshByCollectionContent` goes
 * the other way. It re-serializes the parsed object into `content`, rebuilds the search keyword
 * and, except for blogs, recomputes `itemId`. Gson reads either the primary or the alternate JSON
 * key for the source and date fields. `toJsonObject` writes a subset of the fields under the
 * primary names only.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import bingo.security.utils.MD5;

import com.quaviro.sled.model.collection.CollectionContent;
import com.quaviro.sled.model.collection.CollectionContentFactory;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;

/**
 * 用于保存在数据库中的收藏数据模型
 */
public class UnityCollectionModel extends BaseModel implements Serializable {
    /**
     * Values stored in `contentType`; the general and emoji kinds use 101 and 102, apart from the
     * 1–11 range.
     */
    public static final int CONTENT_TYPE_TEXT = 1; //文本
    public static final int CONTENT_TYPE_VOICE = 2; //语音
    public static final int CONTENT_TYPE_IMAGE = 3; //图片
    public static final int CONTENT_TYPE_VIDEO = 4; //视频
    public static final int CONTENT_TYPE_HREF = 5; //链接（H5）
    public static final int CONTENT_TYPE_FILE = 6; //文件
    public static final int CONTENT_TYPE_DISK = 7; //云盘链接
    public static final int CONTENT_TYPE_BLOG = 8; //博客
    public static final int CONTENT_TYPE_MIX = 9; //混合
    public static final int CONTENT_TYPE_LOCATION = 10; //位置
    public static final int CONTENT_TYPE_COMBINE = 11; // 合并消息
    public static final int CONTENT_TYPE_COMMON_1 = 101; //通用收藏
    public static final int CONTENT_TYPE_EMOJI = 102; //表情

    private String id;
    private String itemId; //收藏源id连接上collectionContent的id后生成的md5
    /**
     * Gson deserializes from either "sourceId" or "from_id" but always serializes as "sourceId";
     * the same holds for the other annotated pairs below.
     */
    @SerializedName(value="sourceId", alternate={"from_id"})
    private String sourceId; //收藏源id
    @SerializedName(value="sourceType", alternate={"from_type"})
    private int sourceType; //收藏源类型
    @SerializedName(value="sourceName", alternate={"from_name"})
    private String sourceName; //名字
    /**
     * Read through `getSourceDisplayName`, which falls back to `sourceName`; `toString` and
     * `toJsonObject` read the raw field and may emit null.
     */
    private String sourceDisplayName; //显示名字
    private int contentType; //见CONTENT_TYPE_XXX
    private String content; //存放的是原始内容序列化后的文本内容
    @SerializedName(value="createdDate", alternate={"send_time"})
    private Date createdDate;
    @SerializedName(value="keyword", alternate={"brief"})
    private String keyword; //关键字

    /**
     * Being transient, this cache is skipped by Java serialization and by Gson's default rules, so
     * a restored instance starts with null and re-parses `content` on first access. `setContent`
     * does not clear it.
     */
    protected transient CollectionContent collectionContent;

    /**
     * Not included in `toString` or `toJsonObject`.
     */
    private Object extraData;

    /**
     * content需要的数据模型实例，首次访问时通过CollectionContentFactory解析content得到
     */
    public CollectionContent getCollectionContent() {
        // If `parse` returns null, nothing is cached and the next call parses again.
        if(collectionContent == null) {
            collectionContent = CollectionContentFactory.parse(this);
        }
        return collectionContent;
    }

    /**
     * Needs a non-null parsed content, because every later step dereferences it.
     */
    public void refreshByCollectionContent() {
        CollectionContent collectionContent = getCollectionContent();
        setContent(collectionContent.toContentString());
        String originKeyword = collectionContent.getKeyword();
        // With sourceName "team", an empty display name and content keyword "hi", this yields
        // "team,team,hi"; a null part is concatenated as the text "null".
        setKeyword(getSourceName() + "," + getSourceDisplayName() + "," + originKeyword);
        // Blog records keep whatever `itemId` was set before; every other type gets a freshly
        // derived one.
        if(contentType != CONTENT_TYPE_BLOG) {
            setItemId(greateItemId());
        }
    }

    /**
     * With sourceId "s1" and content id "42", the string "s142" is passed to `MD5.encrypt`. A null
     * sourceId becomes "null42".
     */
    protected String greateItemId() {
        CollectionContent collectionContent = getCollectionContent();
        String originItemId = sourceId + collectionContent.getId();
        return MD5.encrypt(originItemId);
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceDisplayName() {
        // `TextUtils.isEmpty` treats both null and "" as missing.
        if(TextUtils.isEmpty(sourceDisplayName)) {
            return sourceName;
        }
        return sourceDisplayName;
    }

    public void setSourceDisplayName(String sourceDisplayName) {
        this.sourceDisplayName = sourceDisplayName;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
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

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public String toString() {
        // Leaves out `extraData` and the cached parsed content.
        return "UnityCollectionModel{" +
                "id='" + id + '\'' +
                ", itemId='" + itemId + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", sourceType=" + sourceType +
                ", sourceName='" + sourceName + '\'' +
                ", sourceDisplayName='" + sourceDisplayName + '\'' +
                ", contentType=" + contentType +
                ", content='" + content + '\'' +
                ", createdDate=" + createdDate +
                ", keyword='" + keyword + '\'' +
                '}';
    }

    /**
     * Omits `id`, `createdDate` and `extraData`, so a record rebuilt from this JSON lacks them.
     */
    public JsonObject toJsonObject() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("itemId", itemId);
        jsonObject.addProperty("sourceId", sourceId);
        jsonObject.addProperty("sourceType", sourceType);
        jsonObject.addProperty("sourceName", sourceName);
        jsonObject.addProperty("sourceDisplayName", sourceDisplayName);
        jsonObject.addProperty("contentType", contentType);
        jsonObject.addProperty("content", content);
        jsonObject.addProperty("keyword", keyword);
        return jsonObject;
    }
}
