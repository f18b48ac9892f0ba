package com.quaviro.sled.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher for callers that only need the text after a change: override afterTextChanged,
 * or realChanged, which hears only changes that leave a different text than the last one heard.
 */
public abstract class SimpleTextWatcher implements TextWatcher {
    private String lastText;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s == null ? "" : s.toString();
        if (text.equals(lastText))
            return;
        lastText = text;
        realChanged(text);
    }

    /** Hook for watchers that only care about the text really changing. */
    public void realChanged(String s) {
    }
}
