/*
 * Implements the microblog module interface without doing any microblog work: most methods call
 * the inherited doNothing() and then return a fixed value. Queries such as blogCanForward,
 * isAttention and cancelAttention answer false. Sync and save calls answer true. Most intent,
 * fragment, view and text getters return null. A few navigation getters instead return an intent
 * that opens TestFragment inside NormalFragmentActivity. No fields are kept, so the methods can be
 * called in any order, and callers must handle the null results.
 */
package com.quaviro.sled.module.empty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogModelV1;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.IBlogItemView;
import com.quaviro.sled.module.IMicroblogApi;
import com.quaviro.sled.module.messageCenterApi.ShareToModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Inherits doNothing() from EmptyApi and fills every IMicroblogApi method with a constant result
 * or an empty body.
 */
public class EmptyMicroblogApi extends EmptyApi implements IMicroblogApi {
    @Override
    public void shareBlogToChat(Activity activity, BlogModelV1 blogModel) {
        doNothing();
    }

    /**
     * Builds no message and returns null, so a caller that sends the result to a chat must check
     * for null first.
     */
    @Override
    public DMessageModel createShareBlogToChatMsg(Activity activity, BlogModelV1 blogModel, String toId, String toCode, String toNameTwo, int msgChatT, int companyId) {
        return null;
    }

    /**
     * The name comes from the blog_text string resource through UITools, so it follows the app's
     * current locale rather than being a fixed literal.
     */
    @Override
    public String getModuleName() {
        return UITools.getLocaleTextResource(R.string.blog_text);
    }

    /**
     * Answers false for every blog and chat type, so callers offering a forward action hide or
     * disable it.
     */
    @Override
    public boolean blogCanForward(BlogModelV1 model, int msgChatT) {
        return false;
    }

    /**
     * Unlike most intent getters here, this returns a non-null intent that opens TestFragment
     * inside NormalFragmentActivity, so a caller can start it without a null check.
     */
    @Override
    public Intent getFavorBlogMainActivityIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void startBlogMainActivity(Context context) {
        doNothing();
    }

    /**
     * Returns the same TestFragment intent as getFavorBlogMainActivityIntent.
     */
    @Override
    public Intent getBlogMainActivityIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void tweetMicroblog(Activity activity) {
        doNothing();
    }

    @Override
    public void tweetGroupMicroblog(Activity activity, String groupId, String groupName) {
        doNothing();
    }

    @Override
    public void tweetDprtMicroblog(Activity activity, String dprtId, String dprtName) {
        doNothing();
    }

    @Override
    public void goMicroblogCardActivity(Context context, String accountInsId, String fromTag, int hashCode) {
        doNothing();
    }

    @Override
    public void startMicroblogCardActivity(Activity context, String accountInsId, BlogAccountModel model, int reqCode) {
        doNothing();
    }

    @Override
    public void goMicroblogAttentionActivity(Context context) {
        doNothing();
    }

    @Override
    public void goMicroblogFansActivity(Context context) {
        doNothing();
    }

    @Override
    public void goMicroblogEditActivity(Context context, String accountId) {
        doNothing();
    }

    @Override
    public void goMicroblogMyDraftsActivity(Context context) {
        doNothing();
    }

    @Override
    public void goBlogAboutMeActivity(Context context, BlogAccountModel accountModel, String interfacePrefix, String abflag) {
        doNothing();
    }

    @Override
    public void startBlogAboutMeActivity(Activity activity, BlogAccountModel accountModel, String interfacePrefix, String abflag) {
        doNothing();
    }

    @Override
    public void goMicroblogProjectTopicListActivity(Context context, String interfacePrefix, int reqCode) {
        doNothing();
    }

    @Override
    public void goProjectDetailActivity(Context context, String projId) {
        doNothing();
    }

    /**
     * Declared to throw Throwable, but the body throws nothing and fetches no account data.
     */
    @Override
    public void syncBlogAccountData(String blogUserID) throws Throwable {
        doNothing();
    }

    /**
     * Returns null rather than an empty JSONObject, so code that reads unread counts from the
     * result must test for null first.
     */
    @Override
    public JSONObject getSelfNotReadCount() {
        doNothing();
        return null;
    }

    /**
     * Reports a successful sync even though nothing was fetched, so callers that branch on failure
     * take the success path.
     */
    @Override
    public boolean syncSelfNotReadCount(Context context) {
        doNothing();
        return true;
    }

    /**
     * Returns true without storing the passed JSONObject, so later reads through
     * getSelfNotReadCount still give null.
     */
    @Override
    public boolean saveMicroblogNotReadData(final Context context, final JSONObject data) {
        doNothing();
        return true;
    }

    @Override
    public void saveBlogAccountModelData(Context cotnext, JSONObject account) {
        doNothing();
    }

    /**
     * No account is ever reported as followed, whatever id is passed.
     */
    @Override
    public boolean isAttention(String accountInstainceId) {
        doNothing();
        return false;
    }

    /**
     * False tells the caller the unfollow did not take place, which matches isAttention reporting
     * no followed accounts.
     */
    @Override
    public boolean cancelAttention(String accountInstainceId, int type) {
        doNothing();
        return false;
    }

    @Override
    public void setCommentMeBlogIsRead(String accountId) {
        doNothing();
    }

    @Override
    public void setMentionMeBlogIsRead(String accountId) {
        doNothing();
    }

