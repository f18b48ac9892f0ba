package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.fragment.BlogCommentDetailedFragment;
import com.quaviro.sled.fragment.BlogDetailed2Fragment;
import com.quaviro.sled.fragment.BlogMainFragment;
import com.quaviro.sled.fragment.BlogEditFragment;
import com.quaviro.sled.fragment.BlogLocationFragment;
import com.quaviro.sled.fragment.BlogTopicFragment;
import com.quaviro.sled.fragment.BlogTopicListFragment;
import com.google.gson.JsonObject;
import com.quaviro.sled.http.BlogService;
import com.quaviro.sled.http.BlogServiceV1;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.BlogResourceModel;
import com.quaviro.sled.model.DBlogLabelModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.empty.EmptyApi;
import com.quaviro.sled.module.messageCenterApi.ShareToModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.utils.ShareToChatUtil;
import com.quaviro.tweet.SharedToWbFragment;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import rx.extension.RxHelper;

/**
 * The microblog module: not-read counts, labels, following accounts, topics, sharing text to a
 * new post, and blog text with its #topics# and @mentions marked. Screens this build has no page
 * for are logged and not opened.
 */
public class MicroblogApi extends EmptyApi implements IMicroblogApi {
    protected static final Pattern TOPIC_OR_MENTION = Pattern.compile("#[^#\\s]+#|@[^@\\s:：,，]+");

