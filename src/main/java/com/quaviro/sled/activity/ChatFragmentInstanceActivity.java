package com.quaviro.sled.activity;

/**
 * Hosts the chat screen (ChatFragment) opened from the conversation list, a contact or a
 * notification; ChatFragmentActivity hosts the ones opened on a given message.
 */
public class ChatFragmentInstanceActivity extends NormalFragmentActivity {
}
