package com.quaviro.sled.util;

import java.util.IllegalFormatException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern INDEX_PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");
    private static final Pattern CN_PATTERN = Pattern.compile("[\\u4e00-\\u9fa5]");

    /**
     * Fills a text template. "{0}", "{1}" ... take the argument of that index; a template without
     * them goes through String.format, so "%s" and "%d" work as well. A null template gives "".
     */
    public static String format(String template, Object... args) {
        if (template == null)
            return "";
        if (args == null || args.length == 0)
            return template;
        Matcher matcher = INDEX_PLACEHOLDER.matcher(template);
        if (matcher.find()) {
            StringBuffer sb = new StringBuffer();
            do {
                int index = Integer.parseInt(matcher.group(1));
                String value = index < args.length ? String.valueOf(args[index]) : matcher.group();
                matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
            } while (matcher.find());
            matcher.appendTail(sb);
            return sb.toString();
        }
        try {
            return String.format(template, args);
        } catch (IllegalFormatException e) {
            return template;
        }
    }

    public static boolean isNullOrWhiteSpace(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * Null and "" count as the same value; otherwise the comparison is case sensitive.
     */
    public static boolean isEqualsNoCaseEmptyOrNull(String a, String b) {
        if (a == null || a.length() == 0)
            return b == null || b.length() == 0;
        return a.equals(b);
    }

    /**
     * Like isEqualsNoCaseEmptyOrNull, but upper and lower case letters match each other.
     */
    public static boolean isEqualsNoCaseEmptyOrNullOrUpperLowerCase(String a, String b) {
        if (a == null || a.length() == 0)
            return b == null || b.length() == 0;
        return a.equalsIgnoreCase(b);
    }

    /**
     * "true" in any case and "1" are true; everything else, null included, is false.
     */
    public static boolean toBoolean(String value) {
        if (value == null)
            return false;
        value = value.trim();
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * True when the text holds at least one Chinese character.
     */
    public static boolean isCN(String value) {
        return value != null && CN_PATTERN.matcher(value).find();
    }

    /**
     * Cuts the text to maxLength characters and marks the cut with "...".
     */
    public static String getMaxLength(String value, int maxLength) {
        if (value == null)
            return "";
        if (value.length() <= maxLength)
            return value;
        return value.substring(0, maxLength) + "...";
    }
}
