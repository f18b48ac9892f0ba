package com.nostra13.universalimageloader.extension;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

/**
 * The app's image loader: the one ImageLoader the app initialised, plus access to the files of
 * its disk cache, where downloads of an image are saved so that it later shows from there.
 */
public class BGImageLoader {
    private static final BGImageLoader instance = new BGImageLoader();

    public static BGImageLoader getInstance() {
        return instance;
    }

    protected ImageLoader loader() {
        return ImageLoader.getInstance();
    }

    public void displayImage(String uri, ImageView imageView) {
        loader().displayImage(uri, imageView);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        loader().displayImage(uri, imageView, options);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        loader().displayImage(uri, imageView, options, listener);
    }

    public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener listener) {
        loader().displayImage(uri, imageAware, options, listener);
    }

    public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener listener,
                             ImageLoadingProgressListener progressListener) {
        loader().displayImage(uri, imageAware, options, listener, progressListener);
    }

    public void loadImage(String uri, ImageSize targetImageSize, ImageLoadingListener listener) {
        loader().loadImage(uri, targetImageSize, listener);
    }

    public Bitmap loadImageSync(String uri) {
        return loader().loadImageSync(uri);
    }

    /**
     * The disk-cache file of the image at uri (it may not exist yet).
     */
    public File getFile(String uri) {
        return diskCache().get(uri);
    }

    /**
     * The disk-cache file of a thumbnail of the image at uri (it may not exist yet).
     */
    public File getFile(String uri, ThumbObject thumbObject) {
        return diskCache().get(thumbObject.cacheKey(uri));
    }

    /**
     * Drops the image at uri from the disk cache, so the next display loads it again.
     */
    public boolean remove(String uri) {
        return diskCache().remove(uri);
    }

    protected DiskCache diskCache() {
        return loader().getDiskCache();
    }
}
