/*
 * Declares what other code calls to reach contacts: base data sync, avatar and photo setters, card
 * and list screens, selectors, groups, friends and bulletins, with no shared state of its own.
 * Selectors come in two shapes, long positional id lists or one SelectorParamContext. They report
 * picks through OnSingleSelectedListener or OnMulitSelectedListener. A multi pick comes back as a
 * MulitSelectedResultContext that sorts each SelectorModel into a per-kind list by its talk-with
 * type. Screen helpers either start an activity or return an Intent for the caller to start.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupSilentModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.util.Method;
import io.reactivex.Observable;
import io.reactivex.Observer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;
import com.quaviro.contact.selector.SelectorModel;

import java.io.Serializable;

/**
 * The contact module: base data sync, avatars, cards, selectors, groups and bulletins. The running
 * module is ContactApi; ModuleApiManager holds EmptyContactApi when the module is absent.
 */
public interface IContactApi {

    /**
     * What a selector shows and starts with: the title, the data type bits (1 user, 2 group,
     * 4 organization, 8 account), the search scope (0 own company and friends, 1 all, 2 own company
     * only), and the ignored, fixed, pre-selected and only-in lists of each kind.
     */
    class SelectorParamContext implements Serializable {
        /**
         * Being Serializable, the context can be written out only when every value stored in it is
         * serializable as well. The List-typed fields accept any List, so hand them one that is,
         * such as ArrayList. All fields are protected, so subclasses may read them without the
         * accessors.
         */
        protected String title;
        /**
         * Bits combine with OR: 1 | 2 = 3 offers users and groups, 1 | 8 = 9 offers users and
         * accounts, and 15 offers all four kinds. A test for one kind is, for organizations,
         * (dataType & 4) != 0.
         */
        protected int dataType;
        /**
         * Only 0, 1 and 2 have a meaning given above. The int accepts anything and nothing here
         * checks the range, so callers keep to those three.
         */
        protected int searchScope;
        /**
         * The four ignore lists hold ids, one list per kind. Unlike the lists of
         * MulitSelectedResultContext, nothing here creates them, so they stay null until set and
         * readers must handle null.
         */
        protected ArrayList<String> userIgnoreList;
        protected ArrayList<String> groupIgnoreList;
        protected ArrayList<String> organizationIgnoreList;
        protected ArrayList<String> accountIgnoreList;
        /**
         * Fixed-selected ids per kind; these are also null until set.
         */
        protected ArrayList<String> userFixSelectedList;
        protected ArrayList<String> groupFixSelectedList;
        protected ArrayList<String> organizationFixSelectedList;
        protected ArrayList<String> accountFixSelectedList;
        /**
         * Users are pre-selected as SelectorModel entries, not as ids as for the other three
         * kinds, and userModelSelectedList holds DUserModel entries besides. No setter keeps the
         * two user lists in step, so either may be set alone.
         */
        protected List<SelectorModel> userSelectedList;
        protected ArrayList<String> groupSelectedList;
        protected ArrayList<String> organizationSelectedList;
        protected ArrayList<String> accountSelectedList;
        protected List<DUserModel> userModelSelectedList;
        /**
         * Only-in ids per kind, null until set like the lists above.
         */
        protected ArrayList<String> userInList;
        protected ArrayList<String> groupInList;
        protected ArrayList<String> organizationInList;
        protected ArrayList<String> accountInList;
        /**
         * Each flag here starts false by Java's default except checkVisible, so a fresh context
         * has every option off but that one.
         */
        protected boolean hasLatelyChatConversation;
        protected boolean hasFileTransfer;
        protected boolean ignoreFileTransfer;
        protected boolean onlyChatEnable;
        protected boolean onlySelfEnterpriseUser;
        /**
         * The only field given a starting value in this class; turning it off needs an explicit
         * setCheckVisible(false).
         */
        protected boolean checkVisible = true;
        protected boolean showDisableUser;
        protected boolean onlyAtProjectMembers;
        protected boolean allowEmpty;
        /**
         * Null until set; nothing in this class ties it to any of the flags.
         */
        protected String jumpToOrgId;
        /**
         * Kept apart from onlyAtProjectMembers: setting one does not set the other, so a caller
         * wanting both sets each.
         */
        protected String idForAtProjectMembers;
        /**
         * Each item is a map from String to Object; this class stores the list as given and reads
         * none of its keys.
         */
        protected List<Map<String, Object>> extraHeadItems;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getDataType() {
            return dataType;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }

