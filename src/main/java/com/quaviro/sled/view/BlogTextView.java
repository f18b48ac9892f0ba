/*
 * Wraps each web address found in a post's text in a tappable span. When a link is tapped, the
 * handler checks the link's ending and calls the video listener or the disk listener. The listener
 * fields are read at tap time, so they may be set before or after setBlogText, and a missing
 * listener makes the tap do nothing.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.quaviro.sled.util.Method;

import java.util.Locale;
import java.util.regex.Matcher;

/**
 * The text of a microblog post with its links made tappable: a link to a video file goes to the
 * video listener, any other link (a shared disk file) to the disk listener.
 */
public class BlogTextView extends TextView {

    /**
     * These endings are checked against the lowercased link with its query removed, so
     * "clip.MP4?x=1" counts as a video.
     */
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".mov", ".3gp", ".m4v", ".avi", ".mkv", ".flv", ".webm"};

    private Method.Action2<BlogTextView, String> onDiskListener;
    private Method.Action2<BlogTextView, String> onVideoListener;

    public BlogTextView(Context context) {
        super(context);
    }

    public BlogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDiskListener(Method.Action2<BlogTextView, String> onDiskListener) {
        this.onDiskListener = onDiskListener;
    }

    public void setOnVideoListener(Method.Action2<BlogTextView, String> onVideoListener) {
        this.onVideoListener = onVideoListener;
    }

    /**
     * Null clears the text. Link matching uses the platform's WEB_URL pattern. LinkMovementMethod
     * is installed only when at least one match was found, because without it the clickable spans
     * get no taps.
     */
    public void setBlogText(String text) {
        if (text == null) {
            setText(null);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        boolean hasLink = false;
        while (matcher.find()) {
            // Kept final so each span's click handler holds its own link.
            final String url = matcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Method.Action2<BlogTextView, String> listener = isVideo(url) ? onVideoListener : onDiskListener;
                    if (listener != null)
                        listener.invoke(BlogTextView.this, url);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hasLink = true;
        }
        setText(spannable);
        if (hasLink)
            setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static boolean isVideo(String url) {
        // Locale.ROOT keeps lowercasing the same whatever the device's language, so a link such as
        // "A.MKV" still matches ".mkv".
        String path = url.toLowerCase(Locale.ROOT);
        int query = path.indexOf('?');
        if (query >= 0)
            path = path.substring(0, query);
        for (String ext : VIDEO_EXTENSIONS) {
            if (path.endsWith(ext))
                return true;
        }
        return false;
    }
}
