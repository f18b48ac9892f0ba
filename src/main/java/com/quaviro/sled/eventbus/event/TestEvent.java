/*
 * Empty event with a Boolean result, recognized by its class alone.
 */
package com.quaviro.sled.eventbus.event;

public class TestEvent extends BaseResultEvent<Boolean>{
}
