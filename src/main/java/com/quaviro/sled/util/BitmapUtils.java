// H2-SKELETON
package com.quaviro.sled.util;

public class BitmapUtils {
}
