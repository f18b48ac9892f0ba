/*
 * Shows a chat group's card screen and its member actions. The group model comes from the intent's
 * "model" extra, the local store by "groupId", or the server when neither is found; setViews then
 * fills the name, memo, avatar, role-dependent rows, extension menu and member grid. The screen
 * stays current through a local broadcast receiver for GROUP_SINGLE_CHANGED and a content observer
 * on the group's URI, both registered in onViewCreated and removed in onDestroy. The fields
 * groupModel, groupId, isOwner, isAdmin and isInGroup are shared state: initData, updateData,
 * setViews and the remote load rewrite them, and the click handlers read them. Member-grid
 * refreshes are deferred by marking the grid's tag and running the refresh later in
 * updateGroupGridView.
 */
package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.content.ContentProvider;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.ContactGroupHelper;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.http.ContactServiceApi;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMsgStickModel;
import com.quaviro.sled.model.GroupInviteModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.ImageBroswer;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SwitchView1;
import com.quaviro.sled.view.ViewUtil;
import com.quaviro.sled.view.extend.EMenuView;
import com.quaviro.sled.view.extend.itemview.BaseItemView;
import com.quaviro.sled.view.extend.itemview.IItemView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.json.JSONObject;

/**
 * Group card fragment. It expects an intent carrying either a serialized "model" or a "groupId",
 * and optionally the "canSetChatBackground" and "isShowChatButton" booleans.
 */
public class ContactGroupCardFragment extends CMBaseFragment {
    protected View backView;
    protected View containerLayout;
    protected View loadingView;
    protected ImageView photoView;
    protected TextView nameView;
    protected TextView titleView;
    protected View memoLayout;
    protected TextView memoView;
    protected SwitchView1 noDisturbingView;
    protected View noDisturbingLayout;
    protected View diskView;
    protected View chatView;
    protected View infoLayout;
    protected TextView exitView;
    protected View searchMessageLayout;
    protected TextView joinView;

    /**
     * Row that opens the chat-background setting. It is shown only to members, and only when the
     * intent allowed it.
     */
    protected View addChatBackgroundView;
    protected ImageBroswer imageViewer;
    /**
     * Id of the shown group. initData sets it from the model, or from the intent when no model was
     * passed; several handlers use it in place of groupModel.getGroupId().
     */
    protected String groupId;
    /**
     * Current group data. It is null until a local or remote load succeeds, and most click
     * handlers read it without a null check, so they depend on setViews having run.
     */
    protected DGroupModel groupModel;
    /**
     * Role flags for the signed-in user. They are recomputed whenever groupModel is replaced, and
     * setViews uses them to pick which rows and labels to show.
     */
    protected boolean isAdmin;
    protected boolean isOwner;
    protected boolean isInGroup;
    private View clearChatHistory;
    private View topTheChatLayout;
    private SwitchView1 topTheChatSwitchView;
    protected SetChatBackgroundHelper setChatBackgroundHelper;
    /**
     * Read from the intent on every initData call. It controls the background and pin rows for
     * members.
     */
    protected boolean canSetChatBackground;
    private GroupUserGridView groupUserGridView;
    private View groupManagement;
    /**
     * Taken once, when the fragment is constructed. All role checks compare its user id with the
     * group's owner, admin and member data.
     */
    protected LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();

    protected ProgressDialog progressDialog;

    /**
     * Rebuilds the screen from local data. It returns early while there is no root view or while
     * an ActiveAndroid transaction is open, so the model is not re-read from rows that are still
     * being written.
     */
    protected Method.Action onDataChangedHandler = new Method.Action() {
        @Override
        public void invoke() {
            if(rootView == null || ActiveAndroid.inTransaction()) return;

            // initData returns false when neither the intent nor the store yields a model. The
            // views then keep their current content.
            if(initData()) {
                setViews();
                groupUserGridViewUpdateData();
            }

        }
    };

