/*
 * Shows a picture under a fixed square frame and cuts out the part the frame covers. ClipView
 * keeps one matrix from picture to view coordinates. fit resets it to cover and centre the frame
 * whenever the picture or the view size changes, and drags and pinches post translations and
 * scales to it. After each gesture, keepFrameCovered corrects the matrix so the frame never shows
 * an empty area. getClip inverts the same matrix to map the frame back into picture pixels, and
 * the fragment only forwards setBitmap and getClip to the view.
 */
package com.quaviro.sled.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * Picks the square part of a picture to use (e.g. an avatar): the picture can be moved and
 * pinched under a fixed square frame, and getClip returns what the frame holds.
 */
public class PictureHandleFragment extends CMBaseFragment {

    protected ClipView clipView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clipView = new ClipView(getActivity2());
        return clipView;
    }

    public void setBitmap(Bitmap bitmap) {
        clipView.setBitmap(bitmap);
    }

    /**
     * The picture inside the frame, at the picture's own resolution; null before a picture is
     * set.
     */
    public Bitmap getClip() {
        return clipView.getClip();
    }

    protected static class ClipView extends View {
        /**
         * Maps picture pixels to view pixels; drawing, gestures and getClip all use this one
         * state.
         */
        private final Matrix matrix = new Matrix();
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Reused on every draw instead of being allocated there.
         */
        private final Path maskPath = new Path();
        private final RectF frame = new RectF();
        private final ScaleGestureDetector scaleDetector;
        private Bitmap bitmap;
        /**
         * Last pointer position, so each move applies only the distance moved since the previous
         * event.
         */
        private float lastX, lastY;

        ClipView(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
            maskPaint.setColor(0xAA000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Scales about the fingers' focus point; keepFrameCovered then pulls the
                    // picture back if it shrank below the frame or slid off it.
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    keepFrameCovered();
                    invalidate();
                    return true;
                }
            });
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            fit();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The frame side is 80% of the shorter view side, centred; for example, a 1000 by 1600
            // view gives an 800 square from (100, 400) to (900, 1200).
            float side = Math.min(w, h) * 0.8f;
            frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            // Refits because the frame moved, which drops any earlier pan and zoom.
            fit();
        }

        /**
         * The picture scaled to just cover the frame, centred on it.
         */
        private void fit() {
            matrix.reset();
            // Without a picture, or before the first layout, the matrix stays the identity.
            if (bitmap == null || frame.isEmpty())
                return;
            // Taking the larger ratio makes both sides at least the frame's size. For example, an
            // 800 frame and a 400 by 200 picture give max(2, 4) = 4, so the picture is shown at
            // 1600 by 800, centred, and spills 400 past each side.
            float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
        }

        /**
         * The picture may not leave part of the frame empty.
         */
        private void keepFrameCovered() {
            if (bitmap == null)
                return;
            // Picture bounds in view coordinates under the current matrix.
            RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(shown);
            if (shown.width() < frame.width() || shown.height() < frame.height()) {
                // Scales up about the frame centre by just enough to cover it, then remaps the
                // bounds for the shift check below.
                float scale = Math.max(frame.width() / shown.width(), frame.height() / shown.height());
                matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
                shown.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                matrix.mapRect(shown);
            }
            float dx = 0, dy = 0;
            // Shifts the picture so that no edge lies inside the frame. Once the picture is at
            // least the frame's size, at most one check of each pair can apply.
            if (shown.left > frame.left) dx = frame.left - shown.left;
            if (shown.right < frame.right) dx = frame.right - shown.right;
            if (shown.top > frame.top) dy = frame.top - shown.top;
            if (shown.bottom < frame.bottom) dy = frame.bottom - shown.bottom;
            matrix.postTranslate(dx, dy);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first; panning is skipped while it reports a
            // pinch.
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                    // When a finger lifts, the anchor moves to another finger still down (index 1
                    // if index 0 lifted, else 0), so the pan does not jump.
                    int keep = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(keep);
                    lastY = event.getY(keep);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Only single-finger moves pan. The anchor is still updated during pinches, so
                    // the next pan starts from the current position.
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        keepFrameCovered();
                        invalidate();
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
            }
            // Consumes every touch so the whole gesture stays with this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap != null)
                canvas.drawBitmap(bitmap, matrix, null);
            maskPath.reset();
            // Even-odd filling of the view rectangle plus the frame leaves the frame as a hole, so
            // only the area outside the frame is dimmed.
            maskPath.setFillType(Path.FillType.EVEN_ODD);
            maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            maskPath.addRect(frame, Path.Direction.CW);
            canvas.drawPath(maskPath, maskPaint);
            canvas.drawRect(frame, framePaint);
        }

        Bitmap getClip() {
            if (bitmap == null)
                return null;
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            RectF source = new RectF(frame);
            // Mapping the frame through the inverse gives its rectangle in picture pixels.
            inverse.mapRect(source);
            // Rounded, then clamped to the picture. In the 800-frame example above, with the frame
            // at (100, 400) to (900, 1200), the source is (100, 0) to (300, 200), which is a 200
            // by 200 clip.
            int left = Math.max(0, Math.round(source.left));
            int top = Math.max(0, Math.round(source.top));
            int width = Math.min(bitmap.getWidth() - left, Math.round(source.width()));
            int height = Math.min(bitmap.getHeight() - top, Math.round(source.height()));
            // At least one pixel each way, since createBitmap rejects a zero width or height.
            return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
        }
    }
}