        public int getSearchScope() {
            return searchScope;
        }

        public void setSearchScope(int searchScope) {
            this.searchScope = searchScope;
        }

        /**
         * Returns the stored list itself, or null if never set, so changes made through it alter
         * this context. The other list getters behave the same.
         */
        public ArrayList<String> getUserIgnoreList() {
            return userIgnoreList;
        }

        /**
         * Keeps the caller's reference rather than a copy, so later edits to that list show up
         * here, as with every setter in this class.
         */
        public void setUserIgnoreList(ArrayList<String> userIgnoreList) {
            this.userIgnoreList = userIgnoreList;
        }

        public ArrayList<String> getGroupIgnoreList() {
            return groupIgnoreList;
        }

        public void setGroupIgnoreList(ArrayList<String> groupIgnoreList) {
            this.groupIgnoreList = groupIgnoreList;
        }

        public ArrayList<String> getOrganizationIgnoreList() {
            return organizationIgnoreList;
        }

        public void setOrganizationIgnoreList(ArrayList<String> organizationIgnoreList) {
            this.organizationIgnoreList = organizationIgnoreList;
        }

        public ArrayList<String> getAccountIgnoreList() {
            return accountIgnoreList;
        }

        public void setAccountIgnoreList(ArrayList<String> accountIgnoreList) {
            this.accountIgnoreList = accountIgnoreList;
        }

        public ArrayList<String> getUserFixSelectedList() {
            return userFixSelectedList;
        }

        public void setUserFixSelectedList(ArrayList<String> userFixSelectedList) {
            this.userFixSelectedList = userFixSelectedList;
        }

        public ArrayList<String> getGroupFixSelectedList() {
            return groupFixSelectedList;
        }

        public void setGroupFixSelectedList(ArrayList<String> groupFixSelectedList) {
            this.groupFixSelectedList = groupFixSelectedList;
        }

        public ArrayList<String> getOrganizationFixSelectedList() {
            return organizationFixSelectedList;
        }

        public void setOrganizationFixSelectedList(ArrayList<String> organizationFixSelectedList) {
            this.organizationFixSelectedList = organizationFixSelectedList;
        }

        public ArrayList<String> getAccountFixSelectedList() {
            return accountFixSelectedList;
        }

        public void setAccountFixSelectedList(ArrayList<String> accountFixSelectedList) {
            this.accountFixSelectedList = accountFixSelectedList;
        }

        public List<SelectorModel> getUserSelectedList() {
            return userSelectedList;
        }

        public void setUserSelectedList(List<SelectorModel> userSelectedList) {
            this.userSelectedList = userSelectedList;
        }

        public ArrayList<String> getGroupSelectedList() {
            return groupSelectedList;
        }

        public void setGroupSelectedList(ArrayList<String> groupSelectedList) {
            this.groupSelectedList = groupSelectedList;
        }

        public ArrayList<String> getOrganizationSelectedList() {
            return organizationSelectedList;
        }

        public void setOrganizationSelectedList(ArrayList<String> organizationSelectedList) {
            this.organizationSelectedList = organizationSelectedList;
        }

        public ArrayList<String> getAccountSelectedList() {
            return accountSelectedList;
        }

        public void setAccountSelectedList(ArrayList<String> accountSelectedList) {
            this.accountSelectedList = accountSelectedList;
        }

        public List<DUserModel> getUserModelSelectedList() {
            return userModelSelectedList;
        }

