package com.quaviro.sled.reflect;

/**
 * The app's name for the reflection helper of the utils package (the same methods and Cache).
 */
public class Reflector extends com.quaviro.utils.reflect.Reflector {
}