    /**
     * Returns null instead of a fragment and never calls the listener, so a host must check the
     * result before adding it to a layout.
     */
    @Override
    public ABlogListFragment createBlogListFragment(String interfacePrefix, String userCompanyId, String userId, HashMap<String, String> params, BlogListFragmentListener listener) {
        doNothing();
        return null;
    }

    @Override
    public Intent getBlogDetailIntent(Context context) {
        doNothing();
        return null;
    }

    /**
     * Returns null like getBlogDetailIntent, but without first calling doNothing().
     */
    @Override
    public Intent getBlogCommentDetailIntent(Context context) {
        return null;
    }

    @Override
    public void startBlogDetail(Context context, String blogId) {
        doNothing();
    }

    @Override
    public void shareToWb(Activity activity, String path, String imgName) {
        doNothing();
    }

    /**
     * All image lists and the anchor view are ignored, and no activity is started.
     */
    @Override
    public void startMicroblogPictureActivity(Activity activity, View imgUrlWidget, int position, ArrayList<String> orgImgUrls, ArrayList<String> imgUrls, ArrayList<String> newImgUrls, boolean showDelImg) {
        doNothing();
    }

    @Override
    public void startTweetActivity(Context context, BlogAccountModel self) {
        doNothing();
    }

    /**
     * Null intent: callers must check it before passing it to startActivity.
     */
    @Override
    public Intent getTweetActivityIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public void startBlogListActivity(Context context, String title, String interface_prefix, String user_company_id, String user_company, HashMap<String, String> params) {
        doNothing();
    }

    @Override
    public void startGroupBlogListActivity(Context context, DGroupModel groupModel) {
        doNothing();
    }

    @Override
    public void startGroupBlogListActivity(Context context, String title, String interfacePrefix, String fromComId, String fromComName, HashMap<String, String> subParams) {
        doNothing();
    }

    /**
     * The listener is never invoked, so code waiting on it to learn the follow result gets no
     * callback.
     */
    @Override
    public void attentAccount(Context context, String accountId, Method.Action1 listener) {
        doNothing();
    }

    @Override
    public void syncBlogLabels(boolean init) {
        doNothing();
    }

    @Override
    public void syncBlogLabelsAfterupgrade() {
        doNothing();
    }

    /**
     * Null item view; list adapters that inflate blog rows through this method must handle a
     * missing view.
     */
    @Override
    public IBlogItemView createBlogItemView(Context context) {
        doNothing();
        return null;
    }

    @Override
    public void startBlogSquare(Context context) {
        doNothing();
    }

    @Override
    public void goBlogTopicListActivity(Context context, String compenyName) {
        doNothing();
    }

    /**
     * An empty body that, unlike most methods here, does not call doNothing().
     */
    @Override
    public void checkHasNewBlog() {
    }

    /**
     * action1 is never called, so a caller waiting for the account model receives nothing and must
     * not block on it.
     */
    @Override
    public void getBlogAccountModel(String accountInstanceId, boolean show, boolean isRefresh, Method.Action1<BlogAccountModel> action1) {

    }

    @Override
    public void startBlogListDetail(Context context, String blogIds) {

    }

    @Override
    public void startSharedToWbActivity(Context context, ShareToModel model) {

    }

    @Override
    public void startSharedToWbActivity(Context context, String shareData) {

    }

    /**
     * Returns a new Intent with no component or action set. It is non-null, unlike the null
     * returned by the other intent getters in this class.
     */
    @Override
    public Intent getSharedToWbActivity(Context context) {
        return new Intent();
    }

    @Override
    public Intent makeBlogMainIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeBlogTopicMainIntent(Context context) {
        return null;
    }

    @Override
    public Intent makeBlogTopicListIntent(Context context, String limit, String categoryID) {
        return null;
    }

    /**
     * Returns null instead of formatted text, so a caller setting the result on a TextView must
     * fall back to the raw content.
     */
    @Override
    public SpannableStringBuilder transformBlogContent(Context context, String content) {
        return null;
    }

    @Override
    public void startBlogDetail(Context context, String instanceBlogId, String filter, String interfacePrefix, boolean filterByFS) {

    }

    @Override
    public void doAttention(boolean attention,String instanceAccountId,int blogType,boolean cachedData) {

    }

    /**
     * Both permission intents skip doNothing() and directly return the TestFragment intent built
     * by NormalFragmentActivity.makeIntent. Neither uses userId or interface_prefix.
     */
    @Override
    public Intent makeSetBlogViewPermissionsIntent(Context context, String userId) {
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeSetBlogViewPermissionsListFragment(Context context, String interface_prefix) {
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeBlogTopicSelectIntent(Context context) {
        return null;
    }

    @Override
    public Intent getLocationMapIntent(Context context, BlogModelV1 blogModel) {
        return null;
    }

    @Override
    public Intent getBlogVisibilityListIntent(Context context, String blogId) {
        return null;
    }

    @Override
    public Intent getBlogForwardOrPraiseListIntent(Context context, String blogId, int selectButtonIndex, int selectedTabIndex) {
        return null;
    }

    /**
     * Returns 0 as the comment page size; a caller that uses it as a count or a divisor gets zero
     * items and must treat zero as a special case.
     */
    @Override
    public int getBlogCommentPagingSize() {
        return 0;
    }

    /**
     * Empty body: neither blogId nor blogFSSystemId is used.
     */
    @Override
    public void openSource(Context context, String blogId, String blogFSSystemId) {

    }
}