        public void setUserModelSelectedList(List<DUserModel> userModelSelectedList) {
            this.userModelSelectedList = userModelSelectedList;
        }

        public ArrayList<String> getUserInList() {
            return userInList;
        }

        public void setUserInList(ArrayList<String> userInList) {
            this.userInList = userInList;
        }

        public ArrayList<String> getGroupInList() {
            return groupInList;
        }

        public void setGroupInList(ArrayList<String> groupInList) {
            this.groupInList = groupInList;
        }

        public ArrayList<String> getOrganizationInList() {
            return organizationInList;
        }

        public void setOrganizationInList(ArrayList<String> organizationInList) {
            this.organizationInList = organizationInList;
        }

        public ArrayList<String> getAccountInList() {
            return accountInList;
        }

        public void setAccountInList(ArrayList<String> accountInList) {
            this.accountInList = accountInList;
        }

        public boolean hasLatelyChatConversation() {
            return hasLatelyChatConversation;
        }

        public void setHasLatelyChatConversation(boolean hasLatelyChatConversation) {
            this.hasLatelyChatConversation = hasLatelyChatConversation;
        }

        public boolean hasFileTransfer() {
            return hasFileTransfer;
        }

        public void setHasFileTransfer(boolean hasFileTransfer) {
            this.hasFileTransfer = hasFileTransfer;
        }

        public boolean isIgnoreFileTransfer() {
            return ignoreFileTransfer;
        }

        public void setIgnoreFileTransfer(boolean ignoreFileTransfer) {
            this.ignoreFileTransfer = ignoreFileTransfer;
        }

        public boolean isOnlyChatEnable() {
            return onlyChatEnable;
        }

        public void setOnlyChatEnable(boolean onlyChatEnable) {
            this.onlyChatEnable = onlyChatEnable;
        }

        public boolean isOnlySelfEnterpriseUser() {
            return onlySelfEnterpriseUser;
        }

        public void setOnlySelfEnterpriseUser(boolean onlySelfEnterpriseUser) {
            this.onlySelfEnterpriseUser = onlySelfEnterpriseUser;
        }

        public boolean isCheckVisible() {
            return checkVisible;
        }

        public void setCheckVisible(boolean checkVisible) {
            this.checkVisible = checkVisible;
        }

        public boolean isShowDisableUser() {
            return showDisableUser;
        }

        public void setShowDisableUser(boolean showDisableUser) {
            this.showDisableUser = showDisableUser;
        }

        public boolean isOnlyAtProjectMembers() {
            return onlyAtProjectMembers;
        }

        public void setOnlyAtProjectMembers(boolean onlyAtProjectMembers) {
            this.onlyAtProjectMembers = onlyAtProjectMembers;
        }

        public boolean isAllowEmpty() {
            return allowEmpty;
        }

        public void setAllowEmpty(boolean allowEmpty) {
            this.allowEmpty = allowEmpty;
        }

        public String getJumpToOrgId() {
            return jumpToOrgId;
        }

        public void setJumpToOrgId(String jumpToOrgId) {
            this.jumpToOrgId = jumpToOrgId;
        }

        public String getIdForAtProjectMembers() {
            return idForAtProjectMembers;
        }

        public void setIdForAtProjectMembers(String idForAtProjectMembers) {
            this.idForAtProjectMembers = idForAtProjectMembers;
        }

        public List<Map<String, Object>> getExtraHeadItems() {
            return extraHeadItems;
        }

        public void setExtraHeadItems(List<Map<String, Object>> extraHeadItems) {
            this.extraHeadItems = extraHeadItems;
        }
    }

    /** The lists a multi-selector hands back, one per kind, and all of them together. */
    class MulitSelectedResultContext implements Serializable {
        /**
         * The four lists start empty, so a context with nothing picked gives empty lists, and an
         * empty getAllList, rather than null.
         */
        protected ArrayList<SelectorModel> userList = new ArrayList<>();
        protected ArrayList<SelectorModel> groupList = new ArrayList<>();
        protected ArrayList<SelectorModel> organizationList = new ArrayList<>();
        protected ArrayList<SelectorModel> accountList = new ArrayList<>();

