/*
 * Draws and animates an on/off switch. checked holds the logical state, and position holds where
 * the thumb is drawn, 0 for off and 1 for on. setChecked moves position either at once or through
 * a ValueAnimator whose updates redraw the view. onDraw takes both the track colour and the thumb
 * place from position alone. performClick flips the state before the click listener runs, unless
 * automatic flipping has been turned off.
 */
package com.quaviro.sled.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quaviro.sled.util.UnitConverter;

/**
 * An on/off switch: a rounded track with a round thumb that slides to the right when on.
 * A tap flips it unless setAutoForPerformClick(false), in which case the click listener decides
 * and sets the state itself.
 */
public class SwitchView1 extends View {

    public interface OnCheckedChangedListener {
        void onChanged(View view, boolean checked);
    }

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFE5E5E5;
    private static final long ANIMATION_TIME = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private boolean autoForPerformClick = true;
    /**
     * Stays between 0 and 1, and lags behind checked while an animation runs.
     */
    private float position;
    private ValueAnimator animator;
    private OnCheckedChangedListener onCheckedChangedListener;

    public SwitchView1(Context context) {
        super(context);
        init();
    }

    public SwitchView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        this.onCheckedChangedListener = listener;
    }

    public void setAutoForPerformClick(boolean autoForPerformClick) {
        this.autoForPerformClick = autoForPerformClick;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    /**
     * Moves the thumb, sliding when animate. The listener hears only real changes.
     */
    public void setChecked(boolean checked, boolean animate) {
        boolean changed = this.checked != checked;
        this.checked = checked;
        float target = checked ? 1f : 0f;
        // A running animation is stopped first so that two animators never write position. The new
        // one starts from wherever the thumb was left, for example 0.4 rather than 0.
        if (animator != null)
            animator.cancel();
        // Without a window nothing is on screen to animate, so the thumb jumps to its place; it
        // also jumps when the state did not change.
        if (animate && changed && isAttachedToWindow()) {
            animator = ValueAnimator.ofFloat(position, target);
            animator.setDuration(ANIMATION_TIME);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    position = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            position = target;
            invalidate();
        }
        // Fires right after the state is set, before any animation ends, and not when the same
        // state is set again.
        if (changed && onCheckedChangedListener != null)
            onCheckedChangedListener.onChanged(this, checked);
    }

    @Override
    public boolean performClick() {
        // The flip happens before super.performClick, so an OnClickListener already reads the new
        // state from isChecked.
        if (autoForPerformClick)
            setChecked(!checked, true);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The switch asks for 51 by 31 dp. resolveSize lets an exact spec, or a smaller at-most
        // spec, override that.
        int width = resolveSize(UnitConverter.dip2px(getContext(), 51), widthMeasureSpec);
        int height = resolveSize(UnitConverter.dip2px(getContext(), 31), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2;
        rect.set(left, top, left + w, top + h);
        paint.setColor(blend(COLOR_OFF, COLOR_ON, position));
        canvas.drawRoundRect(rect, radius, radius, paint);
        float margin = UnitConverter.dip2px(getContext(), 2);
        float thumbRadius = radius - margin;
        // The thumb centre travels from left+radius to left+w−radius. With w=51 dp and h=31 dp,
        // radius is 15.5 dp, so the travel is 20 dp and the thumb radius 13.5 dp.
        float cx = left + radius + (w - 2 * radius) * position;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }

    /**
     * Blends each ARGB channel linearly and truncates the result. At ratio 0.5 the red channel
     * goes from 0xE5 (229) toward 0x4C (76): 229 − 76.5 = 152.5, stored as 152.
     */
    private static int blend(int from, int to, float ratio) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * ratio);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
        return Color.argb(a, r, g, b);
    }
}
