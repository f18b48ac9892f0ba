package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A dimming layer behind a menu or dialog. show() fades it in, hide() fades it out; the listener
 * hears each real change once. With setCanCancel(true) a tap on the layer hides it. targetView is
 * the view the layer belongs to, for owners that show and hide it together with the layer.
 */
public class MaskView extends FrameLayout {

    public interface MaskListener {
        void onShow();

        void onHide();
    }

    /**
     * A MaskListener for owners that care about only one of the two changes.
     */
    public static abstract class SimpleMaskListener implements MaskListener {
    }

    public View targetView;
    private long durationMillis = 200;
    private boolean canCancel;
    private boolean showing;
    private MaskListener onMaskListener;

    public MaskView(Context context) {
        super(context);
        init();
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(0x88000000);
        setVisibility(GONE);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canCancel)
                    hide();
            }
        });
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public void setOnMaskListener(MaskListener listener) {
        this.onMaskListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing)
            return;
        showing = true;
        animate().cancel();
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(durationMillis).start();
        if (onMaskListener != null)
            onMaskListener.onShow();
    }

    public void hide() {
        if (!showing)
            return;
        showing = false;
        animate().cancel();
        animate().alpha(0f).setDuration(durationMillis).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!showing)
                    setVisibility(GONE);
            }
        }).start();
        if (onMaskListener != null)
            onMaskListener.onHide();
    }
}
