/*
 * Declares no methods, so it serves only as a type to hold.
 */
package com.quaviro.sled.module;

public interface ICalendarApi {
}
