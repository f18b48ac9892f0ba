/*
 * Shows the contacts tab: a search bar, a configurable menu header, the user's enterprise and
 * branch organizations, then friends grouped under letter headings with a starred group first and
 * a total-count footer. loadData builds one mixed list of header views, letter strings and user
 * models off the main thread, and one RecyclerView adapter picks a row type for each item by its
 * identity or class. Content observers and broadcasts only set hasChanged, and the reload waits
 * for the next onFragmentResume. An AlphabetBar scrolls to a letter by finding that letter's
 * heading string in the same list.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.content.ContentProvider;
import com.quaviro.contact.view.viewholder.DUserViewHolder;
import com.quaviro.enterprisemanage.EnterpriseManageMainFragment;
import com.quaviro.friendenterprise.RegionEnterpriseListFragment;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.PermissionInfo;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.unitysearch.UnitySearchFragment;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Table;
import com.quaviro.sled.model.DUsersBlackListModel;
import com.quaviro.sled.model.RegionEnterprisesModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.BGTheme;
import com.quaviro.sled.util.CommonEventBus;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.AlphabetBar;
import com.quaviro.sled.view.SearchBarCenterView;
import com.quaviro.sled.view.TotalCountView;
import com.quaviro.sled.view.ViewUtil;
import com.quaviro.sled.view.extend.EMenuView;
import com.google.common.eventbus.Subscribe;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raizlabs.android.dbflow.sql.language.Where;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observables.GroupedObservable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.dom4j.Element;

/**
 * Tab fragment that owns the contact list, its alphabet index and the organization header.
 */
public class ContactMainFragment extends TabItemFragment {

