/*
 * Draws an overlay layer for dragging badges. attach puts a touch listener on a badge; a
 * touch-down snapshots the badge into a bitmap and records its center in this layer's own
 * coordinates. Each move updates the finger point and may mark the drag broken. onDraw draws the
 * anchor and strand only while it is unbroken, and draws the copy under the finger until the drag
 * ends and the bitmap is dropped.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quaviro.sled.util.UnitConverter;

/**
 * A see-through layer over a list that lets an unread badge be pulled off: while the finger
 * drags an attached badge, a copy follows it, tied to the badge's place by a stretching
 * strand. Let go far enough away and the badge is cleared (onComplete); let go near it and it
 * snaps back (onCancel).
 */
public class BezierBadgeView extends View {

    public interface Listener {
        void onStart();

        void onComplete();

        void onCancel();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * This is 80dp in pixels. Once a drag passes it, broken stays true even if the finger comes
     * back near the badge.
     */
    private final float breakDistance;
    /**
     * Holds this layer's position on screen, refreshed at each drag start, so moveTo can turn raw
     * screen coordinates into view coordinates.
     */
    private final int[] location = new int[2];
    private Bitmap badgeBitmap;
    private float startX, startY, touchX, touchY, radius;
    private boolean broken;

    public BezierBadgeView(Context context) {
        this(context, null);
    }

    public BezierBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF3B30);
        breakDistance = UnitConverter.dip2px(context, 80);
    }

    /**
     * Makes badge draggable through this layer; listener hears the start and the outcome of each
     * drag.
     */
    public void attach(final View badge, final Listener listener) {
        badge.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // startDrag must run before moveTo, because moveTo needs location and the
                        // start point.
                        startDrag(badge);
                        moveTo(event.getRawX(), event.getRawY());
                        listener.onStart();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        moveTo(event.getRawX(), event.getRawY());
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Only a finger lifted after the drag broke counts as complete.
                        // ACTION_CANCEL always reports onCancel.
                        boolean complete = event.getActionMasked() == MotionEvent.ACTION_UP && broken;
                        endDrag();
                        if (complete)
                            listener.onComplete();
                        else
                            listener.onCancel();
                        return true;
                }
                return false;
            }
        });
    }

    private void startDrag(View badge) {
        // Each side is at least 1, because createBitmap rejects zero sizes, for example for a
        // badge not yet laid out.
        badgeBitmap = Bitmap.createBitmap(Math.max(1, badge.getWidth()), Math.max(1, badge.getHeight()), Bitmap.Config.ARGB_8888);
        badge.draw(new Canvas(badgeBitmap));
        int[] badgeLocation = new int[2];
        badge.getLocationOnScreen(badgeLocation);
        getLocationOnScreen(location);
        // This is the badge center in this layer's coordinates. For example, a 40x40 badge at
        // screen (300,500) over a layer at (0,100) gives start (320,420) and radius 20.
        startX = badgeLocation[0] - location[0] + badge.getWidth() / 2f;
        startY = badgeLocation[1] - location[1] + badge.getHeight() / 2f;
        radius = Math.min(badge.getWidth(), badge.getHeight()) / 2f;
        broken = false;
        // endDrag never hides the layer again. It only drops the bitmap, and onDraw then draws
        // nothing.
        setVisibility(VISIBLE);
    }

    private void moveTo(float rawX, float rawY) {
        touchX = rawX - location[0];
        touchY = rawY - location[1];
        if (Math.hypot(touchX - startX, touchY - startY) > breakDistance)
            broken = true;
        invalidate();
    }

    private void endDrag() {
        if (badgeBitmap != null)
            badgeBitmap.recycle();
        badgeBitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeBitmap == null)
            return;
        if (!broken) {
            // The strand thins as it stretches, like the badge is still stuck at its place.
            double distance = Math.hypot(touchX - startX, touchY - startY);
            // The anchor shrinks linearly with distance but never below a quarter of the radius.
            // With radius 20 and a break distance of 240px, a 120px drag gives 10, and a 200px
            // drag gives 3.3, held at 5.
            float anchorRadius = (float) Math.max(radius / 4, radius * (1 - distance / breakDistance));
            canvas.drawCircle(startX, startY, anchorRadius, paint);
            double angle = Math.atan2(touchY - startY, touchX - startX);
            float sin = (float) Math.sin(angle), cos = (float) Math.cos(angle);
            float midX = (startX + touchX) / 2, midY = (startY + touchY) / 2;
            path.reset();
            // (-sin, cos) is the unit normal to the drag direction. The strand runs between the
            // two sides of the anchor and of the moving circle, and both sides curve through the
            // midpoint, which narrows the strand in the middle.
            path.moveTo(startX - anchorRadius * sin, startY + anchorRadius * cos);
            path.quadTo(midX, midY, touchX - radius * sin, touchY + radius * cos);
            path.lineTo(touchX + radius * sin, touchY - radius * cos);
            path.quadTo(midX, midY, startX + anchorRadius * sin, startY - anchorRadius * cos);
            path.close();
            canvas.drawPath(path, paint);
        }
        // The copy is centered on the finger in both states, so after the break it moves alone.
        canvas.drawBitmap(badgeBitmap, touchX - badgeBitmap.getWidth() / 2f, touchY - badgeBitmap.getHeight() / 2f, null);
    }
}
