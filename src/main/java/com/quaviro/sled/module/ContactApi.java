/*
 * Connects the app's other modules to contact data and contact screens. The sync methods pull
 * changes from ContactService and store the rows. They keep per-user sync times and flags in the
 * "contact_sync" preferences and hold SYNC_LOCK so that locked syncs do not overlap. Avatar
 * methods hand image views to ContactAvatarManager or the image loader by talk-with type and id.
 * Screen methods build NormalFragmentActivity intents for fragment classes with named extras, and
 * selector methods fill a SelectorParamContext for ContactSelectorFragment. Group, user and
 * enterprise calls either block through RxHelper or return Observables for the caller to subscribe
 * to.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.contact.search.ContactAccountSearchFragment;
import com.quaviro.contact.search.ContactUserSearchFragment;
import com.quaviro.contact.search.FriendAddFragment;
import com.quaviro.contact.selector.ContactSelectorFragment;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.common.R;
import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.ContactGroupHelper;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.enterprisemanage.EnterpriseAddUserFragment;
import com.quaviro.sled.fragment.BulletinEditFragment;
import com.quaviro.sled.fragment.BulletinPictureEditFragment;
import com.quaviro.sled.fragment.BulletinDetailFragment;
import com.quaviro.sled.fragment.BulletinListFragment;
import com.quaviro.sled.fragment.BulletinSelectorFragment;
import com.quaviro.sled.fragment.BulletinSendFragment;
import com.quaviro.sled.fragment.BulletinVoiceFragment;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.fragment.ContactAccountAttentFragment;
import com.quaviro.sled.fragment.ContactCompanyGroupFragment;
import com.quaviro.sled.fragment.ContactFileTransferCardFragment;
import com.quaviro.sled.fragment.ContactGroupApplyListFragment;
import com.quaviro.sled.fragment.ContactGroupCardFragment;
import com.quaviro.sled.fragment.ContactGroupInviteListFragment;
import com.quaviro.sled.fragment.ContactGroupJoinFragment;
import com.quaviro.sled.fragment.ContactGroupListFragment;
import com.quaviro.sled.fragment.ContactGroupQrcodeFragment;
import com.quaviro.sled.fragment.ContactMainFragment;
import com.quaviro.sled.fragment.ContactAccountCardFragment;
import com.quaviro.sled.fragment.ContactOrganizationMainFragment;
import com.quaviro.sled.fragment.ContactOrganizationTreeFragment;
import com.quaviro.sled.fragment.ContactUserCardFragment;
import com.quaviro.sled.fragment.FriendApplyListFragment;
import com.quaviro.sled.fragment.FriendCreateOrJoinCompanyFragment;
import com.quaviro.sled.fragment.FriendPrivacyFragment;
import com.quaviro.sled.fragment.FriendUsersFragment;
import com.quaviro.sled.fragment.GroupUserGridView;
import com.quaviro.sled.fragment.SetChatBackgroundHelper;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupSilentModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.GroupSilentMsgHelper;
import com.quaviro.sled.view.TotalCountView;
import com.quaviro.sled.view.UserListItemView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import rx.extension.RxHelper;

/**
 * The contact module: keeps users, departments, groups and accounts of the signed-in user in
 * step with the contact service, draws avatars, opens the contact screens and the contact
 * selector, and changes groups. Screens this build has no page for are logged and not opened.
 */
public class ContactApi extends com.quaviro.sled.module.empty.EmptyApi implements IContactApi {
    /** Held while contact data is written, so two syncs never interleave. */
    public static final Object SYNC_LOCK = new Object();

    /** Hears the steps of a sync, as text for a progress line. */
    public static class DataSyncListener {
        /**
         * The default only logs each step. syncData replaces it with a subclass that forwards each
         * step to the caller's listener.
         */
        public void onChanged(String step) {
            LogPrint.debug("ContactApi", step);
        }
    }

    protected static SharedPreferences prefs() {
        // One private preferences file holds every sync key. The keys end in a user id, so the
        // flags and times of different sign-ins stay apart.
        return BaseApplication.Instance.getSharedPreferences("contact_sync", Context.MODE_PRIVATE);
    }

    protected static String loginUserId() {
        // Read again on each call, so every key follows whoever is signed in at that moment.
        return ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
    }

    protected static <T> T data(DataResult<T> result) throws CustomException {
        // Turns a failed service result into a CustomException that carries the server's message.
        // This lets callers loop over the payload directly; on success the payload is returned as
        // it came.
        if (!result.isS())
            throw new CustomException(result.getM());
        return result.getR();
    }

    @Override
    public boolean isEnable() {
        // The module reports itself enabled unconditionally.
        return true;
    }

    @Override
    public String getModuleName() {
        return UITools.getLocaleTextResource(R.string.contact_text);
    }

    // ---- base data ----

    @Override
    public boolean hasBaseData(String userId) {
        // False until syncData has finished once for this user, and false again after
        // resetHasBaseDataFlag.
        return prefs().getBoolean("hasBaseData_" + userId, false);
    }

    @Override
    public void resetHasBaseDataFlag(String userId) {
        // Removing the key, rather than writing false, makes hasBaseData fall back to its false
        // default; the next complete syncData sets it again.
        prefs().edit().remove("hasBaseData_" + userId).apply();
    }

    @Override
    public void syncData() throws Throwable {
        // The same full sync, with nobody listening for its steps.
        syncData(null);
    }

