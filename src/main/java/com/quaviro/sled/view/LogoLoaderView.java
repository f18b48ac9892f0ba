package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.sled.util.UnitConverter;

/**
 * A LoaderView that also shows the app's logo when the list has ended (EMPTY or END), as the
 * foot of a finished list.
 */
public class LogoLoaderView extends LoaderView {

    public final ImageView logoView;

    public LogoLoaderView(Context context) {
        this(context, null);
    }

    public LogoLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logoView = new ImageView(context);
        logoView.setImageResource(context.getApplicationInfo().icon);
        int size = UnitConverter.dip2px(context, 24);
        LayoutParams lp = new LayoutParams(size, size);
        lp.rightMargin = UnitConverter.dip2px(context, 6);
        addView(logoView, 0, lp);
        logoView.setVisibility(View.GONE);
    }

    @Override
    public void setStatus(Status status, String message) {
        super.setStatus(status, message);
        if (logoView != null)
            logoView.setVisibility(status == Status.EMPTY || status == Status.END ? View.VISIBLE : View.GONE);
    }
}
