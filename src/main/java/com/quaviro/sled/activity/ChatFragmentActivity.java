package com.quaviro.sled.activity;

/**
 * Hosts a chat screen (ChatFragment) opened on a given message (the "toMsg" extra), e.g. from a
 * search, or from an app that opens a chat of its own.
 */
public class ChatFragmentActivity extends NormalFragmentActivity {
}
