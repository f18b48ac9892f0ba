package com.quaviro.sled.eventbus.event.message;

/** Asks for all message notifications to be taken down (e.g. on logout). */
public class ClearMessageNotificationEvent {
}