    /** Departments, users, groups and accounts in turn; then the user has base data. */
    @Override
    public void syncData(final Method.Action1<String> listener) throws Throwable {
        // Wraps the caller's optional listener as the DataSyncListener that ContactAccountSync
        // takes; with a null listener, steps are dropped.
        DataSyncListener stepListener = new DataSyncListener() {
            @Override
            public void onChanged(String step) {
                if (listener != null)
                    listener.invoke(step);
            }
        };
        // The whole sequence holds SYNC_LOCK, so a sync started elsewhere with storageLock true
        // waits for it. The inner calls pass false and do not take the lock again.
        synchronized (SYNC_LOCK) {
            // The user id is read once, before the syncs, so the flag is written for the user the
            // sync started for.
            String userId = loginUserId();
            syncOrganizationData(false);
            syncUserData();
            syncGroupData(false);
            ContactAccountSync.syncAccountData(false, stepListener);
            // Reached only when every step returned normally. An exception from any step leaves
            // the flag as it was, so after a failed first sync hasBaseData stays false.
            prefs().edit().putBoolean("hasBaseData_" + userId, true).apply();
        }
    }

    /** The users changed since the last sync are stored. */
    @Override
    public void syncUserData() throws Throwable {
        // The stored time is passed to the service as the point to sync from; it is 0 before this
        // user's first user sync.
        String key = "userSync_" + loginUserId();
        // Taken before the request, so changes made on the server while the request runs are asked
        // for again next time instead of being skipped.
        long now = System.currentTimeMillis();
        for (DUserModel user : data(RxHelper.getNextFirstResult(ContactService.Instance.syncUsers(prefs().getLong(key, 0))))) {
            // The server's change time is kept as LoginThread.getContextUser keeps it; a chat row compares it.
            user.setLastUpdatedDateOnServer(user.getLastUpdatedDate());
            user.save();
            // The signed-in user's own row read before (at sign-in only its id, name and enterprise) is read again.
            if (user.getUserId().equals(loginUserId()))
                ModuleApiManager.getAuthApi().getLoginInfo().reloadUserModel();
        }
        // Written only after every returned user is saved. A failure part way leaves the old time,
        // so the same range is fetched again on the next sync.
        prefs().edit().putLong(key, now).apply();
    }

    @Override
    public void syncGroupData(String groupId) throws Throwable {
        // Fetches one group, then stores it with its members, then broadcasts the change for that
        // group id. The broadcast is sent only if saving succeeded.
        saveGroup(RxHelper.getNextFirstResult(ContactService.getGroupByGroupId(groupId)));
        DGroupModel.sendGroupChangedBroadcast(groupId);
    }

    @Override
    public void syncGroupData(boolean storageLock) throws Throwable {
        // With storageLock, the method calls itself again under SYNC_LOCK with false, so the lock
        // is taken once and the fetch code is shared.
        if (storageLock) {
            synchronized (SYNC_LOCK) {
                syncGroupData(false);
            }
            return;
        }
        // Every group of the signed-in user is fetched in one request, and each is saved with its
        // members.
        for (DGroupModel group : data(RxHelper.getNextFirstResult(ContactService.Instance.getMyGroups()))) {
            saveGroup(group);
        }
    }

    private static void saveGroup(DGroupModel group) throws Throwable {
        // The group row is saved before its members are requested, so if the member request fails
        // the group row is already saved but no new member list is.
        group.save();
        // Its members too: the group list, the group's card and its chat read their rows.
        GroupUserGridView.saveUsers(group.getGroupId(), data(RxHelper.getNextFirstResult(
                ContactService.Instance.getGroupUsers(group.getGroupId(), null, 1, group.getMemberCount(), true))));
    }

    @Override
    public void syncOrganizationData(boolean storageLock) throws Throwable {
        // Same pattern as the group sync: the lock is taken once, and the work runs in the
        // unlocked branch.
        if (storageLock) {
            synchronized (SYNC_LOCK) {
                syncOrganizationData(false);
            }
            return;
        }
        // Departments keep their own time key, orgSync_ plus the user id, so they advance
        // separately from the users' time.
        String key = "orgSync_" + loginUserId();
        long now = System.currentTimeMillis();
        for (DOrganizationModel org : data(RxHelper.getNextFirstResult(ContactService.Instance.syncOrganizations(prefs().getLong(key, 0))))) {
            org.save();
        }
        // As for users, the time is written only after every department is saved.
        prefs().edit().putLong(key, now).apply();
    }

    @Override
    public void syncAccountData(boolean storageLock) throws Throwable {
        // Passes no step listener; how the lock is used for accounts is up to ContactAccountSync.
        ContactAccountSync.syncAccountData(storageLock, null);
    }

    @Override
    public DAccountModel syncAccountData(String accountId) throws Exception {
        // Fetches one account under SYNC_LOCK, so it waits while a full sync runs. A null payload
        // is returned without being saved.
        synchronized (SYNC_LOCK) {
            DAccountModel account = data(RxHelper.getNextFirstResult(ContactService.Instance.getAccountById(accountId)));
            if (account != null)
                account.save();
            return account;
        }
    }

    @Override
    public void syncFriendCompanyData(boolean storageLock) throws Throwable {
        // storageLock is not passed on; region enterprises are synced by ContactEnterpriseSync on
        // its own.
        ContactEnterpriseSync.syncRegionEnterprise();
    }

    /** Users' extended fields come with the full user rows. */
    @Override
    public void syncFieldsData(boolean storageLock) throws Throwable {
        // Fetches every user from time 0, not from the stored sync time. Only the extra data is
        // copied onto rows that are already stored; users with no stored row are skipped, and the
        // user sync time is left unchanged.
        for (DUserModel user : data(RxHelper.getNextFirstResult(ContactService.Instance.syncUsers(0)))) {
            DUserModel stored = DUserModel.getUserById(user.getUserId());
            if (stored != null) {
                stored.setExtraData(user.getExtraData());
                stored.save();
            }
        }
    }

