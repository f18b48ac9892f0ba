/*
 * ActiveAndroid record for one attachment of a blog post, stored in table BlogResource and listed
 * or deleted by blogId through the static helpers. It serializes itself two ways: asPostJsonObject
 * for upload, which requires a URL, and parseToJsonObject, which also carries ids, the local path
 * and the full size. fullSize, isDeleted, isUploaded and diskModel have no column annotation, so
 * they live only in memory or through Java serialization. Equality and hashing prefer resourceId
 * and fall back to type, URL and local path when an id is missing.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.quaviro.sled.dao.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

@Table(name = "BlogResource")
public class BlogResourceModel extends Model implements Serializable{

	private static final long serialVersionUID = 6333678613818040972L;

	/**
	 * Codes stored in resourceType; no constant uses 7. getDisplayResName labels only codes 0 to
	 * 4.
	 */
	public static final int MICROBLOG_RESOURCE_TYPE_IMG = 0;
	public static final int MICROBLOG_RESOURCE_TYPE_VIDEO = 1;
	public static final int MICROBLOG_RESOURCE_TYPE_AUDIO = 2;
	public static final int MICROBLOG_RESOURCE_TYPE_FILE = 3;
	public static final int MICROBLOG_RESOURCE_TYPE_URL = 4;
	public static final int MICROBLOG_RESOURCE_TYPE_ACTION=5;
	public static final int MICROBLOG_RESOURCE_TYPE_ACTION_MULTI=6;
	public static final int MICROBLOG_RESOURCE_TYPE_ADAPTIVE_CARD=8;
	public static final String FROM_STORAGE = "{\"source\": \"storage\"}";
	public static final String FROM_DISK = "{\"source\": \"netDisk\"}"; // 旧版网盘
	public static final String FROM_NEW_DISK = "{\"source\": \"newDisk\"}"; // 新版网盘
	/**
	 * Returns every stored row whose blogId column matches; the query applies no sort.
	 */
	public final static List<BlogResourceModel> getResourceList(String blogId){
		return new Select().from(BlogResourceModel.class).where("blogId=?", blogId).execute();
	}

	/**
	 * Deletes all stored rows for that blog in one statement.
	 */
	public final static void clearResource(String blogId){
		new Delete().from(BlogResourceModel.class).where("blogId=?", blogId).execute();
	}

	/**
	 * Backed by a non-column field that starts false.
	 */
	public boolean isUploaded() {
		return isUploaded;
	}

	public void setIsUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}

	@Column(name = "extraInfo")
	private String extraInfo;
	@Column(name = "resourceDescription")
	private String resourceDescription;
	@Column(name = "blogId")
	protected String blogId;
	@Column(name = "resourceId")
	@Key
	protected String resourceId;
	@Column(name = "resourceType")
	protected int resourceType;
	@Column(name = "resourceThumb")
	protected String resourceThumb;
	@Column(name = "resourceUrl")
	protected String resourceUrl;
	@Column(name = "resourceOrder")
	protected int resourceOrder;
	@Column(name = "resourceLocal")
	protected String resourceLocal;
	@Column(name = "resourceSize")
	private String resourceSize;

	/**
	 * The fields from here through diskModel are not annotated as columns, so saving the row does
	 * not store them.
	 */
	protected long fullSize;

	protected boolean isDeleted;

	protected boolean isUploaded = false;

	protected String diskModel;

	@Column(name = "shareAble")
	protected boolean shareable;

	/**
	 * 自定义业务类型
	 */
	@Column(name = "type")
	protected String type;

	public long getFullSize() {
		return fullSize;
	}

	public void setFullSize(long fullSize) {
		this.fullSize = fullSize;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean deleted) {
		isDeleted = deleted;
	}

	public String getBlogId() {
		return blogId;
	}

	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getResourceThumb() {
		return resourceThumb;
	}

	public void setResourceThumb(String resourceThumb) {
		this.resourceThumb = resourceThumb;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public int getResourceOrder() {
		return resourceOrder;
	}

	public void setResourceOrder(int resourceOrder) {
		this.resourceOrder = resourceOrder;
	}

	public String getResourceLocal() {
		return resourceLocal;
	}

	public void setResourceLocal(String resourceLocal) {
		this.resourceLocal = resourceLocal;
	}

	public String getResourceDescription() {
		return resourceDescription;
	}

	public void setResourceDescription(String resourceDescription) {
		this.resourceDescription = resourceDescription;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getResourceSize() {
		return resourceSize;
	}

	/**
	 * A null or empty size gives an empty string. Otherwise the stored text is parsed by
	 * FileUtil.resolveFileSize and reformatted by FileUtil.getFileSize.
	 */
	public String getResourceSizeString(){
		if(TextUtils.isEmpty(resourceSize)){
			return "";
		}

		return FileUtil.getFileSize(FileUtil.resolveFileSize(resourceSize));
	}

	public void setResourceSize(String resourceSize) {
		this.resourceSize = resourceSize;
	}

	public boolean isShareable() {
		return shareable;
	}

	public void setShareable(boolean shareable) {
		this.shareable = shareable;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Builds the upload payload. resourceUrl must be non-empty, or an Exception is thrown.
	 * resourceType and resourceOrder are always written, while thumb, size, description and
	 * extraInfo are written only when non-empty.
	 */
	public JsonObject asPostJsonObject() throws Exception{
		if(TextUtils.isEmpty(resourceUrl)){
			throw new Exception("resourceUrl empty!");
		}
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("resourceType", resourceType);
		jsonObject.addProperty("resourceUrl", resourceUrl);
		if(!TextUtils.isEmpty(resourceThumb))
			jsonObject.addProperty("resourceThumb", resourceThumb);
		jsonObject.addProperty("resourceOrder", resourceOrder);

		if(!TextUtils.isEmpty(resourceSize)){
			jsonObject.addProperty("resourceSize", resourceSize);
		}

		if(!TextUtils.isEmpty(resourceDescription)){
			jsonObject.addProperty("resourceDescription", resourceDescription);
		}
		if(!TextUtils.isEmpty(extraInfo)){
			jsonObject.addProperty("extraInfo", extraInfo);
		}
		if("{}".equals(jsonObject.toString()))
			return null;
		return jsonObject;
	}

	/**
	 * Returns the localized label in square brackets for codes 0 to 4. It returns null for action,
	 * multi-action, adaptive-card or any other code.
	 */
	public String getDisplayResName(){
		String resType=null;
		if(resourceType==MICROBLOG_RESOURCE_TYPE_IMG){
			resType="["+ UITools.getLocaleTextResource(R.string.image)+"]";
		}else if(resourceType==MICROBLOG_RESOURCE_TYPE_VIDEO){
			resType="["+UITools.getLocaleTextResource(R.string.video)+"]";
		}else if(resourceType==MICROBLOG_RESOURCE_TYPE_AUDIO){
			resType="["+UITools.getLocaleTextResource(R.string.audio)+"]";
		}else if(resourceType==MICROBLOG_RESOURCE_TYPE_FILE){
			resType="["+UITools.getLocaleTextResource(R.string.file)+"]";
		}else if(resourceType==MICROBLOG_RESOURCE_TYPE_URL){
			resType="["+UITools.getLocaleTextResource(R.string.href)+"]";
		}
		return resType;
	}

	@Override
	public String toString() {
		return "{" +
				"isUploaded=" + isUploaded +
				", blogId='" + blogId + '\'' +
				", resourceId='" + resourceId + '\'' +
				", resourceType=" + resourceType +
				", resourceThumb='" + resourceThumb + '\'' +
				", resourceUrl='" + resourceUrl + '\'' +
				", resourceOrder=" + resourceOrder +
				", resourceLocal='" + resourceLocal + '\'' +
				", resourceSize='" + resourceSize + '\'' +
				", resourceDescription='" + resourceDescription + '\'' +
				", extraInfo='" + extraInfo + '\'' +
				", shareable=" + shareable +
				", type='" + type + '\'' +
				'}';
	}

	/**
	 * Unlike the upload payload, this never throws to the caller and includes blogId, resourceId
	 * and resourceLocal when they are set. Errors are printed, and the object built so far is
	 * returned.
	 */
	public JSONObject parseToJsonObject(){
		JSONObject jsonObject = new JSONObject();
		try {
			if(!TextUtils.isEmpty(blogId))
				jsonObject.put("blogId", blogId);
			if(!TextUtils.isEmpty(resourceId))
				jsonObject.put("resourceId", resourceId);
			jsonObject.put("resourceType", resourceType);
			if(!TextUtils.isEmpty(resourceThumb))
				jsonObject.put("resourceThumb", resourceThumb);
			if(!TextUtils.isEmpty(resourceLocal))
				jsonObject.put("resourceLocal", resourceLocal);
			if(!TextUtils.isEmpty(resourceUrl))
				jsonObject.put("resourceUrl", resourceUrl);
			jsonObject.put("resourceOrder", resourceOrder);
			// Written even when null. Android's JSONObject.put removes the key for a null value,
			// so a null size leaves no resourceSize entry.
			jsonObject.put("resourceSize", resourceSize);

			if(!TextUtils.isEmpty(resourceDescription)){
				jsonObject.put("resourceDescription", resourceDescription);
			}
			if(!TextUtils.isEmpty(extraInfo)){
				jsonObject.put("extraInfo", extraInfo);
			}

			// A fullSize of 0 is omitted, so an actual zero size cannot be told apart from an
			// unset one.
			if(fullSize != 0){
				jsonObject.put("fullSize", fullSize);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject ;
	}

	public String getDiskModel() {
		return diskModel;
	}

	public void setDiskModel(String diskModel) {
		this.diskModel = diskModel;
	}


	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		BlogResourceModel resourceModel = (BlogResourceModel) o;
		// When both ids are non-empty, only the ids decide; for example, two rows with id "r1" but
		// different URLs are equal. Otherwise all four fields must match, so an object with an id
		// never equals one without.
		if(!TextUtils.isEmpty(resourceId) && !TextUtils.isEmpty(resourceModel.resourceId)) {
			return Objects.equals(resourceId, resourceModel.resourceId);
		} else {
			return resourceType == resourceModel.resourceType &&
					Objects.equals(resourceId, resourceModel.resourceId)
					&& Objects.equals(resourceUrl, resourceModel.resourceUrl)
					&& Objects.equals(resourceLocal, resourceModel.resourceLocal);
		}
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a non-empty id is hashed alone, because in that case only the id
		// decides equality. Otherwise the same four fields compared in equals are hashed.
		if(!TextUtils.isEmpty(resourceId)) {
			return resourceId.hashCode();
		}
		return Objects.hash(resourceId, resourceType, resourceUrl, resourceLocal);
	}
}
