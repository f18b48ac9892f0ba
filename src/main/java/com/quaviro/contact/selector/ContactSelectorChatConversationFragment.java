/*
 * Shows the user's recent chat conversations as a selectable list in the contact selector, under a
 * header with entries for the full contact picker, an optional label picker and configurable extra
 * actions. initViews builds the header and search bar, and setAdapter binds the shared dataList,
 * which mixes that header view with conversation rows. loadData filters conversations on a
 * computation thread against the inherited data-type bits, search scope, ignore, fixed and
 * selected lists, then streams the rows onto the main thread. It needs headerView and recyclerView
 * from initViews and the adapter from setAdapter. Typing in the search bar shows a child search
 * fragment over the list rather than filtering it.
 */
package com.quaviro.contact.selector;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.IDiscoveryApi;
import com.quaviro.sled.module.ISelectModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ChatConversationSelectorListItemView;
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * Most behaviour comes from inherited getters such as getDataType, getSearchScope and the ignore,
 * fixed and selected lists, so a row's visibility and check state depend on how the parent
 * selector configured them.
 */
public class ContactSelectorChatConversationFragment extends ContactSelectorBaseContentFragment {
    protected View selectFromContactView;
    protected ViewGroup headItemsLayout;
    protected View headerView;
    protected SearchBarView searchBarView;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Raw adapter over dataList, whose position 0 holds headerView and whose other positions hold
     * CheckChatConversationModel rows.
     */
    protected RecyclerView.Adapter adapter;
    /**
     * Created lazily on the first text change and then reused, being added to or removed from the
     * child fragment manager as the search text changes.
     */
    protected ContactSelectorSearchFragment searchFragment;
    /**
     * Handle of the current loadData stream, assigned in onSubscribe; it is disposed on every
     * reload and in onDestroyView.
     */
    protected Disposable subscription;

    /**
     * Puts the conversation for the account with code "FileTransfer" at index 0 of the given list.
     * If the manager has a live conversation that the list already contains, the list is left as
     * is; if the list lacks it, that conversation is inserted; if it is missing or deleted, a
     * placeholder is built instead.
     */
    private void tryAddFileTransferChatConversation(List<DChatConversationModel> chatConversationModels) {
        // Without such an account nothing is added at all.
        DAccountModel accountModel = DAccountModel.getByCode("FileTransfer");
        if(accountModel == null)
            return;

        if(chatConversationModels == null){
            chatConversationModels = new ArrayList<>();
        }

        DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(accountModel.getAccountId());
        if(chatConversationModel != null){
            for(DChatConversationModel conversationModel : chatConversationModels){
                // The deletion check here is on the manager's conversation, not on the list item
                // being compared.
                if(accountModel.getAccountId().equals(conversationModel.getTalkWithId()) && !chatConversationModel.isDelete())
                    return;
            }
            // A deleted conversation falls through, so a fresh placeholder replaces it rather than
            // the deleted record being shown.
            if(!chatConversationModel.isDelete()) {
                chatConversationModels.add(0, chatConversationModel);
                return;
            }
        }

        // no usable conversation yet: build a placeholder for the file transfer account
        chatConversationModel = new DChatConversationModel();
        chatConversationModel.setTalkWithId(accountModel.getAccountId());
        // The placeholder takes the logged-in user's ECode as its company, since it has no stored
        // conversation to copy one from.
        chatConversationModel.setTalkWithCompany(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode());
        chatConversationModel.setTalkWithName(accountModel.getName());
        // Typed as an account so that loadData routes it through the account branch, where
        // hasFileTransfer and isIgnoreFileTransfer decide whether it is kept.
        chatConversationModel.setTalkWithType(DChatConversationModel.TALK_WITH_TYPE_ACCOUNT);

        chatConversationModels.add(0, chatConversationModel);
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes are not resolved against the
        // container.
        return inflater.inflate(R.layout.contact_selector_chat_conversation_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before loadData runs, because the load callbacks call
        // adapter.notifyDataSetChanged; a null keyword loads every conversation that passes the
        // type filters.
        setAdapter();
        loadData(null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        searchBarView = (SearchBarView) findViewById(R.id.search_bar_view);
        setSearchBarView();
        initListView();

        // The header is never attached as a fixed view; loadData puts this one instance into
        // dataList, and the adapter renders it as view type 1.
        headerView = inflater.inflate(R.layout.contact_selector_chat_conversation_header_view, null);
        selectFromContactView = headerView.findViewById(R.id.select_from_contact_view);

        headItemsLayout = headerView.findViewById(R.id.head_items_layout);

        // The intent title is captured as a final copy for the click listener; when it is absent
        // or empty, the localized select_contact text becomes the pushed fragment's title.
        String title = null;
        if(getIntent() != null && getIntent().hasExtra(CMBaseFragment.INTENT_TITLE_FLAG))
            title = getIntent().getStringExtra(CMBaseFragment.INTENT_TITLE_FLAG);
        final String finalTitle = title;

        selectFromContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactSelectorBaseContentFragment selectorFragment = initContentFragment();
                selectorFragment.setTitle(TextUtils.isEmpty(finalTitle) ? UITools.getLocaleTextResource(R.string.select_contact) : finalTitle);
                pushContentFragment(selectorFragment);
            }
        });

