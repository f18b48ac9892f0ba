// Stand-in for LargeImageView (com.shizhefei.view.largeimage; not served here): the decoder of an
// image file.
package com.shizhefei.view.largeimage.factory;

import android.graphics.BitmapRegionDecoder;

public class FileBitmapDecoderFactory implements BitmapDecoderFactory {
    protected String path;

    public FileBitmapDecoderFactory(String filePath) {
        this.path = filePath;
    }

    @Override
    public BitmapRegionDecoder made() throws Throwable {
        return BitmapRegionDecoder.newInstance(path, false);
    }
}
