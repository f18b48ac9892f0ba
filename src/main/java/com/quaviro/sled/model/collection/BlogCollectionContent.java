/*
 * Wraps a favourited blog post so the collection list can show a one-line summary and an
 * emoji-capable rendering of it. The source text is rawBlogContent when set, otherwise the
 * collection model's stored content. getKeyword parses that text as blog JSON and falls back step
 * by step: the blog text, a shared item's brief, a bracketed label for the highest-priority
 * resource kind, then the first resource's display name. parseContentString does nothing, so all
 * state lives in the wrapped model and rawBlogContent, and toContentString returns the stored
 * content unchanged.
 */
package com.quaviro.sled.model.collection;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class BlogCollectionContent extends CollectionContent {

    public BlogCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
    }

    @Override
    public void parseContentString(String s) {

    }

    @Override
    public String toContentString() {
        return collectionModel.getContent();
    }

    @Override
    public String getKeyword() {
        // An empty rawBlogContent falls back to the stored collection content; a non-empty one
        // takes priority over it.
        String contentStr = rawBlogContent;
        if(TextUtils.isEmpty(contentStr))
            contentStr = collectionModel.getContent();
        BlogModelV1 blogModelV1;
        // If parsing fails, the unparsed string itself is returned as the keyword.
        try {
            blogModelV1 = new Gson().fromJson(contentStr, BlogModelV1.class);
        }catch (Exception e){
            e.printStackTrace();
            return contentStr;
        }
        // A null model (for example from empty input) or JSON that parses but has no blog id is
        // returned raw instead of being summarised.
        if(blogModelV1==null||(!TextUtils.isEmpty(contentStr)&&TextUtils.isEmpty(blogModelV1.getBlogId())))
            return contentStr;
        if(!TextUtils.isEmpty(blogModelV1.getContent()))
            return blogModelV1.getContent();
        List<BlogResourceModel> models = blogModelV1.getResourceList();
        if(models!=null&&!models.isEmpty()){
            // These flags record which kinds appear, so the label below is chosen by priority and
            // not by position in the list.
            boolean hasUrl = false;
            boolean hasFile = false;
            boolean hasImage = false;
            boolean hasVideo = false;
            for(int i = 0; i<models.size(); i++){
                BlogResourceModel blogResourceModel = models.get(i);
                // resource types: 4 url, 3 file, 0 image, 1 video, 8 share
                if(blogResourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_URL){
                    hasUrl = true;
                    continue;
                }
                if(blogResourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_FILE){
                    hasFile = true;
                    continue;
                }
                if(blogResourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_IMG){
                    hasImage = true;
                    continue;
                }
                if(blogResourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_VIDEO){
                    hasVideo = true;
                    continue;
                }
                // A type 8 entry returns at once with the brief from its JSON description, or a
                // default favourite label when the brief is empty. If the description is not valid
                // JSON, the exception is swallowed and the loop moves on.
                if(blogResourceModel.getResourceType() == 8){
                    try{
                        String brief = null;
                        if(!TextUtils.isEmpty(blogResourceModel.getResourceDescription()))
                        brief = JsonUtil.getString(new JSONObject(blogResourceModel.getResourceDescription()), "brief");
                        if(!TextUtils.isEmpty(brief))
                            return brief;
                        return UITools.getLocaleTextResource(R.string.str_microblog_my_favor);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            // The priority is file, then link, then video, then image; for example, two images and
            // one file produce the file label.
            if(hasFile){
                return "["+UITools.getLocaleTextResource(com.quaviro.sled.dao.R.string.file)+"]";
            }
            if(hasUrl){
                return "["+UITools.getLocaleTextResource(com.quaviro.sled.dao.R.string.href)+"]";
            }
            if(hasVideo){
                return "["+UITools.getLocaleTextResource(com.quaviro.sled.dao.R.string.video)+"]";
            }
            if(hasImage){
                return "["+UITools.getLocaleTextResource(com.quaviro.sled.dao.R.string.image)+"]";
            }
            // Reached only when no resource had a recognised type, or when every type 8 entry
            // failed to parse.
            return models.get(0).getDisplayResName();
        }
        // A post with no text and no resources yields null, so callers must handle a null keyword.
        return null;
    }

    @Override
    public String getId() {
        return collectionModel.getItemId();
    }

    private String rawBlogContent;

	/**
	 * 支持显示表情的Span
	 */
    public SpannableStringBuilder displayContent() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		// Passes the keyword summary to the microblog module's transformer with the application
		// context. A null result leaves the builder empty, so this method never returns null.
		CharSequence text = ModuleApiManager.getMicroblogApi().transformBlogContent(BaseApplication.Instance, getKeyword());
		if(text!=null)
        spannableStringBuilder.append(text);
		return spannableStringBuilder;
    }

    public String getRawBlogContent() {
        return rawBlogContent;
    }

    public void setRawBlogContent(String rawBlogContent) {
        this.rawBlogContent = rawBlogContent;
    }
}
