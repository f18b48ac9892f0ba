package com.quaviro.sled.interfaces;

import java.util.List;

/**
 * Marks the drive's file list screens: their rows, and redrawing them after a change.
 */
public interface IDiskListCommon {
    /** The rows shown, null before the list exists. */
    List<Object> getAllData();

    void notifyDataChanged();
}