    /**
     * The Handler is created without a looper argument, so it binds to the thread that constructs
     * the fragment, and onChange is delivered on that thread.
     */
    protected ContentObserver dataChangedObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onDataChangedHandler.invoke();
            groupUserGridViewUpdateData();
        }
    };

    /**
     * Reacts only to broadcasts whose "groupId" extra equals the shown group's id. A broadcast
     * without that extra, or one sent before any model is loaded, is ignored.
     */
    protected BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the work once the host activity is finishing, because the views may no longer
            // be usable.
            if(getActivity2().isFinishing()) return;

            String groupId = intent.getStringExtra("groupId");
            if(!TextUtils.isEmpty(groupId) && groupModel != null && groupId.equals(groupModel.getGroupId())) {
                // When the group still exists locally, it is re-read and redrawn. When it does
                // not, the server is asked again, which can end in the "dismissed" error view.
                if(DGroupModel.isExists(groupId)) {
                    updateData();
                    setViews();
                } else
                    loadFromRemote();

                groupUserGridViewUpdateData();
            }
        }
    };

    /**
     * Marks the grid as needing a refresh by setting its tag to true. updateGroupGridView consumes
     * the mark.
     */
    private void groupUserGridViewUpdateData(){
        if(groupUserGridView != null) {

            groupUserGridView.setTag(true);

        }
    }

    /**
     * Loads the model early so it is ready before the view exists. The layout is inflated with no
     * parent, so its root layout params are not resolved against the container.
     */
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();
        return inflater.inflate(R.layout.contact_group_card_activity, null);
    }


    /**
     * The order matters here. initData runs first so groupId is known, then the receiver is
     * registered, then the observer is attached to the group's URI, and only then does loading
     * start.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        BaseApplication.Instance.registerLocalBroadcastReceiver(dataChangedReceiver, new IntentFilter(DGroupModel.GROUP_SINGLE_CHANGED));
        if(groupId == null && groupModel != null)
            groupId = groupModel.getGroupId();

        // The observer URI is built from the group id, so with an empty id no observer is
        // registered.
        if(!TextUtils.isEmpty(groupId))
            getContentResolver().registerContentObserver(ContentProvider.createDUri(DGroupModel.class, groupId), false, dataChangedObserver);
        imageViewer = new ImageBroswer(getActivity());
        // With no local model the screen waits for the server. Otherwise it draws at once from
        // local data, and the grid shows its stored members before asking for fresh ones.
        if(groupModel == null) {
            loadFromRemote();
        } else {
            setViews();
            groupUserGridView.setGroupId(groupId);
            groupUserGridView.loadLocalData();

            // The 1 ms delay posts the grid's update to the message queue, so it runs after the
            // current work and after loadLocalData has filled the grid.
            groupUserGridView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    groupUserGridView.updateData();

                }
            }, 1);

        }
    }

    /**
     * Reads the id from the intent's "groupId" extra, not from the groupId field. While the
     * request is pending, the loading view stays visible, and both onError and onComplete hide it.
     */
    protected void loadFromRemote() {
        String groupId = getIntent().getStringExtra("groupId");
        loadingView.setVisibility(View.VISIBLE);
        ContactService.getGroupByGroupId(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DGroupModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(DGroupModel model) {
                        // A group the server reports as deleted replaces the content with the
                        // "dismissed" message, and the model is not stored.
                        if(model.isDeleted()) {
                            showErrorView(UITools.getLocaleTextResource(R.string.this_group_has_been_dismissed));
                        } else {
                            showContentView();
                            DGroupModel old = groupModel;
                            // The server copy is applied only when nothing was shown yet, when the
                            // shown copy has no server timestamp, or when the two timestamps
                            // differ. For example, two copies both stamped at the same server time
                            // leave the screen untouched.
                            if (old == null ||
                                    old.getLastUpdatedDateOnServer() == null
                                    || !(old.getLastUpdatedDateOnServer().equals(model.getLastUpdatedDateOnServer()))) {
                                // Before the model is kept, its local last-updated date is set to
                                // the epoch (new Date(0)).
                                model.setLastUpdatedDate(new Date(0));
                                groupModel = model;
                                setViews();
                                groupUserGridView.setGroupId(model.getGroupId());
                                groupUserGridView.updateData();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The failure toast appears only when there is nothing on screen. If a
                        // local model is already displayed, it stays and the error is only
                        // printed.
                        if(groupModel == null) {
                            String errorMsg = CustomException.formatMessage(e, getString2(R.string.load_failed));
                            BaseApplication.Instance.postToast(errorMsg, Toast.LENGTH_LONG);
                        }
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Shows the main container and hides the error text. setViews calls this on every redraw, so
     * an earlier error view does not survive a successful load.
     */
    private void showContentView(){
        findViewById(R.id.container_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.errorView).setVisibility(View.GONE);
    }

    /**
     * Hides the whole container and shows the given text in the error view instead.
     */
    private void showErrorView(String errorText) {
        findViewById(R.id.container_layout).setVisibility(View.GONE);
        TextView errorView = (TextView) findViewById(R.id.errorView);
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(errorText);
    }

    /**
     * 页面恢复时刷新群成员列表
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        updateGroupGridView();
    }

    /**
     * Refreshes the grid only when a change handler has marked it. It then clears the mark, so one
     * change causes one refresh however often the fragment resumes.
     */
    private void updateGroupGridView(){
        if(groupUserGridView != null && groupUserGridView.getTag() != null) {
            groupUserGridView.updateData();
            groupUserGridView.setTag(null);

        }
    }

    /**
     * Removes both listeners. Any exception is printed and swallowed, so super.onDestroy always
     * runs.
     */
    @Override
    public void onDestroy() {
        try {
            BaseApplication.Instance.unregisterLocalBroadcastReceiver(dataChangedReceiver);
            getContentResolver().unregisterContentObserver(dataChangedObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Binds the views. The container starts INVISIBLE and becomes visible only when setViews runs
     * with a loaded model.
     */
    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) findViewById(R.id.title_view);
        backView = findViewById(R.id.back_view);
        loadingView = findViewById(R.id.loading_view);
        containerLayout = findViewById(R.id.container_layout);
        infoLayout = findViewById(R.id.info_layout);
        photoView = (ImageView) findViewById(R.id.photo_view);
        nameView = (TextView) findViewById(R.id.name_view);
        memoLayout = findViewById(R.id.memo_layout);
        memoView = (TextView) findViewById(R.id.memo_view);
        noDisturbingLayout = findViewById(R.id.no_disturbing_layout);
        noDisturbingView = (SwitchView1) findViewById(R.id.no_disturbing_view);
        diskView = findViewById(R.id.disk_view);
        chatView = findViewById(R.id.chat_view);
        exitView = (TextView) findViewById(R.id.exit_view);
        joinView = (TextView) findViewById(R.id.join_view);
        searchMessageLayout = findViewById(R.id.search_message_layout);
        containerLayout.setVisibility(View.INVISIBLE);
        noDisturbingView.setAutoForPerformClick(false);
        addChatBackgroundView = findViewById(R.id.view_add_chat_background_group_card);
        groupUserGridView = (GroupUserGridView) findViewById(R.id.groupUserGridView);
        groupManagement = findViewById(R.id.group_management);

        clearChatHistory = findViewById(R.id.group_card_clear_chat_history);
        topTheChatLayout = findViewById(R.id.group_card_top_the_chat_layout);
        topTheChatSwitchView = (SwitchView1) findViewById(R.id.group_card_top_the_chat_switch_view);
        topTheChatSwitchView.setAutoForPerformClick(false);
        // Sets the pin switch from whatever model state exists at view creation. setViews sets it
        // again once data is loaded.
        topTheChatSwitchView.setChecked(isTop());
    }

    /**
     * 是否置顶
     */
    private boolean isTop() {
        boolean isTop = true;
        if (!TextUtils.isEmpty(groupId)) {
            DMsgStickModel msgStickModel = DMsgStickModel.getById(groupId);
            if (msgStickModel != null && msgStickModel.getStickTime() != null) {
                isTop = true;
            } else {
                if (groupModel != null) {
                    if (groupModel.isSticky()) {
                        isTop = true;
                    } else {
                        isTop = false;
                    }
                } else {
                    isTop = false;
                }
            }
        }
        return isTop;
    }

    /**
     * Rebuilds the extension menu from the XML config node for the group card. It clears the
     * container first, so repeated setViews calls do not stack menus, and if the config has no
     * such node the area is left empty.
     */
    protected void initExtendsView() {
        ViewGroup menuLayout = (ViewGroup) findViewById(R.id.extension_layout);
        menuLayout.removeAllViews();

        Element node = (Element) XmlConfig.getConfig().selectSingleNode("Contact/Menu[@type='child' and @key='groupcard']");
        if (node != null) {
            initExtendsNode(node);
            EMenuView menuView = new EMenuView(getActivity());
            menuView.setOnCreateItemView(new Method.Action2<Integer, IItemView>() {
                @Override
                public void invoke(Integer pos, IItemView itemView) {
                    if(itemView instanceof BaseItemView){
                        BaseItemView baseItemView = (BaseItemView)itemView;

                        if(baseItemView.titleView != null){
                            baseItemView.titleView.setTextColor(Color.BLACK);
                            baseItemView.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        }
                    }
                }
            });
            // The two arrays pair up by index: a true flag hides the key at the same position. For
            // a non-member, all four entries are hidden. For a member, the announcement list is
            // hidden when the bulletin list is off or the group type is 3. Because of
            // short-circuit evaluation, groupModel is read only when isInGroup is true.
            menuView.excludeKeys(
                    new boolean[]{!isInGroup, (!ATCompileUtil.MICROBLOG_ENABLED) || (!isInGroup), !isInGroup || !groupModel.isShowBulletinList() || groupModel.getType() == 3, !isInGroup},
                    new String[]{"openGroupQrCode", "GroupBlogList", "GroupAnnouncementList", "CheckInList"});
            menuView.setMenuNode(node);
            // These properties are handed to the menu items as default parameters, and
            // talkWithType "2" marks the target as a group.
            Properties properties = menuView.getDefaultParams();
            properties.setProperty("talkWithType", "2");
            properties.setProperty("groupId", groupModel.getGroupId());
            properties.setProperty("groupName", groupModel.getName());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Adds a 10 dp gap under the menu, converted to pixels for the current screen density.
            lp.bottomMargin = UnitConverter.dip2px(getActivity(), 10);

            menuView.setImageCommonBg();
            menuLayout.addView(menuView, lp);
        }
    }

    /**
     * Rewrites each "extend" child of the menu node in place, and EMenuView then builds its items
     * from the result. Icons are cleared and a QR-code item is put first.
     */
    private void initExtendsNode(Element node) {
        List<Element> elements = node.elements();
        if (elements != null && !elements.isEmpty()) {
            Element item;
            for (Element element : elements) {
                if ("extend".equals(element.getName())) {
                    List<Element> items = element.elements();
                    if (items == null) {
                        items = new ArrayList<Element>();
                    }
                    //去除 icon
                    for (Element e : items) {
                        List<Attribute> attributes = e.attributes();
                        if(attributes != null && !attributes.isEmpty()) {
                            for(Attribute attr : attributes) {
                                if("icon".equals(attr.getName())) {
                                    attr.setValue("");
                                }
                            }
                        }
                    }

                    // Items that carry a "qrcode" attribute are left out. This drops any QR item
                    // added by an earlier pass over the same node, so only one survives. For
                    // example, [A, QR, B] becomes [A, B] here and ends as [newQR, A, B].
                    List<Element> keptItems = new ArrayList<>();
                    keptItems.addAll(items);
                    //过滤 qrcode item 二维码
                    for (Element e : items) {
                        List<Attribute> attributes = e.attributes();
                        if(attributes != null && !attributes.isEmpty()) {
                            for(Attribute attr : attributes) {
                                if("qrcode".equals(attr.getName())) {
                                    keptItems.remove(e);
                                }
                            }
                        }
                    }

                    // Every child is detached before the kept list is appended again. That is the
                    // only way the new item can end up first, because add appends at the end.
                    for (Element e : items) {
                        element.remove(e);
                    }
                    item = new DefaultElement("item");
                    //定义显示的文字
                    item.addAttribute("text","group_of_qr_code");
                    //打开群二维码
                    item.addAttribute("actionParams", "[OpenBuiltIn]\nkey=openGroupQrCode\ngroupId=" + groupId);
                    // This attribute marks the injected item, so the filter above can find and
                    // drop it on the next pass.
                    item.addAttribute("qrcode", "true");
                    keptItems.add(0, item);
                    for (Element e : keptItems) {
                        element.add(e);
                    }
                }
            }
        }
    }

    /**
     * Wires the click handlers. Most of them read groupModel directly, so they assume a model has
     * been loaded.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any model has loaded, or on a group with no avatar, does nothing.
                if (groupModel == null) {
                    // 网络加载中
                    return;
                }
                if (TextUtils.isEmpty(groupModel.getAvatar())) {
                    // 避免点击组头像默认图时，显示问题
                    return;
                }
                // The viewer opens at once with a snapshot of the small avatar. The full image
                // replaces it when the loader finishes, and if loading fails the snapshot stays.
                imageViewer.showFromTargetView(photoView);
                imageViewer.setBitmap(GraphicsHelper.view2Bitmap(photoView));
                String photoUrl = ContactAvatarManager.packRequestUrl(DChatConversationModel.TALK_WITH_TYPE_GROUP, groupModel.getGroupId(), 0, 0);
                if(!TextUtils.isEmpty(photoUrl)) {
                    ImageLoader.getInstance().loadImage(photoUrl, new EmptyImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            imageViewer.setBitmap(loadedImage);
                        }
                    });
                }
            }
        });

        // The switch does not toggle itself, so this handler flips it, persists the new state and
        // then tells the server.
        noDisturbingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the group forces message delivery, muting is refused and the switch stays
                // as it is.
                if (groupModel.isForceReceive()) {
                    Toast.makeText(getActivity(), getString2(R.string.group_has_disable_msg), Toast.LENGTH_LONG).show();
                    return;
                }
                final boolean isChecked = !noDisturbingView.isChecked();
                noDisturbingView.setChecked(isChecked, true);
                // A checked switch stores receive type 1 (muted), and an unchecked one stores 0.
                // The matching conversation's noNotify flag is kept in step so notifications
                // follow the same setting.
                groupModel.setMsgReceiveType(isChecked ? 1 : 0);
                groupModel.save();
                DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(groupModel.getGroupId());
                if (chatConversationModel != null) {
                    chatConversationModel.setNoNotify(isChecked);
                    chatConversationModel.save();
                }
                // The local broadcast also reaches this fragment's own receiver, which re-reads
                // the saved model and redraws.
                DGroupModel.sendGroupChangedBroadcast(groupModel.getGroupId());
                // The server request runs on a new thread so the network call stays off the UI
                // thread. A failed result is shown as a toast with the server's message, and
                // exceptions are only printed. The local change made above is kept either way.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONObject req = new JSONObject();
                            req.put("groupId", groupModel.getGroupId());
                            req.put("notifySetting", isChecked ? "1" : "0");
                            JSONObject rsp = HttpRequestClient.doRequest("odata/setGroupNotify?$format=json",
                                    HttpRequest.HttpType.POST, req, null, 3, null, true);
                            DataResult<Object> result = new DataResult<>(rsp.getString("setGroupNotify"));
                            if (!result.isS()) {
                                CMBaseApplication.Instance.postToast(result.getM(), Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });

        // A group that is forced to the top cannot be unpinned from here. Otherwise the switch is
        // flipped first, and its new state is the value passed to the message center.
        topTheChatSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupModel != null && groupModel.isSticky()) {
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.be_set_to_force_top_cannot_cancel), Toast.LENGTH_SHORT);
                    return;
                }
                topTheChatSwitchView.setChecked(!topTheChatSwitchView.isChecked());
                ModuleApiManager.getMsgCenterApi().handleMsgStick(getContext(),
                        topTheChatSwitchView.isChecked(), DChatConversationModel.TALK_WITH_TYPE_GROUP, groupId, groupModel.getName(), true, null);
            }
        });

        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleApiManager.getMsgCenterApi().goToActivityChat(getActivity(), null, groupModel.getGroupId(), groupModel.getName(), DChatConversationModel.TALK_WITH_TYPE_GROUP);
            }
        });

        searchMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ModuleApiManager.getMsgCenterApi().generaSearchMessageIntent(
                        getBaseActivity(),
                        DChatConversationModel.TALK_WITH_TYPE_GROUP,
                        groupModel.getGroupId(),
                        groupModel.getName()
                );

                getBaseActivity().startActivity(intent);
            }
        });
        addChatBackgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChatBackgroundHelper.openSettingActvity();
            }
        });
        // The owner gets the dissolve flow and everyone else gets the leave flow. Both ask for
        // confirmation first.
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOwner)
                    tryRemoveGroup();
                else
                    tryExitGroup();

            }
        });
        joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroup();
            }
        });
        // The roles are recomputed at tap time so the check uses the current model. Only the owner
        // or an admin can open the edit page.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOwner = loginInfo.getUserModel().getUserId().equals(groupModel.getOwnerId());
                isAdmin = groupModel.isAdmin(loginInfo.getUserModel().getUserId());
                if (!isOwner && !isAdmin)
                    return;

                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ContactGroupEditFragment.class);
                intent.putExtra("groupId", groupModel.getGroupId());
                startActivity(intent);
            }
        });

        groupManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), ContactGroupManageFragment.class);
                intent.putExtra("groupId", groupModel.getGroupId());
                startActivity(intent);
            }
        });

        clearChatHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleApiManager.getMsgCenterApi().cleanMessageWithUi(getContext(), DChatConversationModel.TALK_WITH_TYPE_GROUP, groupId);
            }
        });
    }

    /**
     * Prefers the serialized "model" extra. When it is absent, the "groupId" extra is used to load
     * the model from the local store. Returns false, and leaves all fields unchanged, when no
     * model is found.
     */
    protected boolean initData() {
        Intent intent = getIntent();
        DGroupModel groupModel = (DGroupModel) intent.getSerializableExtra("model");
        canSetChatBackground = intent.getBooleanExtra("canSetChatBackground", false);
        if(groupModel == null) {
            groupId = intent.getStringExtra("groupId");
            groupModel = DGroupModel.getById(groupId);
        }
        if(groupModel == null) return false;

        this.groupModel = groupModel;
        this.groupId = groupModel.getGroupId();
        isOwner = loginInfo.getUserModel().getUserId().equals(groupModel.getOwnerId());
        isAdmin = groupModel.isAdmin(loginInfo.getUserModel().getUserId());
        isInGroup = groupModel.hasUser(loginInfo.getUserModel().getUserId());
        // A new background helper is created on every successful call. The cast requires the host
        // activity to be a CMBaseActivity.
        setChatBackgroundHelper = new SetChatBackgroundHelper(((CMBaseActivity) getActivity2()), DChatConversationModel.TALK_WITH_TYPE_GROUP, groupId);

        return true;
    }

    /**
     * Re-reads the model from the local store by the current groupId and recomputes the role
     * flags. It does not touch the intent-derived settings, and it keeps the old model if the
     * store has none.
     */
    private void updateData(){
        if(TextUtils.isEmpty(groupId)) return;

        DGroupModel groupModel = DGroupModel.getById(groupId);
        if(groupModel == null) return;

        this.groupModel = groupModel;
        isOwner = loginInfo.getUserModel().getUserId().equals(groupModel.getOwnerId());
        isAdmin = groupModel.isAdmin(loginInfo.getUserModel().getUserId());
        isInGroup = groupModel.hasUser(loginInfo.getUserModel().getUserId());
    }

    /**
     * Redraws everything from groupModel, which must be non-null here. The role flags are
     * recomputed so the visible rows match the latest data.
     */
    protected void setViews() {
        showContentView();
        containerLayout.setVisibility(View.VISIBLE);
        boolean isShowChatButton = true;
        // The chat button is shown by default and can be hidden only through the intent. Further
        // down, non-members lose it regardless of this extra.
        if (getIntent() != null && getIntent().hasExtra("isShowChatButton")) {
            isShowChatButton = getIntent().getBooleanExtra("isShowChatButton", true);
        }
        chatView.setVisibility(isShowChatButton ? View.VISIBLE : View.GONE);
        nameView.setText(groupModel.getName());
        if (TextUtils.isEmpty(groupModel.getNotes())) {
            memoLayout.setVisibility(View.GONE);
            findViewById(R.id.description_divider).setVisibility(View.GONE);
        } else {
            memoLayout.setVisibility(View.VISIBLE);
            memoView.setText(groupModel.getNotes());
            findViewById(R.id.description_divider).setVisibility(View.VISIBLE);
        }
        ContactHelper.setGroupPhoto(photoView, groupModel);
        photoView.setTag(R.id.contact_avatar_default_pic_id, groupModel.getGroupId());
        isOwner = loginInfo.getUserModel().getUserId().equals(groupModel.getOwnerId());
        isAdmin = groupModel.isAdmin(loginInfo.getUserModel().getUserId());
        isInGroup = groupModel.hasUser(loginInfo.getUserModel().getUserId());
        // The owner's action button reads "remove group", while admins and plain members see "exit
        // group". Only the owner and admins get the edit arrow and the management row.
        if (isAdmin || isOwner) {
            if (isOwner)
                exitView.setText(getString2(R.string.remove_group));
            else
                exitView.setText(getString2(R.string.contact_exit_group));
            findViewById(R.id.group_card_go_edit_page).setVisibility(View.VISIBLE);
            groupManagement.setVisibility(View.VISIBLE);
        } else {
            exitView.setText(getString2(R.string.contact_exit_group));
            findViewById(R.id.group_card_go_edit_page).setVisibility(View.GONE);
            groupManagement.setVisibility(View.GONE);
        }
        // When delivery is forced, the mute switch is always shown off. The false second argument
        // is used for every state set from data here, while the user's own toggle passes true.
        if (groupModel.isForceReceive()) {
            noDisturbingView.setChecked(false, false);
        } else {
            noDisturbingView.setChecked(groupModel.getMsgReceiveType() == 1, false);
        }

        if (isInGroup) {
            joinView.setVisibility(View.GONE);
            clearChatHistory.setVisibility(View.VISIBLE);
            exitView.setVisibility(View.VISIBLE);
            noDisturbingLayout.setVisibility(View.VISIBLE);
            searchMessageLayout.setVisibility(View.VISIBLE);
            if (canSetChatBackground) {
                addChatBackgroundView.setVisibility(View.VISIBLE);
                topTheChatLayout.setVisibility(View.VISIBLE);
            } else {
                addChatBackgroundView.setVisibility(View.GONE);
                topTheChatLayout.setVisibility(View.GONE);
            }

            topTheChatLayout.setVisibility(View.VISIBLE);
            topTheChatSwitchView.setChecked(isTop());
            // Redraws also consume any pending grid-refresh mark, so data changes that arrive
            // while the fragment is visible still reach the member grid.
            updateGroupGridView();
        } else {
            exitView.setVisibility(View.GONE);
            clearChatHistory.setVisibility(View.GONE);
            chatView.setVisibility(View.GONE);
            noDisturbingLayout.setVisibility(View.GONE);
            joinView.setVisibility(View.VISIBLE);
            searchMessageLayout.setVisibility(View.GONE);
            addChatBackgroundView.setVisibility(View.GONE);
            topTheChatLayout.setVisibility(View.GONE);
        }

        // Group type 3 never shows the exit or dissolve button, even to members and owners.
        if (3 == groupModel.getType()) {
            exitView.setVisibility(View.GONE);
        }

        // The extension menu is rebuilt on each redraw, so its exclusion flags follow the latest
        // membership and bulletin settings.
        initExtendsView();

        ViewUtil.setItemStyle(new View[]{searchMessageLayout}, ViewUtil.BG_RES);
        ViewUtil.setItemStyle(new View[]{addChatBackgroundView}, ViewUtil.BG_RES);
        ViewUtil.setItemStyle(new View[]{noDisturbingLayout, topTheChatLayout}, ViewUtil.BG_RES2);
        ViewUtil.setItemStyle(new View[]{groupManagement}, ViewUtil.BG_RES2);
        ViewUtil.setItemStyle(new View[]{clearChatHistory}, ViewUtil.BG_RES2);
    }

    /**
     * Join mode 1 sends an application for approval. Any other mode joins directly, and on success
     * the group chat opens and this card closes.
     */
    protected void joinGroup() {
        if (groupModel.getJoinMode() == 1) {
            applyJoinGroup();
        } else {
            ContactGroupHelper.joinGroup(getActivity2(), groupModel, new Method.Action() {
                @Override
                public void invoke() {
                    ModuleApiManager.getMsgCenterApi().goToActivityChat(getActivity(), null, groupModel.getGroupId(), groupModel.getName(), DChatConversationModel.TALK_WITH_TYPE_GROUP);
                    finish();
                }
            }, null);
        }
    }

    /**
     * Sends the join request with a prompt text and a self-introduction built from the signed-in
     * user's name.
     */
    protected void applyJoinGroup() {
        ContactServiceApi.applyJoinGroup(getContext(), groupId,
                getString2(R.string.the_group_owner_has_required_apply_approval_tip),
                UITools.getString(R.string.i_am,
                        ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName()), 0, null, null);
    }

    /**
     * Asks for confirmation, and only then dissolves the group.
     */
    protected void tryRemoveGroup() {
        new CommonDialog(getActivity())
                .showCommonDialog(getString2(R.string.remove_group), getString2(R.string.remove_not_group_msg), new Method.Action1<String>() {
                    @Override
                    public void invoke(String p) {
                        removeGroup();
                    }
                });
    }

    /**
     * Sends a DELETE for the group while a non-cancelable progress dialog is shown. On success it
     * cleans up the local data and closes the screen.
     */
    protected void removeGroup() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString2(R.string.data_posting));
        progressDialog.setCancelable(false);
        progressDialog.show();

        String url = String.format("odata/deleteGroup?$format=json&groupId=%s", groupModel.getGroupId());
        new HttpRequestClient.HttpRequestClientAsyncTask(url, HttpRequest.HttpType.DELETE, null) {
            @Override
            public void handleSuccess(JSONObject rspData) {
                super.handleSuccess(rspData);
                // After the server confirms, the local group and its invites are deleted, the id
                // is recorded as invalid in shared preferences, and other screens are told through
                // the change broadcast.
                String groupId = groupModel.getGroupId();
                DGroupModel.delete(groupId);
                GroupInviteModel.deleteByGroupId(groupId);
                SharedPrefManager.getInstance(getActivity().getApplicationContext()).saveInvalidGroupId(groupId);
                DGroupModel.sendGroupChangedBroadcast(groupId);
                progressDialog.success(getString2(R.string.handle_success), new Method.Action() {
                    @Override
                    public void invoke() {
                        progressDialog.dismiss();
                        finish();
                    }
                });
            }

            @Override
            public void handleFail(Exception ex) {
                if (ex instanceof HttpRequestClient.HttpRequestClientException) {
                    HttpRequestClient.HttpRequestClientException e_ = (HttpRequestClient.HttpRequestClientException) ex;
                    // A 404 means the group is already gone on the server. It is treated as
                    // success and goes through the same local cleanup with a null response.
                    if (e_.httpCode == 404) {
                        handleSuccess(null);
                        return;
                    }
                }

                super.handleFail(ex);
                progressDialog.error(ex.getMessage(), null);
            }
        }.execute();
    }

    /**
     * Asks for confirmation, and only then leaves the group.
     */
    protected void tryExitGroup() {
        new CommonDialog(getActivity())
                .showCommonDialog(getString2(R.string.contact_exit_group),
                        getString2(R.string.exit_will_receive_group_msg), new Method.Action1<String>() {
                            @Override
                            public void invoke(String p) {
                                exitGroup();
                            }
                        });
    }

    /**
     * Leaves the group by sending an update that removes only the signed-in user. The work runs on
     * a new thread, and the results go back to the UI thread through runOnUiThread.
     */
    protected void exitGroup() {
        try {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString2(R.string.data_posting));
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread() {
                @Override
                public void run() {
                    try {
                        String userId = loginInfo.getUserModel().getUserId();
                        List<String> removeUsers = new ArrayList<String>();
                        removeUsers.add(userId);
                        // The server update runs first. If it throws, the local deletes and the
                        // change notification below are skipped, and control goes to the catch;
                        // a 404 means the user is already out of the group, so it counts as success.
                        try {
                            ContactBusiness.updateGroup(groupModel, null, removeUsers);
                        } catch (HttpRequestClient.HttpRequestClientException e_) {
                            if (e_.httpCode != 404)
                                throw e_;
                        }
                        // The local cleanup mirrors removeGroup: it deletes the group and its
                        // invites and marks the id invalid. It then notifies the type-wide
                        // DGroupModel URI, built with a null id, instead of sending a broadcast.
                        DGroupModel.delete(groupModel.getGroupId());
                        GroupInviteModel.deleteByGroupId(groupId);
                        SharedPrefManager.getInstance(getActivity().getApplicationContext()).saveInvalidGroupId(groupModel.getGroupId());
                        Cache.getContext().getContentResolver().notifyChange(ContentProvider.createDUri(DGroupModel.class, null), null);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleSuccess();
                            }
                        });
                    } catch (final Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.error(e.getMessage(), null);
                            }
                        });
                    }
                }

                // Shows the success state and closes the screen once the dialog's callback fires.
                // It is called only on the UI thread.
                protected void handleSuccess() {
                    progressDialog.success(getString2(R.string.submit_success), new Method.Action() {
                        @Override
                        public void invoke() {
                            finish();
                        }
                    });
                }

            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
