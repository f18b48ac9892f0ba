/*
 * Shows the members of one group as a paged, searchable list, and lets the owner or admins remove
 * members, set admins or invite new ones. initData must find the group from the "groupId" extra
 * before the layout is inflated. After that, initViews and initListeners wire up the list, whose
 * adapter calls loadMore whenever the trailing loader row is drawn. loadData resets the shared
 * dataList, page, search term and header state, and loadMore appends server pages with section
 * headers. The adapter, setMode and the ok button all share mode and forSelectedList. A local
 * broadcast about this group schedules a delayed reload.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.contact.selector.GroupUserModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.adapter.BGAdapter;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.contact.ContactGroupAddUserHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DGroupUserRelationModel_Table;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.DataResultFlatMapJust;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.GroupUserListItemView;
import com.quaviro.sled.view.LoaderView;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SearchBarView;
import com.quaviro.sled.view.SlideView;
import com.quaviro.sled.view.ViewUtil;
import com.noober.menu.FloatMenu;
import com.noober.menu.MenuItem;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContactGroupUsersFragment extends CMBaseFragment {
    /**
     * In MODE_NORMAL a row tap opens the user's card. MODE_DELETE and MODE_SETADMIN turn row taps
     * into selection toggles that fill forSelectedList.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_DELETE = 1;
    public static final int MODE_SETADMIN = 2;

    protected SearchBarView searchBarView;
    protected ListView listView;
    protected View backView;
    protected SlideView headRightSlideView;
    protected View optionView;
    protected View okView;

    /**
     * Mixes three kinds of rows: String section headers, GroupUserModel members, and
     * moreLoaderView as the last row while more pages may exist. The adapter picks each row's view
     * type from the item's class.
     */
    protected List<Object> dataList;
    /**
     * One-based page number sent to the server. It only grows after a page arrives, so a failed
     * request retries the same page.
     */
    protected int page = 1;//显示第几页
    protected boolean isOwner;
    protected boolean isAdmin;
    protected DGroupModel groupModel;
    protected LoaderView moreLoaderView;
    protected String whereValue;
    /**
     * The in-flight page request. It is disposed before a reset or a new request so that a stale
     * page is not appended to a freshly reset list.
     */
    protected Disposable subscription;

    /**
     * Read once when the fragment is constructed. initData and the header logic in loadMore
     * compare member ids against it.
     */
    protected String loginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
    protected int mode = MODE_NORMAL;
    /**
     * User ids ticked in a selection mode. In set-admin mode it starts out holding the current
     * admins, and setAdmin sends its whole contents to the server.
     */
    protected ArrayList<String> forSelectedList = new ArrayList<>();
    /**
     * Tracks the last section header added by loadMore: -1 none yet, 0 owner, 1 admin, 2 other
     * members. Once it reaches 2, loadMore stops adding headers and stops moving the current
     * user's row to the top.
     */
    protected int groupHeadType = -1;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // When the group is missing, initData has already shown a toast and called finish, so no
        // view is created and no receiver is registered.
        if(!initData())
            return null;
        initLocalBroadcast();
        return inflater.inflate(R.layout.contact_group_users_activity, null);
    }

    private void initLocalBroadcast() {
        // Only single-group change notifications are received; broadcastReceiver then checks that
        // the id matches this group.
        IntentFilter intentFilter = new IntentFilter(DGroupModel.GROUP_SINGLE_CHANGED);
        CMBaseApplication.Instance.registerLocalBroadcastReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        InputMethodManager.hideSoftInputFromWindow();
        // Pairs with the registration made in initLocalBroadcast, so the receiver does not outlive
        // the fragment.
        CMBaseApplication.Instance.unregisterLocalBroadcastReceiver(broadcastReceiver);
        super.onDestroy();
    }

    protected boolean initData() {
        // The group id comes from the host's intent. A null or unknown id makes
        // DGroupModel.getById return nothing here, which sends initData into its failure branch.
        String groupId = getIntent().getStringExtra("groupId");
        groupModel = DGroupModel.getById(groupId);
        if(groupModel == null) {
            Toast.makeText(CMBaseApplication.Instance, getString2(R.string.not_found_group), Toast.LENGTH_LONG).show();
            finish();
            return false;
        }
        // Role flags are fixed at this point. They decide the option sheet flags, the long-press
        // remove menu and the item view modes for the fragment's lifetime.
        isOwner = loginUserId.equals(groupModel.getOwnerId());
        isAdmin = groupModel.isAdmin(loginUserId);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves a selection mode, and only closes the screen from normal mode.
        if(mode != MODE_NORMAL) {
            setMode(MODE_NORMAL);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        headRightSlideView = (SlideView) findViewById(R.id.head_right_slide_view);
        optionView = findViewById(R.id.option_view);
        okView = findViewById(R.id.ok_view);
        searchBarView = rootView.findViewById(R.id.search_bar_view);

        listView = rootView.findViewById(R.id.list_view);
        setSearchBarView();
        initListView();
        // && binds tighter than ||, so the option button is hidden either when the user is a plain
        // member in a group that disallows member invites, or when the group type is 3 or 4
        // whatever the user's role.
        if(!isOwner && !isAdmin && !groupModel.isAllowMemInvite() || 3 == groupModel.getType() || groupModel.getType() == 4) {
            optionView.setVisibility(View.INVISIBLE);
        } else {
            optionView.setVisibility(View.VISIBLE);
        }
        loadUserCount();
        // The header's right-hand slide view is switched only from code, by setMode between item 0
        // (normal) and item 1 (selection).
        headRightSlideView.setCanDrag(false);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ActionSheet actionSheet = new ActionSheet(getActivity());
                // Labels map to indexes 0 set admin, 1 invite, 2 delete, matching the branches in
                // invoke. The flags array is true for set admin when the user is not the owner,
                // always false for invite, and true for delete when the user is neither admin nor
                // owner.
                actionSheet.show(
                        new String[]{getString2(R.string.set_admin), getString2(R.string.invite_new_member), getString2(R.string.delete_group_member)},
                        new boolean[]{
                                !isOwner,
                                false,
                                !(isAdmin || isOwner),
                        }, new Method.Action1<Integer>() {
                    @Override
                    public void invoke(Integer index) {
                        actionSheet.hide();
                        if(index == 1) {
                            // Inviting runs through the helper, and on success both the list and
                            // the title count are reloaded so new members appear.
                            ContactGroupAddUserHelper helper = new ContactGroupAddUserHelper(getBaseActivity());
                            helper.setGroup(groupModel);
                            helper.setOnListener(new ContactGroupAddUserHelper.Listener() {
                                @Override
                                public void onSuccess() {
                                    loadData();
                                    loadUserCount();
                                }
                            });
                            helper.setTitle(getString2(R.string.invite_new_member));
                            helper.start();
                        } else if(index == 0) {
                            setMode(MODE_SETADMIN);
                        } else if(index == 2) {
                            setMode(MODE_DELETE);
                        }
                    }
                },null, true);
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == MODE_DELETE) {
                    // Delete refuses an empty selection with a toast. Set admin has no such check,
                    // so an empty selection is still sent once confirmed.
                    if (forSelectedList.size() == 0) {
                        Toast.makeText(getActivity(), R.string.please_select_operate_object, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    tryRemoveUsers(forSelectedList);
                } else if (mode == MODE_SETADMIN) {
                    trySetAdmin();
                }
            }
        });

        searchBarView.addTextChangedListener(new TextWatcher() {
            // Remembers the last text seen, so loadData runs only when the search text really
            // changes and not on repeated callbacks with the same value.
            String lastWhereValue = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newWhereValue = editable.toString();
                if (newWhereValue.equals(lastWhereValue)) return;
                lastWhereValue = newWhereValue;
                loadData();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The real search bar floats over the list, and an invisible placeholder header
                // fills its place. While row 0 is visible the bar follows it: a first child at top
                // -20 gives scrollTo(0, 20). Further down, the bar is pushed out by its full
                // height.
                if (firstVisibleItem ==0) {
                    if(view.getChildCount() > 0)
                        searchBarView.scrollTo(0, -view.getChildAt(0).getTop());
                } else
                    searchBarView.scrollTo(0, searchBarView.getHeight());
            }
        });
    }

    protected void setSearchBarView() {
        searchBarView.setHint(getString2(R.string.search));
    }

    protected void loadUserCount(){
        // The member count is read from the local database off the main thread, and the title is
        // updated on the UI thread only when the count is positive.
        new Thread(){
            public void run(){
                final long userCount = groupModel.getMemberCountFromDb();
                if(userCount > 0){
                    ContactGroupUsersFragment.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String title = null;
                            int maxMemCount = groupModel.getMaxMemberCount();
                            // With 12 members and a maximum of 200 the suffix reads "（12/200）".
                            // With a maximum of 0 or less it reads "（12）".
                            if (maxMemCount>0){
                                title  = getString3(R.string.group_member_, "（"+userCount+"/"+maxMemCount+"）");
                            }else {
                                title  = getString3(R.string.group_member_, "（"+userCount+"）");
                            }
                            headBarTitleView.setText(title);
                        }
                    });
                }
            }
        }.start();
    }

    protected void initListView() {
        ViewUtil.initListViewStyle(listView);
        listView.setHeaderDividersEnabled(false);
        // This invisible header only reserves space at the top of the list for the overlaid search
        // bar, which the scroll listener moves.
        SearchBarView tmpView = new SearchBarView(getActivity());
        tmpView.setVisibility(View.INVISIBLE);
        listView.addHeaderView(tmpView);
        // Gives the list its first contents. loadData only adds the loader row; the adapter
        // fetches page 1 when it draws that row.
        loadData();
    }

    protected void loadData() {
        // Cancels a page still loading for the previous search, so its result cannot land in the
        // new list.
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();
        // Resetting the header state lets the owner, admin and member headers be added again for
        // the new result set.
        groupHeadType = -1;
        // Jumps back to the top because the list is about to restart from page 1 with a new search
        // term.
        listView.setSelection(0);
        dataList = new ArrayList<>();
        whereValue = searchBarView.getText().toString();
        page = 1;
        moreLoaderView = new LoaderView(getActivity());
        // After a failed load the loader shows RELOAD. A tap sets it back to NORMAL and calls
        // loadMore, which asks again for the same page.
        moreLoaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreLoaderView.getStatus() == LoaderView.Status.RELOAD) {
                    moreLoaderView.setStatus(LoaderView.Status.NORMAL);
                    loadMore();
                }
            }
        });
        // A list holding only the loader row makes the adapter call loadMore as soon as it draws,
        // which is how every reset starts fetching.
        dataList.add(moreLoaderView);

        if(listView.getAdapter() == null){
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    protected BGAdapter adapter = new BGAdapter() {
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
            return 3;
        }

        // Returns 0 for the loader, 1 for String headers and 2 for members, in the range 0 to 2
        // that getViewTypeCount's value of 3 requires.
        @Override
        public int getItemViewType(int position) {
            Object item = dataList.get(position);
            if (moreLoaderView.equals(item))
                return 0;
            if (item instanceof String)
                return 1;
            return 2;
        }

        @Override
        public View getView2(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0://more
                    // Each time the loader row is drawn it asks for the next page. loadMore
                    // ignores the call unless the loader is NORMAL, so repeated draws during a
                    // load start no duplicate request.
                    loadMore();
                    return moreLoaderView;
                case 1://head
                    String head = (String) dataList.get(position);
                    if (convertView == null)
                        convertView = inflater.inflate(R.layout.list_group_head, null);
                    TextView headView = (TextView) convertView;
                    headView.setText(head);
                    return headView;
                case 2://groupUser
                    final GroupUserModel groupUserModel = (GroupUserModel) dataList.get(position);
                    if (convertView == null)
                        convertView = new GroupUserListItemView(getActivity());
                    final GroupUserListItemView listItemView = (GroupUserListItemView) convertView;
                    listItemView.setModel(groupUserModel);
                    // Item views are recycled, so the mode, the checked state and the listeners
                    // are all reapplied on every bind.
                    listItemView.setMode(mode, 0, isOwner);
                    // The checked state is rebuilt from forSelectedList, so a recycled view never
                    // shows the previous row's tick.
                    listItemView.selectView.setChecked(forSelectedList.contains(groupUserModel.getUserId()));
                    listItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(mode == MODE_SETADMIN) {
                                // A tap toggles selection only while the item's slide view is at
                                // position 0, and keeps forSelectedList matching the checkbox.
                                if(listItemView.slideView.getCurrent() == 0) {
                                    boolean selected = !listItemView.selectView.isChecked();
                                    listItemView.selectView.setChecked(selected);
                                    if(selected)
                                        forSelectedList.add(groupUserModel.getUserId());
                                    else
                                        forSelectedList.remove(groupUserModel.getUserId());
                                }
                            } else if(mode == MODE_DELETE) {
                                if(listItemView.slideView.getCurrent() == 0) {
                                    boolean selected = !listItemView.selectView.isChecked();
                                    listItemView.selectView.setChecked(selected);
                                    if(selected)
                                        forSelectedList.add(groupUserModel.getUserId());
                                    else
                                        forSelectedList.remove(groupUserModel.getUserId());
                                }
                            } else if(mode == MODE_NORMAL){
                                // In normal mode a tap opens the member's contact card through the
                                // contact module.
                                ModuleApiManager.getContactApi().startContactUserCardActivity(getActivity(), groupUserModel.getUserId());
                            }
                        }
                    });

                    // The long-press remove menu is built only for an admin or owner in normal
                    // mode. Choosing it calls removeUsers directly, with no confirmation dialog.
                    if((isAdmin || isOwner) && (mode == MODE_NORMAL)) {
                        final FloatMenu floatMenu = new FloatMenu(getContext(), listItemView);
                        List<MenuItem> items = new ArrayList<>();
                        MenuItem item = new MenuItem();
                        item.setItem(UITools.getString(R.string.remove));
                        items.add(item);
                        floatMenu.items(items);
                        floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
                            @Override
                            public void onClick(View view, int index) {
                                List<String> removeUserIds = new ArrayList<>();
                                removeUserIds.add(groupUserModel.getUserId());
                                removeUsers(removeUserIds);
                            }
                        });

                        listItemView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                floatMenu.show();
                                return true;
                            }
                        });
                    } else {
                        // Clears any long-press listener left on a recycled view from an earlier
                        // bind with the remove menu.
                        listItemView.setOnLongClickListener(null);
                    }

                    return listItemView;
            }
            return null;
        }
    };

    /**
     * Server page size. A page with fewer than 30 members marks the list complete.
     */
    int pageSize = 30;
    protected void loadMore() {
        // Only a loader in NORMAL state may start a request, so LOADING, RELOAD and COMPLETE all
        // block further calls.
        if (moreLoaderView.getStatus() != LoaderView.Status.NORMAL)
            return;
        moreLoaderView.setStatus(LoaderView.Status.LOADING);

        // At most one page request runs at a time, and subscription always refers to the newest
        // one.
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();

        ContactService.Instance.getGroupUsers(groupModel.getGroupId(), whereValue,page,pageSize,false)
                .flatMap(new DataResultFlatMapJust<List<GroupUserModel>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<GroupUserModel>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        subscription = disposable;
                    }

                    @Override
                    public void onNext(List<GroupUserModel> models) {
                        page++;
                        // The loader is removed before the new members are appended, and added
                        // back at the end only if more pages may follow.
                        dataList.remove(moreLoaderView);
                        for (GroupUserModel model : models) {
                            if (groupHeadType < 2) {
                                String head = null;
                                // The current user's row is put at index 0 and its header is
                                // inserted above it, so the user shows first whatever page they
                                // arrive on. The continue skips the ordinary append.
                                if(model.getUserId().equals(loginUserId)){
                                    head = getString2(R.string.self_text);
                                    dataList.add(0, model);
                                    dataList.add(0, getString2(R.string.self_text));
                                    continue;
                                }else if (groupHeadType != 0 && model.isOwner()) {
                                    head =getString2(R.string.group_owner);
                                    groupHeadType = 0;
                                } else if (groupHeadType != 1 && model.isAdmin()) {
                                    head = getString2(R.string.admin);
                                    groupHeadType = 1;
                                } else if (groupHeadType != 2 && model.getMemberRole() == 0){
                                    head = getString2(R.string.other_members);
                                    groupHeadType = 2;
                                }
                                if (!TextUtils.isEmpty(head))
                                    dataList.add(head);
                            }
                            dataList.add(model);
                        }

                        LoaderView.Status loaderStatus = LoaderView.Status.NORMAL;
                        // A full page of 30 keeps NORMAL and puts the loader back, so drawing it
                        // fetches the next page. A page of 12 gives COMPLETE and leaves the loader
                        // out.
                        if (models.size() < pageSize)
                            loaderStatus = LoaderView.Status.COMPLETE;
                        if (loaderStatus != LoaderView.Status.COMPLETE)
                            dataList.add(moreLoaderView);
                        moreLoaderView.setStatus(loaderStatus);

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Failure leaves page unchanged and shows RELOAD, so the loader's click
                        // listener from loadData retries the same page.
                        moreLoaderView.setStatus(LoaderView.Status.RELOAD);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    protected void setMode(int mode) {
        this.mode = mode;
        List<GroupUserListItemView> listItemViews = ViewUtil.findViewsByType(listView, GroupUserListItemView.class);
        // Item 0 of the header slide view is the normal header and item 1 the selection header.
        // Entering either selection mode clears earlier choices, while returning to normal leaves
        // the list as it was.
        if(mode == MODE_NORMAL) {
            headRightSlideView.setCurrentItem(0);
        } else {
            headRightSlideView.setCurrentItem(1);
            forSelectedList.clear();
        }
        if(mode == MODE_SETADMIN)
            forSelectedList.addAll(getAdminList());
        // Visible item views switch straight away. The adapter refresh after 400 ms then rebinds
        // every row with the new mode.
        for(GroupUserListItemView listItemView : listItemViews) {
            listItemView.setMode(mode, null, isOwner);
            listItemView.selectView.setChecked(forSelectedList.contains(listItemView.model.getUserId()));
        }
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 400);
    }

    protected void trySetAdmin() {
        // Asks for confirmation first, and setAdmin runs only from the dialog's callback.
        new CommonDialog(getActivity()).showCommonDialog(getString2(R.string.reminder), getString2(R.string.sure_change_admin),
                new Method.Action1<String>() {
            @Override
            public void invoke(String s) {
                setAdmin();
            }
        });
    }

    protected ArrayList<String> getAdminList() {
        ArrayList<String> ids = new ArrayList<>();
        // Admins are the local relation rows for this group whose memberRole equals 1.
        List<DGroupUserRelationModel> relationModels = DGroupUserRelationModel
                .getDefaultQuery(groupModel.getGroupId(), null)
                .and(DGroupUserRelationModel_Table.memberRole.eq(1)).queryList();
        for (DGroupUserRelationModel model : relationModels) {
            ids.add(model.getUserId());
        }
        return ids;
    }

    protected  void setAdmin() {
        try {
            // Refers to the same list object as forSelectedList, so it holds the ticks made before
            // the user confirmed.
            final ArrayList<String> newAdminList = this.forSelectedList;
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString2(R.string.data_posting));
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject param = new JSONObject();
                        param.put("groupId", groupModel.getGroupId());
                        // User ids are joined with commas into one string for the request body.
                        param.put("userIds", ArrayUtil.join(newAdminList, ","));
                        HttpRequestClient.doRequest("odata/resetGroupAdmin?$format=json", HttpRequest.HttpType.POST, param, null);
                        // After the request, the group is synced again from the server before
                        // success is shown, so the reload in the callback reads updated admin
                        // roles.
                        ModuleApiManager.getContactApi().syncGroupData(groupModel.getGroupId());
                        progressDialog.success(getString2(R.string.submit_success), new Method.Action() {
                            @Override
                            public void invoke() {
                                // On success the screen leaves set-admin mode and reloads from
                                // page 1 so the admin headers are rebuilt.
                                setMode(MODE_NORMAL);
                                loadData();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (final Exception e) {
                        e.printStackTrace();
                        // The error is shown with the exception's message on the UI thread, which
                        // replaces the progress state.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.error(e.getMessage(), null);
                            }
                        });
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    protected void tryRemoveUsers(final List<String> userIds) {
        new CommonDialog(getActivity()).showCommonDialog(getString2(R.string.reminder), getString2(R.string.sure_to_remove),
                new Method.Action1<String>() {
            @Override
            public void invoke(String s) {
                removeUsers(userIds);
            }
        });
    }
    protected  void removeUsers(final List<String> userIds) {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString2(R.string.data_posting));
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The group update is sent first, passing null as the second argument and
                        // the ids as the third. Only after it returns without throwing is each
                        // user removed from the local group model.
                        ContactBusiness.updateGroup(groupModel, null, userIds);
                        for (String userId : userIds)
                            groupModel.removeUser(userId);
                        progressDialog.success(getString2(R.string.submit_success), new Method.Action() {
                            @Override
                            public void invoke() {
                                setMode(MODE_NORMAL);
                                loadData();
                                adapter.notifyDataSetChanged();
                                // Members were removed, so the title count is refreshed as well as
                                // the list.
                                loadUserCount();
                            }
                        });
                    } catch (final Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.error(e.getMessage(), null);
                            }
                        });
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String groupId = intent.getStringExtra("groupId");
            // Reacts only when isActive is false, the intent names this group and the view exists.
            if (!isActive && groupModel != null && !TextUtils.isEmpty(groupId) && groupId.equals(groupModel.getGroupId()) && listView != null) {
                // Removing the pending runnable before posting it debounces bursts: several
                // broadcasts within a second lead to one reload.
                BaseApplication.uiHandler.removeCallbacks(updateRunnable);
                BaseApplication.uiHandler.postDelayed(updateRunnable, 1000);
            }
        }
    };

    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // The delayed reload may fire after the activity has gone, and in that case it does
            // nothing.
            if(getActivity() == null || getActivity().isFinishing())
                return;
            // Reloads the list from page 1, resets the search hint and refreshes the member count
            // in the title.
            loadData();
            setSearchBarView();
            loadUserCount();
        }
    };
}
