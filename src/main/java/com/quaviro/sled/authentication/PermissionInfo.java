/*
 * Turns a permission text into five flags. It is first parsed as a JSON object whose boolean
 * members set the flags. If that parse fails, it is read as a comma-separated list in which each
 * listed name turns its flag on. Null or empty text, and any flag not named, stays false; the
 * getters only report the result.
 */
package com.quaviro.sled.authentication;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * What the signed-in user may do, from the "permission" text of the context user: a JSON object
 * of flags, or a comma separated list of the granted ones.
 */
public class PermissionInfo {
	protected boolean blogTopicManager;
	protected boolean createBlogTopic;
	protected boolean deleteBlog;
	protected boolean setBlogLabel;
	protected boolean canSeeOtherOrg;

	public static PermissionInfo parse(String permission) {
		PermissionInfo info = new PermissionInfo();
		if(TextUtils.isEmpty(permission))
			return info;
		try {
			JSONObject json = new JSONObject(permission);
			// optBoolean returns false for a missing member or for a value that is neither a
			// boolean nor the text "true" or "false".
			info.blogTopicManager = json.optBoolean("blogTopicManager");
			info.createBlogTopic = json.optBoolean("createBlogTopic");
			info.deleteBlog = json.optBoolean("deleteBlog");
			info.setBlogLabel = json.optBoolean("setBlogLabel");
			info.canSeeOtherOrg = json.optBoolean("canSeeOtherOrg");
		} catch (Exception e) {
			// Only the JSONObject constructor can throw above, so this starts with every flag
			// false. " deleteBlog, setBlogLabel" sets those two flags, and unknown names are
			// ignored.
			for(String item : permission.split(",")) {
				String key = item.trim();
				if("blogTopicManager".equals(key)) info.blogTopicManager = true;
				else if("createBlogTopic".equals(key)) info.createBlogTopic = true;
				else if("deleteBlog".equals(key)) info.deleteBlog = true;
				else if("setBlogLabel".equals(key)) info.setBlogLabel = true;
				else if("canSeeOtherOrg".equals(key)) info.canSeeOtherOrg = true;
			}
		}
		return info;
	}

	public boolean isBlogTopicManager() {
		return blogTopicManager;
	}

	public boolean isCreateBlogTopic() {
		return createBlogTopic;
	}

	public boolean isDeleteBlog() {
		return deleteBlog;
	}

	public boolean isSetBlogLabel() {
		return setBlogLabel;
	}

	public boolean isCanSeeOtherOrg() {
		return canSeeOtherOrg;
	}
}
