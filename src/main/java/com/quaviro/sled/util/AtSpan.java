package com.quaviro.sled.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mentions inside message text. A mention is stored as "@" followed by a JSON object with the
 * person's "id" and "name" (PatternUtil.LINK_AT_PATTERN), "mention all" as "@#{...}#"
 * (PatternUtil.LINK_AT_ALL_PATTERN); people read them as "@name".
 */
public class AtSpan {

    private static final int AT_COLOR = 0xFF1E88E5;

    /**
     * The name a mention shows: its "name", else its "id", else the raw JSON.
     */
    private static String displayName(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String name = object.optString("name");
            if (name.length() == 0)
                name = object.optString("id");
            return name.length() == 0 ? json : name;
        } catch (Exception e) {
            return json;
        }
    }

    private static String jsonOf(Pattern pattern, Matcher matcher) {
        String json = matcher.group(1);
        // The at-all group keeps its closing '#'.
        return pattern == PatternUtil.LINK_AT_ALL_PATTERN ? json.substring(0, json.length() - 1) : json;
    }

    /**
     * The text with every mention written as "@name".
     */
    public static String replaceDisplay(String text) {
        if (text == null)
            return null;
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        replace(ssb, false);
        return ssb.toString();
    }

    /**
     * Writes every mention in ssb as "@name" in the mention colour, keeping the other spans.
     */
    public static void fillSpannableStringBuilder(Context context, SpannableStringBuilder ssb, float textSize) {
        if (ssb != null)
            replace(ssb, true);
    }

    private static void replace(SpannableStringBuilder ssb, boolean colour) {
        for (Pattern pattern : new Pattern[]{PatternUtil.LINK_AT_ALL_PATTERN, PatternUtil.LINK_AT_PATTERN}) {
            Matcher matcher = pattern.matcher(ssb.toString());
            int shift = 0;
            while (matcher.find()) {
                String display = "@" + displayName(jsonOf(pattern, matcher));
                int start = matcher.start() + shift;
                int end = matcher.end() + shift;
                ssb.replace(start, end, display);
                if (colour)
                    ssb.setSpan(new ForegroundColorSpan(AT_COLOR), start, start + display.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                shift += display.length() - (matcher.end() - matcher.start());
            }
        }
    }
}
