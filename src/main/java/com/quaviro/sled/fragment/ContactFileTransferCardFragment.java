/*
 * Shows a profile card for one account conversation: avatar, name, an optional description, and
 * rows to search messages, mute, pin, set a chat background, clear history and open the chat.
 * onViewCreated reads the account id and flags from the intent and loads the account from the
 * local model. When the account is missing, it syncs account data on an io thread and then repeats
 * setViews on the main thread. setViews fills the views that initViews looked up, and
 * initListeners connects each row to the message center API. The mute and pin switches flip at
 * once and are flipped back when the backing call reports failure.
 */
package com.quaviro.sled.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.analytic.Event;
import com.quaviro.sled.analytic.EventLogHelper;
import com.quaviro.sled.business.ContactBusiness;
import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.ContactHelper;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.exception.ServiceSMRException;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMsgStickModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ImageBroswer;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SwitchView1;
import com.quaviro.sled.view.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ContactFileTransferCardFragment extends CMBaseFragment{
    /**
     * Full-screen viewer that the avatar click opens. It is created in onViewCreated, so the photo
     * listener depends on that step having run.
     */
    protected ImageBroswer imageViewer;
    /**
     * Stays null until the local lookup or the sync finds the account. Every handler except
     * clear-history checks it first and does nothing while it is null.
     */
    private DAccountModel accountModel;
    private ImageView photoView;
    private View fileTransferSearchMessageView;
    private View fileTransferNoDisturbingView;
    private View fileTransferTopTheChatView;
    private View fileTransferAddChatBackgroundView;
    private View fileTransferClearChatHistoryView;
    private SwitchView1 noDisturbingSwitchView;
    /**
     * Holds the msgReceiveType from before the first of possibly overlapping mute toggles. It is
     * null when no mute request is pending, and the background thread resets it in its finally
     * block.
     */
    protected Integer noDisturbingRestoreValue;
    private SwitchView1 topTheChatSwitchView;
    private String accountId;

    /**
     * Kept so that onDestroy can cancel a sync that is still running.
     */
    private Disposable syncAccountDataDisposable;
    private View chatView;
    private boolean isShowChatButton;
    private boolean canSetChatBackground;
    /**
     * Built eagerly when the account is already stored locally; otherwise the background row
     * builds it lazily on first click.
     */
    private SetChatBackgroundHelper setChatBackgroundHelper;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_file_transfer_fragment_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These extras decide what the card shows. An absent canSetChatBackground hides the
        // background row, because it defaults to false.
        accountId = getIntent().getStringExtra("accountId");
        isShowChatButton = getIntent().getBooleanExtra("isShowChatButton", true);
        canSetChatBackground = getIntent().getBooleanExtra("canSetChatBackground", false);
        accountModel = DAccountModel.getById(accountId);
        // A null result means the account is not in local storage yet. The sync fills it in later,
        // and setViews then runs a second time.
        if (accountModel == null) {
            syncAccountData();
        }
        else {
            setChatBackgroundHelper = new SetChatBackgroundHelper((CMBaseActivity) getActivity2(),
                    DChatConversationModel.TALK_WITH_TYPE_ACCOUNT, accountModel.getAccountId());
        }

        imageViewer = new ImageBroswer(getActivity());
        setViews();
    }

    @Override
    public void onDestroy() {
        // Disposing here stops onComplete from calling setViews and findViewById after the
        // fragment is gone.
        if(syncAccountDataDisposable != null && !syncAccountDataDisposable.isDisposed()){
            syncAccountDataDisposable.dispose();
        }
        super.onDestroy();
    }

    private void syncAccountData(){
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // A failed sync is swallowed, and onComplete still runs afterwards. The view
                // refresh therefore always happens, and setViews simply returns if the account is
                // still missing.
                try {
                    ModuleApiManager.getContactApi().syncAccountData(false);
                }
                catch (Throwable ignored) {
                    emitter.onNext(false);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        syncAccountDataDisposable = d;
                    }

                    @Override
                    public void onNext(Boolean p) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Re-reads the local model only if nothing set the account in the
                        // meantime. This picks up whatever the sync stored under accountId.
                        if (accountModel == null) {
                            accountModel = DAccountModel.getById(accountId);
                        }

                        setViews();
                    }
                });
    }

    private void setViews() {
        // With no account loaded, every field keeps its layout default until a later call supplies
        // data.
        if (accountModel == null)
            return;

        ContactHelper.setAccountPhoto(photoView, accountModel);
        TextView nameTextView = (TextView) findViewById(R.id.file_transfer_name_view);
        nameTextView.setText(accountModel.getName());

        View descriptionDividerView = findViewById(R.id.description_divider);
        View fileTransferDescriptionLayout = findViewById(R.id.file_transfer_description_layout);
        TextView descriptionTextView = (TextView) findViewById(R.id.file_transfer_description_view);
        // Both the divider and the layout are hidden together for an empty or null description, so
        // no stray divider remains.
        if (TextUtils.isEmpty(accountModel.getDescription())) {
            descriptionDividerView.setVisibility(View.GONE);
            fileTransferDescriptionLayout.setVisibility(View.GONE);
        }
        else {
            descriptionDividerView.setVisibility(View.VISIBLE);
            fileTransferDescriptionLayout.setVisibility(View.VISIBLE);
            descriptionTextView.setText(accountModel.getDescription());
        }

        if(canSetChatBackground){
            fileTransferAddChatBackgroundView.setVisibility(View.VISIBLE);
        }else{
            fileTransferAddChatBackgroundView.setVisibility(View.GONE);
        }

        // The pin switch is on only when a stick record exists and has a stick time. A record with
        // a null time counts as not pinned.
        DMsgStickModel msgStickModel = DMsgStickModel.getById(accountId);
        topTheChatSwitchView.setChecked(msgStickModel != null && msgStickModel.getStickTime() != null);

        // A force-receive account always shows mute as off, because such accounts cannot be muted.
        // Otherwise a msgReceiveType of 1 means muted, matching the 1/0 values that the mute
        // handler writes.
        if (accountModel.isForceReceive()) {
            noDisturbingSwitchView.setChecked(false, false);
        }
        else{
            noDisturbingSwitchView.setChecked(accountModel.getMsgReceiveType() == 1, false);
        }

    }

    @Override
    protected void initViews() {
        super.initViews();

        // setViews uses the views stored here, so this lookup has to happen before any call to
        // setViews.
        photoView = (ImageView) findViewById(R.id.file_transfer_photo_view);
        fileTransferSearchMessageView = findViewById(R.id.file_transfer_search_message);
        fileTransferNoDisturbingView = findViewById(R.id.file_transfer_no_disturbing);
        noDisturbingSwitchView = (SwitchView1) findViewById(R.id.no_disturbing_view);
        // Automatic toggling on click is turned off for both switches, so their click listeners
        // decide the checked state themselves.
        noDisturbingSwitchView.setAutoForPerformClick(false);

        fileTransferTopTheChatView = findViewById(R.id.file_transfer_top_the_chat);
        topTheChatSwitchView = (SwitchView1) findViewById(R.id.file_transfer_top_the_chat_switch);
        topTheChatSwitchView.setAutoForPerformClick(false);
        // The pin lookup is skipped when accountId is empty or null. setViews repeats it once the
        // account is known.
        if(!TextUtils.isEmpty(accountId)) {
            DMsgStickModel msgStickModel = DMsgStickModel.getById(accountId);
            topTheChatSwitchView.setChecked(msgStickModel != null && msgStickModel.getStickTime() != null);
        }
        fileTransferAddChatBackgroundView = findViewById(R.id.file_transfer_add_chat_background);
        fileTransferClearChatHistoryView = findViewById(R.id.file_transfer_clear_chat_history);
        chatView = findViewById(R.id.chat_view);

        ViewUtil.setItemStyle(new View[] { fileTransferSearchMessageView }, ViewUtil.BG_RES2);
        ViewUtil.setItemStyle(new View[] { fileTransferNoDisturbingView, fileTransferTopTheChatView }, ViewUtil.BG_RES2);
        ViewUtil.setItemStyle(new View[] { fileTransferAddChatBackgroundView }, ViewUtil.BG_RES2);
        ViewUtil.setItemStyle(new View[] { fileTransferClearChatHistoryView }, ViewUtil.BG_RES2);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fileTransferSearchMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountModel == null)
                    return;

                Intent intent = ModuleApiManager.getMsgCenterApi().generaSearchMessageIntent(getBaseActivity(),
                        DChatConversationModel.TALK_WITH_TYPE_ACCOUNT, accountModel.getAccountId(), accountModel.getName());
                getBaseActivity().startActivity(intent);
            }
        });

        fileTransferAddChatBackgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns only when neither a helper nor an account exists. If the account arrived
                // through the sync after onViewCreated, the helper is created here on first use.
                if(setChatBackgroundHelper == null && accountModel == null){
                    return;
                }

                if(setChatBackgroundHelper == null) {
                    setChatBackgroundHelper = new SetChatBackgroundHelper((CMBaseActivity) getActivity2(),
                            DChatConversationModel.TALK_WITH_TYPE_ACCOUNT, accountModel.getAccountId());
                }

                setChatBackgroundHelper.openSettingActvity();
            }
        });

        fileTransferClearChatHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the raw accountId rather than the account, so clearing history works even
                // while the account has not loaded.
                ModuleApiManager.getMsgCenterApi().cleanMessageWithUi(getContext(), DChatConversationModel.TALK_WITH_TYPE_ACCOUNT, accountId);
            }
        });

        topTheChatSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountModel == null)
                    return;

                // The switch flips before the request is sent, so the checked state passed on is
                // the new desired state. A false callback flips it back; for example, pinning from
                // off shows on, and a failed call returns it to off.
                topTheChatSwitchView.setChecked(!topTheChatSwitchView.isChecked());
                ModuleApiManager.getMsgCenterApi()
                        .handleMsgStick(getContext(),
                                topTheChatSwitchView.isChecked(),
                                DChatConversationModel.TALK_WITH_TYPE_ACCOUNT,
                                accountModel.getAccountId(),
                                accountModel.getName(),
                                true,
                                new Method.Action1<Boolean>() {
                                    @Override
                                    public void invoke(Boolean p) {
                                        if(!p){
                                            topTheChatSwitchView.setChecked(!topTheChatSwitchView.isChecked());
                                        }
                                    }
                                });
            }
        });

        noDisturbingSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountModel == null)
                    return;

                // Force-receive accounts only get a toast explaining that muting is disabled, and
                // the switch stays unchanged.
                if (accountModel.isForceReceive()) {
                    Toast toast = Toast.makeText(getActivity(), getString2(R.string.account_disable_non_disturb), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                boolean isChecked = !noDisturbingSwitchView.isChecked();
                noDisturbingSwitchView.setChecked(isChecked, true);

                // Only the first toggle of a pending series records the old value. If a user
                // toggles 0→1 and then 1→0 before either request ends, 0 is still the value to
                // restore.
                if (noDisturbingRestoreValue == null) {
                    noDisturbingRestoreValue = accountModel.getMsgReceiveType();
                }

                // The local account and its conversation's no-notify flag are written before the
                // server call. Chat lists therefore reflect the change at once, and the catch
                // block below reverts it.
                accountModel.setMsgReceiveType(isChecked ? 1 : 0);
                accountModel.save();
                DChatConversationModel chatConversation = ChatConversationManager.getInstance().find(accountModel.getAccountId());
                if (chatConversation != null) {
                    chatConversation.setNoNotify(isChecked);
                    chatConversation.save();
                }
                // The server call blocks, so it runs on a plain thread. isChecked and
                // chatConversation are effectively final, which lets the thread capture them.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            ContactBusiness.setAccountNoDisturbing(accountModel.getAccountId(), isChecked);
                        }
                        catch (ServiceSMRException e) {
                            e.printStackTrace();
                            CMBaseApplication.Instance.postToast(CustomException.formatMessage(e,
                                    getString2(R.string.disturb_setting_fail)), Toast.LENGTH_SHORT);
                            final Integer restoreValue = noDisturbingRestoreValue;
                            if (restoreValue != null) {
                                accountModel.setMsgReceiveType(restoreValue);
                                accountModel.save();
                                if (chatConversation != null) {
                                    chatConversation.setNoNotify(restoreValue == 1);
                                    chatConversation.save();
                                }
                                // The switch must be updated on the main thread, so the reset is
                                // posted to the view instead of being done on this worker thread.
                                noDisturbingSwitchView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        noDisturbingSwitchView.setChecked(restoreValue == 1, false);
                                    }
                                });
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        finally {
                            // Clearing the saved value here, whether the call succeeded or failed,
                            // lets the next toggle record a fresh baseline.
                            noDisturbingRestoreValue = null;
                        }
                    }
                }.start();

                // The analytics event is logged only when muting is turned on, not when it is
                // turned off.
                if (isChecked) {
                    EventLogHelper.onEvent(Event.ModuleCategory.ServiceAccount, "服务号", "消息屏蔽", getString2(R.string.account_card), "服务号名片", accountModel.getName());
                }
            }
        });

        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(accountModel == null){
                    return;
                }

                ModuleApiManager.getMsgCenterApi().goToActivityChat(getActivity(),
                        accountModel.getECode(),
                        accountModel.getAccountId(),
                        accountModel.getName(),
                        DChatConversationModel.TALK_WITH_TYPE_ACCOUNT);
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountModel == null)
                    return;

                // The viewer opens at once with a snapshot of the avatar as currently drawn. The
                // image from packRequestUrl replaces it once loading completes, and nothing
                // happens if the URL is empty.
                imageViewer.showFromTargetView(photoView);
                imageViewer.setBitmap(GraphicsHelper.view2Bitmap(photoView));
                String photoUrl = ContactAvatarManager.packRequestUrl(DChatConversationModel.TALK_WITH_TYPE_ACCOUNT,
                        accountModel.getAccountId(), 0, 0);
                if (!TextUtils.isEmpty(photoUrl)) {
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
    }

    /**
     * Deletes the account's messages on a computation thread behind a progress dialog that cannot
     * be cancelled. On the main thread it then broadcasts message_clean_receiver with the talk
     * type and id and marks the dialog as successful.
     */
    private void clearMessage() {
        if (accountModel == null)
            return;

        final ProgressDialog progressDialog = new ProgressDialog(getBaseActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.deleteing));
        progressDialog.show();

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                ModuleApiManager.getMsgCenterApi().deleteMsg(accountModel.getAccountId());
                try {
                    // The pause after deleting keeps the progress dialog on screen for at least
                    // half a second. An interrupt during the sleep is ignored.
                    Thread.sleep(500);
                }
                catch(Exception e){}
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // Local listeners match on this action string and on the talkWithType and
                        // talkWithId extras to drop the cleared conversation's messages.
                        Intent intent = new Intent("message_clean_receiver");
                        intent.putExtra("talkWithType", DChatConversationModel.TALK_WITH_TYPE_ACCOUNT);
                        intent.putExtra("talkWithId", accountModel.getAccountId());
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        progressDialog.success(UITools.getLocaleTextResource(R.string.delete_success), null);
                    }
                });
    }
}
