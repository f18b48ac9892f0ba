/*
 * Static factories that build the small views a blog post shows for its attachments: forwarded
 * posts, links, files, action entries, adaptive cards, deleted-media placeholders, images and
 * videos. Each factory creates a fresh view, fills its icon and text from the model, and attaches
 * a click listener that opens the matching screen or module through the given context. Icons and
 * thumbnails are loaded through the shared ImageLoader and BGImageLoader singletons, and nothing
 * is kept in this class between calls. Most factories return null when the context or model is
 * null, so callers must check the result before adding it to a layout.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.VideoPlayActivity;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.fragment.BlogCommentDetailedFragment;
import com.quaviro.sled.fragment.BlogDetailed2Fragment;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.BlogCommentModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.nostra13.universalimageloader.extension.ImageLoaderExtraHelper;
import com.nostra13.universalimageloader.extension.ThumbObject;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogResourceItemUtil {
    /**
     * Builds the item for a reshared post or comment: a forward icon plus the original author's
     * name and text, with the disk and video listeners handed to the text view so links inside
     * that text can be handled by the caller.
     */
    public static BlogResourceItemView createForwardResItemView(final Context context,
                                                                final BlogModelV1.BaseBlogModel baseBlogModel,
                                                                Method.Action2<BlogTextView, String> onDiskListener,
                                                                Method.Action2<BlogTextView, String> onVideoListener) {
        if (context == null || baseBlogModel == null)
            return null;
        BlogResourceItemView resItemView = new BlogResourceItemView(context);
        resItemView.setImageResource(R.drawable.blog_ic_res_forward);
        // The author always forms the first line and the content follows only when it has
        // non-whitespace characters, so account "bob" with content "hi" gives "@bob\nhi", while
        // blank content gives just "@bob\n".
        String content = "@" + baseBlogModel.getAccountName() + "\n";
        if (!StringUtil.isNullOrWhiteSpace(baseBlogModel.getContent())) {
            content += baseBlogModel.getContent();
        }
        BlogTextView blogTextView = resItemView.getTextView();
        blogTextView.setBlogText(content);
        blogTextView.setOnDiskListener(onDiskListener);
        blogTextView.setOnVideoListener(onVideoListener);

        // The model is checked at click time, not at build time, so the target screen follows
        // whatever the model holds when the user taps.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(baseBlogModel.getCommentId())) {
                    //这是一条评论的转发
                    Intent intent = NormalFragmentActivity.makeIntent(context, BlogCommentDetailedFragment.class);
                    intent.putExtra("intent_blog_id", baseBlogModel.getBlogId());
                    intent.putExtra("intent_comment_id", baseBlogModel.getCommentId());
                    intent.putExtra("intent_reply_id", baseBlogModel.getReplyId());
                    // Only the comment path sends the blog, comment and reply ids plus the share
                    // flag; the post path sends the blog id alone.
                    intent.putExtra("intent_from_share", true);
                    context.startActivity(intent);
                }else {
                    //这是一条动态的转发
                    Intent intent = NormalFragmentActivity.makeIntent(context, BlogDetailed2Fragment.class);
                    intent.putExtra("intent_blog_id", baseBlogModel.getBlogId());
                    context.startActivity(intent);
                }
            }
        };

        resItemView.setClickListener(clickListener);

        return resItemView;
    }

    /**
     * Builds a link item whose text is the link description, or the URL itself when no description
     * exists; tapping opens the URL in the in-app web view, tagged with the posting account's
     * type, id and name.
     */
    public static BlogResourceItemView createUrlResItemView(final Context context,
                                                            final BlogModelV1<BlogCommentModel> blogModel,
                                                            final BlogResourceModel resourceModel) {
        if (context == null || blogModel == null || resourceModel == null)
            return null;
        BlogResourceItemView resItemView = new BlogResourceItemView(context);
        resItemView.setBlogResourceModel(resourceModel);
        String text = resourceModel.getResourceUrl();
        if (!StringUtil.isNullOrWhiteSpace(resourceModel.getResourceDescription())) {
            text = resourceModel.getResourceDescription();
        }
        if(!TextUtils.isEmpty(text))
            text = text.trim();
        resItemView.setText(text);
        // The final copy lets the click listener reuse the exact shown text as the web page title.
        final String title = text;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = LinkWebviewActivity.createIntent(context, title, resourceModel.getResourceUrl(), true);
                intent.putExtra("sourceType", CommonStatic.accountTypeToTalkWithType(blogModel.getAccountType()));
                intent.putExtra("sourceId", blogModel.getAccountId());
                intent.putExtra("sourceName", blogModel.getAccountName());
                context.startActivity(intent);
            }
        };

        // Clearing the bitmap first means no earlier image stays visible while the thumbnail loads
        // or after the fallback icon is set.
        resItemView.getIconView().setImageBitmap(null);
        if(!TextUtils.isEmpty(resourceModel.getResourceThumb())) {
            // The link icon is used both while loading and on failure, so the item never shows an
            // empty slot; corners are rounded with radius 8 and RGB_565 keeps the cached bitmap
            // small.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(8))
                    .showImageOnLoading(com.quaviro.sled.common.R.drawable.blog_ic_res_href)
                    .showImageOnFail(com.quaviro.sled.common.R.drawable.blog_ic_res_href)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            resItemView.getIconView().setAdjustViewBounds(true);
            resItemView.getIconView().setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(resourceModel.getResourceThumb(),
                    resItemView.getIconView(), options);
        }else {
            resItemView.setImageResource(R.drawable.blog_ic_res_href);
        }

        resItemView.setClickListener(clickListener);

        return resItemView;
    }

    /**
     * Builds a file item whose icon is picked by FileUnityUtil from the URL, description and
     * resolved size, and whose text is the file name followed by its size string on a second line.
     */
    public static BlogResourceItemView createFileResItemView(final Context context,
                                                             final BlogModelV1<BlogCommentModel> blogModel,
                                                             final BlogResourceModel resourceModel) {
        if (context == null || blogModel == null || resourceModel == null)
            return null;
        BlogResourceItemView resItemView = new BlogResourceItemView(context);
        resItemView.setBlogResourceModel(resourceModel);
        FileUnityUtil fileUnityUtil = FileUnityUtil.create(context, resourceModel.getResourceUrl(),
                resourceModel.getResourceDescription(),
                FileUtil.resolveFileSize(resourceModel.getResourceSize()));
        resItemView.setImageResource(fileUnityUtil.getIconResId());
        if (!StringUtil.isNullOrWhiteSpace(resourceModel.getResourceDescription())) {
            String size = resourceModel.getResourceSizeString();
            if(!TextUtils.isEmpty(size))
                size = "\n" + size;
            // Long names are shortened to the first 15 and last 16 characters around "...", so a
            // 40-character name shows as 34 characters and keeps its extension visible; names of
            // 35 characters or fewer are shown whole.
            if(resourceModel.getResourceDescription().length() <= 35)
                resItemView.setText(resourceModel.getResourceDescription() + size);
            else{
                String describe = resourceModel.getResourceDescription();
                resItemView.setText(describe.substring(0, 15)
                        + "..." + describe.substring(describe.length() - 16) + size);
            }
        } else {
            resItemView.setText(null);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new FileUnityUtil is made at tap time with size 0L, and the readable size
                // travels separately as the "sizeString" extra together with the disk group id
                // taken from the post.
                FileUnityUtil fileUnityUtil = FileUnityUtil.create(context, resourceModel.getResourceUrl(),
                        resourceModel.getResourceDescription(), 0L);
                fileUnityUtil.putExtra("sizeString", resourceModel.getResourceSizeString());
                fileUnityUtil.putExtra("groupId", BlogHelper.getDiskGroupId(blogModel));
                fileUnityUtil.putExtra("showSaveButton", "1");
                fileUnityUtil.openDetail();
            }
        };

        resItemView.setClickListener(clickListener);

        return resItemView;
    }

    /**
     * Builds an action item with an optional remote icon and a shortened description; tapping
     * hands the resource URL to the discovery module API.
     */
    public static BlogResourceItemView createActionResItemView(final Context context,
                                                               final BlogResourceModel resourceModel) {
        if (context == null || resourceModel == null)
            return null;
        BlogResourceItemView resItemView = new BlogResourceItemView(context);
        if(!TextUtils.isEmpty(resourceModel.getResourceThumb())) {
            if(resItemView.getIconView() != null)
                resItemView.getIconView().setImageBitmap(null);
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.blog_ic_res_action)
                    .showImageForEmptyUri(R.drawable.blog_ic_res_action)
                    .showImageOnFail(R.drawable.blog_ic_res_action)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // Unlike the link item, the thumbnail value is first turned into a full address
            // through HttpRequestClient.getFileUrl before loading, and the action icon covers
            // loading, empty address and failure.
            ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(resourceModel.getResourceThumb()),
                    resItemView.getIconView(), displayImageOptions);
        }else {
            resItemView.setImageResource(R.drawable.blog_ic_res_action);
        }
        // Same 35-character rule and 15 plus 16 character shortening as the file item, but without
        // a size line.
        if (!StringUtil.isNullOrWhiteSpace(resourceModel.getResourceDescription())) {
            if(resourceModel.getResourceDescription().length() <= 35)
                resItemView.setText(resourceModel.getResourceDescription());
            else{
                String describe = resourceModel.getResourceDescription();
                resItemView.setText(describe.substring(0, 15) + "..."
                        + describe.substring(describe.length() - 16));
            }
        }else {
            resItemView.setText(null);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure, including a description URL that is not valid JSON for the
                // multi-platform type, is caught and printed, so the tap then does nothing.
                try {
                    String resourceUrl = resourceModel.getResourceUrl();
                    // type 6: the url is a JSON object with a per-platform entry
                    if (resourceModel.getResourceType() == BlogResourceModel.MICROBLOG_RESOURCE_TYPE_ACTION_MULTI) {
                        JSONObject jsonObject = new JSONObject(resourceUrl);
                        // When the JSON has no "android" key, resourceUrl keeps the whole JSON
                        // text and that text is what gets invoked.
                        if (jsonObject.has("android")) {
                            resourceUrl = jsonObject.optString("android");
                        }
                    }
                    ModuleApiManager.getDiscoveryApi().invoke(context, resourceUrl, null);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        resItemView.setBlogResourceModel(resourceModel);
        resItemView.setClickListener(clickListener);
        return resItemView;
    }


    /**
     * 创建自适应卡的资源项，显示描述 JSON 中的 brief 文本
     */
    public static BlogResourceItemView createAdaptiveCardResItemView(final Context context,
                                                                     final BlogResourceModel resourceModel){
        // Builds an item for an adaptive card with a fixed icon; the description is expected to
        // hold JSON, and only its "brief" value is shown. The item gets no click listener here.
        if (context == null || resourceModel == null)
            return null;
        BlogResourceItemView resItemView = new BlogResourceItemView(context);
        resItemView.setBlogResourceModel(resourceModel);
        resItemView.setImageResource(R.drawable.ic_adaptive_card);
        if (!StringUtil.isNullOrWhiteSpace(resourceModel.getResourceDescription())) {
            // Starting from an empty string means a description that fails to parse still yields
            // an item, just with empty text.
            String brief = "";
            try {
                brief = JsonUtil.getString(new JSONObject(resourceModel.getResourceDescription()), "brief");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resItemView.setText(brief);
        }else {
            resItemView.setText(null);
        }
        return resItemView;
    }

    /**
     * Builds a grey placeholder image for media that no longer exists; a tap shows a short toast
     * saying whether an image or a video was deleted, chosen by type.
     */
    public static ImageView createDeletedImgOrVideoItem(final Context context, final int type, int width, int height,  int defaultResId){
        if (context == null) return null;
        ImageView container = new ImageView(context);
        container.setAdjustViewBounds(true);
        container.setBackgroundColor(0xffd9d9d9);
        container.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Layout params are set here so the placeholder takes the same width and height as the
        // live image or video it stands in for.
        container.setLayoutParams(new android.view.ViewGroup.LayoutParams(width, height));
        container.setImageResource(defaultResId);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 means image and type 1 means video; any other value leaves the tap
                // without a toast.
                if (type == 0) {
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.this_image_has_been_deleted), Toast.LENGTH_SHORT);
                }else if (type == 1) {
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.this_video_has_been_deleted), Toast.LENGTH_SHORT);
                }
            }
        });
        return container;
    }

    /**
     * Builds an image cell of the given size. The model must be non-null since its URL is read
     * directly; if the full image is already in the disk cache it is shown from there, otherwise a
     * thumbnail is requested through BGImageLoader, falling back to the full image on failure.
     */
    public static ImageView createImgItem(final Context context,final BlogResourceModel blogResourceModel,
                                          int width, int height) {
        final ImageView container = new ImageView(context);
        container.setAdjustViewBounds(true);
        container.setBackgroundColor(0xffd9d9d9);
        container.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.setLayoutParams(new android.view.ViewGroup.LayoutParams(width, height));
        DisplayImageOptions defaultOptions =
                ImageLoaderExtraHelper.createDisplayImageOption(null);
        final DisplayImageOptions finalOptions = defaultOptions;
        final String url = blogResourceModel.getResourceUrl();
        // A cached full image is displayed directly so a second, smaller copy is not created for
        // an image already stored locally.
        File file = DirectoryUtil.UNLIMITED_DISC_CACHE.get(url);
        //本地已有缓存，直接使用缓存，不再缓存到小图
        if(file.exists()){
            ImageLoader.getInstance().displayImage(url, container, defaultOptions);
        }else{
            // The thumbnail request is passed to the downloader as an extra on the options;
            // finalOptions is the same object, so the fallback load below also carries this extra.
            ThumbObject object = new ThumbObject(0, 140);
            defaultOptions.setExtraForDownloader(object);

            BGImageLoader.getInstance().displayImage(blogResourceModel.getResourceUrl(), container, defaultOptions, new EmptyImageLoadingListener(){
                // Records the URI of the load this listener started, so the fallback answers only
                // to a failure of that load.
                String lastImageUri;
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    lastImageUri = imageUri;
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    // On failure of the thumbnail request, the same URL is loaded again through
                    // the regular ImageLoader into the same view.
                    if(imageUri.equals(lastImageUri)){
                        ImageLoader.getInstance().displayImage(url, container, finalOptions);
                    }
                }
                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
        }
        return container;
    }

    /**
     * Builds a video cell of the given size showing a thumbnail; a remote mp4 FileModel is built
     * from the resource so its local file location can be checked.
     */
    public static View createVideoItem(final Context context, final BlogResourceModel blogResourceModel, int width, int height) {
        if (context == null || blogResourceModel == null) {
            return null;
        }
        FileModel file = new FileModel();
        file.setDiskId(blogResourceModel.getResourceUrl());
        file.setExtension("mp4");
        file.setFileType(FileModel.FILE_TYPE_VIDEO);
        file.setThumbPath(blogResourceModel.getResourceThumb());
        // The size string from the resource is resolved into a number for the FileModel, as the
        // file factory does for its icon.
        file.setFileSize(FileUtil.resolveFileSize(blogResourceModel.getResourceSize()));
        file.setLocatedType(FileModel.LOCATED_REMOTE);
        File realFile = file.getFile();

        // Inflating with a null parent drops the layout's root size attributes, so width and
        // height are applied explicitly on the next line.
        View convertView = LayoutInflater.from(context).inflate(R.layout.blog_item_res_media_video_view, null);
        convertView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        ImageView thumbView = (ImageView) convertView.findViewById(R.id.thumb_view);

        // A downloaded local copy takes priority and its frame is used as the thumbnail; otherwise
        // the remote thumbnail is loaded, and if neither exists the layout's default thumb view
        // stays as is.
        if (realFile.exists()) {
            VideoPlayActivity.setVideoThumb2(realFile.getAbsolutePath(), thumbView);
        } else if (blogResourceModel != null && blogResourceModel.getResourceThumb() != null) {
            BGImageLoader.getInstance().displayImage(blogResourceModel.getResourceThumb(), thumbView);
        }
        return convertView;
    }
}
