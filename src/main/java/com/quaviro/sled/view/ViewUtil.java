/*
 * Static helpers shared by the app's views, none of which keep state. setItemStyle gives each
 * visible row pressed and normal backgrounds, with rounded ends and separators chosen by style.
 * Other helpers tie a password eye and a clear button to an EditText, or collapse a row before its
 * data is removed. The rest search the view tree, colour keyword hits, style lists and refresh
 * spinners, insert text at the cursor and run a timed long press.
 */
package com.quaviro.sled.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;

import java.util.ArrayList;
import java.util.List;

public class ViewUtil {

    /**
     * Row styles for setItemStyle: BG_RES rows form a rounded card, BG_RES2 plain rows with full
     * width lines between them, BG_RES3 plain rows with lines inset from the left.
     */
    public static final int BG_RES = 1;
    public static final int BG_RES2 = 2;
    public static final int BG_RES3 = 3;

    /**
     * Colours shared by row backgrounds, list dividers and highlighting. LINE_COLOR is the same
     * value the separator views use.
     */
    private static final int ITEM_COLOR = Color.WHITE;
    private static final int ITEM_PRESSED_COLOR = 0xFFE8E8E8;
    private static final int LINE_COLOR = 0xFFE0E0E0;
    private static final int HIGHLIGHT_COLOR = 0xFF1E88E5;

    /**
     * Gives a column of rows their backgrounds: a pressed state for each, and a line below each
     * visible row but the last.
     */
    public static void setItemStyle(View[] views, int bgRes) {
        // Null and GONE views are dropped before first and last are chosen. That way a hidden last
        // row does not leave the visible one with a line or square corners.
        List<View> visible = new ArrayList<>();
        for (View view : views) {
            if (view != null && view.getVisibility() != View.GONE)
                visible.add(view);
        }
        for (int i = 0; i < visible.size(); i++) {
            // Each call replaces any background the row already had.
            visible.get(i).setBackground(itemBackground(visible.get(i), bgRes, i == 0, i == visible.size() - 1));
        }
    }

    public static void setItemStyle(ViewGroup parent, int bgRes) {
        // Children are taken in index order, which in a vertical LinearLayout is top to bottom.
        View[] views = new View[parent.getChildCount()];
        for (int i = 0; i < views.length; i++)
            views[i] = parent.getChildAt(i);
        setItemStyle(views, bgRes);
    }

    private static Drawable itemBackground(View view, int bgRes, boolean first, boolean last) {
        float radius = bgRes == BG_RES ? UnitConverter.dip2px(view.getContext(), 8) : 0;
        // setCornerRadii takes x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners. The first four values therefore round the top of the first row and the last
        // four the bottom of the last row. A single visible row is both first and last and gets
        // all four corners; rows in between get none. Only BG_RES has a radius (8 dp).
        float[] radii = {first ? radius : 0, first ? radius : 0, first ? radius : 0, first ? radius : 0,
                last ? radius : 0, last ? radius : 0, last ? radius : 0, last ? radius : 0};
        // The pressed state is added first because a StateListDrawable uses the first set that
        // matches, and the empty set matches every state.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, rowDrawable(view, bgRes, radii, ITEM_PRESSED_COLOR, last));
        states.addState(new int[0], rowDrawable(view, bgRes, radii, ITEM_COLOR, last));
        return states;
    }