    // ---- avatars ----

    @Override
    public void removeImageCache(int talkWithType, String id) {
        // Removes the cached avatar by the same talk-with type and id pair that setAvatar uses.
        ContactAvatarManager.getInstance().remove(talkWithType, id);
    }

    @Override
    public void setUserPhoto(ImageView imageView, String userId) {
        DUserModel user = DUserModel.getUserById(userId);
        // A user with no stored row still gets an avatar, with a null name passed on.
        setAvatar(imageView, DChatConversationModel.TALK_WITH_TYPE_PRIVATE, userId, user == null ? null : user.getName());
    }

    @Override
    public void setUserPhoto(ImageView imageView, String userId, int round) {
        // round is ignored, so the avatar is the same as in the two-argument call.
        setUserPhoto(imageView, userId);
    }

    @Override
    public void setUserPhoto(ImageView imageView, DUserModel model) {
        // Uses the model's own name instead of looking the user up; model must not be null.
        setAvatar(imageView, DChatConversationModel.TALK_WITH_TYPE_PRIVATE, model.getUserId(), model.getName());
    }

    @Override
    public void setGroupPhoto(ImageView imageView, String groupId) {
        DGroupModel group = DGroupModel.getById(groupId);
        setAvatar(imageView, DChatConversationModel.TALK_WITH_TYPE_GROUP, groupId, group == null ? null : group.getName());
    }

    @Override
    public void setGroupPhoto(ImageView imageView, DGroupModel model) {
        // Group models go through ContactHelper, not through setAvatar as the id form does.
        ContactHelper.setGroupPhoto(imageView, model);
    }

    @Override
    public void setOrganizationPhoto(ImageView imageView, String orgId) {
        DOrganizationModel org = DOrganizationModel.getById(orgId);
        // As for users, a department with no stored row gets a null name.
        setAvatar(imageView, DChatConversationModel.TALK_WITH_TYPE_ORG, orgId, org == null ? null : org.getName());
    }

    @Override
    public void setOrganizationPhoto(ImageView imageView, DOrganizationModel model) {
        setAvatar(imageView, DChatConversationModel.TALK_WITH_TYPE_ORG, model.getOrgId(), model.getName());
    }

    @Override
    public void setAccountPhoto(ImageView imageView, String accountId) {
        DAccountModel account = DAccountModel.getById(accountId);
        setAvatar(imageView, DChatConversationModel.TALK_WITH_TYPE_ACCOUNT, accountId, account == null ? null : account.getName());
    }

    @Override
    public void setAccountPhoto(ImageView imageView, DAccountModel accountModel) {
        // Account models go through ContactHelper, unlike the id form, which looks the account up
        // and calls setAvatar.
        ContactHelper.setAccountPhoto(imageView, accountModel);
    }

    @Override
    public void setAvatar(ImageView imageView, int talkWithType, String talkWithId, String talkWithName) {
        ContactAvatarManager.getInstance().setAvatar(imageView, talkWithType, talkWithId, talkWithName);
    }

