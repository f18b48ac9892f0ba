/*
 * Builds the whole search box in code. An outer horizontal row with grey padding holds a white
 * rounded box, and the box holds the icon, the single-line EditText and the clear mark. A text
 * watcher and an editor-action listener, both set in the constructor, tie these together.
 * Subclasses reach the field and the clear button through the protected final fields. The public
 * setters only forward to the EditText, so watchers added later run alongside the one that toggles
 * the clear mark.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

/**
 * A search box: a magnifier, the text field and a clear button that shows while there is text.
 * The keyboard's search key hands the text to the OnSearchListener; when the listener returns
 * true the keyboard closes.
 */
public class SearchBarView extends LinearLayout {

    /**
     * Returning false keeps the keyboard open, but the key press still counts as handled.
     */
    public interface OnSearchListener {
        boolean onSearch(String searchWord);
    }

    /**
     * Protected so subclasses can change its focus, gravity and cursor; it is final and set once
     * in the constructor.
     */
    protected final EditText textboxView;
    protected final TextView clearView;
    private OnSearchListener onSearchListener;

    public SearchBarView(Context context) {
        this(context, null);
    }

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One padding value is reused: in full around the bar and inside the box's sides, and
        // halved beside the text field and the clear mark.
        int pad = UnitConverter.dip2px(context, 8);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(0xFFF2F2F2);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(pad, 0, pad, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(UnitConverter.dip2px(context, 4));
        box.setBackground(bg);
        // Width 0 with weight 1 lets the box take all the width left in the row; its height is
        // fixed at 34 dip.
        addView(box, new LayoutParams(0, UnitConverter.dip2px(context, 34), 1));

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(android.R.drawable.ic_menu_search);
        int iconSize = UnitConverter.dip2px(context, 20);
        box.addView(iconView, new LayoutParams(iconSize, iconSize));

        textboxView = new EditText(context);
        // Removing the EditText's own background leaves the box's white rounded shape as the only
        // frame.
        textboxView.setBackground(null);
        textboxView.setSingleLine(true);
        textboxView.setTextSize(14);
        textboxView.setPadding(pad / 2, 0, pad / 2, 0);
        textboxView.setHint(UITools.getString("search"));
        // Asks the keyboard for a search key; its action id is what the editor-action listener
        // below checks.
        textboxView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Width 0 with weight 1: the field fills the box between the icon and the clear mark.
        box.addView(textboxView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        clearView = new TextView(context);
        clearView.setText("\u2715");
        clearView.setTextColor(Color.GRAY);
        clearView.setPadding(pad / 2, 0, 0, 0);
        clearView.setVisibility(View.GONE);
        box.addView(clearView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this clear mark again.
                textboxView.setText("");
            }
        });
        textboxView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText calls from code, so the mark always
                // matches whether there is text.
                clearView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
        textboxView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An Enter key event also counts, for keyboards that send it instead of the search
                // action; only its key-down half is accepted, so one press is not taken twice.
                boolean searchKey = actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN);
                // Returning false leaves the event to default handling when there is no listener
                // or another action was pressed.
                if (!searchKey || onSearchListener == null)
                    return false;
                // The raw, untrimmed text is passed.
                if (onSearchListener.onSearch(textboxView.getText().toString()))
                    InputMethodManager.getInputMethodManager().hideSoftInputFromWindow(textboxView.getWindowToken(), 0);
                return true;
            }
        });
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public EditText getTextboxView() {
        return textboxView;
    }

    public Editable getText() {
        return textboxView.getText();
    }

    public void setText(String text) {
        textboxView.setText(text);
        // Puts the cursor after the last character; for example, setText("abc") leaves it at index
        // 3.
        textboxView.setSelection(textboxView.length());
    }

    public void setHint(CharSequence hint) {
        textboxView.setHint(hint);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        textboxView.addTextChangedListener(watcher);
    }
}
