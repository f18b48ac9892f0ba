// Stand-in for LargeImageView (com.shizhefei.view.largeimage; not served here): makes the region
// decoder of an image.
package com.shizhefei.view.largeimage.factory;

import android.graphics.BitmapRegionDecoder;

public interface BitmapDecoderFactory {
    BitmapRegionDecoder made() throws Throwable;
}
