/*
 * Base RecyclerView holder for chat message rows: it picks and builds a concrete holder subclass
 * from a message type, wires long-press, touch and selection handling on the row layout, and runs
 * the shared long-press context menu. A holder is built by buildMessageViewHolder, fed through
 * setMessageEntity, which resolves the real message and passes it to the overridable
 * setMessageEntityCore. A long press builds the menu list on an io thread, sorts it on the main
 * thread and shows it in a popup, and a picked item goes to onContextMenuItemClick. The
 * isLongPress flag is shared by the long-click and touch listeners so that the finger-up ending a
 * long press does not also fire a click.
 */
package com.quaviro.message.view.viewholder;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.model.message.ComplexMessageContent;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.BaseRevoke;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonPopupWindow;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MessageViewHolder extends RecyclerView.ViewHolder {
    protected Context context;
    protected LayoutInflater layoutInflater;
    protected ViewGroup rootLayout;
    protected ChatRecycleView.Adapter adapter;
    protected boolean isSelectMode;
    protected DMessageModel msgEntity;
    /**
     * The message exactly as handed to setMessageEntity, kept beside msgEntity, which holds what
     * MessageHelper.getRealMsg resolved from it.
     */
    protected  DMessageModel rawMsgEntity;
    protected DefaultLongClickListener defaultLongClickListener;
    /**
     * Built by initRevokeAction each time the menu list is assembled on the io thread, and read
     * later on the main thread when the revoke item is clicked.
     */
    protected Method.Action revokeAction;
    protected ChatRecycleView chatRecycleView;
    protected int positionOnRecyclerView;
    /**
     * Stays null unless the added content layout contains R.id.checked_view; while null, the
     * selection calls leave the row unchanged and hasSelectMode returns false.
     */
    protected CheckedTextView checkedView;

    /**
     * Classes in this map are built with a (View, Adapter, boolean) constructor that receives
     * isReceiver.
     */
    protected static HashMap<Integer, Class<? extends MessageViewHolder>> orientationViewHolderTypeMap = new HashMap<Integer, Class<? extends MessageViewHolder>>();
    /**
     * Classes in this map are built with a (View, Adapter) constructor and get no isReceiver flag.
     */
    protected static HashMap<Integer, Class<? extends MessageViewHolder>> viewHolderTypeMap = new HashMap<Integer, Class<? extends MessageViewHolder>>();
    
    static
    {
        orientationViewHolderTypeMap.put(1, TextMessageViewHolder.class);
        orientationViewHolderTypeMap.put(98, TextMessageViewHolder.class);
        orientationViewHolderTypeMap.put(2, ImageMessageViewHolder.class);
        orientationViewHolderTypeMap.put(6, VoiceMessageViewHolder.class);
        orientationViewHolderTypeMap.put(5, VideoMessageViewHolder.class);
        orientationViewHolderTypeMap.put(3, FileMessageViewHolder.class);
        orientationViewHolderTypeMap.put(25, FileOnlineMessageViewHolder.class);
        orientationViewHolderTypeMap.put(7, LocationMessageViewHolder.class);
        orientationViewHolderTypeMap.put(11, Common1MessageViewHolder.class);
        orientationViewHolderTypeMap.put(96, MixMessageViewHolder.class);
        orientationViewHolderTypeMap.put(10, ShareMessageViewHolder.class);
        orientationViewHolderTypeMap.put(14, NewDiskShareMessageViewHolder.class);
        orientationViewHolderTypeMap.put(13, EventMessageViewHolder.class);
        orientationViewHolderTypeMap.put(16, ShakeMessageViewHolder.class);
        orientationViewHolderTypeMap.put(19, CardMessageViewHolder.class);
        orientationViewHolderTypeMap.put(18, RedPacketMessageViewHolder.class);
        orientationViewHolderTypeMap.put(20, SharedLocationMessageViewHolder.class);
        orientationViewHolderTypeMap.put(15, VideoCallMessageViewHolder.class);
        orientationViewHolderTypeMap.put(22, VoiceCallMessageViewHolder.class);
        orientationViewHolderTypeMap.put(23, RemoteVideoMessageViewHolder.class);
        orientationViewHolderTypeMap.put(24, CombineForwardMessageViewHolder.class);
        orientationViewHolderTypeMap.put(27, AdaptiveCardMessageViewHolder.class);
        orientationViewHolderTypeMap.put(28, EmojiMessageViewHolder.class);

        viewHolderTypeMap.put(0, ControlMessageViewHolder.class);
        viewHolderTypeMap.put(66, CancelMessageViewHolder.class);
        viewHolderTypeMap.put(67, RevokeMessageViewHolder.class);
        viewHolderTypeMap.put(-1, UnkonwMessageViewHolder.class);
    }

    /**
     * Returns true when no mapped holder exists for the resolved message type: type -1 returns
     * true at once even though -1 has a class in viewHolderTypeMap, type 99 defers to
     * ComplexMessageViewHolderFactory using the complex content's own type, and any other type is
     * looked up in both maps. For example, type 0 finds ControlMessageViewHolder and yields false,
     * while a type in neither map yields true. Any exception, such as a failed cast of the
     * content, falls through to true.
     */
    public static boolean isNoImplementViewHolder(DMessageModel msg)
    {
        boolean result = true;
        try {
            DMessageModel realMsg = MessageHelper.getRealMsg(msg);
            int msgType = realMsg.getMsgType();
            if(msgType == -1)
                return true;

            // complex messages are resolved by their own content type
            if(msgType == 99)
            {
                ComplexMessageContent complexMessageContent = (ComplexMessageContent)realMsg.getMessageContent();
                return ComplexMessageViewHolderFactory.isNoImplementViewHolder(complexMessageContent.getType());
            }

            return orientationViewHolderTypeMap.get(msgType) == null && viewHolderTypeMap.get(msgType) == null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The orientation map is checked first, then the plain map. If neither has the type, which
     * includes 99, or the reflective constructor lookup or call throws, the caller gets a
     * NoImplementViewHolder rather than null.
     */
    public static MessageViewHolder buildMessageViewHolder(int msgType, View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver)
    {
        MessageViewHolder result = null;
        try {
            Class<? extends MessageViewHolder> cls = orientationViewHolderTypeMap.get(msgType);
            if(cls != null)
            {
                Constructor<? extends MessageViewHolder> constructor = cls.getConstructor(View.class, ChatRecycleView.Adapter.class, boolean.class);
                result = constructor.newInstance(itemView, adapter, isReceiver);
            }
            else
            {
                cls = viewHolderTypeMap.get(msgType);
                if(cls != null)
                {
                    Constructor<? extends MessageViewHolder> constructor = cls.getConstructor(View.class, ChatRecycleView.Adapter.class);
                    result = constructor.newInstance(itemView, adapter);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if(result == null)
            result = new NoImplementViewHolder(itemView, adapter, isReceiver);
        return result;
    }

    /**
     * itemView must be a ViewGroup, because rootLayout is only assigned in that case and is then
     * dereferenced unconditionally below.
     */
    public MessageViewHolder(View itemView, ChatRecycleView.Adapter adapter) {
        super(itemView);
        this.adapter = adapter;
        layoutInflater = LayoutInflater.from(itemView.getContext());
        if (itemView instanceof ViewGroup) {
            rootLayout = (ViewGroup) itemView;
        }
        context = itemView.getContext();
        defaultLongClickListener = new MessageViewHolder.DefaultLongClickListener();
        rootLayout.setOnLongClickListener(defaultLongClickListener);
        // 记录longPress结果，用于阻止longPress后onclick事件透传
        rootLayout.setOnTouchListener(new DefaultTouchListener());
    }

    public void initialize()
    {

    }

    /**
     * The content is added under the existing root children and spans the full width. The checked
     * view is then searched in the whole root, so it can come from the root layout or from the
     * added content.
     */
    protected void addContentViewToLayout(View view)
    {
        rootLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        checkedView = rootLayout.findViewById(R.id.checked_view);
    }

    /**
     * Subclasses render in setMessageEntityCore and receive only the resolved message, so anything
     * that needs the wrapper must read rawMsgEntity.
     */
    public void setMessageEntity(DMessageModel msgEntity) {
        rawMsgEntity = msgEntity;
        this.msgEntity = MessageHelper.getRealMsg(msgEntity);
        setMessageEntityCore(this.msgEntity);
    }

    protected void setMessageEntityCore(DMessageModel msgEntity)
    {

    }

    public DMessageModel getMsgEntity() {
        return msgEntity;
    }


    /**
     * Re-renders the already resolved msgEntity without calling getRealMsg again. Off the main
     * thread the work is posted to the root view's queue so the views are only touched on the UI
     * thread.
     */
    protected void refresh()
    {
        if(Looper.myLooper() == Looper.getMainLooper()){
            setMessageEntityCore(msgEntity);
        } else {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    setMessageEntityCore(msgEntity);
                }
            });
        }
    }

    protected void refreshAdapter()
    {
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void onBindViewHolder()
    {

    }

    /**
     * Menu items of type SERVICE_MODEL only run their own action. All other items are matched by
     * equals against newly built menu objects, so each match depends on
     * ViewHolderLongClickMenu.equals comparing contents. Delete is matched through
     * getMenuDeleteText so that a subclass override stays consistent with the list.
     */
    protected void onContextMenuItemClick(ViewHolderLongClickMenu menu)
    {
        if(menu == null)
            return;

        if(menu.getType() == ViewHolderLongClickMenu.SERVICE_MODEL)
        {
            if(menu.getAction() != null)
                menu.getAction().invoke();
            return;
        }

        if(menu.equals(getMenuDeleteText()))
        {
            deleteMessage();
            // After the local delete, any message whose status is not 3 is also passed to
            // MessageHelper.cancelMessage.
            if(msgEntity.getSendStatus() != 3)
                MessageHelper.cancelMessage(msgEntity, null, null);
        }
        else if(menu.equals(getLongClickMenuCopy()))
        {
            MessageHelper.copyMessage(context, msgEntity);
        }
        else if(menu.equals(getLongClickMenuForward()))
        {
            MessageHelper.forwardMessage(context, msgEntity);
        }
        else if(menu.equals(getLongClickMenuResend()))
        {
            resend();
        }
        else if(menu.equals(getLongClickMenuMore()))
        {
            if(chatRecycleView != null)
                chatRecycleView.onMoreMenuClick(this);
        }
        else if(menu.equals(getLongClickMenuCancel()))
        {
            if(revokeAction != null)
                revokeAction.invoke();
        }
        else if(menu.equals(getLongClickMenuReply()))
        {
            if(chatRecycleView != null)
                chatRecycleView.onReplyMenuClick(this);
        }
    }

    public void setChatRecycleView(ChatRecycleView chatRecycleView) {
        this.chatRecycleView = chatRecycleView;
    }



    /**
     * Returning false in select mode, or when the subclass disallows the menu, leaves the long
     * press to other handlers. Otherwise the event is consumed at once and the menu appears
     * asynchronously.
     */
    public class DefaultLongClickListener  implements View.OnLongClickListener
    {
        @Override
        public boolean onLongClick(final View v) {
            if(isSelectMode)
                return false;

            if(!canOpenMenuMode())
                return false;

            // Set before the asynchronous work starts so that the ACTION_UP ending this press is
            // swallowed by DefaultTouchListener.
            isLongPress = true;
            // The item list is built on an io thread because getContextMenuItemListAfter may
            // consult the auth module and revoke rules, and the result is observed on the main
            // thread before any UI is shown.
            Observable.create(new ObservableOnSubscribe<List<ViewHolderLongClickMenu>>() {

                @Override
                public void subscribe(ObservableEmitter<List<ViewHolderLongClickMenu>> emitter) throws Exception {
                    List<ViewHolderLongClickMenu> itemList = getContextMenuItemListAfter();
                    if(itemList != null && itemList.size() != 0)
                    {
                        emitter.onNext(itemList);
                    }else {
                        emitter.onNext(new ArrayList<ViewHolderLongClickMenu>());
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<ViewHolderLongClickMenu>>() {
                        @Override
                        public void accept(final List<ViewHolderLongClickMenu> itemList) throws Exception {
                            // An empty list shows no popup and gives no vibration, and isLongPress
                            // then stays true until the next ACTION_DOWN clears it.
                            if(itemList == null || itemList.isEmpty()){
                                return;
                            }
                            // Sorting happens before the names array is built, so a popup index
                            // maps straight back to the same position in the sorted itemList.
                            sortMenuItems(itemList);
                            longPressVibrate();
                            String[] items = new String[itemList.size()];
                            for (int i = 0; i < itemList.size();i++){
                                items[i] = itemList.get(i).getName();
                            }

                            new CommonPopupWindow(CMBaseApplication.Instance).showPopupWindow(v,msgEntity.getTalkWithName(), items,new CommonPopupWindow.PopupWindowItemClickListener() {
                                @Override
                                public void itemClick(int index) {
                                    onContextMenuItemClick(itemList.get(index));
                                }
                            });
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the flag is cleared so that the next finger-up is not
                            // swallowed.
                            isLongPress = false;
                        }
                    });

            return true;
        }
    }

    public void longPressVibrate() {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // A fixed 10 ms pulse used as haptic feedback just before the menu popup appears.
        vibrator.vibrate(10L);
    }

    /**
     * The database copy is deleted first, then the row is removed from the adapter by message id;
     * a null adapter skips only the list update.
     */
    public void deleteMessage()
    {
        MessageHelper.deleteMsg(msgEntity);
        if(adapter != null)
            adapter.removeItem(msgEntity.getMsgId());
    }

    /**
     * Package-private flag shared by both listener classes; only ACTION_DOWN, a consumed
     * ACTION_UP, or the error path resets it.
     */
    boolean isLongPress = false;

    class DefaultTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The finger-up of a long press is consumed and clears the flag, so the view's click
            // handling never sees it.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isLongPress) {
                    isLongPress = false;
                    return true;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                isLongPress = false;
            }
            // All other events go to the view's own handling, which still detects long presses and
            // plain clicks.
            return v.onTouchEvent(event);
        }
    }

    public void tryAutoDownload()
    {
    }

    public void setPositionOnRecyclerView(int positionOnRecyclerView) {
        this.positionOnRecyclerView = positionOnRecyclerView;
    }

    /**
     * 是否可以打开菜单模式（复制，转发 ...）
     * 子类重写此函数
     */
    protected boolean canOpenMenuMode()
    {
        return true;
    }

    /**
     * 是否可以打开选择模式
     * 子类重写此函数
     */
    protected boolean canOpenSelectMode()
    {
        // Selection is allowed when there is no message or no message id; otherwise it is allowed
        // only if DMessageModel.isMsgReadOnly reports the id as not read-only.
        return msgEntity == null || TextUtils.isEmpty(msgEntity.getMsgId()) || !DMessageModel.isMsgReadOnly(msgEntity.getMsgId());
    }

    /**
     * Ignored for rows that cannot be selected, so a read-only message never shows as checked.
     */
    public void setSelected(boolean selected)
    {
        if(!canOpenSelectMode())
            return;
        if(checkedView != null)
            checkedView.setChecked(selected);
    }

    /**
     * The flag is stored even without a checked view, and it still blocks the long-press menu.
     * Unselectable rows show the checkbox disabled rather than hiding it.
     */
    public void setSelectMode(boolean isSelectMode)
    {
        this.isSelectMode = isSelectMode;
        if(checkedView != null)
        {
            if(isSelectMode)
            {
                setCheckedViewVisibility(true);
                checkedView.setEnabled(canOpenSelectMode());
            }
            else
            {
                setCheckedViewVisibility(false);
            }
        }
    }

    protected void setCheckedViewVisibility(boolean isVisibility)
    {
        if(isVisibility)
            checkedView.setVisibility(View.VISIBLE);
        else
            checkedView.setVisibility(View.GONE);
    }

    public boolean hasSelectMode()
    {
        return canOpenSelectMode() && checkedView != null;
    }

    /**
     * Must be called after addContentViewToLayout, since with no checked view no listener is
     * attached. The listener receives the proposed new state, and a null or FALSE result lets the
     * checkbox apply that state itself.
     */
    public void setOnSelectedChangedListener(final Method.Func2<MessageViewHolder, Boolean, Boolean> selectedChangedListener)
    {
        if(checkedView != null)
        {
            checkedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean newChecked = !checkedView.isChecked();
                    // a TRUE result means the listener handled the check state itself
                    Boolean result = selectedChangedListener.invoke(MessageViewHolder.this, newChecked);
                    if(Boolean.TRUE.equals(result))
                        return;
                    checkedView.setChecked(newChecked);
                }
            });
        }
    }

    /**
     * Base list for subclasses to extend: delete is always present, and forward is added only when
     * the conversation type is not TALK_WITH_TYPE_ACCOUNT.
     */
    protected List<ViewHolderLongClickMenu> getContextMenuItemList()
    {

        List<ViewHolderLongClickMenu> itemList = new ArrayList<ViewHolderLongClickMenu>();
        itemList.add(getMenuDeleteText());
        if(msgEntity != null)
        {
            if(msgEntity.getTalkWithType() != DChatConversationModel.TALK_WITH_TYPE_ACCOUNT)
                itemList.add(getLongClickMenuForward());
        }
        return itemList;
    }

    /**
     * msgEntity must already be set, because its send status is read before the later null check.
     * Example: for an own message with status 2 that is not read-only and is selectable, the list
     * becomes delete, forward, resend and more; cancel is left out because initRevokeAction only
     * offers it to own messages with status 3.
     */
    protected List<ViewHolderLongClickMenu> getContextMenuItemListAfter() {
        List<ViewHolderLongClickMenu> itemList = getContextMenuItemList();
        if(itemList == null)
            itemList = new ArrayList<ViewHolderLongClickMenu>();

        if(msgEntity.getSendStatus() == 2)
            itemList.add(getLongClickMenuResend());
        revokeAction = initRevokeAction();
        if(revokeAction != null)
            itemList.add(getLongClickMenuCancel());
        if(canOpenSelectMode())
            itemList.add(getLongClickMenuMore());

        //只读模式下，删除禁止复制、转发、收藏
        if(!itemList.isEmpty() && msgEntity != null) {
            if(msgEntity.isReadOnly()) {
                itemList.remove(getLongClickMenuCopy());
                itemList.remove(getLongClickMenuForward());
                itemList.remove(getLongClickMenuCollection());
                itemList.remove(getLongClickMenuForwardApp());
            }
            //如果开启安全模式，禁止复制
            if(SystemConfigModel.isEnableSafeMode())
                itemList.remove(getLongClickMenuCopy());
        }
        return itemList;
    }

    // 重新对MenuItem顺序进行调整
    protected void sortMenuItems(List<ViewHolderLongClickMenu> menuItems) {
        Collections.sort(menuItems, new Comparator<ViewHolderLongClickMenu>() {
            @Override
            public int compare(ViewHolderLongClickMenu o1, ViewHolderLongClickMenu o2) {
                Integer o1Order = o1.getOrder();
                Integer o2Order = o2.getOrder();
                return (o1Order.intValue() - o2Order.intValue());
            }
        });
    }

    /**
     * For the logged-in user's own messages, revoke is offered only when the send status is 3.
     * Messages from others go through the BaseRevoke instance for the conversation type and id, if
     * it exists and allows the sender. In any other case the result is null and no cancel item is
     * added.
     */
    protected Method.Action initRevokeAction()
    {
        Method.Action result = null;
        IAuthApi apiAdapter = ModuleApiManager.getAuthApi();
        if(msgEntity.getFromId().equals(apiAdapter.getLoginInfo().getUserId()))
        {
            if(msgEntity.getSendStatus() == 3)
            {
                result = new Method.Action() {
                    @Override
                    public void invoke() {
                        MessageHelper.cancelMessageWithProgress(context, msgEntity);
                    }
                };
            }
        }
        else
        {
            final BaseRevoke baseRevoke = BaseRevoke.getRevokeInstance(msgEntity.getTalkWithType(), msgEntity.getTalkWithId());
            if(baseRevoke != null && baseRevoke.isAllowRevoke(msgEntity.getFromId()))
            {
                result = new Method.Action() {
                    @Override
                    public void invoke() {
                        baseRevoke.revokeWithUI(context, msgEntity);
                    }
                };
            }
        }
        return result;
    }

    /**
     * The message is marked for resend with status 1 and saved before the broadcast, so the row
     * refreshed by the ACTION_REFRESH_ONE_MSG receiver reads the new status. The send itself is
     * then handed to the message service with no callbacks.
     */
    protected void resend()
    {
        msgEntity.setResend(true);
        msgEntity.setSendStatus(1);
        msgEntity.save();

        Intent chatIntent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
        chatIntent.putExtra("msgId", msgEntity.getMsgId());
        CMBaseApplication.Instance.sendLocalBroadcast(chatIntent);

        MessageService.getClient().sendDMessage(msgEntity, null, null);
    }

    /**
     * Override hook for the delete item; both the menu list and the click matching call it.
     */
    protected ViewHolderLongClickMenu getMenuDeleteText()
    {
        return getLongClickMenuDelete();
    }

    public void onViewAttachedToWindow() {

    }

    public void onViewDetachedFromWindow() {

    }

    /**
     * Each of these factories builds a new item with a localized label on every call, so the items
     * are compared by equals, not by identity.
     */
    public static ViewHolderLongClickMenu getLongClickMenuDelete()
    {
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.delete), 13);
    }

    public static ViewHolderLongClickMenu getLongClickMenuCopy()
    {
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.copy), 3);
    }

    public static ViewHolderLongClickMenu getLongClickMenuForward()
    {
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.forward), 5);
    }

    public static ViewHolderLongClickMenu getLongClickMenuResend()
    {
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.rewire), 1);
    }

    public static ViewHolderLongClickMenu getLongClickMenuCancel()
    {
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.withdrawn), 90);
    }

    public static ViewHolderLongClickMenu getLongClickMenuMore()
    {
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.more), 99);
    }

    public static ViewHolderLongClickMenu getLongClickMenuCollection()
    {
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.blog_menu_favorite), 7);
    }

    public static ViewHolderLongClickMenu getLongClickMenuTurnText()
    {
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.turn_the_text), 10);
    }

    public static ViewHolderLongClickMenu getLongClickMenuTranslateText() {
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.translate),8);
    }

    public static ViewHolderLongClickMenu getLongClickMenuHideTranslateText() {
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.translate_hide),8);
    }

    public static ViewHolderLongClickMenu getLongClickMenuPackUpText() {
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.pack_up_the_text),11);
    }

    public static ViewHolderLongClickMenu getLongClickMenuSetAsNotice()
    {
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.set_as_notice), 12);
    }

    public static ViewHolderLongClickMenu getLongClickMenuIdentifyQrCode()
    {
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.try_identify_qr_code), 14);
    }

    public static ViewHolderLongClickMenu getLongClickMenuSilentPlay() { return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.silent_play), 0); }

    public static ViewHolderLongClickMenu getLongClickMenuReply() { return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.reply), 6); }
    /**
     * Unlike the other factories, this one takes its label from UITools.getString rather than
     * getLocaleTextResource.
     */
    public static ViewHolderLongClickMenu getLongClickMenuForwardApp() { return new ViewHolderLongClickMenu(UITools.getString(R.string.forword_app), 8); }


    public void setOnlyContentStyle() {
    }
}
