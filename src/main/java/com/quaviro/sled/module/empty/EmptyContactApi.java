/*
 * Satisfies the IContactApi contract with methods that do no contact, sync or UI work of their
 * own. Most bodies call doNothing inherited from EmptyApi and then return a fixed value: true,
 * null, a default-constructed model, a fixed Pair, or an Intent built by
 * NormalFragmentActivity.makeIntent with TestFragment.class. Several overloads and later methods
 * have empty bodies that skip doNothing. Which intent builders return the TestFragment intent and
 * which return null differs method by method, so callers must not assume a non-null Intent. The
 * class declares no fields, so there is no shared state and no call order to respect.
 */
package com.quaviro.sled.module.empty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupSilentModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class EmptyContactApi extends EmptyApi implements IContactApi
{
    /**
     * Unlike the authentication module's literal name, this name is looked up through
     * UITools.getLocaleTextResource with the contact_text string resource, so the returned text
     * follows the app's locale handling.
     */
    @Override
    public String getModuleName() {
        return UITools.getLocaleTextResource(R.string.contact_text);
    }

    /**
     * Returns true for every userId, including null, so any caller that checks for base data
     * treats each user as already having it.
     */
    @Override
    public boolean hasBaseData(final String userId) {
        doNothing();
        return true;
    }

    /**
     * The per-user flag that hasBaseData would reflect is not cleared here; hasBaseData keeps
     * returning true after this call.
     */
    @Override
    public void resetHasBaseDataFlag(final String userId) {
        doNothing();
    }

    /**
     * This and each sync overload below consist of a doNothing call only; the Throwable in the
     * signatures comes from the interface, and these bodies contain no throw statement.
     */
    @Override
    public void syncData() throws Throwable {
        doNothing();

    }

    @Override
    public void syncData(Method.Action1<String> listener) throws Throwable {
        doNothing();

    }

    @Override
    public void syncUserData() throws Throwable {
        doNothing();
    }

    @Override
    public void syncGroupData(String groupId) throws Throwable {
        doNothing();
    }

    @Override
    public void syncGroupData(boolean storageLock) throws Throwable {
        doNothing();
    }

    @Override
    public void syncOrganizationData(boolean storageLock) throws Throwable {
        doNothing();
    }

    @Override
    public void syncAccountData(boolean storageLock) throws Throwable {
        doNothing();
    }
    
    /**
     * Returns null rather than a DAccountModel, so a caller expecting the synced account back must
     * handle a missing result.
     */
    @Override
    public DAccountModel syncAccountData(String accountId) throws Exception {
        doNothing();
        return null;
    }
    
    @Override
    public void syncFriendCompanyData(boolean storageLock) throws Throwable {
        doNothing();
    }

    @Override
    public void syncFieldsData(boolean storageLock) throws Throwable {
        doNothing();
    }


    /**
     * Neither this nor the setUserPhoto, setGroupPhoto, setOrganizationPhoto or setAccountPhoto
     * overloads below pass the ImageView anywhere, so the view keeps whatever drawable it already
     * had.
     */
    @Override
    public void removeImageCache(final int talkWithType, final String id) {
        doNothing();
    }

    @Override
    public void setUserPhoto(ImageView imageView, String userId) {
        doNothing();
    }

    @Override
    public void setUserPhoto(ImageView imageView, String userId, int round) {
        doNothing();
    }

    @Override
    public void setUserPhoto(ImageView imageView, DUserModel model) {
        doNothing();
    }

    @Override
    public void setGroupPhoto(ImageView imageView, String groupId) {
        doNothing();
    }

    @Override
    public void setGroupPhoto(ImageView imageView, DGroupModel model) {
        doNothing();
    }

    @Override
    public void setOrganizationPhoto(ImageView imageView, String orgId) {
        doNothing();
    }

    @Override
    public void setOrganizationPhoto(ImageView imageView, DOrganizationModel model) {
        doNothing();
    }

    @Override
    public void setAccountPhoto(ImageView imageView, String accountId) {
        doNothing();
    }

    @Override
    public void setAccountPhoto(ImageView imageView, DAccountModel accountModel) {
        doNothing();
    }

    @Override
    public void startContactUserCardActivity(Context context, String userId) {
        doNothing();
    }

    @Override
    public void startContactUserCardActivity(Context context, String userId, boolean isShowChatButton) {
        doNothing();
    }

    /**
     * Ignores userId and isShowChatButton and returns the intent built by
     * NormalFragmentActivity.makeIntent for TestFragment.class, so every user id yields the same
     * target.
     */
    @Override
    public Intent getContactUserCardIntent(Context context, String userId, boolean isShowChatButton) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void startContactGroupCardActivity(Context context, String groupId) {
        doNothing();
    }

    @Override
    public void startContactGroupCardActivity(Context context, String groupId, boolean isShowChatButton) {
        doNothing();
    }

    /**
     * Returns null without calling doNothing, unlike getContactUserCardIntent which returns a
     * TestFragment intent; callers must null-check before starting it.
     */
    @Override
    public Intent makeContactGroupCardActivity(Context context, String groupId, boolean isShowChatButton) {
        return null;
    }

    @Override
    public void startContactOrganizationCardActivity(Context context, String orgId) {
        doNothing();
    }

    @Override
    public void startContactOrganizationCardActivity(Context context, String orgId, boolean isShowChatButton) {
        doNothing();
    }

    @Override
    public void startContactAccountCardActivity(Context context, String accountId) {
        doNothing();
    }

    /**
     * Empty body: unlike the two- and four-argument overloads around it, this three-argument
     * version does not call doNothing.
     */
    @Override
    public void startContactAccountCardActivity(Context context, String accountId, boolean isShowChatButton) {

    }

    @Override
    public void startContactAccountCardActivity(Context context, String accountId, boolean isShowChatButton, boolean canSetChatBackground) {
        doNothing();
    }

    /**
     * Also empty, without doNothing; the parameter order here is canSetChatBackground before
     * isShowChatButton, the reverse of the four-argument startContactAccountCardActivity, so
     * arguments must be matched by position with care.
     */
    @Override
    public void startFileTransferAccountCardActivity(Context context, String accountId, boolean canSetChatBackground, boolean isShowChatButton) {

    }

    @Override
    public void joinGroup(Context context, String sCode, String groupId) {
        doNothing();
    }

    @Override
    public void startContactAccountCardActivityByCode(Context context, String code) {
        doNothing();
    }

    @Override
    public void startContactAccountCardActivityByCode(Context context, String code, boolean isShowChatButton) {
        doNothing();
    }

    @Override
    public void startContactAccountAddActivity(Context context) {
        doNothing();
    }
    
    @Override
    public void intoMain(BaseActivity activity) {
        doNothing();
    }
    
    @Override
    public void startChatActivity(BaseActivity activity) {
        doNothing();
    }

    /**
     * Returns true although nothing in this body sends the user or extendChangedData anywhere, so
     * callers treating true as a saved result proceed as if the change were stored.
     */
    @Override
    public boolean postUser(DUserModel user, JSONObject extendChangedData) {
        doNothing();
        return true;
    }
    
    @Override
    public void startContact2SingleSelectorActivity(Activity activity,
            int requestCode, String title, int dataType,
            IContactApi.OnSingleSelectedListener onSelectedListener) {
        doNothing();
    }

    @Override
    public void startContact2SingleSelectorActivity(Activity activity,
            int requestCode, String title, int dataType,
            IContactApi.OnSingleSelectedListener onSelectedListener,
            ArrayList<String> userIgnoreList,
            ArrayList<String> groupIgnoreList,
            ArrayList<String> organizationIgnoreList,
            ArrayList<String> accountIgnoreList)
    {
        doNothing();
    }

    /**
     * Like the other single-selector and two-way selector intent builders here, ignores the title,
     * type, listener and ignore lists and returns the TestFragment intent; onSelectedListener is
     * never invoked.
     */
    @Override
    public Intent makeContact2SingleSelectorIntent(Context context, String title,
            int dataType, IContactApi.OnSingleSelectedListener onSelectedListener,
            ArrayList<String> userIgnoreList,
            ArrayList<String> groupIgnoreList,
            ArrayList<String> organizationIgnoreList,
            ArrayList<String> accountIgnoreList)
    {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }
    
    @Override
    public Intent makeContact2SingleSelectorIntent(Context context, SelectorParamContext paramContext,
            OnSingleSelectedListener onSelectedListener) 
    {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }  
    
    @Override
    public Intent makeContactGroupUserSingleSelectorIntent(Context context,
            String groupId, SelectorParamContext paramContext,
            OnSingleSelectedListener onSelectedListener)
    {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * Returns null, unlike the single-selector group intent above that returns a TestFragment
     * intent; callers of this and the organization multi-selector must handle null.
     */
    @Override
    public Intent makeContactGroupUserMulitSelectorIntent(Context context,
                String groupId, SelectorParamContext paramContext,
                OnMulitSelectedListener onSelectedListener)
    {
        doNothing();
        return null;
    }
    
    @Override
    public Intent makeContactOrganUserSingleSelectorIntent(Context context,
            String orgId, SelectorParamContext paramContext,
            OnSingleSelectedListener onSelectedListener)
    {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }
    
    /**
     * Same null result as the group multi-selector, while the organization single-selector above
     * returns the TestFragment intent.
     */
    @Override
    public Intent makeContactOrganUserMulitSelectorIntent(Context context,
            String orgId, SelectorParamContext paramContext,
            OnMulitSelectedListener onSelectedListener)
    {
        doNothing();
        return null;
    }

    @Override
    public void startContact2MulitSelectorActivity(Activity activity,
            int requestCode, String title, int dataType,
            IContactApi.OnMulitSelectedListener onSelectedListener) {
        doNothing();

    }

    @Override
    public void startContact2MulitSelectorActivity(Activity activity,
            int requestCode, String title, int dataType,
            IContactApi.OnMulitSelectedListener onSelectedListener,
            ArrayList<String> userSelectedList,
            ArrayList<String> groupSelectedList,
            ArrayList<String> organizationSelectedList,
            ArrayList<String> accountSelectedList,
            ArrayList<String> userIgnoreList,
            ArrayList<String> groupIgnoreList,
            ArrayList<String> organizationIgnoreList,
            ArrayList<String> accountIgnoreList)
    {
        doNothing();
    }

    @Override
    public Intent makeContact2MulitSelectorIntent(Context context, String title,
            int dataType, IContactApi.OnMulitSelectedListener onSelectedListener,
            ArrayList<String> userSelectedList,
            ArrayList<String> groupSelectedList,
            ArrayList<String> organizationSelectedList,
            ArrayList<String> accountSelectedList,
            ArrayList<String> userIgnoreList,
            ArrayList<String> groupIgnoreList,
            ArrayList<String> organizationIgnoreList,
            ArrayList<String> accountIgnoreList)
    {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeContact2MulitSelectorIntent(Context context, SelectorParamContext paramContext,
            OnMulitSelectedListener onSelectedListener)
    {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }
    
    @Override
    public Intent makeContact2MulitSelectorIntent(Context context, String title,
            int dataType)
    {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void initSettings(DUserModel self, String linkSettings) {
        doNothing();

    }

    @Override
    public void startBulletinListActivity(Context context, String groupId) {
        doNothing();
    }

    /**
     * Returns a TestFragment intent, whereas the organization bulletin variant just below returns
     * null for the same arguments.
     */
    @Override
    public Intent makeBulletinDetailActivityIntent(Context context, String bulletinId) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeOrgBulletinDetailActivityIntent(Context context, String bulletinId) {
        doNothing();
        return null;
    }

    @Override
    public void startBulletinDetailActivity(Context context, String bulletinId) {
        doNothing();
    }

    @Override
    public void startBulletinSendActivity(Context context, String groupId, BulletinModel model)
    {
        doNothing();
    }

    /**
     * Returns null rather than echoing the passed-in view, so a list adapter that uses the result
     * as its row view receives no view to display.
     */
    @Override
    public View getUserListItemView(Context context, View view, String userId) {
        doNothing();
        return null;
    }
    
    @Override
    public Intent makeBulletinEditActivityIntent(Context context, String accountId)
    {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }
    
    @Override
    public Intent makeBulletinVoiceActivityIntent(Context context, String accountId, int defaultReceiveScope)
    {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }
    
    @Override
    public Intent makeBulletinPicActivityIntent(Context context, String accountId)
    {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }
    
	@Override
    public Intent makeBulletinSelectorActivityIntent(Context context, String accountId)
    {
		doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * The callback is never invoked in this body, so a caller waiting for the group-creation
     * JSONObject receives nothing; makeCreateGroupIntent below likewise never calls its callback.
     */
    @Override
    public void createGroup(Context context, boolean isThirdGroup, Properties params, Method.Action1<JSONObject> callback) {
        doNothing();

    }

    @Override
    public void makeCreateGroupIntent(Context context, Properties params, Method.Action1<Intent> callback) {
        doNothing();
    }

    @Override
    public Intent makeContactGroupListIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }
    
    @Override
    public Intent makeContactCompanyGroupListIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void startContactGroupJoinActivity(Context context) {
        doNothing();
    }

    @Override
    public Intent makeContactOrganizationListIntent(Context context){
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void startContactAccountListActivity(Context context) {
        doNothing();
    }

    @Override
    public void startContactGroupRobotsCardActivity(Context context, String talkWithName, String talkWithId) {
        doNothing();
    }

    @Override
    public void startContactMainActivity(Context context) {
        doNothing();
    }

    /**
     * Uses Observable.just to emit exactly one default-constructed DUserModel and then complete;
     * userId is ignored, so every id, even an unknown one, maps to that model instead of an error.
     */
    @Override
    public Observable<DUserModel> rxGetUserById(String userId) {
        doNothing();
        return Observable.just(new DUserModel());
    }

    /**
     * Returns null instead of an Observable, so chaining operators on the result throws
     * NullPointerException; rxGetUserById above is the variant that yields a value.
     */
    @Override
    public Observable<DUserModel> getUserByIdRemote(String userId) {
        doNothing();
        return null;
    }

    @Override
    public void setAvatar(ImageView imageView, int talkWithType, String talkWithId, String talkWithName) {
        doNothing();
    }

    @Override
    public void setAvatar(ImageView imageView, int talkWithType, String talkWithId, String talkWithName, int maxWidth,
                          int maxHeight) {
        doNothing();
    }

    @Override
    public void setSelfAvatar(ImageView imageView) {
        doNothing();
    }

    @Override
    public void startAddFriend(Context context) {
        doNothing();
    }

    @Override
    public void startFriendApplyList(Context context) {
        doNothing();
    }

    /**
     * Returns null, while the neighbouring company and invite intent builders return the
     * TestFragment intent.
     */
    @Override
    public Intent makeStartGroupApplyListIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeCreateOrJoinCompanyFragmentIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeEnterpriseInviteFragmentIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * Returns null for every type, id and size, so code that loads an avatar from this URL has no
     * address to use.
     */
    @Override
    public String getAvatarUrl(int type, String id, int maxWidth, int maxHeight) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeGroupInviteFragmentIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * Returns null instead of a response JSONObject, so callers reading server fields from it must
     * null-check; joinGroup below behaves the same.
     */
    @Override
    public JSONObject updateGroup(String groupId, List<String> addUsers, List<String> removeUsers) throws Throwable {
        doNothing();
        return null;
    }

    @Override
    public JSONObject joinGroup(String groupId, List<String> addUsers) throws Throwable {
        doNothing();
        return null;
    }

    @Override
    public void startFriendUsersActivity(Context context, String title) {
        doNothing();
    }

    @Override
    public void startContactInviteActivity(Context context) {
        doNothing();

    }

    @Override
    public void goOnlineServicerChat(Context context) {
        doNothing();
    }

    @Override
    public DEnterpriseModel getSelfEnterpriseSync(String eCode) throws Throwable {
        doNothing();
        return null;
    }

    @Override
    public DEnterpriseModel getEnterpriseByCode(String eCode) throws Exception {
        doNothing();
        return null;
    }

    @Override
    public void syncRegionEnterprise() throws Throwable {
        doNothing();
    }

    /**
     * Neither successAction1 nor errorAction is called here, so a caller waiting on either
     * callback never gets a result or an error.
     */
    @Override
    public void getUsersByIds(List<String> userIds, Method.Action1<List<DUserModel>> successAction1, Method.Action1<String> errorAction) {
        doNothing();
    }

    /**
     * Returns null, not an empty list, for every input including an empty userIds list; the
     * cache-first variant below does the same.
     */
    @Override
    public List<DUserModel> getUsersByIds(List<String> userIds) throws Throwable {
        doNothing();
        return null;
    }

    @Override
    public List<DUserModel> getUsersByIdsCacheFirst(List<String> userIds) throws Throwable {
        doNothing();
        return null;
    }

    @Override
    public void userLoginMark() {
        doNothing();
    }

    @Override
    public Intent makeUserSearchIntent(Context context, String nodeId, String searchValue) {
        doNothing();
        return null;
    }

    /**
     * Returns the TestFragment intent without calling doNothing; projectId is not used.
     */
    @Override
    public Intent makeProjectMembersSelectorIntent(Context context, String projectId) {
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeEmailReceiverSelectIntent(Context context, SelectorParamContext paramContext) {
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * Empty body without doNothing, so customChatBgView keeps its current background whatever the
     * isUpdate flag.
     */
    @Override
    public void setChatBackground(final ImageView customChatBgView, final Context context,
                                  int talkWithType, String talkWithId, boolean isUpdate) {
    }

    @Override
    public void startGroupSilentService(String groupId) {

    }

    /**
     * Returns a new Intent with no action or component set rather than null, so callers can hold
     * it without a null check, though it names no target.
     */
    @Override
    public Intent getGroupSilentService(Context context) {
        return new Intent();
    }

    /**
     * Returns a null Observable, so subscribing to the silence check throws NullPointerException.
     */
    @Override
    public Observable<DGroupSilentModel> getCheckSilentObservable(String groupId) {
        return null;
    }

    /**
     * Pairs a count of 1 with System.currentTimeMillis; for example a call at time t gives (1, t),
     * so the timestamp changes on each call while the count stays 1 for every orgId, including
     * null.
     */
    @Override
    public Pair<Integer, Long> getUserCountInfo(String orgId) {
        return new Pair<>(1, System.currentTimeMillis());
    }

    /**
     * observer is never called, not even onSubscribe, so a subscriber waiting for the count gets
     * neither a value nor an error or completion.
     */
    @Override
    public void requestUserCount(String orgId, Observer<Object> observer) {

    }

    /**
     * This and the remaining methods below have empty bodies and, unlike most methods in this
     * class, do not call doNothing.
     */
    @Override
    public void startSettingPrivacy(Context context) {

    }

    @Override
    public void showUserCardView(Context context, DUserModel userModel) {

    }

    @Override
    public void openGroupQrCode(Context context, String groupId) {

    }

}
