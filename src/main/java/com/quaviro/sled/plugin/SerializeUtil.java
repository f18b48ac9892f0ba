package com.quaviro.sled.plugin;

/**
 * The plugin side's name for the app's Base64 object serialization; the methods are those of
 * com.quaviro.sled.util.SerializeUtil.
 */
public class SerializeUtil extends com.quaviro.sled.util.SerializeUtil {
}
