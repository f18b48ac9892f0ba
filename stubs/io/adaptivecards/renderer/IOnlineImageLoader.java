// Stand-in for the card renderer (part of the native card library, not runnable on a JVM):
// loads an image the card names by URL (called off the main thread).
package io.adaptivecards.renderer;

import android.graphics.Bitmap;

public interface IOnlineImageLoader {
    Bitmap loadOnlineImage(String url) throws Exception;
}
