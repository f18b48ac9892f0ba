/*
 * Defines the microblog functions: opening list, detail, compose, card, picture, topic and
 * permission screens, sharing posts to chat, following accounts, marking comments and mentions
 * read, and syncing labels and account data. Many features come in pairs, one method building an
 * Intent and another starting the screen. List screens can be embedded through
 * createBlogListFragment, which returns an ABlogListFragment paired with a
 * BlogListFragmentListener. Post rendering comes from createBlogItemView.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.messageCenterApi.ShareToModel;
import com.quaviro.sled.util.Method;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public interface IMicroblogApi {

    /**
     * String keys, implicitly public static final. The string values are what get stored, so
     * changing one breaks code that reads the old key.
     */
    String SELECT_LABEL = "select_label";
    String CUSTOM_LIST_FLAG = "custom_list_flag";
    String KEY_FROM_TYPE_FLAG = "from_type_flag";
    String KEY_TOPIC = "topic";

    /**
     * Takes an org.json JSONObject and returns whether it was saved. getSelfNotReadCount returns a
     * JSONObject, and syncSelfNotReadCount reports success as a boolean.
     */
    boolean saveMicroblogNotReadData(Context context, JSONObject obj);
    JSONObject getSelfNotReadCount();
    boolean syncSelfNotReadCount(Context context);

    // Microblog_Public
    void startBlogSquare(Context context);

    void startBlogListActivity(Context context, String title, String account, String label, String topic, HashMap<String, String> columnMap);

    void startGroupBlogListActivity(Context context, String dprtId, String title, String account, String topic, HashMap<String, String> columnMap);
    void startGroupBlogListActivity(Context context, DGroupModel group);
    /**
     * 启动微博详情页面
     * @param context
     * @param blogId 微博消息ID
     */
    void startBlogListDetail(Context context, String blogId);

    void startBlogDetail(Context context, String blogId);
    /**
     * The longer overload adds controlName, taskId and a remind flag to the blog ID.
     */
    void startBlogDetail(Context context, String blogId, String controlName, String taskId, boolean remind);
    
    void goMicroblogAttentionActivity(Context context);
    void goMicroblogFansActivity(Context context);
    
    Intent getTweetActivityIntent(Context context);
    void startTweetActivity(Context context, BlogAccountModel tweetingAccount);
    
    void goMicroblogEditActivity(Context context, String draftId);
    void goMicroblogCardActivity(Context context, String blogId, String controlName, int controlType);
    void goMicroblogMyDraftsActivity(Context context);

    /**
     * 启动调阅微博名片
     * @param context
     * @param businessId
     * @param account
     * @param businessType
     */
    void startMicroblogCardActivity(Activity context, String businessId, BlogAccountModel account, int businessType);
    
    void startMicroblogPictureActivity(Activity context, View item, int position,
            ArrayList<String> thumbUrl, ArrayList<String> middleUrl, ArrayList<String> largeUrl, boolean edit);

    void startSharedToWbActivity(Context context, String textContent);

    void startSharedToWbActivity(Context context, ShareToModel shareToModel);

    Intent getSharedToWbActivity(Context context);

    void shareToWb(Activity activity, String userNum, String accessToken);

    /**
     * 从会话中分享微博
     * @param activity
     * @param blogModel
     */
    public void shareBlogToChat(Activity activity, BlogModelV1 blogModel);
    DMessageModel createShareBlogToChatMsg(Activity activity, BlogModelV1 blogModel, 
            String to, String toName, String xml, int type, int sendStatue);

    //call card activity
    void startBlogAboutMeActivity(Activity context, BlogAccountModel account, String commentLabel, String atLabel);

    /**
     * call card activity.
     * @param context
     * @param account
     * @param commentLabel
     * @param atLabel
     */
    void goBlogAboutMeActivity(Context context, BlogAccountModel account, String commentLabel, String atLabel);

    /**
     * create blog list fragment by blog category. and you set listener to create the list data.
     * @param title
     * @param labelId
     * @param topic
     * @param columnMap
     * @param listener
     * @return
     */
    ABlogListFragment createBlogListFragment(String title, String labelId, String topic, HashMap<String, String> columnMap, BlogListFragmentListener listener);

    interface BlogListFragmentListener {
        void onLoadFirstData();
        void onLoadMoreData();
    }

    /**
     * Nested in an interface, so it is implicitly public and static, which Android needs in order
     * to re-create a Fragment subclass by class name. The listener lives only in this field and is
     * not part of saved fragment state. A fragment re-created by the system therefore has it null
     * until setBlogListFragmentListener is called again.
     */
    public abstract class ABlogListFragment extends Fragment {
        protected BlogListFragmentListener listener;

        public void setBlogListFragmentListener(BlogListFragmentListener listener) {
            this.listener = listener;
        }

        public abstract void loadData();

        /**
         * Takes arbitrary key/value string pairs; which keys have an effect is up to each
         * subclass.
         */
        public abstract void setting(String key, String value);
    }

    /**
     * distinguish file activity plugins
     * @param url
     * @param fileName
     */
    public void openSource(Context context, String url, String fileName);

    //my attention logic
    void attentAccount(Context context, String eCode, Method.Action1 callback);
    /**
     * doAttention returns nothing, while cancelAttention reports its outcome as a boolean. Both
     * take controlType; isAttention takes only the user code.
     */
    void doAttention(boolean attention, String userCode, int controlType, boolean isAddBtn);
    boolean isAttention(String userCode);
    boolean cancelAttention(String userCode, int controlType);

    //About me logic
    void setCommentMeBlogIsRead(String blogId);
    void setMentionMeBlogIsRead(String blogId);
    
    void saveBlogAccountModelData(Context context, JSONObject obj);
    
    void syncBlogLabels(boolean isBackground);

    /**
     * The result arrives through loadedCallback rather than a return value; onlyComplete and
     * isBackground are passed as flags.
     */
    void getBlogAccountModel(String userCode, boolean onlyComplete, boolean isBackground, Method.Action1<BlogAccountModel> loadedCallback);
    /**
     * Declared to throw Throwable, so callers must catch Throwable rather than Exception.
     */
    void syncBlogAccountData(String eCode) throws Throwable;

    boolean blogCanForward(BlogModelV1 model, int publishState);

    SpannableStringBuilder transformBlogContent(Context context, String content);
    
    Intent getBlogVisibilityListIntent(Context context, String blogRev);
    Intent getBlogMainActivityIntent(Context context);
    Intent makeBlogMainIntent(Context context);

    void goBlogTopicListActivity(Context context, String contentTopics);
    Intent getFavorBlogMainActivityIntent(Context context);
    Intent getBlogDetailIntent(Context context);
    Intent makeBlogTopicListIntent(Context context, String topic, String topicCode);
    Intent getBlogCommentDetailIntent(Context context);
    Intent getLocationMapIntent(Context context, BlogModelV1 blogModel);
    int getBlogCommentPagingSize();
    Intent getBlogForwardOrPraiseListIntent(Context context, String blogId, int listType, int forwardCount);

    void startBlogMainActivity(Context context);

    void goMicroblogProjectTopicListActivity(Context context, String projectCode, int dateType);

    Intent makeBlogTopicSelectIntent(Context context);

    void tweetMicroblog(Activity activity);
    void tweetGroupMicroblog(Activity activity, String groupId, String splitText);
    void tweetDprtMicroblog(Activity activity, String dprtId, String splitText);

    Intent makeBlogTopicMainIntent(Context context);

    void checkHasNewBlog();
    void syncBlogLabelsAfterupgrade();

    void goProjectDetailActivity(Context context, String prjId);

    Intent makeSetBlogViewPermissionsIntent(Context context, String blogId);
    Intent makeSetBlogViewPermissionsListFragment(Context context, String blogId);

    IBlogItemView createBlogItemView(Context context);
}