    protected SearchBarCenterView searchBarView;
    /**
     * Mixed row list read by the adapter: view instances for headers, String section keys,
     * DUserModel rows and one UserTotalCount footer. loadData swaps in a new list rather than
     * editing this one.
     */
    protected List<Object> dataList;
    protected View headView;
    protected View headOrganView;
    protected View backView;
    protected AlphabetBar alphabetBar;
    protected RecyclerView.Adapter adapter;
    protected TextView letterDialog;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Set by the observers and receivers when contact data changes; onFragmentResume reloads and
     * clears it.
     */
    protected boolean hasChanged;
    @Override
    protected View onCreateView2(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's XML layout params are not applied.
        return inflater.inflate(R.layout.contact2_activity, null);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // loadData needs searchBarView, headView and headOrganView to exist, because it puts them
        // at the top of the list.
        ModuleApiManager.getContactApi().intoMain(getBaseActivity());
        loadData();
        // The back button is kept out of sight when the fragment sits in a tab, but it still takes
        // up layout space because INVISIBLE is used rather than GONE.
        backView.setVisibility(mode == Mode.TAB ? View.INVISIBLE : View.VISIBLE);
        // Subscribes onRequestAllUserCount; onDestroy unregisters it.
        CommonEventBus.getInstance().registerEventBus(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no login the session is logged out and no view is created.
        if (!ModuleApiManager.getAuthApi().isLogin()) {
            ModuleApiManager.getAuthApi().logout();
            return null;
        }
        // Any Throwable from building the view is only printed, and the method falls through to
        // return null, after logging out if the login has been lost meanwhile.
        try {
            return super.onCreateView(inflater, container, savedInstanceState);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!ModuleApiManager.getAuthApi().isLogin()) {
            ModuleApiManager.getAuthApi().logout();
        }
        return null;
    }
    /**
     * Container in the head bar that receives the right-hand items built by addHeadItem.
     */
    private LinearLayout rightLaouyt;

    /**
     * Only marks the data as stale; the actual reload is deferred to onFragmentResume, so changes
     * made while the tab is hidden cost one reload.
     */
    ContentObserver dataChangedObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            hasChanged = true;
        }
    };

    BroadcastReceiver dataChangedReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            hasChanged = true;
        }
    };

    /**
     * Rebuilds the organization header at once when the user context changes, unlike contact data
     * changes, which wait for resume.
     */
    private BroadcastReceiver mUserContextChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setOrganViews();
        }
    };

    @Override
    protected void initReceivers() {
        super.initReceivers();

        // The same observer watches user, group, organization and account tables, including
        // descendant URIs, so a change in any of them flags a reload.
        Uri uri = ContentProvider.createDUri(DUserModel.class, null);
        registerContentObserver(uri, true, dataChangedObserver);
        uri = ContentProvider.createDUri(DGroupModel.class, null);
        registerContentObserver(uri, true, dataChangedObserver);
        uri = ContentProvider.createDUri(DOrganizationModel.class, null);
        registerContentObserver(uri, true, dataChangedObserver);

        uri = ContentProvider.createDUri(DAccountModel.class, null);
        registerContentObserver(uri, true, dataChangedObserver);

        // An explicit contact-data-changed broadcast flags the same reload as the table observers.
        registerReceiver(dataChangedReceiver, new IntentFilter(CommonStatic.ACTION_CONTACT_DATA_CHANGED));
        registerReceiver(mUserContextChangeReceiver, new IntentFilter("action_user_context_change"));
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Order matters: initListView creates headView and the adapter, and createOrganHead then
        // fills headOrganView, which the adapter reads only when it binds rows.
        backView = rootView.findViewById(R.id.back_view);
        searchBarView = new SearchBarCenterView(getActivity());
        alphabetBar = (AlphabetBar) findViewById(R.id.alphabetBar);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        letterDialog = (TextView) findViewById(R.id.letter_dialog);
        initExtendHead();
        setSearchBarView();
        initListView();

        // The index entries must match the section keys loadData produces: "↑" scrolls to the top,
        // "☆" equals FAVORITE_CHAT, letters match the uppercase keys, and the last entry is
        // OTHER_CHAT ("#").
        alphabetBar.setAlphabetBarData(new String[] {"↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
                "P", "Q", "R","S", "T", "U", "V", "W", "X", "Y", "Z", OTHER_CHAT});
        alphabetBar.setTextView(letterDialog);
        createOrganHead();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        alphabetBar.setOnTouchingLetterChangedListener(new AlphabetBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // For any other entry, the first String in dataList equal to the touched letter is
                // found by a linear scan. That heading is scrolled to the very top with offset 0,
                // and a letter with no contacts leaves the list where it is.
                if (s.equals("↑")) {
                    layoutManager.scrollToPosition(0);
                } else {
                    int len = dataList.size();
                    for (int i = 0; i < len; i++) {
                        Object obj = dataList.get(i);
                        if (s.equals(obj)) {
                            layoutManager.scrollToPositionWithOffset(i, 0);
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onTouchInTab() {
        super.onTouchInTab();
        // Clears the touch state of the index bar, for example the highlighted letter, when the
        // tab is tapped again.
        if (alphabetBar != null) {
            alphabetBar.resetState();
        }
    }

    protected void setSearchBarView() {
        // The default hint is replaced when IS_GZMTR_EXTERNAL is set.
        searchBarView.setHint(StringUtil.format(getString2(R.string.search)));
        if (ATCompileUtil.IS_GZMTR_EXTERNAL) {
            searchBarView.setHint(getString2(R.string.search_by_word_or_pinyin));
        }
        // Hands the search bar to UnitySearchFragment, which starts the search UI from it.
        UnitySearchFragment.initStart(getActivity(), searchBarView);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Reload happens only if an observer or receiver fired since the last load; the flag is
        // cleared after loadData starts the async work, not when it completes.
        if (hasChanged) {
            loadData();
            hasChanged = false;
        }
        // The total user count and the organization header are refreshed on every resume, whether
        // or not contacts changed.
        TotalCountView.requestAllUserCountAsync(null);
        setOrganViews();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (alphabetBar != null) {
            alphabetBar.resetState();
        }
    }

    @Override
    public void onDestroy() {
        CommonEventBus.getInstance().unregisterEventBus(this);
        super.onDestroy();
    }

    protected void initListView() {
        // headView must exist before setAdapter, because getItemViewType compares items to it by
        // identity.
        headView = new HeadView(getActivity());
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(getActivity()));
        setAdapter();
    }
    /**
     * Section key for names whose first character is not an ASCII letter A–Z; it sorts after every
     * letter.
     */
    public static final String OTHER_CHAT = "#";
    /**
     * Section key for starred contacts; it is placed before every letter group and shown as the
     * starred-contact title.
     */
    public static final String FAVORITE_CHAT = "☆";
    protected void loadData() {
        // Rows are collected in a fresh list and published only in onComplete, so the adapter
        // keeps showing the old list while loading runs.
        final List<Object> newDataList = new ArrayList<>();
        newDataList.add(searchBarView);
        newDataList.add(headView);
        newDataList.add(headOrganView);
        // On the first load, the adapter gets the three header rows at once instead of an empty
        // list.
        if (dataList == null) {
            dataList = new ArrayList<>(newDataList);
        }

        // defer runs the database query when the chain is subscribed, so it executes on the
        // computation scheduler, not on the caller's thread.
        Observable.defer(new Callable<ObservableSource<DUserModel>>() {
            @Override
            public Observable<DUserModel> call() {
                Where<DUserModel> query = DUserModel.getFriendQuery(null);
                // Disabled users are filtered out unless the system config asks to show them;
                // blacklisted users are removed afterwards in memory.
                if (!SystemConfigModel.isShowDisableUser()) {
                    query.and(DUserModel_Table.isEnable.eq(true));
                }
                List<DUserModel> friendUserList = query.queryList();
                friendUserList = DUsersBlackListModel.getUserNotInBlackList(friendUserList);
                return Observable.fromIterable(friendUserList);
            }
        }).groupBy(new Function<DUserModel, String>() {
                    @Override
                    public String apply(DUserModel userModel) throws Exception {
                        // Key is the first character of the pinyin, or of the name when pinyin is
                        // empty, uppercased. For example "zhang" gives "Z", "1abc" gives "#", and
                        // an empty pinyin and name also give "#".
                        String namePinyin = userModel.getNamePinYin();
                        if (TextUtils.isEmpty(namePinyin)) {
                            namePinyin = userModel.getName();
                        }
                        if (TextUtils.isEmpty(namePinyin)) {
                            return OTHER_CHAT;
                        }
                        String keyName = namePinyin.substring(0, 1).toUpperCase();
                        if (!keyName.matches("[A-Z]")) {
                            keyName = OTHER_CHAT;
                        }
                        return keyName;
                    }
                }).toSortedList(new Comparator<GroupedObservable<String, DUserModel>>() {
                    @Override
                    public int compare(GroupedObservable<String, DUserModel> stringDUserModelGroupedObservable, GroupedObservable<String, DUserModel> stringDUserModelGroupedObservable2) {
                        String leftKey = stringDUserModelGroupedObservable.getKey();
                        String rightKey = stringDUserModelGroupedObservable2.getKey();
                        // Pushes the "#" group after every letter group; the letter keys are
                        // otherwise in plain string order, A to Z.
                        if (rightKey.equals(OTHER_CHAT)) {
                            return -1;
                        }
                        if (leftKey.equals(OTHER_CHAT)) {
                            return 1;
                        }
                        return leftKey.compareTo(rightKey);
                    }
                }).flatMapObservable(new Function<List<GroupedObservable<String, DUserModel>>, ObservableSource<GroupedObservable<String, DUserModel>>>() {
                    @Override
                    public ObservableSource<GroupedObservable<String, DUserModel>> apply(List<GroupedObservable<String, DUserModel>> groupedObservables) throws Exception {
                        // Starred users are loaded once all letter groups are known, so the
                        // starred group can be put in front of the sorted list.
                        List<DUserModel> markedData = DUserModel.getMarkedQuery(null).queryList();
                        if(!markedData.isEmpty()){
                            final List<DUserModel> data = new ArrayList<>();
                            data.addAll(DUsersBlackListModel. getUserNotInBlackList(markedData));
                            // Wraps the starred users as a group keyed "☆" that replays the
                            // filtered list to each subscriber.
                            GroupedObservable<String, DUserModel> groupedObservable = new GroupedObservable<String, DUserModel>(FAVORITE_CHAT) {
                                @Override
                                protected void subscribeActual(Observer<? super DUserModel> observer) {
                                    for (DUserModel user : data) {
                                        observer.onNext(user);
                                    }

                                }
                            };
                            // Index 0 puts the starred section before "A" in the list and ahead of
                            // every letter heading.
                            groupedObservables.add(0, groupedObservable);
                        }
                        return Observable.fromIterable(groupedObservables);
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<GroupedObservable<String, DUserModel>>() {
                    @Override
                    public void onComplete() {
                        // The footer goes last, and the rows become visible only at this point,
                        // when the whole new list replaces dataList.
                        newDataList.add(new TotalCountView.UserTotalCount(0));
                        dataList = newDataList;
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the previous dataList stays on screen and no refresh is made.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(GroupedObservable<String, DUserModel> stringDUserModelGroupedObservable) {
                        String key = stringDUserModelGroupedObservable.getKey();
                        // Each heading string is added before its users, which is what the
                        // alphabet bar's search and the type-3 heading rows rely on.
                        newDataList.add(key);
                        // Subscribing here delivers the users that groupBy has buffered for this
                        // key, so they follow their heading in newDataList.
                        stringDUserModelGroupedObservable.subscribe(new Consumer<DUserModel>() {
                            @Override
                            public void accept(DUserModel letterUserModel) throws Exception {
                                newDataList.add(letterUserModel);
                            }
                        });
                    }
                });
    }

    protected void setAdapter() {
        // View types: 0 search bar, 1 menu header, 2 user row, 3 section heading, 4 organization
        // header, 5 total-count footer. The three header holders wrap the single view instances
        // owned by the fragment.
        recyclerView.setAdapter(adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
                RecyclerView.ViewHolder viewHolder = null;
                switch (type) {
                    case 0:
                        viewHolder = new RecyclerView.ViewHolder(searchBarView) {
                        };
                        break;
                    case 1:
                        viewHolder = new RecyclerView.ViewHolder(headView) {
                        };
                        break;
                    case 2:
                        viewHolder = new DUserViewHolder(getContext()) {
                            @Override
                            public void setModel(DUserModel model) {
                                // After the normal user binding, the organization's full name is
                                // shown only for users of the logged-in user's own company, and
                                // only when the name is not empty.
                                super.setModel(model);
                                ModuleApiManager.getAuthApi().getLoginInfo();
                                if(LoginInfo.isSameCompany(model.getECode())){
                                    String orgFullName = model.getOrganFullName();
                                    if(!TextUtils.isEmpty(orgFullName)){
                                        orgView.setVisibility(View.VISIBLE);
                                        orgView.setText(orgFullName);
                                    }
                                }
                            }
                        };
                        break;
                    case 3: {
                        // Inflated without a parent, so width and height are set here to match the
                        // list width.
                        TextView textView = (TextView) inflater.inflate(R.layout.list_group_head, null);
                        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        viewHolder = new RecyclerView.ViewHolder(textView) {
                        };
                        break;
                    }
                    case 4: {
                        viewHolder = new RecyclerView.ViewHolder(headOrganView) {};
                        break;
                    }
                    case 5: {
                        viewHolder = new RecyclerView.ViewHolder(new TotalCountView(getContext())) {};
                        break;
                    }
                }

                // Header views built in code may have no layout params; they are given full width
                // and wrap-content height.
                if (viewHolder.itemView.getLayoutParams() == null) {
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                switch (viewHolder.getItemViewType()) {
                    case 2: {
                        DUserModel userModel = (DUserModel) dataList.get(position);
                        DUserViewHolder userViewHolder = (DUserViewHolder) viewHolder;
                        userViewHolder.setModel(userModel);
                        break;
                    }
                    case 3: {
                        String title = (String)dataList.get(position);
                        // The "☆" key is shown as the localized starred-contact title; letter keys
                        // are shown as they are.
                        if (FAVORITE_CHAT.equals(title)) title = UITools.getString(R.string.starred_contact);
                        TextView textView = (TextView) viewHolder.itemView;
                        textView.setText(title);
                        break;
                    }
                    case 5: {
                        TotalCountView totalCountView = (TotalCountView)viewHolder.itemView;
                        // The count comes from the current rows. A value of -1 or less hides the
                        // footer while keeping its space.
                        int userCount = TotalCountView.getContactMainUserCount(dataList);
                        if (userCount <= -1) {
                            totalCountView.setVisibility(View.INVISIBLE);
                        } else {
                            totalCountView.setVisibility(View.VISIBLE);
                            totalCountView.setUserCount(userCount);
                        }
                        int top = totalCountView.getTop();
                        // The footer's last top position is stored in a tag. A new count request
                        // is made when there is no tag yet, when the footer has moved, or when the
                        // stored request time is -1. The time is reset to -1 before the async
                        // request.
                        if (totalCountView.getTag(R.id.back) == null || top != (Integer)totalCountView.getTag(R.id.back)
                                || TotalCountView.getRequestUserCountTime(null, TotalCountView.ROOT_ORG_ID) == -1) {
                            TotalCountView.saveRequestUserCountTime(null, TotalCountView.ROOT_ORG_ID, -1);
                            totalCountView.setTag(R.id.back, top);
                            TotalCountView.requestAllUserCountAsync(null);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Identity checks come before the instanceof checks, because the header rows are
                // the exact view objects placed in dataList.
                Object item = dataList.get(position);
                if (item == searchBarView) {
                    return 0;
                } else if (item == headView) {
                    return 1;
                } else if (item instanceof DUserModel) {
                    return 2;
                } else if (item instanceof String) {
                    return 3;
                } else if (item == headOrganView) {
                    return 4;
                } else if (item instanceof TotalCountView.UserTotalCount) {
                    return 5;
                }
                return Integer.MIN_VALUE;
            }
        });
    }

    protected void createOrganHead() {
        // Inflated without a parent; setOrganViews fills it and runs again on every resume and
        // user-context broadcast.
        headOrganView = inflater.inflate(R.layout.contact_main_organ_head_view, null);
        setOrganViews();
    }

    protected void setOrganViews() {
        // Does nothing until createOrganHead has inflated the header.
        if (headOrganView == null) return;

        final FragmentActivity activity = getActivity();

        View organizationLayout = headOrganView.findViewById(R.id.organization_layout);
        LinearLayout branchOrgansView  = headOrganView.findViewById(R.id.ll_branch_organs_contact_main);
        TextView organizationNameView = headOrganView.findViewById(R.id.organization_name_view);
        View manageOrganButton = headOrganView.findViewById(R.id.manage_organ_button);
        ImageView ivOrganizationIcon  = headOrganView.findViewById(R.id.iv_organization_icon_contact_main);
        View otherEnterpriseLayout = headOrganView.findViewById(R.id.other_enterprise_layout);

        DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();

        // The enterprise logo is loaded only when the enterprise record exists and has a logo, so
        // the icon otherwise keeps its layout default.
        String eCode = self.getECode();
        DEnterpriseModel enterpriseModel = DEnterpriseModel.getEnterpriseByECode(eCode);
        if(enterpriseModel != null){
            String logo = enterpriseModel.getLogo();
            if(!TextUtils.isEmpty(logo)){
                ImageLoader.getInstance().displayImage(HttpRequestClient.getFileUrl(logo), ivOrganizationIcon, CommonStatic.genDisplayImageOptions(CommonStatic.ROUND_SIZE));
            }
        }

        List<DOrganizationModel> branchOrgans = self.getBranchOrgans();
        organizationNameView.setText(self.getEFullName());

        // One listener serves the header buttons and tells them apart by view id. The organization
        // list opens unless permission info exists and forbids seeing other organizations.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.organization_layout) {
                    PermissionInfo permissionInfo = ModuleApiManager.getAuthApi().getLoginInfo().getPermissionInfo();
                    if(permissionInfo != null && !permissionInfo.isCanSeeOtherOrg()) {
                        return;
                    }
                    Intent intent = ModuleApiManager.getContactApi().makeContactOrganizationListIntent(getActivity());
                    startActivity(intent);
                } else if (id == R.id.manage_organ_button) {
                    Intent intent = NormalFragmentActivity.makeIntent(getActivity(), EnterpriseManageMainFragment.class);
                    startActivity(intent);
                } else if(id == R.id.iv_organization_icon_contact_main){
                    Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ContactEnterpriseCardFragment.class);
                    intent.putExtra("intent_ecode_flag", ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode());
                    startActivity(intent);
                } else if(id == R.id.chat_organ_button) {
                    final DOrganizationModel myOrganModel = DOrganizationModel.getById(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getOrgId());
                    ModuleApiManager.getMsgCenterApi().goToActivityChat(getActivity(), null, myOrganModel.getOrgId(), myOrganModel.getName(), DChatConversationModel.TALK_WITH_TYPE_ORG);
                }
            }
        };
        ivOrganizationIcon.setOnClickListener(clickListener);

        organizationLayout.setOnClickListener(clickListener);
        // Removes earlier branch rows so that repeated calls do not stack duplicates.
        branchOrgansView.removeAllViews();
        // Runs in normal (not select) mode with the default click behaviour, since no action is
        // passed.
        initBranch(activity, false, branchOrgansView, self, branchOrgans,null);

        // The manage button is shown and clickable only for administrators; otherwise its listener
        // is removed too.
        if(ModuleApiManager.getAuthApi().getLoginInfo().isAdmin()){
            manageOrganButton.setVisibility(View.VISIBLE);
            manageOrganButton.setOnClickListener(clickListener);
        } else {
            manageOrganButton.setVisibility(View.GONE);
            manageOrganButton.setOnClickListener(null);
        }

        otherEnterpriseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getContext(), RegionEnterpriseListFragment.class);
                getContext().startActivity(intent);
            }
        });
        // The entry for other enterprises is shown only when at least one region enterprise is
        // stored.
        otherEnterpriseLayout.setVisibility(RegionEnterprisesModel.count() <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     *
     * @param branchOrgansView
     * @param self
     * @param branchOrgans
     * @param onClickAction 为null时，则使用默认实现（根据权限查看机构列表），否则，调用这个action
     */
    public static void initBranch(final Activity activity, boolean isSelect, LinearLayout branchOrgansView, final DUserModel self, List<DOrganizationModel> branchOrgans, final Method.Action1<DOrganizationModel> onClickAction) {
        // Adds one indented row per non-null organization, in list order. A null list adds
        // nothing, and null entries are skipped without adding to the indent of the rows that
        // follow.
        for(int i = 0; branchOrgans!= null && i < branchOrgans.size(); i++ ){
            final DOrganizationModel organizationModel = branchOrgans.get(i);
            if(organizationModel == null) continue;
            LinearLayout branchItemView = (LinearLayout) LayoutInflater.from(branchOrgansView.getContext()).inflate(R.layout.contact_main_branch_organs_item_layout, null);
            // Each row after the first is shifted right by 7dp times its index, so the rows step
            // inward: index 1 gets 7dp extra, index 2 gets 14dp.
            if(i >= 1){
                branchItemView.setPadding(branchItemView.getPaddingLeft() + UnitConverter.dip2px(7) * i ,branchItemView.getPaddingTop() , branchItemView.getPaddingRight() ,branchItemView.getPaddingBottom() );
            }
            View chatOrganButton = branchItemView.findViewById(R.id.chat_organ_button);
            TextView myOrganizationNameView = (TextView) branchItemView.findViewById(R.id.my_organization_name_view);
            myOrganizationNameView.setText(organizationModel.getName());

            // Only the user's own organization gets the local-department label. Its chat button
            // appears when not selecting, chat is enabled for that organization, and the message
            // center is compiled in.
            if(self.getOrgId() != null && self.getOrgId() .equals(organizationModel.getOrgId())){
                TextView localDepartmentView = (TextView) branchItemView.findViewById(R.id.tv_organazation_structure);
                localDepartmentView.setText(R.string.local_department);
                if(!isSelect && organizationModel.isEnableChat() && ATCompileUtil.MESSAGE_CENTER_ENABLED) {
                    chatOrganButton.setVisibility(View.VISIBLE);
                    chatOrganButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ModuleApiManager.getMsgCenterApi().goToActivityChat(activity, null, organizationModel.getOrgId(), organizationModel.getName(), DChatConversationModel.TALK_WITH_TYPE_ORG);
                        }
                    });
                } else {
                    chatOrganButton.setVisibility(View.GONE);
                }
            } else {
                chatOrganButton.setVisibility(View.GONE);
            }

            branchItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A supplied action replaces the default navigation entirely.
                    if (onClickAction != null) {
                        onClickAction.invoke(organizationModel);
                        return;
                    }
                    // The user's own organization always opens; others need permission, and
                    // missing permission info is treated as allowed.
                    if (organizationModel != null && organizationModel.getOrgId() != null && organizationModel.getOrgId().equals(self.getOrgId())) {
                        Intent intent = ModuleApiManager.getContactApi().makeContactOrganizationListIntent(activity);
                        intent.putExtra("model", organizationModel);
                        activity.startActivity(intent);
                    } else {
                        PermissionInfo permissionInfo = ModuleApiManager.getAuthApi().getLoginInfo().getPermissionInfo();
                        if(permissionInfo != null && !permissionInfo.isCanSeeOtherOrg()) {
                            return ;
                        }
                        Intent intent = ModuleApiManager.getContactApi().makeContactOrganizationListIntent(activity);
                        intent.putExtra("model", organizationModel);
                        activity.startActivity(intent);
                    }
                }
            });

            branchOrgansView.addView(branchItemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }


    /**
     * Menu header built from the XML config. setVisibility is overridden so that only the inner
     * menu group is toggled, while the frame itself stays attached to its row.
     */
    class HeadView extends FrameLayout {

        public HeadView(Context context) {
            super(context);
            initialize();
        }
        public HeadView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize();
        }

        public LinearLayout extendGroup;
        /**
         * Steps run in order: the menu is built into extendGroup, then bindView looks up its
         * entries by tag, then every arrow_view inside is hidden.
         */
        private void initialize() {
            extendGroup = new LinearLayout(getActivity());
            extendGroup.setOrientation(LinearLayout.VERTICAL);
            initExtendLayout();
            addView(extendGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bindView();
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (View view : ViewUtil.findViewsById(this, R.id.arrow_view)) {
                view.setVisibility(View.GONE);
            }
        }

        protected void initExtendLayout() {
            // Uses the first main menu entry keyed "contact" under Contact; if none is configured,
            // the header stays empty.
            Element node = (Element) XmlConfig.getConfig().selectSingleNode("Contact//Menu[@type='main' and @key='contact']");
            if (node != null) {
                EMenuView menuView = new EMenuView(getContext(), node);
                setItemPadding(menuView);
                setItemBackground(menuView);
                extendGroup.addView(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        protected void setItemPadding(ViewGroup view) {
            // Padding is based on 10dp: the left side is 1.2 times that and the right side 1.5
            // times. At density 2 that is 20px top and bottom, 24px left and 30px right.
            int defaultPadding = UnitConverter.dip2px(getContext(), 10);
            int imageLeftPadding = (int)(defaultPadding * 1.2);
            for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                child.setPadding(imageLeftPadding, defaultPadding, defaultPadding * 3 / 2, defaultPadding);
            }
        }

        protected void setItemBackground(ViewGroup view) {
            for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                child.setBackgroundColor(Color.WHITE);
            }
        }

        public View groupLayout;
        public View organizationLayout;
        public View officialLayout;
        public View companyLayout;
        private void bindView() {
            // Built-in menu entries are tagged with this prefix plus the entry name.
            String keyPrefix = "OpenBuiltIn->";
            groupLayout = extendGroup.findViewWithTag(keyPrefix + "GroupList");
            organizationLayout = extendGroup.findViewWithTag(keyPrefix + "OrganizationList");
            officialLayout = extendGroup.findViewWithTag(keyPrefix + "ServiceAccountList");
            companyLayout = extendGroup.findViewWithTag(keyPrefix + "CompanyList");
            // The organization and service-account entries follow their compile flags;
            // IS_GZMTR_EXTERNAL then hides both whatever those flags say.
            if (organizationLayout != null) {
                organizationLayout.setVisibility(ATCompileUtil.ATContact.HAS_ORGANIZATION ? View.VISIBLE : View.GONE);
            }
            if (officialLayout != null) {
                officialLayout.setVisibility(ATCompileUtil.ATContact.HAS_ACCOUNT ? View.VISIBLE : View.GONE);
            }

            if (ATCompileUtil.IS_GZMTR_EXTERNAL) {
                if (organizationLayout != null) {
                    organizationLayout.setVisibility(View.GONE);
                }
                if (officialLayout != null) {
                    officialLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void setVisibility(int visibility) {
            extendGroup.setVisibility(visibility);
        }
    }

    @Subscribe
    public void onRequestAllUserCount(TotalCountView.UserTotalCount userTotalCount) {
        // Event-bus posts may arrive off the main thread, so the refresh is posted to the root
        // view, which rebinds the footer with the new count.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initExtendHead() {
        rightLaouyt = (LinearLayout) findViewById(R.id.right_layout);
        // Right-hand head-bar items come from the Contact menu's headbar element; with no headbar,
        // nothing is added.
        Element node = XmlConfig.getMenuNode("Contact");
        Element headNode = node.element("headbar");
        if(headNode == null){
            return;
        }
        List<Element> list = headNode.elements();
        for(Element element : list){
            if("rightItem".equals(element.getName())){
                addHeadItem(element);
            }
        }
    }


    private void addHeadItem(Element element){
        View item = null;
        // A text attribute takes priority over an icon; an element with neither adds nothing.
        if(element.attributeValue("text") != null){
            item = getTextItem(element);
        }
        else if(element.attributeValue("icon") != null){
            item = getImageItem(element);
        }
        final String actionParams = element.attributeValue("actionParams");
        if(item != null){
            int padding = UnitConverter.dip2px(getActivity(), 10);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The element's actionParams string is passed to the discovery module; any
                        // failure is only logged.
                        ModuleApiManager.getDiscoveryApi().invoke(getActivity(), actionParams, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The third argument is the layout weight, 16, that the item gets inside rightLaouyt.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 16);
            rightLaouyt.addView(item, llp);
        }
    }
    private View getTextItem(Element element){
        String text = element.attributeValue("text");
        int color = getResources2().getColor(R.color.head_title_color);
        // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        float textSize = getResources2().getDimensionPixelSize(R.dimen.head_title_size);
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return textView;
    }
    private View getImageItem(Element element){
        String icon = element.attributeValue("icon");
        // Looks up the icon name as a drawable in the app package. When the lookup returns 0 or
        // less, null is returned and addHeadItem skips the item.
        int resId = getResources2().getIdentifier(icon, "drawable", AppGlobal.packageName);
        if(resId <= 0){
            return null;
        }
        ImageView imageView = new ImageView(getActivity());
        BGTheme.setAppBarDrawable(imageView, resId);
        return imageView;
    }

}
