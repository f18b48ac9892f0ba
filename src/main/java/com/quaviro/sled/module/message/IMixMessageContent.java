package com.quaviro.sled.module.message;

import com.google.gson.JsonArray;

/**
 * Mixed content: the ordered text and picture items of a mixed message.
 */
public interface IMixMessageContent extends IMessageContent {
    JsonArray getContentJson();
}