        /** Files each model under the list of its talk-with type (1 user, 2 group, 4 organization, 5 account). */
        public void add(SelectorModel model) {
            // A talk-with type matching none of the four constants falls through the switch, and
            // the model is dropped without notice. A null model throws NullPointerException here.
            // Duplicates are not checked, so adding one model twice lists it twice.
            switch (model.getTalkWithType()) {
                case DChatConversationModel.TALK_WITH_TYPE_PRIVATE: userList.add(model); break;
                case DChatConversationModel.TALK_WITH_TYPE_GROUP: groupList.add(model); break;
                case DChatConversationModel.TALK_WITH_TYPE_ORG: organizationList.add(model); break;
                case DChatConversationModel.TALK_WITH_TYPE_ACCOUNT: accountList.add(model); break;
            }
        }

        /**
         * Returns the live list, so items a caller adds or removes are seen by getAllList and by
         * later getters.
         */
        public ArrayList<SelectorModel> getUserList() {
            return userList;
        }

        public ArrayList<SelectorModel> getGroupList() {
            return groupList;
        }

        public ArrayList<SelectorModel> getOrganizationList() {
            return organizationList;
        }

        public ArrayList<SelectorModel> getAccountList() {
            return accountList;
        }

        public ArrayList<SelectorModel> getAllList() {
            // Builds a new list on every call, always users first, then groups, organizations and
            // accounts; two users and one account give [user1, user2, account1]. Editing the
            // result leaves the four lists untouched.
            ArrayList<SelectorModel> all = new ArrayList<>(userList);
            all.addAll(groupList);
            all.addAll(organizationList);
            all.addAll(accountList);
            return all;
        }
    }

    /** What both selector listeners share: they may draw a row themselves. */
    abstract class OnSelectedListener implements Serializable {
        /** Returns true when the listener has set up the row's view itself. */
        public boolean onBindViewHolder(SelectorModel model, View view) {
            // The default reports the row as not set up by the listener. Listeners are
            // Serializable, so if the listener is written out, any field a subclass adds must be
            // serializable too, as must the outer instance an anonymous or inner subclass holds.
            return false;
        }
    }

    /**
     * Called when a single-selector picks a model; returning true closes the selector. A listener
     * overrides either form; the model form hands its id, name and data to the other.
     */
    abstract class OnSingleSelectedListener extends OnSelectedListener {
        /**
         * Set only by the model form of onSelected. It stays null if the id form is called
         * directly, and a listener used for several picks sees only the latest.
         */
        protected SelectorModel selectorModel;

        /** The model picked last. */
        public SelectorModel getSelectorModel() {
            return selectorModel;
        }

        /**
         * Records the pick before delegating, so an override of the id form may already call
         * getSelectorModel(). A null selectorModel is stored and then throws NullPointerException
         * at getId().
         */
        public boolean onSelected(Activity selectorActivity, SelectorModel selectorModel) {
            this.selectorModel = selectorModel;
            return onSelected(selectorActivity, selectorModel.getId(), selectorModel.getName(), selectorModel.getRaw());
        }

        /**
         * Reached from the model form with getRaw() as model. Its default of false leaves the
         * selector open, so a listener that overrides neither form never closes it.
         */
        public boolean onSelected(Activity selectorActivity, String id, String name, Object model) {
            return false;
        }
    }

    /**
     * Called when a multi-selector is confirmed (returning true closes it), and before each pick
     * with the count already chosen (returning true refuses the pick).
     */
    abstract class OnMulitSelectedListener extends OnSelectedListener {
        /** By default the selector stays open, as with OnSingleSelectedListener. */
        public boolean onSelected(Activity selectorActivity, MulitSelectedResultContext resultContext) {
            return false;
        }

