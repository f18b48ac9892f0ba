package com.quaviro.sled.fragment;

/**
 * Picks a folder of the user's own drive only; shared spaces are not offered.
 */
public class Disk2SelectDirectorySelfOnlyFragment extends Disk2SelectDirectoryFragment {
}
