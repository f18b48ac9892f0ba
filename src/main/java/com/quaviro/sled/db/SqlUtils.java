package com.quaviro.sled.db;

/**
 * Helpers for the SQL the app builds itself.
 */
public class SqlUtils {

    /**
     * A LIKE pattern that finds the text anywhere in a column: "%text%", with the text trimmed.
     * The pattern is meant to be bound as a parameter, not put into SQL text.
     */
    public static String formatFuzzySearch(String search) {
        return "%" + (search == null ? "" : search.trim()) + "%";
    }
}
