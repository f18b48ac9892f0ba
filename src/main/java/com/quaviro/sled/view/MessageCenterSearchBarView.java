/*
 * Builds a vertical header that stacks a SearchBarCenterView above an inflated strip of status
 * rows and hands those rows out through getters, so the owning screen sets their text and
 * visibility. The one behaviour it owns is on the contingency-mode row. A tap there shows a
 * progress dialog, then runs a data sync and a UI config reload on an IO thread. The dialog is
 * dismissed on the main thread whether that work completes or fails.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginThread;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.util.XmlConfig;

import dmax.dialog.SpotsDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MessageCenterSearchBarView extends LinearLayout{

    private TextView mPcOnlineTextView;
    private View mPconlineLayout;
    private View mNetworkLayout;
    private TextView mTvMessageCenterNoNet;
    private SearchBarCenterView mSearchBarCenterView;
    /**
     * Protected, unlike the other row references, so subclasses can reach the RTC rejoin row and
     * its text directly.
     */
    protected View rejoinRtcLayout;
    protected TextView rejoinRtcTextView;
    private View contingencyModeLayout;

    public MessageCenterSearchBarView(Context context) {
        super(context);
        init();
    }

    public MessageCenterSearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageCenterSearchBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from every constructor, so an override executes before any subclass field initializers.
     * The tips layout is inflated with no parent, so its root's layout attributes are not applied;
     * the explicit MATCH_PARENT/WRAP_CONTENT params below take their place.
     */
    protected void init(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.message_center_search_bar_tips_view_layout, null);
        mPconlineLayout = view.findViewById(R.id.pconline_layout);
        mPcOnlineTextView = (TextView)view.findViewById(R.id.pc_online_text_view);
        rejoinRtcLayout = view.findViewById(R.id.rejoin_rtc_layout);
        rejoinRtcTextView = (TextView)view.findViewById(R.id.rejoin_rtc_text_view);
        mNetworkLayout = view.findViewById(R.id.network);
        mTvMessageCenterNoNet = (TextView) view.findViewById(R.id.tv_message_center_no_net);
        contingencyModeLayout = view.findViewById(R.id.contingency_mode_layout);
        // Children are added in order under VERTICAL orientation, so the search bar sits on top
        // and the tips strip below it.
        setOrientation(VERTICAL);
        mSearchBarCenterView = new SearchBarCenterView(getContext());
        addView(mSearchBarCenterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Must run after the lookups above, since it attaches a listener to contingencyModeLayout.
        initListeners();
    }

    protected void initListeners(){
        contingencyModeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the work starts and closed by both the error and the completion
                // callbacks below, so it is dismissed however the work ends.
                SpotsDialog dialog = (SpotsDialog) new SpotsDialog.Builder().setContext(getContext()).setMessage("正在恢复...").build();
                dialog.show();
                // subscribeOn moves the body off the main thread, and observeOn brings the
                // callbacks back to it so the dialog is dismissed on the UI thread.
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        // The steps run in sequence, so a throw from syncing or reloading skips
                        // the rest: the contingency-mode flag is cleared only after both have
                        // succeeded.
                        try{
                            //同步所有数据
                            ModuleApiManager.getLauncherApi().syncData();
                            ATCompileUtil.RELOAD_CONFIG = true;
                            XmlConfig.tryReloadUiConfigAndToast(BaseActivity.currentActivity);
                            LoginThread.isContingencyMode = false;
                            emitter.onComplete();
                        }
                        catch (Throwable e){
                            // The failure goes two ways: as an error to the subscriber, which only
                            // dismisses the dialog, and as a long toast built from the exception
                            // with a fallback message.
                            e.printStackTrace();
                            emitter.onError(e);
                            BaseApplication.Instance.postToast(CustomException.formatMessage(e, "恢复失败"), Toast.LENGTH_LONG);
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyNextAction(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dialog.dismiss();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Each getter returns the live child view, so changes a caller makes show up in this header at
     * once.
     */
    public View getPconlineLayout(){
        return mPconlineLayout;
    }

    public TextView getPcOnlineTextView(){
        return mPcOnlineTextView;
    }

    public View getNetworkLayout(){
        return mNetworkLayout;
    }

    public TextView getMessageCenterNoNetView(){
        return mTvMessageCenterNoNet;
    }

    public SearchBarCenterView getSearchBarCenterView (){
        return mSearchBarCenterView;
    }

    public View getRejoinRtcLayout() {
        return rejoinRtcLayout;
    }

    public TextView getRejoinRtcTextView() {
        return rejoinRtcTextView;
    }

    public View getContingencyModeLayout() {
        return contingencyModeLayout;
    }
}
