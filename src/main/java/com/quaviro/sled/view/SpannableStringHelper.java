/*
 * Turns a text into a SpannableString whose web addresses and phone numbers carry click spans.
 * parse runs two passes that share one taken array: links first, then numbers. Each pass marks the
 * characters it spans, so a later match that touches any of them is skipped. Each span captures
 * the listener set when parse runs, so the setters must be called before parse; changing a
 * listener afterwards does not reach spans already made.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PatternUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the links and phone numbers in a text tappable; a tap hands the link or number to the
 * listener set for it. Spans already in the text (expressions) are kept.
 */
public class SpannableStringHelper {
    protected Context context;
    protected Method.Action1<String> onHrefClickListener;
    protected Method.Action1<String> onTelClickListener;

    public SpannableStringHelper(Context context) {
        this.context = context;
    }

    public void setOnHrefClickListener(Method.Action1<String> onHrefClickListener) {
        this.onHrefClickListener = onHrefClickListener;
    }

    public void setOnTelClickListener(Method.Action1<String> onTelClickListener) {
        this.onTelClickListener = onTelClickListener;
    }

    public SpannableString parse(CharSequence text) {
        SpannableString result = new SpannableString(text);
        // taken[i] becomes true once character i lies in a span made by this call; because both
        // passes share it, the pass order decides who wins an overlap.
        boolean[] taken = new boolean[text.length()];
        addSpans(result, taken, Patterns.WEB_URL, new Method.Func1<String, ClickableSpan>() {
            @Override
            public ClickableSpan invoke(String href) {
                // "www.example.com" opens as "http://www.example.com".
                return createSpan(href.contains("://") ? href : "http://" + href, onHrefClickListener);
            }
        });
        // Runs after the link pass, so a number lying wholly or partly inside a link is left to
        // the link.
        addSpans(result, taken, PatternUtil.MOBILE_PATTERN_NEW, new Method.Func1<String, ClickableSpan>() {
            @Override
            public ClickableSpan invoke(String tel) {
                return createSpan(tel, onTelClickListener);
            }
        });
        return result;
    }

    /** Spans each match that does not overlap an earlier one (a number inside a link stays the link's). */
    protected void addSpans(SpannableString text, boolean[] taken, Pattern pattern, Method.Func1<String, ClickableSpan> spanFactory) {
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            boolean free = true;
            // A match is dropped whole if any one of its characters is taken; it is never trimmed
            // to its free part. Example: a link spans 0..20 and a number matches 15..26, so the
            // number gets no span.
            for (int i = matcher.start(); i < matcher.end(); i++) {
                if (taken[i]) {
                    free = false;
                    break;
                }
            }
            if (!free)
                continue;
            for (int i = matcher.start(); i < matcher.end(); i++)
                taken[i] = true;
            // SPAN_EXCLUSIVE_EXCLUSIVE: text later inserted at either edge does not extend the
            // span.
            text.setSpan(spanFactory.invoke(matcher.group()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The listener is fixed here at parse time; when it is null a tap on the span does nothing.
     */
    protected ClickableSpan createSpan(final String value, final Method.Action1<String> listener) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null)
                    listener.invoke(value);
            }
        };
    }
}