    @Override
    public void setAvatar(ImageView imageView, int talkWithType, String talkWithId, String talkWithName, int maxWidth, int maxHeight) {
        // The name becomes the view's content description for screen readers. The image loader
        // then loads the avatar URL sized to maxWidth by maxHeight directly, without
        // ContactAvatarManager's setAvatar.
        imageView.setContentDescription(talkWithName);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                ContactAvatarManager.packRequestUrl(talkWithType, talkWithId, maxWidth, maxHeight), imageView);
    }

    @Override
    public void setSelfAvatar(ImageView imageView) {
        // Uses the login info's user model, so this needs a signed-in user.
        setUserPhoto(imageView, ModuleApiManager.getAuthApi().getLoginInfo().getUserModel());
    }

    @Override
    public String getAvatarUrl(int type, String id, int maxWidth, int maxHeight) {
        // The same URL the sized setAvatar loads, so a caller loading it by hand gets the same
        // picture.
        return ContactAvatarManager.packRequestUrl(type, id, maxWidth, maxHeight);
    }

    // ---- cards and lists ----

    /** A person's card: ContactUserCardFragment with the user's id. */
    @Override
    public void startContactUserCardActivity(Context context, String userId) {
        // The chat button is shown by default.
        startContactUserCardActivity(context, userId, true);
    }

    @Override
    public void startContactUserCardActivity(Context context, String userId, boolean isShowChatButton) {
        Intent intent = getContactUserCardIntent(context, userId, isShowChatButton);
        // The card opens only when an intent was built.
        if (intent != null)
            context.startActivity(intent);
    }

    @Override
    public Intent getContactUserCardIntent(Context context, String userId, boolean isShowChatButton) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactUserCardFragment.class);
        intent.putExtra("userId", userId);
        intent.putExtra("isShowChatButton", isShowChatButton);
        return intent;
    }

    @Override
    public void startContactGroupCardActivity(Context context, String groupId) {
        startContactGroupCardActivity(context, groupId, true);
    }

    @Override
    public void startContactGroupCardActivity(Context context, String groupId, boolean isShowChatButton) {
        context.startActivity(makeContactGroupCardActivity(context, groupId, isShowChatButton));
    }

    @Override
    public Intent makeContactGroupCardActivity(Context context, String groupId, boolean isShowChatButton) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactGroupCardFragment.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isShowChatButton", isShowChatButton);
        return intent;
    }

    @Override
    public void startContactOrganizationCardActivity(Context context, String orgId) {
        startContactOrganizationCardActivity(context, orgId, true);
    }

    /** A department opens as its level of the organization tree. */
    @Override
    public void startContactOrganizationCardActivity(Context context, String orgId, boolean isShowChatButton) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactOrganizationTreeFragment.class);
        // The department is looked up in stored rows only. If it is not stored, the tree opens
        // without a "model" extra; isShowChatButton is not passed in either case.
        DOrganizationModel org = DOrganizationModel.getById(orgId);
        if (org != null)
            intent.putExtra("model", org);
        context.startActivity(intent);
    }

    @Override
    public void startContactAccountCardActivity(Context context, String accountId) {
        startContactAccountCardActivity(context, accountId, true);
    }

    @Override
    public void startContactAccountCardActivity(Context context, String accountId, boolean isShowChatButton) {
        // canSetChatBackground defaults to false.
        startContactAccountCardActivity(context, accountId, isShowChatButton, false);
    }

    /** The account's card, ContactAccountCardFragment, whose button opens the account's chat. */
    @Override
    public void startContactAccountCardActivity(Context context, String accountId, boolean isShowChatButton, boolean canSetChatBackground) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactAccountCardFragment.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("isShowChatButton", isShowChatButton);
        intent.putExtra("canSetChatBackground", canSetChatBackground);
        context.startActivity(intent);
    }

    /** The file-transfer account's card: ContactFileTransferCardFragment with the account and its switches. */
    @Override
    public void startFileTransferAccountCardActivity(Context context, String accountId, boolean canSetChatBackground, boolean isShowChatButton) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactFileTransferCardFragment.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("isShowChatButton", isShowChatButton);
        intent.putExtra("canSetChatBackground", canSetChatBackground);
        context.startActivity(intent);
    }

    @Override
    public void startContactAccountCardActivityByCode(Context context, String code) {
        startContactAccountCardActivityByCode(context, code, true);
    }

    @Override
    public void startContactAccountCardActivityByCode(Context context, String code, boolean isShowChatButton) {
        // The code is looked up among stored accounts only; an unknown code does nothing and shows
        // no message.
        DAccountModel account = DAccountModel.getByCode(code);
        if (account != null)
            startContactAccountCardActivity(context, account.getAccountId(), isShowChatButton);
    }

    @Override
    public void startContactAccountListActivity(Context context) {
        context.startActivity(NormalFragmentActivity.makeIntent(context, ContactAccountAttentFragment.class));
    }

    /** Accounts to follow are found through the account search; one not followed opens its card. */
    @Override
    public void startContactAccountAddActivity(Context context) {
        context.startActivity(NormalFragmentActivity.makeIntent(context, ContactAccountSearchFragment.class));
    }

    /** Inviting into the enterprise is adding an employee (EnterpriseAddUserFragment), at the top department. */
    @Override
    public Intent makeEnterpriseInviteFragmentIntent(Context context) {
        Intent intent = NormalFragmentActivity.makeIntent(context, EnterpriseAddUserFragment.class);
        // Titles the screen with the add-employee text through the fragment title extra.
        intent.putExtra(CMBaseFragment.INTENT_TITLE_FLAG, UITools.getLocaleTextResource(R.string.add_employee));
        return intent;
    }

    @Override
    public void startContactInviteActivity(Context context) {
        context.startActivity(makeEnterpriseInviteFragmentIntent(context));
    }

    /** A service account's text bulletin: BulletinEditFragment sends through the "accountId" extra. */
    @Override
    public Intent makeBulletinEditActivityIntent(Context context, String accountId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BulletinEditFragment.class);
        intent.putExtra("accountId", accountId);
        return intent;
    }

    @Override
    public Intent makeBulletinPicActivityIntent(Context context, String accountId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BulletinPictureEditFragment.class);
        intent.putExtra("accountId", accountId);
        return intent;
    }

    /** The chat's own background picture, as SetChatBackgroundHelper keeps it; without one the view is hidden. */
    @Override
    public void setChatBackground(ImageView customChatBgView, Context context, int talkWithType, String talkWithId, boolean isUpdate) {
        // The background file is looked up by talk-with type and id and decoded on every call;
        // context and isUpdate do not change the result.
        java.io.File file = SetChatBackgroundHelper.getBackgroundFile(talkWithType, talkWithId);
        if (file.exists()) {
            customChatBgView.setImageBitmap(android.graphics.BitmapFactory.decodeFile(file.getPath()));
            customChatBgView.setVisibility(View.VISIBLE);
        } else {
            customChatBgView.setImageDrawable(null);
            // Clearing the drawable as well as hiding the view keeps a reused view from holding
            // the last chat's picture.
            customChatBgView.setVisibility(View.GONE);
        }
    }

    @Override
    public void startContactMainActivity(Context context) {
        context.startActivity(NormalFragmentActivity.makeIntent(context, ContactMainFragment.class));
    }

    @Override
    public Intent makeContactGroupListIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, ContactGroupListFragment.class);
    }

    @Override
    public Intent makeContactCompanyGroupListIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, ContactCompanyGroupFragment.class);
    }

    @Override
    public Intent makeContactOrganizationListIntent(Context context) {
        // The tree of the signed-in user's company, unless the caller puts another "eCode".
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactOrganizationMainFragment.class);
        intent.putExtra("eCode", ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode());
        return intent;
    }

    @Override
    public Intent makeStartGroupApplyListIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, ContactGroupApplyListFragment.class);
    }

    @Override
    public View getUserListItemView(Context context, View view, String userId) {
        DUserModel user = DUserModel.getUserById(userId);
        // An unknown user returns the passed view unchanged.
        if (user == null)
            return view;
        return UserListItemView.getView(context, view, user);
    }

    @Override
    public void showUserCardView(Context context, DUserModel userModel) {
        startContactUserCardActivity(context, userModel.getUserId());
    }

    @Override
    public void intoMain(BaseActivity activity) {
        // Asks the launcher module for its main intent and starts it from the given activity.
        activity.startActivity(ModuleApiManager.getLauncherApi().makeMainActivityIntent(activity));
    }

    @Override
    public void startChatActivity(BaseActivity activity) {
        // Starts the contact main screen.
        startContactMainActivity(activity);
    }

    // ---- selectors ----

    @Override
    public void startContact2SingleSelectorActivity(Activity activity, int requestCode, String title, int dataType, OnSingleSelectedListener onSelectedListener) {
        // The nine-argument form, with all four ignore lists null.
        startContact2SingleSelectorActivity(activity, requestCode, title, dataType, onSelectedListener, null, null, null, null);
    }

    @Override
    public void startContact2SingleSelectorActivity(Activity activity, int requestCode, String title, int dataType, OnSingleSelectedListener onSelectedListener,
                                                    ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> accountIgnoreList) {
        activity.startActivityForResult(makeContact2SingleSelectorIntent(activity, title, dataType, onSelectedListener,
                userIgnoreList, groupIgnoreList, organizationIgnoreList, accountIgnoreList), requestCode);
    }

    @Override
    public Intent makeContact2SingleSelectorIntent(Context context, String title, int dataType, OnSingleSelectedListener onSelectedListener,
                                                   ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> accountIgnoreList) {
        // Builds a fresh SelectorParamContext from the separate arguments; a null list is set as
        // null.
        SelectorParamContext paramContext = new SelectorParamContext();
        paramContext.setTitle(title);
        paramContext.setDataType(dataType);
        paramContext.setUserIgnoreList(userIgnoreList);
        paramContext.setGroupIgnoreList(groupIgnoreList);
        paramContext.setOrganizationIgnoreList(organizationIgnoreList);
        paramContext.setAccountIgnoreList(accountIgnoreList);
        return makeContact2SingleSelectorIntent(context, paramContext, onSelectedListener);
    }

    @Override
    public Intent makeContact2SingleSelectorIntent(Context context, SelectorParamContext paramContext, OnSingleSelectedListener onSelectedListener) {
        // false asks for a single-choice selector; the multi-choice builders pass true.
        return ContactSelectorFragment.makeIntent(context, paramContext, onSelectedListener, false);
    }

    /** The members of a group as the only users to pick from. */
    @Override
    public Intent makeContactGroupUserSingleSelectorIntent(Context context, String groupId, SelectorParamContext paramContext, OnSingleSelectedListener onSelectedListener) {
        // Overwrites any user list the caller set on paramContext with the group's member ids; the
        // caller's object is changed in place.
        paramContext.setUserInList(memberIds(groupId));
        return makeContact2SingleSelectorIntent(context, paramContext, onSelectedListener);
    }

    @Override
    public Intent makeContactGroupUserMulitSelectorIntent(Context context, String groupId, SelectorParamContext paramContext, OnMulitSelectedListener onSelectedListener) {
        paramContext.setUserInList(memberIds(groupId));
        return makeContact2MulitSelectorIntent(context, paramContext, onSelectedListener);
    }

    /**
     * Reads the stored group only; a group that is not stored gives an empty list.
     */
    private static ArrayList<String> memberIds(String groupId) {
        ArrayList<String> ids = new ArrayList<>();
        DGroupModel group = DGroupModel.getById(groupId);
        if (group != null) {
            for (com.quaviro.sled.model.DGroupUserRelationModel relation : group.getUsers()) {
                ids.add(relation.getUserId());
            }
        }
        return ids;
    }

    /** The selector opens at the department. */
    @Override
    public Intent makeContactOrganUserSingleSelectorIntent(Context context, String orgId, SelectorParamContext paramContext, OnSingleSelectedListener onSelectedListener) {
        // Like the group forms, this changes the caller's paramContext in place.
        paramContext.setJumpToOrgId(orgId);
        return makeContact2SingleSelectorIntent(context, paramContext, onSelectedListener);
    }

    @Override
    public Intent makeContactOrganUserMulitSelectorIntent(Context context, String orgId, SelectorParamContext paramContext, OnMulitSelectedListener onSelectedListener) {
        paramContext.setJumpToOrgId(orgId);
        return makeContact2MulitSelectorIntent(context, paramContext, onSelectedListener);
    }

    @Override
    public void startContact2MulitSelectorActivity(Activity activity, int requestCode, String title, int dataType, OnMulitSelectedListener onSelectedListener) {
        // The thirteen-argument form, with all eight lists null.
        startContact2MulitSelectorActivity(activity, requestCode, title, dataType, onSelectedListener, null, null, null, null, null, null, null, null);
    }

    @Override
    public void startContact2MulitSelectorActivity(Activity activity, int requestCode, String title, int dataType, OnMulitSelectedListener onSelectedListener,
                                                   ArrayList<String> userSelectedList, ArrayList<String> groupSelectedList, ArrayList<String> organizationSelectedList, ArrayList<String> accountSelectedList,
                                                   ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> accountIgnoreList) {
        activity.startActivityForResult(makeContact2MulitSelectorIntent(activity, title, dataType, onSelectedListener, userSelectedList, groupSelectedList,
                organizationSelectedList, accountSelectedList, userIgnoreList, groupIgnoreList, organizationIgnoreList, accountIgnoreList), requestCode);
    }

    @Override
    public Intent makeContact2MulitSelectorIntent(Context context, String title, int dataType, OnMulitSelectedListener onSelectedListener,
                                                  ArrayList<String> userSelectedList, ArrayList<String> groupSelectedList, ArrayList<String> organizationSelectedList, ArrayList<String> accountSelectedList,
                                                  ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> accountIgnoreList) {
        SelectorParamContext paramContext = new SelectorParamContext();
        paramContext.setTitle(title);
        paramContext.setDataType(dataType);
        // Preselected users become SelectorModels. A stored user brings its own details; an
        // unknown id gets a model built from the id, given twice, and the private talk-with type.
        if (userSelectedList != null) {
            List<SelectorModel> users = new ArrayList<>();
            for (String userId : userSelectedList) {
                DUserModel user = DUserModel.getUserById(userId);
                users.add(user != null ? new SelectorModel(user) : new SelectorModel(userId, userId, DChatConversationModel.TALK_WITH_TYPE_PRIVATE));
            }
            paramContext.setUserSelectedList(users);
        }
        // The other preselected lists are passed through as id lists, null included.
        paramContext.setGroupSelectedList(groupSelectedList);
        paramContext.setOrganizationSelectedList(organizationSelectedList);
        paramContext.setAccountSelectedList(accountSelectedList);
        paramContext.setUserIgnoreList(userIgnoreList);
        paramContext.setGroupIgnoreList(groupIgnoreList);
        paramContext.setOrganizationIgnoreList(organizationIgnoreList);
        paramContext.setAccountIgnoreList(accountIgnoreList);
        return makeContact2MulitSelectorIntent(context, paramContext, onSelectedListener);
    }

    @Override
    public Intent makeContact2MulitSelectorIntent(Context context, SelectorParamContext paramContext, OnMulitSelectedListener onSelectedListener) {
        return ContactSelectorFragment.makeIntent(context, paramContext, onSelectedListener, true);
    }

    /** A selector whose picks come back as the result extra "user" (a list of SelectorModel). */
    @Override
    public Intent makeContact2MulitSelectorIntent(Context context, String title, int dataType) {
        SelectorParamContext paramContext = new SelectorParamContext();
        paramContext.setTitle(title);
        paramContext.setDataType(dataType);
        // ResultIntentListener returns the picks as the selector's activity result rather than
        // through a callback.
        return makeContact2MulitSelectorIntent(context, paramContext, new ResultIntentListener());
    }

    @Override
    public Intent makeEmailReceiverSelectIntent(Context context, SelectorParamContext paramContext) {
        return makeContact2MulitSelectorIntent(context, paramContext, new ResultIntentListener());
    }

    @Override
    public Intent makeProjectMembersSelectorIntent(Context context, String projectId) {
        SelectorParamContext paramContext = new SelectorParamContext();
        // The project id and the only-project-members flag are set, and the data type is fixed at
        // 1.
        paramContext.setDataType(1);
        paramContext.setOnlyAtProjectMembers(true);
        paramContext.setIdForAtProjectMembers(projectId);
        return makeContact2MulitSelectorIntent(context, paramContext, new ResultIntentListener());
    }

    @Override
    public Intent makeUserSearchIntent(Context context, String nodeId, String searchValue) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactUserSearchFragment.class);
        intent.putExtra("nodeId", nodeId);
        intent.putExtra("searchValue", searchValue);
        return intent;
    }

    /** Ends the selector with the picks as its result: "user" holds them all. */
    static class ResultIntentListener extends OnMulitSelectedListener {
        @Override
        public boolean onSelected(Activity selectorActivity, MulitSelectedResultContext resultContext) {
            Intent data = new Intent();
            data.putExtra("user", resultContext.getAllList());
            // RESULT_OK with the picks under "user", for whoever started the selector for a
            // result.
            selectorActivity.setResult(Activity.RESULT_OK, data);
            return true;
        }
    }

    // ---- groups ----

    @Override
    public void createGroup(Context context, boolean isThirdGroup, Properties params, Method.Action1<JSONObject> callback) {
        ContactGroupHelper.createGroup(context, isThirdGroup, params, callback);
    }

    @Override
    public void makeCreateGroupIntent(Context context, Properties params, Method.Action1<Intent> callback) {
        ContactGroupHelper.makeCreateGroupIntent(context, params, callback);
    }

    @Override
    public JSONObject updateGroup(String groupId, List<String> addUsers, List<String> removeUsers) throws Throwable {
        // Uses the stored group when there is one; otherwise the group is fetched from the server
        // and is not stored here.
        DGroupModel group = DGroupModel.getById(groupId);
        if (group == null)
            group = RxHelper.getNextFirstResult(ContactService.getGroupByGroupId(groupId));
        return ContactBusiness.updateGroup(group, addUsers, removeUsers);
    }

    @Override
    public JSONObject joinGroup(String groupId, List<String> addUsers) throws Throwable {
        // After the update, the group and its members are synced again from the server before the
        // result is returned. If that sync fails, the exception is thrown even though the update
        // already went through.
        JSONObject result = updateGroup(groupId, addUsers, null);
        syncGroupData(groupId);
        return result;
    }

    /** Joins the group through its share code, then opens its card. */
    @Override
    public void joinGroup(final Context context, final String sCode, final String groupId) {
        // sCode is not passed on; the signed-in user is added to the group by id. The work runs on
        // an IO thread, and the card or a toast follows on the main thread.
        Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // A Callable may throw only Exception, so any other Throwable is wrapped.
                // Exceptions are rethrown as they are, so the toast shows their own message.
                try {
                    return joinGroup(groupId, Collections.singletonList(loginUserId()));
                } catch (Exception e) {
                    throw e;
                } catch (Throwable e) {
                    throw new Exception(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject result) {
                        startContactGroupCardActivity(context, groupId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // A failure is only shown as a short toast; nothing is retried and the
                        // card is not opened.
                        BaseApplication.Instance.postToast(CustomException.formatMessage(e, e.toString()), android.widget.Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    public void startGroupSilentService(final String groupId) {
        // The emitted model is dropped; only the notification inside getCheckSilentObservable
        // matters, and errors are printed.
        getCheckSilentObservable(groupId).subscribeOn(Schedulers.io()).subscribe(new Consumer<DGroupSilentModel>() {
            @Override
            public void accept(DGroupSilentModel model) {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /** The group's silence as the server has it, stored and told to the open screens. */
    @Override
    public Observable<DGroupSilentModel> getCheckSilentObservable(final String groupId) {
        // Nothing runs until the Observable is subscribed. Any nonzero silentStatus is notified as
        // silent: status 2 notifies true, 0 notifies false. The returned model carries the status
        // and is stamped with the current time.
        return ContactService.getGroupByGroupId(groupId).map(new Function<DGroupModel, DGroupSilentModel>() {
            @Override
            public DGroupSilentModel apply(DGroupModel group) {
                GroupSilentMsgHelper.notifyGroupSilent(groupId, group.getSilentStatus() != 0);
                DGroupSilentModel model = new DGroupSilentModel();
                model.setGroupId(groupId);
                model.setSilentStatus(group.getSilentStatus());
                model.setLastUpdatedDate(new java.util.Date());
                return model;
            }
        });
    }

    // ---- users and enterprises ----

    @Override
    public Observable<DUserModel> rxGetUserById(String userId) {
        return ContactHelper.rxGetUserById(userId);
    }

    @Override
    public Observable<DUserModel> getUserByIdRemote(String userId) {
        // Asks the server for one id. An empty answer becomes an error, and if several users come
        // back, only the first is used.
        return ContactService.getUsersByIds(Collections.singletonList(userId)).map(new Function<List<DUserModel>, DUserModel>() {
            @Override
            public DUserModel apply(List<DUserModel> users) throws Exception {
                if (users.isEmpty())
                    throw new Exception("user not found");
                return users.get(0);
            }
        });
    }

    @Override
    public void getUsersByIds(List<String> userIds, Method.Action1<List<DUserModel>> successAction1, Method.Action1<String> errorAction) {
        com.quaviro.sled.http.ContactServiceApi.getUsersByIds(userIds, successAction1, errorAction);
    }

    @Override
    public List<DUserModel> getUsersByIds(List<String> userIds) throws Throwable {
        // Blocks until the service answers; the users are returned without being stored.
        return RxHelper.getNextFirstResult(ContactService.getUsersByIds(userIds));
    }

    /** Stored users first; the missing ones are fetched and stored. */
    @Override
    public List<DUserModel> getUsersByIdsCacheFirst(List<String> userIds) throws Throwable {
        // Stored users come first, in the order of userIds, followed by the fetched ones in the
        // server's order. Example: ids a, b, c with only b stored give b, then a and c as
        // returned. An id the server does not know is left out.
        List<DUserModel> users = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String userId : userIds) {
            DUserModel user = DUserModel.getUserById(userId);
            if (user != null)
                users.add(user);
            else
                missing.add(userId);
        }
        if (!missing.isEmpty()) {
            for (DUserModel user : getUsersByIds(missing)) {
                user.save();
                users.add(user);
            }
        }
        return users;
    }

    @Override
    public boolean postUser(DUserModel user, JSONObject extendChangedData) {
        try {
            // The profile fields and any extra-data changes are sent first; the row is saved
            // locally only after data() sees success.
            data(RxHelper.getNextFirstResult(ContactService.Instance.postUser(user.getUserId(), user.getName(), user.getMobile(),
                    user.getEmail(), extendChangedData == null ? null : extendChangedData.toString())));
            user.save();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The user's own settings from the login ("linkSettings" JSON) are kept with the user. */
    @Override
    public void initSettings(DUserModel self, String linkSettings) {
        // Stored under linkSettings_ plus the user id in the contact preferences file.
        prefs().edit().putString("linkSettings_" + self.getUserId(), linkSettings).apply();
    }

    /** Marks that the user opened the app, for the contact service's last-seen time. */
    @Override
    public void userLoginMark() {
        // Fire and forget: the result is ignored and errors are only printed.
        ContactService.Instance.loginMark().subscribeOn(Schedulers.io()).subscribe(new Consumer<DataResult<Object>>() {
            @Override
            public void accept(DataResult<Object> result) {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public DEnterpriseModel getSelfEnterpriseSync(String eCode) throws Throwable {
        // Same lookup as getEnterpriseByCode.
        return ContactEnterpriseSync.getEnterpriseSync(eCode);
    }

    @Override
    public DEnterpriseModel getEnterpriseByCode(String eCode) throws Exception {
        return ContactEnterpriseSync.getEnterpriseSync(eCode);
    }

    @Override
    public void syncRegionEnterprise() throws Throwable {
        ContactEnterpriseSync.syncRegionEnterprise();
    }

    /** The stored user count of the department and when it was fetched; null before the first fetch. */
    @Override
    public Pair<Integer, Long> getUserCountInfo(String orgId) {
        String eCode = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode();
        long time = TotalCountView.getRequestUserCountTime(eCode, orgId);
        // Example: a recorded time of -1 gives null; any other time gives the stored count paired
        // with that time.
        if (time == -1)
            return null;
        return new Pair<>(TotalCountView.getUserCount(eCode, orgId), time);
    }

    @Override
    public void requestUserCount(final String orgId, Observer<Object> observer) {
        final String eCode = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode();
        Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                // Fetches and stores the count on an IO thread, then reads it back from storage,
                // so the observer gets the stored value on the main thread.
                TotalCountView.requestOrgUserCountSync(eCode, orgId);
                return TotalCountView.getUserCount(eCode, orgId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    // ---- friends, joining groups, privacy ----

    /** Code of the service account that answers users' questions online. */
    public static final String ONLINE_SERVICER_ACCOUNT_CODE = "OnlineServicer";

    /** Users are searched on the server; a tap on one sends a friend request. */
    @Override
    public void startAddFriend(Context context) {
        context.startActivity(NormalFragmentActivity.makeIntent(context, FriendAddFragment.class));
    }

    @Override
    public void startFriendApplyList(Context context) {
        context.startActivity(NormalFragmentActivity.makeIntent(context, FriendApplyListFragment.class));
    }

    @Override
    public void startFriendUsersActivity(Context context, String title) {
        Intent intent = NormalFragmentActivity.makeIntent(context, FriendUsersFragment.class);
        intent.putExtra(CMBaseFragment.INTENT_TITLE_FLAG, title);
        context.startActivity(intent);
    }

    /** A group is found by its join password and shown by ContactGroupJoinPwdFragment to join. */
    @Override
    public void startContactGroupJoinActivity(Context context) {
        context.startActivity(NormalFragmentActivity.makeIntent(context, ContactGroupJoinFragment.class));
    }

    @Override
    public void openGroupQrCode(Context context, String groupId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, ContactGroupQrcodeFragment.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    /** The invitations to groups the user has received. */
    @Override
    public Intent makeGroupInviteFragmentIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, ContactGroupInviteListFragment.class);
    }

    @Override
    public Intent makeCreateOrJoinCompanyFragmentIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, FriendCreateOrJoinCompanyFragment.class);
    }

    /** Privacy is the black list the friend lists leave out. */
    @Override
    public void startSettingPrivacy(Context context) {
        context.startActivity(NormalFragmentActivity.makeIntent(context, FriendPrivacyFragment.class));
    }

    /** The chat with the online service account, once the account sync has stored it. */
    @Override
    public void goOnlineServicerChat(Context context) {
        DAccountModel account = DAccountModel.getByCode(ONLINE_SERVICER_ACCOUNT_CODE);
        if (account == null) {
            // An account that is not stored gets a toast instead of a chat.
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(com.quaviro.sled.contact.R.string.friend_no_online_servicer), android.widget.Toast.LENGTH_SHORT);
            return;
        }
        // The chat opens with the account talk-with type and the stored account's id and name.
        context.startActivity(ModuleApiManager.getMsgCenterApi().makeChatIntent(context, null, account.getAccountId(), account.getName(), DChatConversationModel.TALK_WITH_TYPE_ACCOUNT));
    }

    // ---- screens this build has no page for ----

    /** The group's bulletins as the app stored them from its bulletin messages. */
    @Override
    public void startBulletinListActivity(Context context, String groupId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BulletinListFragment.class);
        // The group id is the only extra.
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    /** A group's bulletin. */
    @Override
    public Intent makeBulletinDetailActivityIntent(Context context, String bulletinId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BulletinDetailFragment.class);
        intent.putExtra("bulletinId", bulletinId);
        return intent;
    }

    /** An organization's bulletin, read through ContactServiceUamApi. */
    @Override
    public Intent makeOrgBulletinDetailActivityIntent(Context context, String bulletinId) {
        Intent intent = makeBulletinDetailActivityIntent(context, bulletinId);
        // The same detail screen, with the "isOrg" flag added.
        intent.putExtra("isOrg", true);
        return intent;
    }

    @Override
    public void startBulletinDetailActivity(Context context, String bulletinId) {
        context.startActivity(makeBulletinDetailActivityIntent(context, bulletinId));
    }

    /** Publishes a bulletin in the group; a given model fills the form, and one with a bulletinId is edited. */
    @Override
    public void startBulletinSendActivity(Context context, String groupId, BulletinModel model) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BulletinSendFragment.class);
        intent.putExtra("groupId", groupId);
        // model is put as given and may be null.
        intent.putExtra("model", model);
        context.startActivity(intent);
    }

    /** Recording needs the microphone: BulletinVoiceFragment stands in for the recorder. */
    @Override
    public Intent makeBulletinVoiceActivityIntent(Context context, String accountId, int defaultReceiveScope) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BulletinVoiceFragment.class);
        intent.putExtra("accountId", accountId);
        // The default receive scope is passed as an extra next to the account id.
        intent.putExtra("defaultReceiveScope", defaultReceiveScope);
        return intent;
    }

    /** Chooses the text, voice or picture bulletin of the service account. */
    @Override
    public Intent makeBulletinSelectorActivityIntent(Context context, String accountId) {
        Intent intent = NormalFragmentActivity.makeIntent(context, BulletinSelectorFragment.class);
        // The account id is the only extra.
        intent.putExtra("accountId", accountId);
        return intent;
    }
    /**
     * Both of these go through doNothing. getGroupSilentService returns null, so callers get no
     * intent from it.
     */
    @Override public void startContactGroupRobotsCardActivity(Context context, String talkWithName, String talkWithId) { doNothing(); }
    @Override public Intent getGroupSilentService(Context context) { doNothing(); return null; }
}
