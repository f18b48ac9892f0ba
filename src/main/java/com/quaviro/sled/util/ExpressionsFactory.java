package com.quaviro.sled.util;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The built-in expressions (faces). A face is written in the text as its key in brackets, e.g.
 * "[微笑]"; the English name "[Smile]" is read as the same face. Parsing puts the face's image in
 * place of the key.
 */
public class ExpressionsFactory {
    /** Text size of a face at scale 1, in dip. */
    private static final float FACE_SIZE_DIP = 20;
    private static final Pattern EXPRESSION_PATTERN = Pattern.compile("\\[[^\\[\\]]{1,9}\\]");

    /** Key (Chinese name), English name, image: in the order of the face panel. */
    private static final Object[][] EXPRESSIONS = {
            {"微笑", "Smile", R.drawable.expression_smile},
            {"大笑", "Laugh", R.drawable.expression_laugh},
            {"呲牙", "Grin", R.drawable.expression_grin},
            {"眨眼", "Wink", R.drawable.expression_wink},
            {"害羞", "Shy", R.drawable.expression_shy},
            {"亲亲", "Kiss", R.drawable.expression_kiss},
            {"酷", "Cool", R.drawable.expression_cool},
            {"惊讶", "Surprised", R.drawable.expression_surprised},
            {"疑问", "Doubt", R.drawable.expression_doubt},
            {"尴尬", "Awkward", R.drawable.expression_awkward},
            {"难过", "Sad", R.drawable.expression_sad},
            {"流泪", "Cry", R.drawable.expression_cry},
            {"发怒", "Angry", R.drawable.expression_angry},
            {"困", "Sleepy", R.drawable.expression_sleepy},
            {"再见", "Bye", R.drawable.expression_bye},
            {"鼓掌", "Clap", R.drawable.expression_clap},
            {"强", "Like", R.drawable.expression_like},
            {"握手", "Handshake", R.drawable.expression_handshake},
            {"爱心", "Heart", R.drawable.expression_heart},
            {"玫瑰", "Rose", R.drawable.expression_rose},
    };

    private static ExpressionsFactory instance;

    /** Bracketed name (either language) to the face's index. */
    private final HashMap<String, Integer> nameToIndex = new HashMap<>();

    private ExpressionsFactory() {
        for (int i = 0; i < EXPRESSIONS.length; i++) {
            nameToIndex.put("[" + EXPRESSIONS[i][0] + "]", i);
            nameToIndex.put("[" + EXPRESSIONS[i][1] + "]", i);
        }
    }

    public static synchronized ExpressionsFactory getInstance() {
        if (instance == null)
            instance = new ExpressionsFactory();
        return instance;
    }

    /** Panel position to the face's image. */
    public HashMap<Integer, Integer> getPosMapRes() {
        HashMap<Integer, Integer> map = new HashMap<>();
        for (int i = 0; i < EXPRESSIONS.length; i++)
            map.put(i, (Integer) EXPRESSIONS[i][2]);
        return map;
    }

    /** Panel position to the face's key, the text a click on it writes. */
    public HashMap<Integer, String> getPosMapName() {
        HashMap<Integer, String> map = new HashMap<>();
        for (int i = 0; i < EXPRESSIONS.length; i++)
            map.put(i, "[" + EXPRESSIONS[i][0] + "]");
        return map;
    }

    public SpannableStringBuilder parseExpressionsOfContent(CharSequence content) {
        return parseExpressionsOfContent(content, 1f);
    }

    /** The content with each known face name shown as its image, scale times the normal size. */
    public SpannableStringBuilder parseExpressionsOfContent(CharSequence content, float scale) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content == null ? "" : content);
        Matcher matcher = EXPRESSION_PATTERN.matcher(ssb);
        int size = UnitConverter.dip2px(FACE_SIZE_DIP * scale);
        while (matcher.find()) {
            Integer index = nameToIndex.get(matcher.group());
            if (index == null)
                continue;
            Drawable drawable = BaseApplication.Instance.getResources().getDrawable((Integer) EXPRESSIONS[index][2]);
            drawable.setBounds(0, 0, size, size);
            ssb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /** The text with each face name written in the current language, for places that show no images. */
    public String expressionsMultiLanguage(String text) {
        if (TextUtils.isEmpty(text))
            return text;
        Locale locale = UITools.mCurLocale != null ? UITools.mCurLocale : Locale.getDefault();
        int column = "zh".equals(locale.getLanguage()) ? 0 : 1;
        StringBuffer sb = new StringBuffer();
        Matcher matcher = EXPRESSION_PATTERN.matcher(text);
        while (matcher.find()) {
            Integer index = nameToIndex.get(matcher.group());
            String replacement = index == null ? matcher.group() : "[" + EXPRESSIONS[index][column] + "]";
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /** Whether the content is made of faces only (blanks aside), with at least one face. */
    public static boolean isPureExpression(String content) {
        if (TextUtils.isEmpty(content))
            return false;
        ExpressionsFactory factory = getInstance();
        Matcher matcher = EXPRESSION_PATTERN.matcher(content);
        StringBuffer rest = new StringBuffer();
        boolean found = false;
        while (matcher.find()) {
            if (factory.nameToIndex.containsKey(matcher.group())) {
                found = true;
                matcher.appendReplacement(rest, "");
            }
        }
        matcher.appendTail(rest);
        return found && rest.toString().trim().isEmpty();
    }
}
