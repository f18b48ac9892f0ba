package com.quaviro.sled.interfaces;

/**
 * Marks the drive's file list screens.
 */
public interface IDiskListCommon {
}