    private static Drawable rowDrawable(View view, int bgRes, float[] radii, int color, boolean last) {
        GradientDrawable fill = new GradientDrawable();
        fill.setColor(color);
        fill.setCornerRadii(radii);
        // The last row gets no line below it.
        if (last)
            return fill;
        // BG_RES2 lines run the full width, while BG_RES and BG_RES3 lines start 15 dp in.
        int inset = bgRes == BG_RES2 ? 0 : UnitConverter.dip2px(view.getContext(), 15);
        InsetDrawable line = new InsetDrawable(new ColorDrawable(LINE_COLOR), inset, 0, 0, 0);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{fill, line});
        // The line layer is pinned to the bottom edge and made one pixel high, and it is drawn
        // over the fill.
        layers.setLayerGravity(1, android.view.Gravity.BOTTOM | android.view.Gravity.FILL_HORIZONTAL);
        layers.setLayerHeight(1, 1);
        return layers;
    }

    /**
     * Shows the eye and the clear button only while the field has text; the clear button empties
     * it.
     */
    public static void cimVisibility(final EditText editText, final CheckedImageView2 checkedImageView, final View delView) {
        // The initial visibility is set here because the watcher only reacts to later edits.
        // INVISIBLE rather than GONE keeps the layout from shifting as text appears.
        boolean empty = TextUtils.isEmpty(editText.getText());
        checkedImageView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        if (delView != null) {
            delView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires the watcher below, which hides both views again.
                    editText.setText("");
                }
            });
        }
        // Each call adds one more watcher, and the field keeps any added earlier.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int visibility = s.length() == 0 ? View.INVISIBLE : View.VISIBLE;
                checkedImageView.setVisibility(visibility);
                if (delView != null)
                    delView.setVisibility(visibility);
            }
        });
    }

    /**
     * Checking the eye shows the password in plain text; unchecking hides it again. The cursor
     * stays where it was.
     */
    public static void cimOnCheckedChangeListener(final EditText editText, CheckedImageView2 checkedImageView) {
        checkedImageView.setOnCheckedChangeListener(new CheckedImageView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckedImageView view, boolean isChecked) {
                // setInputType can move the cursor, so its position is saved first and put back
                // afterwards.
                int selection = editText.getSelectionEnd();
                // TYPE_CLASS_TEXT is combined with a variation. The visible-password variation
                // shows the characters, and the password variation masks them.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // The bounds check skips restoring a position of -1 or one past the end of the
                // text.
                if (selection >= 0 && selection <= editText.length())
                    editText.setSelection(selection);
            }
        });
    }

    /**
     * Collapses a list row to no height, then runs the action that removes its data.
     */
    public static void deleteRow(final View row, final Method.Action action) {
        // A row never laid out has height 0 and nothing to collapse, so the action runs at once.
        final int height = row.getHeight();
        if (height == 0) {
            action.invoke();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(height, 0);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the layout height and requests layout, so the rows below slide
                // up as this one shrinks.
                row.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                row.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The height goes back to WRAP_CONTENT before the action runs, so a view the list
                // reuses shows at full height rather than at zero.
                row.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                row.requestLayout();
                action.invoke();
            }
        });
        animator.start();
    }

    /**
     * The nearest ancestor of view of the given type, or null.
     */
    public static <T> T findParent(View view, Class<T> type) {
        // view itself is never returned, even when it is of the type.
        Object parent = view == null ? null : view.getParent();
        while (parent != null) {
            if (type.isInstance(parent))
                return type.cast(parent);
            // The walk ends at the first parent that is not a View, which is the top of the
            // hierarchy.
            parent = parent instanceof View ? ((View) parent).getParent() : null;
        }
        return null;
    }

    /**
     * view and all views below it that are of the given type, in layout order.
     */
    public static <T> ArrayList<T> findViewsByType(View view, Class<T> type) {
        ArrayList<T> result = new ArrayList<>();
        collectByType(view, type, result);
        return result;
    }

    private static <T> void collectByType(View view, Class<T> type, List<T> result) {
        if (view == null)
            return;
        // Each view is added before its own children, and children come in index order.
        if (type.isInstance(view))
            result.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collectByType(group.getChildAt(i), type, result);
        }
    }

    /**
     * view and all views below it that carry the given id.
     */
    public static List<View> findViewsById(View view, int id) {
        List<View> result = new ArrayList<>();
        collectById(view, id, result);
        return result;
    }

    private static void collectById(View view, int id, List<View> result) {
        if (view == null)
            return;
        // Ids need not be unique, so every match is kept, including view itself.
        if (view.getId() == id)
            result.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collectById(group.getChildAt(i), id, result);
        }
    }

    /**
     * text with every occurrence of keyword (ignoring case) in the highlight colour.
     */
    public static CharSequence highlightKeyword(String text, String keyword) {
        // A null text gives an empty string rather than null, so the result can go straight to
        // setText.
        if (text == null)
            return "";
        SpannableString spannable = new SpannableString(text);
        if (TextUtils.isEmpty(keyword))
            return spannable;
        int index = 0;
        // Hits do not overlap, because the scan jumps past each one. In "aaa" the keyword "aa" is
        // coloured only at 0..2; in "aaaa" it is coloured at 0..2 and 2..4. A new span object is
        // made for each hit, since one span marks only one range.
        while (index + keyword.length() <= text.length()) {
            if (text.regionMatches(true, index, keyword, 0, keyword.length())) {
                spannable.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), index, index + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index += keyword.length();
            } else {
                index++;
            }
        }
        return spannable;
    }

    /**
     * The app's list look: thin grey lines between rows, no overscroll glow, no selection colour
     * or cache colour.
     */
    public static void initListViewStyle(ListView listView) {
        // The transparent selector removes the list's own press highlight, so rows show the
        // pressed state of their own backgrounds, such as those from setItemStyle.
        listView.setDivider(new ColorDrawable(LINE_COLOR));
        listView.setDividerHeight(1);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setFadingEdgeLength(0);
    }

    public static void initSwipeRefreshLayoutStyle(SwipeRefreshLayout swipeRefreshLayout) {
        // The refresh spinner cycles through these four colours, starting with HIGHLIGHT_COLOR.
        swipeRefreshLayout.setColorSchemeColors(HIGHLIGHT_COLOR, 0xFF43A047, 0xFFFB8C00, 0xFFE53935);
    }

    /**
     * Puts text in place of the field's selection (at the cursor when nothing is selected).
     */
    public static void insertText(EditText editText, String text) {
        if (text == null)
            return;
        Editable editable = editText.getText();
        // getSelectionStart can exceed getSelectionEnd when text was selected backwards, so min
        // and max put them in order, and -1 is clamped to 0. Example: start 7 and end 3 replace
        // 3..7 and leave the cursor at 3 plus the inserted text's length.
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        editable.replace(start, end, text);
        // min keeps the cursor inside the text in case an input filter shortened what was
        // inserted.
        editText.setSelection(Math.min(start + text.length(), editable.length()));
    }

    /**
     * Calls listener only after the view has been held down for duration ms.
     */
    public static void setLongClick(final View view, final long duration, final View.OnLongClickListener listener) {
        // The same Runnable instance is posted and removed, so removeCallbacks finds the exact one
        // pending.
        final Runnable fire = new Runnable() {
            @Override
            public void run() {
                listener.onLongClick(view);
            }
        };
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each press posts the callback, and lifting or cancelling before duration
                        // ms removes it, so a short tap never fires it.
                        v.postDelayed(fire, duration);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.removeCallbacks(fire);
                        break;
                }
                // Returning false leaves the event to the view's own handling, so clicks and
                // pressed states still work. This touch listener replaces any touch listener set
                // on the view before.
                return false;
            }
        });
    }
}