    protected static SharedPreferences prefs() {
        String userId = ModuleApiManager.getAuthApi().getLoginInfo() == null ? "" : ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        return BaseApplication.Instance.getSharedPreferences("microblog_" + userId, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isEnable() {
        return true;
    }

    // ---- not-read counts ----

    /** Keeps the counts a notice brought (comments, mentions, praises ...). */
    @Override
    public boolean saveMicroblogNotReadData(Context context, JSONObject obj) {
        if (obj == null)
            return false;
        prefs().edit().putString("notRead", obj.toString()).apply();
        return true;
    }

    @Override
    public JSONObject getSelfNotReadCount() {
        try {
            return new JSONObject(prefs().getString("notRead", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Fetches the not-read counts and keeps them. */
    @Override
    public boolean syncSelfNotReadCount(Context context) {
        try {
            DataResult2<JsonObject> result = RxHelper.getNextFirstResult(BlogService.Instance.getNotReadCount());
            if (!result.isSuccess() || result.getData() == null)
                return false;
            return saveMicroblogNotReadData(context, new JSONObject(result.getData().toString()));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Asks whether there are new posts and keeps it with the counts under "hasNewBlog". */
    @Override
    public void checkHasNewBlog() {
        new Thread() {
            @Override
            public void run() {
                try {
                    DataResult2<Boolean> result = RxHelper.getNextFirstResult(BlogServiceV1.Instance.getHasNewBlog());
                    JSONObject counts = getSelfNotReadCount();
                    counts.put("hasNewBlog", Boolean.TRUE.equals(result.getData()));
                    saveMicroblogNotReadData(BaseApplication.Instance, counts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void setCommentMeBlogIsRead(String blogId) {
        markRead("commentMeRead", blogId);
    }

    @Override
    public void setMentionMeBlogIsRead(String blogId) {
        markRead("mentionMeRead", blogId);
    }

    private static void markRead(String key, String blogId) {
        java.util.Set<String> read = new java.util.HashSet<>(prefs().getStringSet(key, new java.util.HashSet<String>()));
        read.add(blogId);
        prefs().edit().putStringSet(key, read).apply();
    }

    // ---- labels and accounts ----

    /** The blog labels from the server replace the stored ones. */
    @Override
    public void syncBlogLabels(boolean isBackground) {
        if (isBackground) {
            new Thread() {
                @Override
                public void run() {
                    syncBlogLabels(false);
                }
            }.start();
            return;
        }
        try {
            List<DBlogLabelModel> labels = RxHelper.getNextFirstResult(BlogServiceV1.Instance.getLabelList()).getData();
            if (labels == null)
                return;
            new com.raizlabs.android.dbflow.sql.language.Delete().from(DBlogLabelModel.class).where().execute();
            for (DBlogLabelModel label : labels) {
                label.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void syncBlogLabelsAfterupgrade() {
        syncBlogLabels(true);
    }

    @Override
    public void saveBlogAccountModelData(Context context, JSONObject obj) {
        prefs().edit().putString("blogAccount", obj.toString()).apply();
    }

    /** The account from the server, handed to the callback (on the worker thread when in background). */
    @Override
    public void getBlogAccountModel(final String userCode, boolean onlyComplete, boolean isBackground, final Method.Action1<BlogAccountModel> loadedCallback) {
        Runnable load = new Runnable() {
            @Override
            public void run() {
                try {
                    BlogAccountModel account = RxHelper.getNextFirstResult(BlogServiceV1.Instance.getUnitAccount(userCode)).getData();
                    if (loadedCallback != null)
                        loadedCallback.invoke(account);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (isBackground)
            new Thread(load).start();
        else
            load.run();
    }

    @Override
    public void syncBlogAccountData(String eCode) throws Throwable {
        syncBlogLabels(false);
        syncSelfNotReadCount(BaseApplication.Instance);
    }

    @Override
    public void attentAccount(Context context, final String eCode, final Method.Action1 callback) {
        BlogServiceV1.Instance.addAccountFollow(eCode, null).subscribeOn(Schedulers.io()).subscribe(new Consumer<DataResult2<Object>>() {
            @Override
            public void accept(DataResult2<Object> result) {
                if (callback != null)
                    callback.invoke(result.isSuccess());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                if (callback != null)
                    callback.invoke(false);
            }
        });
    }

    @Override
    public void doAttention(boolean attention, String userCode, int controlType, boolean isAddBtn) {
        try {
            if (attention)
                RxHelper.getNextFirstResult(BlogServiceV1.Instance.addAccountFollow(userCode, controlType));
            else
                cancelAttention(userCode, controlType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAttention(String userCode) {
        try {
            return Boolean.TRUE.equals(RxHelper.getNextFirstResult(BlogServiceV1.Instance.isFollow(userCode)).getData());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean cancelAttention(String userCode, int controlType) {
        try {
            return RxHelper.getNextFirstResult(BlogServiceV1.Instance.deleteAccountFollow(userCode, controlType)).isSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---- content ----

    /** The text with its #topics# and @mentions in the link colour. */
    @Override
    public SpannableStringBuilder transformBlogContent(Context context, String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content == null ? "" : content);
        Matcher matcher = TOPIC_OR_MENTION.matcher(builder);
        while (matcher.find()) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3399FF")), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** A published post (state 1) can be forwarded. */
    @Override
    public boolean blogCanForward(BlogModelV1 model, int publishState) {
        return model != null && publishState == 1;
    }

    @Override
    public int getBlogCommentPagingSize() {
        return 20;
    }

    @Override
    public void openSource(Context context, String url, String fileName) {
        FileUnityUtil.create(context, url, fileName, 0L).openDetail();
    }

    @Override
    public void shareBlogToChat(Activity activity, BlogModelV1 blogModel) {
        ShareToChatUtil.shareTextToChat(activity, blogModel.getContent());
    }

    // ---- sharing into a new post ----

    @Override
    public void startSharedToWbActivity(Context context, String textContent) {
        Intent intent = getSharedToWbActivity(context);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, textContent);
        context.startActivity(intent);
    }

    @Override
    public void startSharedToWbActivity(Context context, ShareToModel shareToModel) {
        startSharedToWbActivity(context, shareToModel.getTitle() + (shareToModel.getUrl() == null ? "" : " " + shareToModel.getUrl()));
    }

    @Override
    public Intent getSharedToWbActivity(Context context) {
        return NormalFragmentActivity.makeIntent(context, SharedToWbFragment.class);
    }

    /** The new post page; callers add its text, "blogResourceModel" or "resources", labels and source. */
    @Override
    public Intent getTweetActivityIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, BlogEditFragment.class);
    }

    /**
     * SharedToWbFragment hands over the shared text and the first shared file's path, or a JSON
     * description of one local file ("title", "content" its path, "isLocalFile"). The new post
     * opens with them and the share screen closes.
     */
    @Override
    public void shareToWb(Activity activity, String text, String path) {
        String title = null;
        try {
            JSONObject json = new JSONObject(text);
            if (json.optBoolean("isLocalFile")) {
                path = json.optString("content");
                title = json.optString("title");
                text = null;
            }
        } catch (Exception e) {
            // plain text
        }
        Intent intent = getTweetActivityIntent(activity);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!TextUtils.isEmpty(path)) {
            BlogResourceModel resource = new BlogResourceModel();
            resource.setResourceType(BlogResourceModel.MICROBLOG_RESOURCE_TYPE_FILE);
            resource.setResourceLocal(path);
            resource.setResourceDescription(TextUtils.isEmpty(title) ? FileUtil.fileName(path) : title);
            resource.setResourceSize(FileUtil.getFileSize(new File(path).length()));
            resource.setExtraInfo(BlogResourceModel.FROM_STORAGE);
            intent.putExtra("blogResourceModel", resource);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /** Where the post was written; the page shows it as text (no map here). */
    @Override
    public Intent getLocationMapIntent(Context context, BlogModelV1 blogModel) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BlogLocationFragment.class);
        intent.putExtra("blogModel", blogModel);
        return intent;
    }

    // ---- topics ----

    @Override
    public Intent makeBlogTopicMainIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, BlogTopicFragment.class);
    }

    @Override
    public Intent makeBlogTopicListIntent(Context context, String topic, String topicCode) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BlogTopicListFragment.class);
        intent.putExtra("topicTitle", topic);
        intent.putExtra("topicId", topicCode);
        return intent;
    }

    @Override
    public void goBlogTopicListActivity(Context context, String contentTopics) {
        context.startActivity(makeBlogTopicListIntent(context, contentTopics, null));
    }

    // ---- a post and its comments ----

    /** The post page; callers add "intent_blog_id". */
    @Override
    public Intent getBlogDetailIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, BlogDetailed2Fragment.class);
    }

    /** The comment page; callers add "intent_comment_id". */
    @Override
    public Intent getBlogCommentDetailIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, BlogCommentDetailedFragment.class);
    }

    @Override
    public void startBlogDetail(Context context, String blogId) {
        Intent intent = getBlogDetailIntent(context);
        intent.putExtra("intent_blog_id", blogId);
        context.startActivity(intent);
    }

    @Override
    public void startBlogDetail(Context context, String blogId, String controlName, String taskId, boolean remind) {
        startBlogDetail(context, blogId);
    }

    // ---- screens this build has no page for ----

    @Override public void startBlogSquare(Context context) { context.startActivity(BlogMainFragment.makeIntent(context, BlogMainFragment.TYPE_SQUARE, null, null)); }
    @Override public void startBlogListActivity(Context context, String title, String account, String label, String topic, HashMap<String, String> columnMap) { doNothing(); }
    @Override public void startGroupBlogListActivity(Context context, String dprtId, String title, String account, String topic, HashMap<String, String> columnMap) { doNothing(); }
    @Override public void startGroupBlogListActivity(Context context, DGroupModel group) { context.startActivity(BlogMainFragment.makeIntent(context, BlogMainFragment.TYPE_GROUP, group.getName(), group.getGroupId())); }
    /** The posts of the given ids (comma separated). */
    @Override public void startBlogListDetail(Context context, String blogId) { context.startActivity(BlogMainFragment.makeIntent(context, BlogMainFragment.TYPE_POSTS, null, blogId)); }
    @Override public void goMicroblogAttentionActivity(Context context) { doNothing(); }
    @Override public void goMicroblogFansActivity(Context context) { doNothing(); }
    @Override public void startTweetActivity(Context context, BlogAccountModel tweetingAccount) { doNothing(); }
    @Override public void goMicroblogEditActivity(Context context, String draftId) { doNothing(); }
    /** An account's posts; callers pass the account name, its id and its type. */
    @Override
    public void goMicroblogCardActivity(Context context, String blogId, String controlName, int controlType) {
        Intent intent = BlogMainFragment.makeIntent(context, BlogMainFragment.TYPE_ACCOUNT, blogId, controlName);
        intent.putExtra(BlogMainFragment.INTENT_ACCOUNT_TYPE, controlType);
        context.startActivity(intent);
    }
    @Override public void goMicroblogMyDraftsActivity(Context context) { doNothing(); }
    @Override public void startMicroblogCardActivity(Activity context, String businessId, BlogAccountModel account, int businessType) { doNothing(); }
    @Override public void startMicroblogPictureActivity(Activity context, View item, int position, ArrayList<String> thumbUrl, ArrayList<String> middleUrl, ArrayList<String> largeUrl, boolean edit) { doNothing(); }
    @Override public DMessageModel createShareBlogToChatMsg(Activity activity, BlogModelV1 blogModel, String to, String toName, String xml, int type, int sendStatue) { doNothing(); return null; }
    @Override public void startBlogAboutMeActivity(Activity context, BlogAccountModel account, String commentLabel, String atLabel) { doNothing(); }
    @Override public void goBlogAboutMeActivity(Context context, BlogAccountModel account, String commentLabel, String atLabel) { doNothing(); }
    @Override public ABlogListFragment createBlogListFragment(String title, String labelId, String topic, HashMap<String, String> columnMap, BlogListFragmentListener listener) { doNothing(); return null; }
    @Override public Intent getBlogVisibilityListIntent(Context context, String blogRev) { doNothing(); return null; }
    @Override public Intent getBlogMainActivityIntent(Context context) { return BlogMainFragment.makeIntent(context, BlogMainFragment.TYPE_MAIN, null, null); }
    @Override public Intent makeBlogMainIntent(Context context) { return getBlogMainActivityIntent(context); }
    @Override public Intent getFavorBlogMainActivityIntent(Context context) { return BlogMainFragment.makeIntent(context, BlogMainFragment.TYPE_FAVOR, null, null); }
    @Override public Intent getBlogForwardOrPraiseListIntent(Context context, String blogId, int listType, int forwardCount) { doNothing(); return null; }
    @Override public void startBlogMainActivity(Context context) { doNothing(); }
    @Override public void goMicroblogProjectTopicListActivity(Context context, String projectCode, int dateType) { doNothing(); }
    @Override public Intent makeBlogTopicSelectIntent(Context context) { doNothing(); return null; }
    @Override public void tweetMicroblog(Activity activity) { doNothing(); }
    @Override public void tweetGroupMicroblog(Activity activity, String groupId, String splitText) { doNothing(); }
    @Override public void tweetDprtMicroblog(Activity activity, String dprtId, String splitText) { doNothing(); }
    @Override public void goProjectDetailActivity(Context context, String prjId) { context.startActivity(BlogMainFragment.makeIntent(context, BlogMainFragment.TYPE_PROJECT, null, prjId)); }
    @Override public Intent makeSetBlogViewPermissionsIntent(Context context, String blogId) { doNothing(); return null; }
    @Override public Intent makeSetBlogViewPermissionsListFragment(Context context, String blogId) { doNothing(); return null; }
    @Override public IBlogItemView createBlogItemView(Context context) { doNothing(); return null; }
}