        View view = headerView.findViewById(R.id.select_from_label_view);
        // The label entry is made visible and clickable only when hasLabelSelect is true.
        if(hasLabelSelect()){
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactSelectorBaseContentFragment labelFragment = new ContactSelectorLabelFragment();
                    labelFragment.setTitle(UITools.getLocaleTextResource(R.string.select_the_label));
                    pushContentFragment(labelFragment);
                }
            });
        }


        // Each map yields one header row, built by createExtraItemView and appended in list order
        // below the fixed entries.
        if(getExtraHeadItems() != null){
            for (Map<String, Object> map : getExtraHeadItems()) {
                View itemView = createExtraItemView(map);
                headItemsLayout.addView(itemView);
            }
        }

        // Runs after the extra rows are added, so the style covers every child then in
        // headItemsLayout.
        ViewUtil.setItemStyle(headItemsLayout, ViewUtil.BG_RES3);
    }

    @Override
    void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The data type is compared by exact value here, not as bits. Only 2, 4 and 8 map to the
     * group, organization tree and account pickers, so a combined value such as 6, or a plain 1,
     * opens ContactSelectorMainContentFragment.
     */
    protected ContactSelectorBaseContentFragment initContentFragment(){
        int dataType = getDataType();
        ContactSelectorBaseContentFragment selectorFragment = null;
        if(dataType == 2){
            selectorFragment = contactSelectorFragment.createSelectorGroupFragment();
        }
        else if(dataType == 4){
            selectorFragment = contactSelectorFragment.createSelectorOrganTreeFragment(null, null);
        }
        else if(dataType == 8){
            selectorFragment = contactSelectorFragment.createSelectorAccountFragment();
        }
        else{
            selectorFragment = new ContactSelectorMainContentFragment();
        }
        return selectorFragment;
    }

    protected void setSearchBarView() {
        searchBarView.setHint(UITools.getLocaleTextResource(R.string.search_for_name));
        searchBarView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs on every edit. An empty key removes the search fragment if it is attached,
            // revealing this list again; any other key attaches it into search_framelayout without
            // animation if needed, then reloads it with the current text. commitAllowingStateLoss
            // lets the transaction go through even after the host's state has been saved.
            public void afterTextChanged(Editable s) {
                FragmentManager fm = getChildFragmentManager();
                if(searchFragment == null){
                    searchFragment = new ContactSelectorSearchFragment();
                    searchFragment.setContactSelectorFragment(contactSelectorFragment);
                }
                String key = s.toString();
                if(TextUtils.isEmpty(key)){
                    if(searchFragment.isAdded()){
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.remove(searchFragment);
                        ft.commitAllowingStateLoss();
                    }
                }
                else{
                    if(!searchFragment.isAdded()){
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.setCustomAnimations(0, 0, 0, 0);
                        ft.add(R.id.search_framelayout, searchFragment);
                        ft.commitAllowingStateLoss();
                    }
                    // Reads the text back from the search bar, which at this point holds the same
                    // content as s.
                    searchFragment.loadData(searchBarView.getText().toString());
                }
            }
        });
    }

    /**
     * Builds one extra header row from a map whose "title" and "action" values are cast to String.
     * Clicking it passes the action to the discovery API. When that API calls onInvokeBefore, a
     * light-app fragment is pushed in this selector, titled with the row's title. Any Throwable
     * from the invocation is printed instead of crashing the click.
     */
    protected View createExtraItemView(Map<String, Object> map){
        final String itemTitle = (String) map.get("title");
        final String itemAction = (String) map.get("action");
        View view = inflater.inflate(R.layout.contact_selector_chat_conversation_header_extra_view, null);
        TextView titleView = view.findViewById(R.id.title_view);
        titleView.setText(itemTitle);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ModuleApiManager.getDiscoveryApi().invoke(
                            getActivity(),
                            itemAction,
                            null,
                            null,
                            new IDiscoveryApi.onActionInvokeListener() {
                                @Override
                                public boolean onInvokeBefore(String action, Properties params) {
                                    HashMap<String, String> appParam = new HashMap<>();
                                    // Every parameter is copied into a String map via toString, so
                                    // the light app receives all of them, including the two read
                                    // next.
                                    Iterator<Map.Entry<Object, Object>> iter = params.entrySet().iterator();
                                    while (iter.hasNext()) {
                                        Map.Entry<Object, Object> entry = iter.next();
                                        appParam.put(entry.getKey().toString(),
                                                entry.getValue().toString());
                                    }
                                    // appCode and appUrl are taken from the same Properties, so
                                    // they reach init both as arguments and inside appParam.
                                    String appCode = params.getProperty("appCode");
                                    String appUrl = params.getProperty("appUrl");
                                    ContactSelectorLightAppExtraFragment fragment = new ContactSelectorLightAppExtraFragment();
                                    fragment.setTitle(itemTitle);
                                    fragment.init(appCode, appUrl, appParam);
                                    pushContentFragment(fragment);
                                    return true;
                                }

                                @Override
                                public void onInvokeAfter(String action, Properties params) {

                                }
                            });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops a load still running on the computation thread from posting rows to
        // a destroyed view.
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();
        super.onDestroyView();
    }

    protected void initListView(){
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

    }

    /**
     * View type 0 creates a new list item view per holder; type 1 wraps the single headerView.
     * getItemViewType maps CheckChatConversationModel rows to 0, the header instance to 1, and
     * anything else to Integer.MIN_VALUE.
     */
    protected void setAdapter(){
        adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder holder = null;
                if(viewType == 0){
                    ChatConversationSelectorListItemView view = new ChatConversationSelectorListItemView(getContext());
                    holder = new RecyclerView.ViewHolder(view) {};
                }
                else if(viewType == 1){
                    holder = new RecyclerView.ViewHolder(headerView) {};
                }
                // Views created in code or inflated without a parent may lack layout params, so
                // they get full width and wrapped height.
                if(holder.itemView.getLayoutParams() == null)
                    holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Only conversation rows are bound; the header needs no per-position data.
                if(holder.getItemViewType() == 0){
                    final CheckChatConversationModel checkChatConversationModel = (CheckChatConversationModel) dataList.get(position);
                    ChatConversationSelectorListItemView chatConversationSelectorListItemView = (ChatConversationSelectorListItemView) holder.itemView;
                    final CheckedTextView checkedView = chatConversationSelectorListItemView.checkedView;
                    // The check box is shown only in multi-select mode, but the click handler
                    // below toggles the check state in either mode.
                    if(isMulitSelectMode())
                        checkedView.setVisibility(View.VISIBLE);
                    else
                        checkedView.setVisibility(View.GONE);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The new state comes from the view's current check and is also stored
                            // on the model, so a later bind can restore it. choose then receives a
                            // fresh ChatConversationSelectorModel wrapping the row.
                            boolean checked = !checkedView.isChecked();
                            checkedView.setChecked(checked);
                            checkChatConversationModel.setChecked(checked);
                            ChatConversationSelectorModel selectorModel = new ChatConversationSelectorModel(checkChatConversationModel);
                            choose(selectorModel);
                        }
                    });

                    chatConversationSelectorListItemView.setModel(checkChatConversationModel);

                    // This check is overwritten a few lines below, where the final state is
                    // decided from isFix and the current result.
                    if(checkChatConversationModel.isChecked()){
                        chatConversationSelectorListItemView.setEnabled(true);
                        chatConversationSelectorListItemView.checkedView.setChecked(true);
                    }

                    chatConversationSelectorListItemView.setSecondViewGone();

                    // Enabled state is reset first because holders are recycled, and a view
                    // disabled for a fixed row would otherwise stay disabled for the next row.
                    holder.itemView.setEnabled(true);
                    chatConversationSelectorListItemView.checkedView.setEnabled(true);
                    if(checkChatConversationModel.isFix()){
                        holder.itemView.setEnabled(false);
                        chatConversationSelectorListItemView.checkedView.setEnabled(false);
                    }

                    // The final check comes from isFix or membership of getResult, not from the
                    // model flag. For example, a row marked checked but neither fixed nor present
                    // in the result ends up unchecked.
                    if(checkChatConversationModel.isFix() ||
                            getResult().contains(new SelectorModel(checkChatConversationModel)))
                        chatConversationSelectorListItemView.checkedView.setChecked(true);
                    else
                        chatConversationSelectorListItemView.checkedView.setChecked(false);
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                Object object = dataList.get(position);
                if(object instanceof CheckChatConversationModel)
                    return 0;
                if(object == headerView)
                    return 1;
                return Integer.MIN_VALUE;
            }

        };
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new LeftPaddingDividerItemDecoration(adapter, 8));
    }

    /**
     * Cancels any earlier load so its rows cannot be appended to the new list. The header is
     * re-added first, so it always sits at position 0. Rows arrive one by one on the main thread,
     * but the adapter is only refreshed in onComplete or onError.
     */
    protected void loadData(final String keyword) {
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();
        dataList.clear();
        dataList.add(headerView);
        // Jumps back to the top, where the re-added header sits, before the new rows start
        // arriving.
        recyclerView.scrollToPosition(0);
        // With defer, the filtering body below runs only at subscribe time on the computation
        // thread, so the inherited settings are read there, not when loadData is called.
        Observable.defer(new Callable<ObservableSource<CheckChatConversationModel>>() {
            @Override
            public ObservableSource<CheckChatConversationModel> call() throws Exception {
                // The data type is a bit set: 1 users, 2 groups, 4 organizations, 8 accounts. For
                // example, 3 keeps private and group conversations. With 0, only the file-transfer
                // account can pass, and only when hasFileTransfer is true.
                boolean isUser = (getDataType() & 1) != 0;
                boolean isGroup = (getDataType() & 2) != 0;
                boolean isOrgan = (getDataType() & 4) != 0;
                boolean isAccount = (getDataType() & 8) != 0;
                List<CheckChatConversationModel> list = new ArrayList<>();
                // The file-transfer conversation goes in at index 0 of the manager's ordered copy,
                // so when kept it is the first row after the header.
                List<DChatConversationModel> chatConversationModels = ChatConversationManager.getInstance().copy2ByOrder();
                tryAddFileTransferChatConversation(chatConversationModels);

                DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();

                for (DChatConversationModel chatConversationModel : chatConversationModels) {
                    // Filters are applied in order: deleted conversations, then a case-sensitive
                    // contains match of the keyword on talkWithName, then conversations whose name
                    // the manager resolves as empty.
                    if(chatConversationModel.isDelete())
                        continue;
                    if(!TextUtils.isEmpty(keyword) && !chatConversationModel.getTalkWithName().contains(keyword))
                        continue;
                    if(TextUtils.isEmpty(ChatConversationManager.getTalkWithName(chatConversationModel)))
                        continue;
                    // Inside this switch, continue skips to the next conversation, while break
                    // ends a case after its row has been added.
                    switch (chatConversationModel.getTalkWithTypeSafe()) {
                        case DChatConversationModel.TALK_WITH_TYPE_PRIVATE:
                            if(!isUser)
                                continue;
                            DUserModel user = DUserModel.getUserById(chatConversationModel.getTalkWithId());
                            if(user != null){
                                // Scope 0 drops users whose ECode differs from the logged-in
                                // user's unless LoginInfo.isSameCompanyOrIsFriend accepts them.
                                // Scope 2 drops every differing ECode. Other scope values skip
                                // both checks.
                                if(getSearchScope() == 0 &&
                                        !StringUtil.isEqualsNoCaseEmptyOrNull(self.getECode(), user.getECode()) &&
                                        !LoginInfo.isSameCompanyOrIsFriend(user) // 对于好友可见
                                )
                                    continue;
                                if(getSearchScope() == 2 &&
                                        !StringUtil.isEqualsNoCaseEmptyOrNull(self.getECode(), user.getECode()))
                                    continue;
                                if(getUserIgnoreList() != null && getUserIgnoreList().contains(user.getUserId()))
                                    continue;
                                // Disabled users are dropped unless isShowDisableUser is true.
                                if(!isShowDisableUser() && !user.isEnable())
                                    continue;
                            }
                            else {
                                // When the user is not found locally, the conversation's stored
                                // talkWithCompany and talkWithId stand in for the user's ECode and
                                // id in the same checks.
                                if(getSearchScope() == 0 &&
                                        !StringUtil.isEqualsNoCaseEmptyOrNull(self.getECode(), chatConversationModel.getTalkWithCompany()) &&
                                        !LoginInfo.isSameCompanyOrIsFriend(user) // 对于好友可见
                                )
                                    continue;
                                if(getSearchScope() == 2 &&
                                        !StringUtil.isEqualsNoCaseEmptyOrNull(self.getECode(), chatConversationModel.getTalkWithCompany()))
                                    continue;
                                if(getUserIgnoreList() != null && getUserIgnoreList().contains(chatConversationModel.getTalkWithId()))
                                    continue;
                            }
                            CheckChatConversationModel checkUserModel = new CheckChatConversationModel(chatConversationModel);

                            // Fixing is decided only for known users through isUserCanChoose, so a
                            // row for an unknown user is never fixed here.
                            if (user != null) {
                                if (!isUserCanChoose(user, getUserFixSelectedList(), checkVisible(), onlyChatEnable())) {
                                    checkUserModel.setFix(true);
                                }
                            }

                            // Pre-selection for users matches plain id strings, while groups and
                            // accounts below compare SelectorModel wrappers.
                            List<String> userSelectedIdList = getUserSelectedList();
                            if(userSelectedIdList != null && userSelectedIdList.contains(chatConversationModel.getTalkWithId()))
                                checkUserModel.setChecked(true);

                            list.add(checkUserModel);
                            break;
                        case DChatConversationModel.TALK_WITH_TYPE_GROUP:
                            if(!isGroup)
                                continue;
                            DGroupModel group = DGroupModel.getById(chatConversationModel.getTalkWithId());
                            // Existence is checked through isExists. getById may still return
                            // null, in which case the membership check is skipped and the group is
                            // kept.
                            if(!DGroupModel.isExists(chatConversationModel.getTalkWithId()))
                                continue;
                            if(group != null && !group.hasUser(self.getUserId()))
                                continue;
                            if(getGroupIgnoreList() != null && getGroupIgnoreList().contains(chatConversationModel.getTalkWithId()))
                                continue;
                            CheckChatConversationModel checkGroupModel = new CheckChatConversationModel(chatConversationModel);
                            // A group in the fixed list is marked fixed, which the adapter renders
                            // as checked and disabled.
                            if(getGroupFixSelectedList() != null && getGroupFixSelectedList().contains(chatConversationModel.getTalkWithId()))
                                checkGroupModel.setFix(true);
                            ArrayList<SelectorModel> selectedGroupList = getGroupSelectedList();
                            if(selectedGroupList != null && selectedGroupList.contains(new SelectorModel(checkGroupModel)))
                                checkGroupModel.setChecked(true);
                            list.add(checkGroupModel);
                            break;
                        case DChatConversationModel.TALK_WITH_TYPE_ORG:
                            // Uses an if block instead of continue, but with the same effect: an
                            // organization row is added only when the organization bit is set.
                            if(isOrgan){
                                DOrganizationModel organ = DOrganizationModel.getById(chatConversationModel.getTalkWithId());
                                // An organization is dropped when it cannot be loaded, is not
                                // chat-enabled for the logged-in user, or is on the ignore list.
                                if(organ == null || !organ.isChatEnableForUser(self) ||
                                        (getOrganizationIgnoreList() != null && getOrganizationIgnoreList().contains(chatConversationModel.getTalkWithId())))
                                    continue;
                                CheckChatConversationModel checkOrganModel = new CheckChatConversationModel(chatConversationModel);

                                if(getOrganizationFixSelectedList() != null && getOrganizationFixSelectedList().contains(chatConversationModel.getTalkWithId()))
                                    checkOrganModel.setFix(true);

                                List<String> selectedOrganList = getOrganizationSelectedList();
                                if(selectedOrganList != null && selectedOrganList.contains(chatConversationModel.getTalkWithId()))
                                    checkOrganModel.setChecked(true);

                                list.add(checkOrganModel);
                            }
                            break;
                        case DChatConversationModel.TALK_WITH_TYPE_ACCOUNT:
                            // An account passes when the account bit is set, or when it is the
                            // file-transfer account and hasFileTransfer is true. For example, with
                            // type 1 and hasFileTransfer, only the file-transfer row passes, and
                            // isIgnoreFileTransfer can still remove it below.
                            if(!isAccount && (!hasFileTransfer() || !DAccountModel.isFileTransfer(chatConversationModel.getTalkWithId())))
                                continue;
                            if(getAccountIgnoreList() != null && getAccountIgnoreList().contains(chatConversationModel.getTalkWithId()))
                                continue;
                            if(isIgnoreFileTransfer() && DAccountModel.isFileTransfer(chatConversationModel.getTalkWithId()))
                                continue;
                            CheckChatConversationModel checkAccountModel = new CheckChatConversationModel(chatConversationModel);
                            if(getAccountFixSelectedList() != null && getAccountFixSelectedList().contains(chatConversationModel.getTalkWithId()))
                                checkAccountModel.setFix(true);
                            ArrayList<SelectorModel> selectedAccountList = getAccountSelectedList();
                            if(selectedAccountList != null && selectedAccountList.contains(new SelectorModel(checkAccountModel)))
                                checkAccountModel.setChecked(true);
                            list.add(checkAccountModel);
                            break;
                    }
                }
                // The filtered rows are emitted one at a time, in conversation order.
                return Observable.fromIterable(list);
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CheckChatConversationModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so that the next loadData or onDestroyView can cancel this
                        // stream.
                        subscription = d;
                    }

                    @Override
                    public void onNext(CheckChatConversationModel checkChatConversationModel) {
                        dataList.add(checkChatConversationModel);
                        // Each row is added after the header and passed to the inherited
                        // setDataListChecked as it arrives. The list is not redrawn until the
                        // stream ends.
                        setDataListChecked(checkChatConversationModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Rows received before the error are kept and shown.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete() {
                        adapter.notifyDataSetChanged();
                    }
                });
    }


    /**
     * Wraps one conversation row as the selection passed to choose, with avatar drawing handed to
     * the contact API.
     */
    public static class ChatConversationSelectorModel extends SelectorModel implements ISelectModel, Serializable {

        public ChatConversationSelectorModel(Object model) {
            super(model);
        }

        @Override
        public void setAvatar(ImageView imageView) {
            // Uses the talkWithType, id and name fields inherited from SelectorModel, so the
            // avatar follows the wrapped conversation's type.
            ModuleApiManager.getContactApi().setAvatar(imageView, talkWithType, id, name);
        }
    }
}