        /**
         * The default lets every pick through. For a cap of nine, return selectCount >= 9: with
         * nine chosen the tenth pick is refused, while with eight chosen the ninth still passes.
         */
        public boolean onSelectBefore(int selectCount, Object model) {
            return false;
        }
    }


    String getModuleName();
    /**
     * Both this and resetHasBaseDataFlag are keyed by user id.
     */
    boolean hasBaseData(String userId);
    void resetHasBaseDataFlag(String userId);
    /**
     * The sync methods declare Throwable, so a caller needs a catch of Throwable or must rethrow
     * it; catching Exception alone does not compile. syncAccountData(String) is the only one that
     * narrows this to Exception, and it returns a DAccountModel.
     */
    void syncData() throws Throwable;
    void syncData(Method.Action1<String> listener) throws Throwable;
    void syncUserData() throws Throwable;
    /**
     * Overloaded against syncGroupData(boolean); a literal null resolves to this String form
     * because a boolean cannot be null.
     */
    void syncGroupData(String groupId) throws Throwable;
    void syncGroupData(boolean storageLock) throws Throwable;
    void syncOrganizationData(boolean storageLock) throws Throwable;
    void syncAccountData(boolean storageLock) throws Throwable;
    DAccountModel syncAccountData(String accountId) throws Exception;
    void syncFriendCompanyData(boolean storageLock) throws Throwable;
    void syncFieldsData(boolean storageLock) throws Throwable;
    void removeImageCache(int talkWithType, String id);
    /**
     * Each photo setter has an id form and a model form. A bare null second argument fits both and
     * fails to compile, so cast it, as in setUserPhoto(view, (String) null).
     */
    void setUserPhoto(ImageView imageView, String userId);
    void setUserPhoto(ImageView imageView, String userId, int round);
    void setUserPhoto(ImageView imageView, DUserModel model);
    void setGroupPhoto(ImageView imageView, String groupId);
    void setGroupPhoto(ImageView imageView, DGroupModel model);
    void setOrganizationPhoto(ImageView imageView, String orgId);
    void setOrganizationPhoto(ImageView imageView, DOrganizationModel model);
    void setAccountPhoto(ImageView imageView, String accountId);
    void setAccountPhoto(ImageView imageView, DAccountModel accountModel);
    void startContactUserCardActivity(Context context, String userId);
    void startContactUserCardActivity(Context context, String userId, boolean isShowChatButton);
    /**
     * Takes the same arguments as the overload above but returns the Intent for the caller to
     * start.
     */
    Intent getContactUserCardIntent(Context context, String userId, boolean isShowChatButton);
    void startContactGroupCardActivity(Context context, String groupId);
    void startContactGroupCardActivity(Context context, String groupId, boolean isShowChatButton);
    /**
     * Returns an Intent, with the same argument shape as getContactUserCardIntent.
     */
    Intent makeContactGroupCardActivity(Context context, String groupId, boolean isShowChatButton);
    void startContactOrganizationCardActivity(Context context, String orgId);
    void startContactOrganizationCardActivity(Context context, String orgId, boolean isShowChatButton);
    void startContactAccountCardActivity(Context context, String accountId);
    void startContactAccountCardActivity(Context context, String accountId, boolean isShowChatButton);
    void startContactAccountCardActivity(Context context, String accountId, boolean isShowChatButton, boolean canSetChatBackground);
    /**
     * Takes canSetChatBackground and isShowChatButton in the opposite order from the four-argument
     * startContactAccountCardActivity above. Both are booleans, so swapped arguments still
     * compile.
     */
    void startFileTransferAccountCardActivity(Context context, String accountId, boolean canSetChatBackground, boolean isShowChatButton);
    /**
     * Shares its name with joinGroup(String, List) below, which throws Throwable and returns JSON;
     * this form takes a Context and returns nothing.
     */
    void joinGroup(Context context, String sCode, String groupId);
    void startContactAccountCardActivityByCode(Context context, String code);
    void startContactAccountCardActivityByCode(Context context, String code, boolean isShowChatButton);
    void startContactAccountAddActivity(Context context);
    void intoMain(BaseActivity activity);
    void startChatActivity(BaseActivity activity);
    boolean postUser(DUserModel user, JSONObject extendChangedData);
    void startContact2SingleSelectorActivity(Activity activity, int requestCode, String title, int dataType, IContactApi.OnSingleSelectedListener onSelectedListener);
    /**
     * The four ignore lists follow in user, group, organization, account order. All are
     * ArrayList<String>, so two lists passed in each other's places still compile.
     */
    void startContact2SingleSelectorActivity(Activity activity, int requestCode, String title, int dataType, IContactApi.OnSingleSelectedListener onSelectedListener, ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> accountIgnoreList);
    Intent makeContact2SingleSelectorIntent(Context context, String title, int dataType, IContactApi.OnSingleSelectedListener onSelectedListener, ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> accountIgnoreList);
    /**
     * Carries the settings in one SelectorParamContext, which also holds options the positional
     * forms cannot pass, such as searchScope and the only-in lists.
     */
    Intent makeContact2SingleSelectorIntent(Context context, SelectorParamContext paramContext, OnSingleSelectedListener onSelectedListener);
    Intent makeContactGroupUserSingleSelectorIntent(Context context, String groupId, SelectorParamContext paramContext, OnSingleSelectedListener onSelectedListener);
    Intent makeContactGroupUserMulitSelectorIntent(Context context, String groupId, SelectorParamContext paramContext, OnMulitSelectedListener onSelectedListener);
    Intent makeContactOrganUserSingleSelectorIntent(Context context, String orgId, SelectorParamContext paramContext, OnSingleSelectedListener onSelectedListener);
    Intent makeContactOrganUserMulitSelectorIntent(Context context, String orgId, SelectorParamContext paramContext, OnMulitSelectedListener onSelectedListener);
    void startContact2MulitSelectorActivity(Activity activity, int requestCode, String title, int dataType, IContactApi.OnMulitSelectedListener onSelectedListener);
    /**
     * Eight ArrayList<String> arguments follow: four pre-selected lists, then four ignore lists,
     * each set in user, group, organization, account order. A list in the wrong slot compiles
     * unnoticed. Here the user pre-selection is ids, not the SelectorModel list of
     * SelectorParamContext.
     */
    void startContact2MulitSelectorActivity(Activity activity, int requestCode, String title, int dataType, IContactApi.OnMulitSelectedListener onSelectedListener, ArrayList<String> userSelectedList, ArrayList<String> groupSelectedList, ArrayList<String> organizationSelectedList, ArrayList<String> accountSelectedList, ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> accountIgnoreList);
    Intent makeContact2MulitSelectorIntent(Context context, String title, int dataType, IContactApi.OnMulitSelectedListener onSelectedListener, ArrayList<String> userSelectedList, ArrayList<String> groupSelectedList, ArrayList<String> organizationSelectedList, ArrayList<String> accountSelectedList, ArrayList<String> userIgnoreList, ArrayList<String> groupIgnoreList, ArrayList<String> organizationIgnoreList, ArrayList<String> accountIgnoreList);
    Intent makeContact2MulitSelectorIntent(Context context, SelectorParamContext paramContext, OnMulitSelectedListener onSelectedListener);
    /**
     * Has no listener argument, unlike the other multi-selector forms.
     */
    Intent makeContact2MulitSelectorIntent(Context context, String title, int dataType);
    void initSettings(DUserModel self, String linkSettings);
    void startBulletinListActivity(Context context, String groupId);
    Intent makeBulletinDetailActivityIntent(Context context, String bulletinId);
    Intent makeOrgBulletinDetailActivityIntent(Context context, String bulletinId);
    void startBulletinDetailActivity(Context context, String bulletinId);
    void startBulletinSendActivity(Context context, String groupId, BulletinModel model);
    View getUserListItemView(Context context, View view, String userId);
    Intent makeBulletinEditActivityIntent(Context context, String accountId);
    Intent makeBulletinVoiceActivityIntent(Context context, String accountId, int defaultReceiveScope);
    Intent makeBulletinPicActivityIntent(Context context, String accountId);
    Intent makeBulletinSelectorActivityIntent(Context context, String accountId);
    void createGroup(Context context, boolean isThirdGroup, Properties params, Method.Action1<JSONObject> callback);
    /**
     * Hands its Intent to callback instead of returning it, unlike the other make methods. A
     * caller starts it inside the callback, which may run after this call has returned.
     */
    void makeCreateGroupIntent(Context context, Properties params, Method.Action1<Intent> callback);
    Intent makeContactGroupListIntent(Context context);
    Intent makeContactCompanyGroupListIntent(Context context);
    void startContactGroupJoinActivity(Context context);
    Intent makeContactOrganizationListIntent(Context context);
    void startContactAccountListActivity(Context context);
    void startContactGroupRobotsCardActivity(Context context, String talkWithName, String talkWithId);
    void startContactMainActivity(Context context);
    Observable<DUserModel> rxGetUserById(String userId);
    Observable<DUserModel> getUserByIdRemote(String userId);
    void setAvatar(ImageView imageView, int talkWithType, String talkWithId, String talkWithName);
    void setAvatar(ImageView imageView, int talkWithType, String talkWithId, String talkWithName, int maxWidth, int maxHeight);
    void setSelfAvatar(ImageView imageView);
    void startAddFriend(Context context);
    void startFriendApplyList(Context context);
    Intent makeStartGroupApplyListIntent(Context context);
    Intent makeCreateOrJoinCompanyFragmentIntent(Context context);
    Intent makeEnterpriseInviteFragmentIntent(Context context);
    String getAvatarUrl(int type, String id, int maxWidth, int maxHeight);
    Intent makeGroupInviteFragmentIntent(Context context);
    /**
     * Takes added and removed users as separate lists and declares Throwable; the returned
     * JSONObject is its only result.
     */
    JSONObject updateGroup(String groupId, List<String> addUsers, List<String> removeUsers) throws Throwable;
    JSONObject joinGroup(String groupId, List<String> addUsers) throws Throwable;
    void startFriendUsersActivity(Context context, String title);
    void startContactInviteActivity(Context context);
    void goOnlineServicerChat(Context context);
    DEnterpriseModel getSelfEnterpriseSync(String eCode) throws Throwable;
    /**
     * Declares Exception where getSelfEnterpriseSync declares Throwable, so only the latter forces
     * a catch of Throwable.
     */
    DEnterpriseModel getEnterpriseByCode(String eCode) throws Exception;
    void syncRegionEnterprise() throws Throwable;
    /**
     * The callback form reports failure as a String through errorAction. The two list forms return
     * only once they have a result and report failure by throwing Throwable.
     */
    void getUsersByIds(List<String> userIds, Method.Action1<List<DUserModel>> successAction1, Method.Action1<String> errorAction);
    List<DUserModel> getUsersByIds(List<String> userIds) throws Throwable;
    List<DUserModel> getUsersByIdsCacheFirst(List<String> userIds) throws Throwable;
    void userLoginMark();
    Intent makeUserSearchIntent(Context context, String nodeId, String searchValue);
    Intent makeProjectMembersSelectorIntent(Context context, String projectId);
    Intent makeEmailReceiverSelectIntent(Context context, SelectorParamContext paramContext);
    void setChatBackground(ImageView customChatBgView, Context context, int talkWithType, String talkWithId, boolean isUpdate);
    void startGroupSilentService(String groupId);
    Intent getGroupSilentService(Context context);
    Observable<DGroupSilentModel> getCheckSilentObservable(String groupId);
    Pair<Integer, Long> getUserCountInfo(String orgId);
    void requestUserCount(String orgId, Observer<Object> observer);
    void startSettingPrivacy(Context context);
    void showUserCardView(Context context, DUserModel userModel);
    void openGroupQrCode(Context context, String groupId);
}
