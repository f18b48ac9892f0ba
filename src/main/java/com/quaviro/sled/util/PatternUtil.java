/*
 * Holds precompiled regular expressions for mentions, topics, links, emails, embedded file, audio
 * and video tags, mobile and identity numbers, emoji and Chinese text, plus two helpers. The
 * patterns are shared static constants. getLinkAtIds is the only code here that applies one of
 * them: it uses LINK_AT_PATTERN to pull ids out of JSON objects embedded after '@'.
 */
package com.quaviro.sled.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PatternUtil {

    public static final Pattern AT_PATTERN = Pattern.compile("@([\\u4e00-\\u9fa5\\w\\-]+)");

    public final static Pattern TOPIC_PATTERN = Pattern.compile("#[^#|^(@\\{*?\\})]+#");

    public final static Pattern PROJECT_PATTERN = Pattern.compile("\\$([^\\$|.]+)\\$");

    public final static Pattern LINK_PATTERN = Pattern
            .compile("(http(s)?://)([/a-zA-Z_0-9-./?%&=:#;\\(\\)]*)?");

    public final static Pattern LINK_FOR_VISIBLE_PATTERN = Pattern
            .compile("(http(s)?://|www\\.|WWW\\.)([/a-zA-Z_0-9-./?%&=:#;\\(\\)]*)?");


    public final static Pattern EMAIL_PATTERN = Pattern
            .compile("\\w+([-+.]\\w+)*[@|\\\\]\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");


    public final static Pattern LINK_FILE_PATTERN = Pattern
            .compile("\\[file:([\\s\\S]*?)\\]");

    public final static Pattern LINK_AUDIO_PATTERN = Pattern
            .compile("\\[audio:([\\s\\S]*?)\\]");

    public final static Pattern LINK_VIDEO_PATTERN = Pattern
            .compile("\\[video:([\\s\\S]*?)\\]");


    public final static Pattern LINK_AT_PATTERN = Pattern
            .compile("@(\\{[\\s\\S]*?\\})");

    public final static Pattern LINK_AT_ALL_PATTERN = Pattern
            .compile("@#(\\{[\\s\\S]*?\\}#)");


    /**
     * Anchored, so the whole string must be exactly 11 digits starting with 1.
     * MOBILE_PATTERN_INCLUDE drops the anchors to find such a run inside longer text.
     */
    public static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");

    public static final Pattern MOBILE_PATTERN_INCLUDE = Pattern.compile("1\\d{10}");

    public static final Pattern MOBILE_PATTERN_NEW = Pattern.compile("(\\+86)?(1\\d{10}|1\\d{2}-\\d{4}-\\d{4}|1\\d{2}\\s?\\d{4}\\s?\\d{4}|\\d{3,4}-?\\d{7,8})");


    public static final Pattern HAS_EMOJI_PATTERN = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]");

    public static final Pattern CHINESE_CHAR_PATTERN = Pattern.compile("[\\u4e00-\\u9fa5]+");

    public static final Pattern PUNCTUATION_PATTERN = Pattern.compile("\\p{P}");

    public static final Pattern IDENTITY_CARD_PATTERN = Pattern.compile("(\\d{18})|(\\d{17}(\\d|X|x))|(\\d{15})");

    /*
     * 判断emoji表情的方法
     */
    public static boolean isEmojiCharacter(char codePoint) {
        // Returns true for control characters below 0x20 other than tab, LF and CR, for surrogate
        // halves 0xD800–0xDFFF, and for 0xFFFE–0xFFFF. The last range test always holds for a
        // char. Example: 0xD83D gives true, and 'A' (0x41) gives false.
        return (codePoint != 0x0) && (codePoint != 0x9) && (codePoint != 0xA) && (codePoint != 0xD)
                && ((codePoint < 0x20) || (codePoint > 0xD7FF))
                && ((codePoint < 0xE000) || (codePoint > 0xFFFD))
                && ((codePoint < 0x10000) || (codePoint > 0x10FFFF));
    }

    /**
     * 获取内容中的模块链接ID列表
     */
    public static List<String> getLinkAtIds(String content) {
        // Null or empty content returns null rather than an empty list.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        List<String> ids = new ArrayList<String>();
        Matcher m = LINK_AT_PATTERN.matcher(content);
        while (m.find()) {
            try {
                // Group 1 is the brace text up to the first '}', so a JSON object with nested
                // braces fails to parse and is skipped by the catch. Ids are kept once, in
                // first-seen order: two mentions both carrying id 7 yield [7].
                JSONObject object = new JSONObject(m.group(1));
                String id = object.getString("id");
                if (!ids.contains(id))
                    ids.add(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

}
