package com.quaviro.sled.util;

public class PathUtil {

    private static final int MAX_FILE_NAME_LENGTH = 128;

    /**
     * Joins a base URL or path and a relative one with exactly one "/" between them; an absolute
     * URL ("scheme://...") is returned as it is.
     */
    public static String combine(String root, String path) {
        if (path == null || path.length() == 0)
            return root;
        if (root == null || root.length() == 0 || path.contains("://"))
            return path;
        return combineWithSeparator('/', root, path);
    }

    /**
     * Joins the parts with one separator between each two, whatever separators they carry at
     * their ends; empty parts are skipped.
     */
    public static String combineWithSeparator(char separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.length() == 0)
                continue;
            if (sb.length() == 0) {
                sb.append(part);
                continue;
            }
            boolean endsWith = sb.charAt(sb.length() - 1) == separator;
            boolean startsWith = part.charAt(0) == separator;
            if (endsWith && startsWith)
                sb.append(part, 1, part.length());
            else if (endsWith || startsWith)
                sb.append(part);
            else
                sb.append(separator).append(part);
        }
        return sb.toString();
    }

    /**
     * The last part of a path or URL, without a query string.
     */
    public static String getFileName(String path) {
        if (path == null)
            return null;
        int query = path.indexOf('?');
        if (query >= 0)
            path = path.substring(0, query);
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * Makes a name safe for the file system: characters it forbids become "_" and a long name is
     * cut, keeping its extension.
     */
    public static String limitFileName(String name) {
        if (name == null)
            return null;
        name = name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_");
        if (name.length() <= MAX_FILE_NAME_LENGTH)
            return name;
        int dot = name.lastIndexOf('.');
        String ext = dot > 0 && name.length() - dot <= 16 ? name.substring(dot) : "";
        return name.substring(0, MAX_FILE_NAME_LENGTH - ext.length()) + ext;
    }
}
