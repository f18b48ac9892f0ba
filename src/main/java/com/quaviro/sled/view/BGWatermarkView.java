/*
 * Draws a see-through text pattern rotated -30 degrees across the whole view. The text is read
 * lazily from the logged-in user unless setText set it. scroll_XY stores an offset that onDraw
 * uses to shift the pattern, so it moves with scrolled content.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;

/**
 * 铺满的斜向水印（登录用户的姓名与账号），不拦截触摸。scroll_XY让水印随内容滚动。
 */
public class BGWatermarkView extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected String text;
    protected int offsetX;
    protected int offsetY;

    public BGWatermarkView(Context context) {
        this(context, null);
    }

    public BGWatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 0x22 out of 0xFF makes the text black at about 13 percent opacity.
        paint.setColor(Color.argb(0x22, 0, 0, 0));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        setClickable(false);
        setFocusable(false);
    }

    protected String getWatermarkText() {
        // The text is looked up only while it is null. Any failure stores an empty string, so
        // nothing is drawn and the lookup is not tried again. setText(null) makes the next draw
        // look it up again.
        if (text == null) {
            try {
                DUserModel user = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
                text = user.getName() + (TextUtils.isEmpty(user.getLoginId()) ? "" : " " + user.getLoginId());
            } catch (Throwable e) {
                text = "";
            }
        }
        return text;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * 内容滚动到(x, y)时调用，水印随之移动
     */
    public void scroll_XY(int x, int y) {
        offsetX = x;
        offsetY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String watermark = getWatermarkText();
        if (TextUtils.isEmpty(watermark)) return;
        float textWidth = paint.measureText(watermark);
        // Each tile is the text width plus a gap three text sizes wide. For example, a 200px text
        // at size 42px repeats every 326px, and rows repeat every 252px.
        float stepX = textWidth + paint.getTextSize() * 3;
        float stepY = paint.getTextSize() * 6;
        int width = getWidth();
        int height = getHeight();
        canvas.save();
        canvas.rotate(-30, width / 2f, height / 2f);
        // The grid starts one full view size before the origin and runs to twice the size, so the
        // corners stay covered after the rotation. The remainder limits the shift to under one
        // tile. For example, offsetX 700 with stepX 326 moves the pattern 48px.
        float startX = -width - (offsetX % stepX);
        float startY = -height - (offsetY % stepY);
        for (float y = startY; y < height * 2; y += stepY) {
            for (float x = startX; x < width * 2; x += stepX) {
                canvas.drawText(watermark, x, y, paint);
            }
        }
        canvas.restore();
    }
}
