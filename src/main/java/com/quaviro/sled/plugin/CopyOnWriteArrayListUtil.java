package com.quaviro.sled.plugin;

import java.util.Comparator;
import java.util.List;

/**
 * Sorting for the call's CopyOnWriteArrayList of users, whose iterator cannot set elements (so
 * Collections.sort fails on it): List.sort, which that list does in one atomic step.
 */
public class CopyOnWriteArrayListUtil {
    @SuppressWarnings("unchecked")
    public static <T> void sort(List<T> list, Comparator comparator) {
        list.sort((Comparator<? super T>) comparator);
    }
}
