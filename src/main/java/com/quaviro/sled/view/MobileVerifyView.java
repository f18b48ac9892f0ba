/*
 * Provides a phone-number and verification-code entry block: it inflates its own layout, validates
 * the number and drives the get-code button through a countdown. verifyCodeCountdown disables the
 * button and relabels it with each emitted value until completion re-enables it;
 * stopVerifyCodeCountdown cancels the countdown and resets the fields. One subscription handle is
 * shared by start, stop and the window callbacks. Those callbacks dispose it on detach and start a
 * fresh countdown on the next attach.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import rx.extension.RxCountDown;

public class MobileVerifyView extends FrameLayout {

    public TextView tvMobileView;

    public EditText mobileView;

    public TextView tvVerifyCodeView;

    public EditText verifyCodeView;

    public TextView getVerifyCodeView;

    public ImageView delView;

    public MobileVerifyView(Context context) {
        super(context);
        initialize();
    }

    public MobileVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MobileVerifyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Inflates into this view itself, so the lookups below find the newly added children.
     */
    protected void initialize(){
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.mobile_verify_view, this);
        mobileView = (EditText)findViewById(R.id.mobile_view);
        verifyCodeView = (EditText)findViewById(R.id.verify_code_view);
        getVerifyCodeView = (TextView)findViewById(R.id.get_verify_code_view);
        delView = findViewById(R.id.search_bar_del_img_view);
        tvMobileView = findViewById(R.id.tv_mobile_view);
        tvVerifyCodeView = findViewById(R.id.tv_verify_code_view);
    }

    /**
     * Returns true with no toast when getMobile() starts with "99"; that check reads the field,
     * not the mobile argument, so a field of "99123" passes even for an empty argument. Otherwise
     * an empty value, or one that MOBILE_PATTERN does not fully match, posts a short toast and
     * returns false.
     */
    public boolean validMobile(String mobile){
        if (isTestMobile())
            return true;

        if(TextUtils.isEmpty(mobile)){
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.phone_number_cannot_be_empty), Toast.LENGTH_SHORT);
            return false;
        } else if(!PatternUtil.MOBILE_PATTERN.matcher(mobile).matches()) {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.phone_number_format_error), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Handle of the running countdown, set in onSubscribe and cleared on completion; null or
     * disposed means no countdown owns the button.
     */
    protected Disposable verifyCodeCountDownSubscription;

    /**
     * True only when a detach cut a countdown short, telling the next attach to start another.
     */
    private boolean countdownInterruptedByDetach;

    public void verifyCodeCountdown(){
        getVerifyCodeView.setEnabled(false);
        // Cancels any earlier countdown so two subscriptions never write labels to the same
        // button.
        if(verifyCodeCountDownSubscription != null && !verifyCodeCountDownSubscription.isDisposed())
            verifyCodeCountDownSubscription.dispose();
        // Values are produced off the main thread and delivered on it, because every callback
        // edits views.
        RxCountDown.countdown(0, 1, TimeUnit.SECONDS, 60)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        verifyCodeCountDownSubscription = d;
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {
                        getVerifyCodeView.setText(com.quaviro.sled.util.UITools.getLocaleTextResource(R.string.get_verify_code));
                        getVerifyCodeView.setEnabled(true);
                        verifyCodeCountDownSubscription = null;
                    }

                    @Override
                    public void onNext(Integer secondsLeft) {
                        // Each value fills the get_again string's argument, so a value of 42 shows
                        // that text with 42 in place.
                        getVerifyCodeView.setText(StringUtil.format(com.quaviro.sled.util.UITools.getLocaleTextResource(R.string.get_again), "" + secondsLeft));
                    }
                });
    }
    /**
     * Clears the detach flag first so a later attach does not restart the countdown being
     * cancelled here. The mobile field is emptied only while it is editable, so a number fixed by
     * setMobileAndReadOnly survives the reset.
     */
    public void stopVerifyCodeCountdown(){
        countdownInterruptedByDetach = false;
        if (verifyCodeCountDownSubscription != null && !verifyCodeCountDownSubscription.isDisposed())
            verifyCodeCountDownSubscription.dispose();
        getVerifyCodeView.setText(com.quaviro.sled.util.UITools.getLocaleTextResource(R.string.get_verify_code));
        getVerifyCodeView.setEnabled(true);
        verifyCodeView.setText(null);
        if(mobileView.isEnabled()){
            mobileView.setText(null);
            mobileView.requestFocus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (verifyCodeCountDownSubscription != null && !verifyCodeCountDownSubscription.isDisposed()) {
            verifyCodeCountDownSubscription.dispose();
            countdownInterruptedByDetach = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (countdownInterruptedByDetach) {
            countdownInterruptedByDetach = false;
            verifyCodeCountdown();
        }
    }

    /**
     * Decides on the field's current text, which stays empty until the user types or
     * setMobileAndReadOnly fills it.
     */
    protected boolean isTestMobile(){
        return getMobile().startsWith("99");
    }

    public String getMobile(){
        return mobileView.getText().toString();
    }


    public void setMobileAndReadOnly(String mobile){
        mobileView.setText(mobile);
        mobileView.setEnabled(false);
    }

    public String getVerifyCode(){
        return verifyCodeView.getText().toString();
    }

    public void setTvMobileView(String str) {
        this.tvMobileView.setText(str);
    }

    public void setTvVerifyCodeView(String str) {
        this.tvVerifyCodeView.setText(str);
    }

    /**
     * Only installs a focus listener; until it is called, the delete icon is not tied to focus.
     * While the code field has focus the icon is hidden; once focus leaves, the icon shows only if
     * the mobile field has text.
     */
    public void isFocus(){
        verifyCodeView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    delView.setVisibility(View.INVISIBLE);
                }else {
                    delView.setVisibility(TextUtils.isEmpty(mobileView.getText().toString())?View.INVISIBLE:View.VISIBLE);
                }
            }
        });
    }
}
