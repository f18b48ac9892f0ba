package com.quaviro.sled.module.message;

/**
 * Content a message content view can show: a message's content or a collected one.
 */
public interface IMessageContent {
}
