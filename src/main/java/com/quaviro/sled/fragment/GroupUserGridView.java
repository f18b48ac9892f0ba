/*
 * Shows a group's members as a five-column grid of avatar tiles, with an optional invite tile,
 * under a title that opens the full member list. setGroupId must be called before updateData or
 * loadLocalData. updateData hides the view unless the group exists and the logged-in user belongs
 * to it; it then reads the member count from the database on a computation thread and fetches
 * members from ContactService on an io thread. Fetched members are written to the database through
 * saveUsers and shown. loadLocalData fills the grid from the database only while nothing has been
 * loaded yet. Both loaders write groupUserModels, which the adapter reads on the main thread.
 */
package com.quaviro.sled.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.selector.GroupUserModel;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.ContactGroupAddUserHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GroupUserGridView extends FrameLayout {
    private String groupId;

    public GroupUserGridView(Context context) {
        super(context);
        initialize();
    }

    public GroupUserGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public GroupUserGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public GroupUserGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private RecyclerView groupCardUserRecyclerView;
    private DGroupModel groupModel;
    private GroupGridViewUserListAdapter listAdapter;
    /**
     * Null until a load succeeds; while it is null the adapter reports zero items and
     * loadLocalData may still run.
     */
    private List<GroupUserModel> groupUserModels;

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.contact_group_card_user_manage_list, this);
        View groupCardUserManageTitle = findViewById(R.id.group_card_user_manage_title);
        groupCardUserManageTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getContext(), ContactGroupUsersFragment.class);
                // Passes the current groupId at click time, so a later setGroupId call is picked
                // up.
                intent.putExtra("groupId", groupId);
                getContext().startActivity(intent);
            }
        });
        groupCardUserRecyclerView = findViewById(R.id.group_card_user_grid_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        groupCardUserRecyclerView.setLayoutManager(gridLayoutManager);
        listAdapter = new GroupGridViewUserListAdapter();
        groupCardUserRecyclerView.setAdapter(listAdapter);
    }

    /**
     * Either this or onlyAllowMemInvite being true makes the adapter add the invite tile.
     */
    private boolean isAdminOrOwner() {
        String selfUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        return groupModel != null && (groupModel.isAdmin(selfUserId) || groupModel.isOwner(selfUserId));
    }

    private boolean onlyAllowMemInvite() {
        return groupModel != null && groupModel.isAllowMemInvite();
    }

    /**
     * 加载后台数据，刷新界面
     */
    public void updateData() {
        // Re-reads the group on every call instead of trusting the cached model, so membership
        // changes are seen after an invite succeeds.
        groupModel = DGroupModel.getById(groupId);
        if (groupModel == null || !groupModel.hasUser(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
            setVisibility(GONE);
            return ;
        }
        setVisibility(VISIBLE);
        loadUserCount();
        loadUserList();
    }

    /**
     * 加载本地数据
     */
    public void loadLocalData() {
        // Skips the database read once any member list is already set, from either the server or
        // an earlier local load, and when no group id is set.
        if (groupUserModels != null || TextUtils.isEmpty(groupId)) {
            return ;
        }
        if (groupModel == null) {
            groupModel = DGroupModel.getById(groupId);
        }
        if (groupModel == null || !groupModel.hasUser(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
            return ;
        }
        Observable.create(new ObservableOnSubscribe<List<DGroupUserRelationModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DGroupUserRelationModel>> emitter) throws Exception {
                // Runs on an io thread; a null query result becomes an empty list, because the
                // emitter is never given null.
                List<DGroupUserRelationModel> groupUserRelationModels = DGroupUserRelationModel.queryByOrder(groupId);
                if (groupUserRelationModels != null) {
                    emitter.onNext(groupUserRelationModels);
                } else {
                    emitter.onNext(new ArrayList<DGroupUserRelationModel>());
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DGroupUserRelationModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<DGroupUserRelationModel> dGroupUserRelationModels) {
                        if (dGroupUserRelationModels == null || dGroupUserRelationModels.isEmpty()) {
                            return ;
                        }
                        // Checked again on the main thread, because the server result may have
                        // arrived while the query ran, and the fresher server list must not be
                        // overwritten.
                        if (groupUserModels != null) {
                            return ;
                        }
                        // Copies only group id, name, nickname and user id, which is all the tiles
                        // need.
                        List<GroupUserModel> userModels = new ArrayList<>();
                        for (DGroupUserRelationModel model : dGroupUserRelationModels) {
                            GroupUserModel groupUserModel = new GroupUserModel();
                            groupUserModel.setGroupId(groupId);
                            groupUserModel.setName(model.getName());
                            groupUserModel.setNickName(model.getNickName());
                            groupUserModel.setUserId(model.getUserId());
                            userModels.add(groupUserModel);
                        }
                        groupUserModels = userModels;
                        listAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /** Stores the group's members as fetched, in the server's order. */
    public static void saveUsers(String groupId, List<GroupUserModel> models) {
        // Called before the per-member upserts, even when the list is null or empty.
        DGroupUserRelationModel.setDefaultOrder(groupId);
        if (models != null && !models.isEmpty()) {
            for (int i = 0; i < models.size(); i++) {
                GroupUserModel model = models.get(i);
                // Upserts by group and user id: an existing row is updated in place, otherwise a
                // new row is created.
                DGroupUserRelationModel groupUserRelationModel = DGroupUserRelationModel.querySingle(groupId, model.getUserId());
                if (groupUserRelationModel == null) {
                    groupUserRelationModel = new DGroupUserRelationModel();
                }
                groupUserRelationModel.setGroupId(groupId);
                groupUserRelationModel.setUserId(model.getUserId());
                groupUserRelationModel.setMemberRole(model.getMemberRole());
                groupUserRelationModel.setName(model.getName());
                groupUserRelationModel.setNickName(model.getNickName());
                groupUserRelationModel.setStatus(model.getStatus());
                groupUserRelationModel.setUserEnable(model.isEnable());
                // Stores the server position as i minus 100, so the first member gets -100 and the
                // fifth gets -96, keeping the server's order.
                groupUserRelationModel.setOrderNo(i - 100);
                groupUserRelationModel.save();
            }
        }
    }

    private Disposable loadUserListDisposable;

    private void loadUserList() {
        // Disposes an in-flight request so an older response cannot overwrite the list set by a
        // newer one.
        if (loadUserListDisposable != null && !loadUserListDisposable.isDisposed()) {
            loadUserListDisposable.dispose();
        }
        ContactService.Instance.getGroupUsers(groupId, null, 1, 10, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult<List<GroupUserModel>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loadUserListDisposable = d;
                    }

                    @Override
                    public void onNext(DataResult<List<GroupUserModel>> listDataResult) {
                        // The result may be null: saveUsers ignores it, and a null list makes the
                        // adapter show nothing.
                        List<GroupUserModel> models = listDataResult.getR();
                        saveUsers(groupId, models);
                        groupUserModels = models;
                        listAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogPrint.debug("");
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    private Disposable loadUserCountDisposable;
    private void loadUserCount() {
        if (loadUserCountDisposable != null && !loadUserCountDisposable.isDisposed()) {
            loadUserCountDisposable.dispose();
        }
        // Reads the count from the database off the main thread; a missing group emits -1 instead
        // of a count.
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                DGroupModel groupModel = DGroupModel.getById(groupId);
                if (groupModel != null) {
                    emitter.onNext(groupModel.getMemberCountFromDb());
                } else {
                    emitter.onNext(-1L);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loadUserCountDisposable = d;
                    }

                    @Override
                    public void onNext(Long count) {
                        TextView userCountView = findViewById(R.id.group_card_user_count);
                        // -1 marks a missing group and clears the label; any other value, for
                        // example 12, is formatted into the people string.
                        if (count == null || count == -1) {
                            userCountView.setText("");
                        } else {
                            userCountView.setText(StringUtil.format(UITools.getLocaleTextResource(R.string.people), count));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Caches the group model at once, so the adapter's admin and invite checks work before
     * updateData runs.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
        this.groupModel = DGroupModel.getById(groupId);
    }

    private class GroupGridViewUserListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A bare holder is enough because onBindViewHolder looks up the icon and name views on
            // each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.contact_group_card_user_manage_list_item, null)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final View view = holder.itemView;
            ImageView iconView = view.findViewById(R.id.group_card_user_grid_view_icon);
            TextView nameView = view.findViewById(R.id.group_card_user_grid_view_text);
            // Type 1 is the invite tile: it shows the add icon and text and returns before any
            // member lookup.
            if (getItemViewType(position) == 1) {
                iconView.setImageResource(R.drawable.add_user);
                nameView.setText(UITools.getLocaleTextResource(R.string.add));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast requires the view to be hosted in a BaseActivity. A successful
                        // invite calls updateData, which refetches both the count and the members.
                        ContactGroupAddUserHelper helper = new ContactGroupAddUserHelper((BaseActivity) getContext());
                        helper.setGroup(groupModel);
                        helper.setOnListener(new ContactGroupAddUserHelper.Listener() {
                            @Override
                            public void onSuccess() {
                                updateData();
                            }
                        });
                        helper.setTitle(UITools.getLocaleTextResource(R.string.invite_new_member));
                        helper.start();
                    }
                });
                return ;
            }

            GroupUserModel groupUserModel = groupUserModels.get(position);
            // Prefers the nickname and falls back to the name, and the same text is used for the
            // avatar.
            String name = groupUserModel.getNickName();
            if (TextUtils.isEmpty(name)) {
                name = groupUserModel.getName();
            }
            nameView.setText(name);
            ContactAvatarManager.getInstance().setAvatar(iconView, DChatConversationModel.TALK_WITH_TYPE_PRIVATE, groupUserModel.getUserId(), name);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleApiManager.getContactApi().startContactUserCardActivity(getContext(), groupUserModel.getUserId());
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Positions past the end of the list are the invite tile, for example position 4 when
            // an admin's group has 4 members.
            if (position >= groupUserModels.size()) {
                return 1;
            }
            // When the invite tile is allowed, position 9 is reserved for it, so at most nine
            // member tiles come before it.
            if (isAdminOrOwner() || onlyAllowMemInvite()) {
                //管理员显示固定9个成员
                if (position == 9) {
                    //第10个为邀请成员按钮显示位置
                    return 1;
                } else {
                    return 0;
                }
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            // Example with the invite tile allowed: 4 members give 5 items, 12 members give 10
            // (positions 0 to 8 for members, 9 for the invite tile).
            if (groupUserModels == null) {
                return 0;
            } else if (isAdminOrOwner() || onlyAllowMemInvite()) {
                //管理员显示固定9个成员
                return groupUserModels.size() >= 9 ? 10 : groupUserModels.size() + 1;
            } else {
                // Without the invite tile the grid is capped at 10 cells, so 12 members give 10
                // member tiles and 3 members give 3.
                return groupUserModels.size() >= 9 ? 10 : groupUserModels.size();
            }
        }
    }
}
