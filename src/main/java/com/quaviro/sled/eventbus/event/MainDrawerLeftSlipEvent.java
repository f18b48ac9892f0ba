package com.quaviro.sled.eventbus.event;

/** Asks the main screen to slide its left drawer open. */
public class MainDrawerLeftSlipEvent {
}
