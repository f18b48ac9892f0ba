/*
 * Shows the user's group chats as a list, optionally topped by their own department, split into
 * groups with a message in the last 30 days and all other groups, filtered by the search text and
 * by the isThirdGroup flag. In normal mode a search bar scrolls as the list header, and tapping it
 * opens a second copy of this fragment in search mode through a shared-element transition, passing
 * both flags as intent extras. loadData runs getDatas on a computation thread and then refills
 * dataList on the main thread. The adapter picks one of six row layouts from the class of each
 * dataList element. Reloads happen on text changes, on setThirdGroup, and one second after a
 * group-change broadcast, and each reload disposes the one still pending.
 */
package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.quaviro.contact.view.viewholder.DGroupSearchViewHolder;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.OrganizationListItemView;
import com.quaviro.sled.view.SearchBarTransitionView;
import com.quaviro.sled.view.TotalCountView;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class ContactGroupListFragment extends CMBaseFragment{
    protected ListView listView;
    protected BaseAdapter adapter;
    /**
     * Mixed row list: each element's class or identity selects its view type in getItemViewType,
     * so only the types listed there may be stored. It is only cleared and refilled inside
     * loadData's main-thread consumer.
     */
    protected List<Object> dataList = new ArrayList<>();
    /**
     * Captured once when the fragment is constructed; getDatas asks the auth API for login info
     * again instead of using this field.
     */
    protected LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
    protected SearchBarTransitionView searchBarView;
    protected Disposable subscription;
    protected LoaderView mLoaderView;
    protected View searchBarLayout;

    /**
     * getDatas keeps only groups whose isThirdGroup() equals this flag, so changing it changes
     * which groups can appear at all.
     */
    protected boolean isThirdGroup = false;

    /**
     * Set to true in initViews only when the hosting activity's intent carries IS_SEARCH_MODE as
     * true; it then decides which search bar is used and which listeners are attached.
     */
    protected boolean isSearchMode = false;

    /**
     * Intent extra keys written by the normal-mode search bar click listener and read back in
     * initViews of the search-mode copy.
     */
    private final static String IS_SEARCH_MODE = "is_search_mode";

    private final static String IS_THIRD_GROUP = "is_third_group";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the receiver spans the whole
        // fragment lifetime rather than the view lifetime; the receiver therefore checks rootView
        // before posting.
        IntentFilter intentFilter = new IntentFilter(DGroupModel.GROUP_SINGLE_CHANGED);
        CMBaseApplication.Instance.registerLocalBroadcastReceiver(dataChangedObserver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CMBaseApplication.Instance.unregisterLocalBroadcastReceiver(dataChangedObserver);
    }

    /**
     * On each group-change broadcast, waits 1000 ms on the root view and then resets the hint and
     * reloads; the broadcast is ignored while rootView is null.
     */
    BroadcastReceiver dataChangedObserver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(rootView != null){
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSearchBarView();
                        loadData();
                    }
                }, 1000);
            }
        }
    };

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_group_main_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The transition name equals the one the normal-mode click listener pairs with its search
        // bar, which links the two bars in the scene transition; after 500 ms the bar enters
        // search mode, shows its cancel button and raises the keyboard.
        if(isSearchMode) {
            ViewCompat.setTransitionName(searchBarView, ContactGroupListFragment.class.getSimpleName());
            searchBarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchBarView.setSearchMode(true);
                    searchBarView.showCancelViewWithAnim();
                    InputMethodManager.showSoftInput(searchBarView.getInputView());
                }
            }, 500);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        searchBarLayout = rootView.findViewById(R.id.search_bar_layout);
        mLoaderView = (LoaderView) rootView.findViewById(R.id.loader_view_contact_group);
        searchBarView = (SearchBarTransitionView) rootView.findViewById(R.id.search_bar_view);
        listView = (ListView)rootView.findViewById(R.id.list_view);
        // isThirdGroup is taken from the intent only together with search mode; otherwise the
        // field keeps its default or the value given through setThirdGroup.
        if(getActivity() != null && getActivity().getIntent() != null
            && getActivity().getIntent().getBooleanExtra(IS_SEARCH_MODE, false)){
            isSearchMode = true;
            isThirdGroup = getActivity().getIntent().getBooleanExtra(IS_THIRD_GROUP, isThirdGroup);
        }
        // In normal mode the layout's bar is hidden and searchBarView is replaced by a new bar
        // added as a list header, so it scrolls with the rows; this happens before initListView
        // sets the adapter, and every later searchBarView use refers to the header bar.
        if(!isSearchMode) {
            searchBarLayout.setVisibility(View.GONE);
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            searchBarView = new SearchBarTransitionView(getContext());
            listView.addHeaderView(searchBarView);
        }
        setSearchBarView();
        initListView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onBackPressedIntercept() {
        doOnFinish();
        return super.onBackPressedIntercept();
    }

    protected void setSearchBarView(){
        searchBarView.setHint(UITools.getLocaleTextResource(R.string.search_by_word_or_pinyin));
    }

    /**
     * When the fragment is not yet added, no reload happens here; the loadData call at the end of
     * initListView reads the new value later.
     */
    public void setThirdGroup(boolean isThirdGroup){
        this.isThirdGroup = isThirdGroup;
        if(isAdded())
            loadData();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Normal mode opens the search copy with the current isThirdGroup, while search mode wires
        // the cancel button to hide the keyboard and go back.
        if(!isSearchMode) {
            searchBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Pair<View, String> pair = new Pair<>(searchBarView, ContactGroupListFragment.class.getSimpleName());
                    Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ContactGroupListFragment.class);
                    intent.putExtra(IS_SEARCH_MODE, true);
                    intent.putExtra(IS_THIRD_GROUP, isThirdGroup);
                    NormalFragmentActivity.startIntentWithSceneTransition(getActivity(),intent, pair);
                }
            });
        }
        else{
            searchBarView.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doOnFinish();
                    getActivity().onBackPressed();
                }
            });
        }
        searchBarView.addTextChangedListener(new TextWatcher() {

            // Holds the last trimmed text, so edits that trim to the same value skip a reload:
            // going from "abc" to "abc " trims to "abc" and loads nothing.
            String lastWhereValue = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newWhereValue = s.toString().trim();
                if (newWhereValue.equals(lastWhereValue))
                    return;
                lastWhereValue = newWhereValue;
                loadData();
            }
        });
    }

    private void doOnFinish(){
        searchBarView.hideCancelView();
        InputMethodManager.hideSoftInputFromWindow();
    }

    protected void initListView(){
        ViewUtil.initListViewStyle(listView);
        // Row views are built from dataList positions; header views added to the ListView are kept
        // apart from these positions.
        adapter = new BGAdapter() {
            @Override
            public View getView2(int position, View contentView, ViewGroup parent) {
                View builtView = null;
                int itemViewType = getItemViewType(position);
                switch (itemViewType) {
                    // Group rows reuse their holder through the view tag, but the click listener
                    // is set again on every bind so it opens the chat of the group now shown, not
                    // the one bound when the view was first created.
                    case 0: {
                        final DGroupSearchViewHolder.State model = (DGroupSearchViewHolder.State)dataList.get(position);
                        DGroupSearchViewHolder viewHolder;
                        if (contentView == null) {
                            viewHolder = new DGroupSearchViewHolder(getContext());
                            viewHolder.itemView.setTag(viewHolder);
                            contentView = viewHolder.itemView;
                        } else
                            viewHolder = (DGroupSearchViewHolder) contentView.getTag();
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DGroupModel groupModel = model.getGroupModel();
                                ModuleApiManager.getMsgCenterApi().goToActivityChat(getActivity(), groupModel.getECode(), groupModel.getGroupId(), groupModel.getName(), DChatConversationModel.TALK_WITH_TYPE_GROUP);
                            }
                        });
                        // The holder gets the current search text together with the group state.
                        viewHolder.setModel(searchBarView.getSearchText(), model);
                    }
                    break;
                    case 1:
                        builtView = getFavoriteGroupHeadView();
                        break;
                    case 2:
                        builtView = getUnFavoriteGroupHeadView();
                        break;
                    // Section title rows reuse the recycled TextView and only change its text.
                    case 3:
                        String head = (String)dataList.get(position);
                        if(contentView == null)
                            contentView = inflater.inflate(R.layout.list_group_head, null);
                        TextView textView = (TextView)contentView;
                        textView.setText(head);
                        break;
                    // Department rows get a new view on every bind instead of reusing contentView;
                    // the click opens an organization chat with a null first argument, and the
                    // arrow is hidden.
                    case 4:{
                        final DOrganizationModel organizationModel = (DOrganizationModel)dataList.get(position);
                        builtView = OrganizationListItemView.getView(getActivity(), null, organizationModel);
                        builtView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ModuleApiManager.getMsgCenterApi().goToActivityChat(getActivity(), null, organizationModel.getOrgId(),
                                        organizationModel.getName(), DChatConversationModel.TALK_WITH_TYPE_ORG);
                            }
                        });
                        View arrowView = builtView.findViewById(R.id.arrow_view);
                        arrowView.setVisibility(View.INVISIBLE);
                    }
                    break;
                    case 5:
                        TotalCountView.GroupTotalCount groupTotalCount = (TotalCountView.GroupTotalCount)dataList.get(position);
                        builtView = TotalCountView.handleGroupTotalView(getContext(), groupTotalCount);
                        break;
                }
                // Types that build a new view replace the recycled one, then the split line is
                // handled for every row type alike.
                if(builtView != null) contentView = builtView;
                TotalCountView.handleSplitLineView(contentView, dataList, position);
                return contentView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return dataList.get(position);
            }

            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public int getViewTypeCount() {
                // Must cover the values 0 to 5 returned by getItemViewType; -1 is AdapterView's
                // ignore type, whose views the list does not recycle.
                return 6;
            }

            @Override
            public int getItemViewType(int position) {
                // Order matters: group states are matched first, and the two cached head views are
                // compared by identity before the general String check.
                Object obj = getItem(position);
                if(obj instanceof DGroupSearchViewHolder.State)
                    return 0;
                else if(obj == getFavoriteGroupHeadView())
                    return 1;
                else if(obj == getUnFavoriteGroupHeadView())
                    return 2;
                else if(obj instanceof String)
                    return 3;
                else if(obj instanceof DOrganizationModel)
                    return 4;
                else if(obj instanceof TotalCountView.GroupTotalCount)
                    return 5;
                return -1;
            }

            @Override
            protected int getPaddingLeftDip() {
                return 8;
            }
        };
        listView.setAdapter(adapter);

        loadData();
    }

    /**
     * Disposing the previous subscription keeps a slower, older load from overwriting dataList
     * after a newer one has finished.
     */
    protected void loadData() {
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();

        // defer makes getDatas run when the chain is subscribed, on the computation scheduler;
        // Observable.just alone would call it right away on the calling thread.
        subscription = Observable.defer(new Callable<ObservableSource<List<Object>>>() {
            @Override
            public ObservableSource<List<Object>> call() throws Exception {
                return Observable.just(getDatas());
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> data) throws Exception {
                        dataList.clear();
                        final String searchText = searchBarView.getSearchText();
                        // An empty result with no search text still shows the list, which may hold
                        // only the header bar, while an empty result for a search shows the
                        // loader's empty status instead.
                        if(data == null || data.isEmpty()){
                            if(TextUtils.isEmpty(searchText)){
                                mLoaderView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }else {
                                mLoaderView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                mLoaderView.setStatus(LoaderView.Status.EMPTY,
                                        UITools.getLocaleTextResource(R.string.no_relevant_contact));
                            }
                        } else{
                            mLoaderView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                        // The rows shown are whatever TotalCountView.handleGroupCount returns for
                        // the data and search text, not the raw data list.
                        dataList.addAll(TotalCountView.handleGroupCount(data, searchText));
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure only a toast is posted, and dataList keeps its previous rows.
                        BaseApplication.Instance.postToast(R.string.load_failed, Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * Runs on the computation thread from loadData and reads the search text from there. The
     * result is built in this order: department title and department, then the frequent section,
     * then the other section, each title added only when its section has rows.
     */
    protected List<Object> getDatas() {
        String whereValue = searchBarView.getSearchText();
        DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        DOrganizationModel myDepartment = null;
        // The department is offered only when the user has an org name, the org is found by id,
        // and chat is enabled for it; it is also hidden while a search text is present.
        if(!TextUtils.isEmpty(self.getOrgName())) {
            myDepartment = DOrganizationModel.getById(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getOrgId());
            if(myDepartment == null || !myDepartment.isEnableChat())
                myDepartment = null;
        }
        List<Object> data = new ArrayList<>();
        if(myDepartment != null && TextUtils.isEmpty(whereValue)){
            data.add(UITools.getString(R.string.department_group));
            data.add(myDepartment);
        }
        List<DGroupSearchViewHolder.State> groups = DGroupSearchViewHolder.searchGroups(whereValue);
        // Removal goes through the iterator, since removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<DGroupSearchViewHolder.State> iterator = groups.iterator();
        while (iterator.hasNext()) {
            DGroupSearchViewHolder.State state = iterator.next();
            if(state.getGroupModel().isThirdGroup() != isThirdGroup)
                iterator.remove();
        }
        final List<DGroupSearchViewHolder.State> commonlyGroupData = new ArrayList<>();
        final List<DGroupSearchViewHolder.State> notCommonlyGroupData = new ArrayList<>();

        // groups with a message within this many days count as frequently used
        final int notCommonlyDuration = 30;
        // Example: a group whose last message was sent 10 days ago is frequent, because it falls
        // under 30 days (2,592,000,000 ms). One at 45 days, with no conversation, or with no last
        // message goes to the other section.
        for(DGroupSearchViewHolder.State state : groups){
            boolean isCommonly = false;
            DChatConversationModel chatConversationModel = ChatConversationManager.getInstance()
                    .find(state.getGroupModel().getGroupId());
            if (chatConversationModel != null) {
                DMessageModel lastMsg = chatConversationModel.getMessageModel();
                if(lastMsg != null && System.currentTimeMillis() - lastMsg.getSendTime().getTime()
                        < TimeUnit.DAYS.toMillis(notCommonlyDuration))
                    isCommonly = true;
            }
            if(isCommonly)
                commonlyGroupData.add(state);
            else
                notCommonlyGroupData.add(state);
        }

        if(!commonlyGroupData.isEmpty()){
            data.add(UITools.getString(R.string.frequently_used_group));
            data.addAll(commonlyGroupData);
        }
        if(!notCommonlyGroupData.isEmpty()) {
            // The section title is formatted with the same 30-day limit used for the split above.
            data.add(UITools.getString(R.string.chats_with_no_messages_in_the_last_x_days
                    , notCommonlyDuration));
            data.addAll(notCommonlyGroupData);
        }
        return data;
    }

    /**
     * Inflated lazily and then cached; getItemViewType compares rows against this exact instance,
     * so recreating it would stop matching.
     */
    private View favoriteGroupHeadView;
    protected View getFavoriteGroupHeadView() {
        if (favoriteGroupHeadView == null) {
            favoriteGroupHeadView = inflater.inflate(R.layout.contact_list_group_favorite_head, null);
        }
        return favoriteGroupHeadView;
    }

    private View unFavoriteGroupHeadView;
    /**
     * Cached like the favorite head view; its text is set once, when it is first inflated.
     */
    protected View getUnFavoriteGroupHeadView() {
        if (unFavoriteGroupHeadView == null) {
            TextView titleView = (TextView) inflater.inflate(R.layout.list_group_head, null);
            titleView.setText(UITools.getLocaleTextResource(R.string.all_group));
            unFavoriteGroupHeadView = titleView;
        }
        return unFavoriteGroupHeadView;
    }
}
