/*
 * Runs the gesture lock on a 3 x 3 grid of dots drawn by the inner GestureView. When a finger is
 * lifted, the view turns the touched dots into a string of digits and hands it to onPattern.
 * onPattern checks the saved lock password on every call. With no saved password it runs the
 * setting flow: draw once, draw again, and save when both match. Otherwise it compares the pattern
 * with the saved one, counting wrong tries in failures and signing the user out at the limit. The
 * screen ends through finishWith with RESULT_OK or RESULT_CANCELED.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture lock: a pattern through the 3 x 3 dots. With a pattern saved (the setting module's
 * lock-screen password) it unlocks the app; without one the pattern is drawn twice and saved.
 * After MAX_FAILURES wrong patterns the user is signed out.
 */
public class LockScreenFragment extends CMBaseFragment {
    /**
     * Each dot adds one digit to the pattern, so this is also the minimum pattern string length.
     */
    public static final int MIN_DOTS = 4;
    public static final int MAX_FAILURES = 5;

    protected TextView tipView;
    protected GestureView gestureView;
    /**
     * Holds the first drawing while a new pattern is being set; null means the next drawing is
     * treated as the first.
     */
    protected String firstPattern;
    /**
     * Wrong unlock attempts made while this fragment instance exists.
     */
    protected int failures;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        tipView = new TextView(getActivity());
        tipView.setGravity(Gravity.CENTER);
        root.addView(tipView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        gestureView = new GestureView(getActivity());
        root.addView(gestureView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // The prompt depends on whether a pattern is already saved at the time the view is built.
        tipView.setText(ATCompileUtil.getString(isSetting() ? "please_draw_gesture" : "please_draw_gesture_to_unlock"));
        return root;
    }

    protected boolean isSetting() {
        return TextUtils.isEmpty(ModuleApiManager.getSettingApi().getLockScreenPwd(getActivity()));
    }

    protected void onPattern(String pattern) {
        // Too short a pattern only shows a hint. It neither counts as a failure nor resets the
        // first drawing.
        if (pattern.length() < MIN_DOTS) {
            tipView.setText(ATCompileUtil.getString("gesture_at_least_four_dots"));
            return;
        }
        if (isSetting()) {
            if (firstPattern == null) {
                firstPattern = pattern;
                tipView.setText(ATCompileUtil.getString("please_draw_gesture_again"));
            } else if (firstPattern.equals(pattern)) {
                ModuleApiManager.getSettingApi().setLockScreenPwd(getActivity(), pattern);
                finishWith(Activity.RESULT_OK);
            } else {
                // A mismatch throws away the first drawing, so the user starts the two-step entry
                // again.
                firstPattern = null;
                tipView.setText(ATCompileUtil.getString("gesture_not_match_draw_again"));
            }
            return;
        }
        if (pattern.equals(ModuleApiManager.getSettingApi().getLockScreenPwd(getActivity()))) {
            finishWith(Activity.RESULT_OK);
            return;
        }
        // For example, after the third wrong pattern the tip ends in "(2)", and the fifth wrong
        // pattern signs the user out instead.
        failures++;
        if (failures >= MAX_FAILURES) {
            ModuleApiManager.getAuthApi().logout();
            finishWith(Activity.RESULT_CANCELED);
            return;
        }
        tipView.setText(ATCompileUtil.getString("gesture_wrong") + " (" + (MAX_FAILURES - failures) + ")");
    }

    protected void finishWith(int resultCode) {
        // The result code is set before finish so the opener receives it.
        setResult(resultCode);
        finish();
    }

    @Override
    public boolean onBackPressedIntercept() {
        // Without canBack the lock cannot be left: the app goes to the background instead.
        if (getIntent().getBooleanExtra("canBack", false))
            return false;
        // Returning true consumes the back press, so the lock stays in place while the task goes
        // to the background.
        getActivity().moveTaskToBack(true);
        return true;
    }

    /**
     * The dots; a drawn pattern is the digits of the dots it passed, in order.
     */
    protected class GestureView extends View {
        protected final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        protected final List<Integer> selected = new ArrayList<Integer>();
        protected float touchX, touchY;

        public GestureView(Context context) {
            super(context);
            dotPaint.setColor(Color.GRAY);
            linePaint.setColor(ATCompileUtil.ATColor.COMMON_BG);
            linePaint.setStrokeWidth(8);
        }

        /**
         * Each cell is a third of the shorter side, keeping the grid square, and the grid is
         * centered in the longer direction.
         */
        protected float cell() {
            return Math.min(getWidth(), getHeight()) / 3f;
        }

        protected float centerX(int dot) {
            // Dot numbers run row by row: dot % 3 is the column and dot / 3 the row. For example,
            // on a 900 x 1500 view the cell is 300, so dot 4 sits at x = 0 + 300 * 1.5 = 450 and y
            // = 300 + 300 * 1.5 = 750.
            return (getWidth() - cell() * 3) / 2 + cell() * (dot % 3 + 0.5f);
        }

        protected float centerY(int dot) {
            return (getHeight() - cell() * 3) / 2 + cell() * (dot / 3 + 0.5f);
        }

        protected int dotAt(float x, float y) {
            for (int dot = 0; dot < 9; dot++) {
                // A touch hits a dot within a quarter cell of its center (75 px when the cell is
                // 300), a wider radius than the drawn dot, which uses an eighth of a cell. The
                // first dot found wins.
                if (Math.hypot(x - centerX(dot), y - centerY(dot)) < cell() / 4)
                    return dot;
            }
            return -1;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int dot = 0; dot < 9; dot++) {
                // Selected dots take the line color; all others are gray.
                dotPaint.setColor(selected.contains(dot) ? ATCompileUtil.ATColor.COMMON_BG : Color.GRAY);
                canvas.drawCircle(centerX(dot), centerY(dot), cell() / 8, dotPaint);
            }
            for (int i = 1; i < selected.size(); i++)
                canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)), centerX(selected.get(i)), centerY(selected.get(i)), linePaint);
            // A final segment follows the finger from the last selected dot to the current touch
            // point.
            if (!selected.isEmpty())
                canvas.drawLine(centerX(selected.get(selected.size() - 1)), centerY(selected.get(selected.size() - 1)), touchX, touchY, linePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch starts a new pattern. With no break, execution falls through
                    // into ACTION_MOVE, so the dot under the first touch is picked up immediately.
                    selected.clear();
                case MotionEvent.ACTION_MOVE:
                    int dot = dotAt(touchX, touchY);
                    // Dots already passed are skipped, so each dot appears at most once in a
                    // pattern.
                    if (dot >= 0 && !selected.contains(dot))
                        selected.add(dot);
                    break;
                case MotionEvent.ACTION_UP:
                    // For example, passing dots 0, 1, 2 and 5 gives the pattern "0125", which
                    // meets MIN_DOTS.
                    StringBuilder pattern = new StringBuilder();
                    for (int selectedDot : selected)
                        pattern.append(selectedDot);
                    // The selection is cleared before onPattern runs, so the drawing is wiped
                    // whatever the outcome.
                    selected.clear();
                    onPattern(pattern.toString());
                    break;
            }
            invalidate();
            // Consuming every event keeps the move and up events coming to this view.
            return true;
        }
    }
}
