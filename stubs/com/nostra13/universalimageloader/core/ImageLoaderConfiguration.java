// Stand-in for Universal Image Loader's ImageLoaderConfiguration as the app's build of that
// library has it (not served here): the 1.9.5 class, whose fields the library reads, with
// getMaxImageSize public; of the Builder only what the app sets.
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.nostra13.universalimageloader.utils.L;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

public final class ImageLoaderConfiguration {
    final Resources resources;
    final int maxImageWidthForMemoryCache;
    final int maxImageHeightForMemoryCache;
    final int maxImageWidthForDiskCache;
    final int maxImageHeightForDiskCache;
    final BitmapProcessor processorForDiskCache;
    final Executor taskExecutor;
    final Executor taskExecutorForCachedImages;
    final boolean customExecutor;
    final boolean customExecutorForCachedImages;
    final int threadPoolSize;
    final int threadPriority;
    final QueueProcessingType tasksProcessingType;
    final MemoryCache memoryCache;
    final DiskCache diskCache;
    final ImageDownloader downloader;
    final ImageDecoder decoder;
    final DisplayImageOptions defaultDisplayImageOptions;
    final ImageDownloader networkDeniedDownloader;
    final ImageDownloader slowNetworkDownloader;

    private ImageLoaderConfiguration(Builder builder) {
        resources = builder.context.getResources();
        // These memory-cache limits are always 0 here, so getMaxImageSize always falls back to the
        // screen's size. In the library, Builder.memoryCacheExtraOptions sets them, and this
        // stub's Builder has no such call.
        maxImageWidthForMemoryCache = 0;
        maxImageHeightForMemoryCache = 0;
        maxImageWidthForDiskCache = 0;
        maxImageHeightForDiskCache = 0;
        processorForDiskCache = null;
        threadPoolSize = Builder.DEFAULT_THREAD_POOL_SIZE;
        threadPriority = Builder.DEFAULT_THREAD_PRIORITY;
        tasksProcessingType = Builder.DEFAULT_TASK_PROCESSING_TYPE;
        taskExecutor = DefaultConfigurationFactory.createExecutor(threadPoolSize, threadPriority, tasksProcessingType);
        taskExecutorForCachedImages = DefaultConfigurationFactory.createExecutor(threadPoolSize, threadPriority, tasksProcessingType);
        customExecutor = false;
        customExecutorForCachedImages = false;
        FileNameGenerator fileNameGenerator = builder.diskCacheFileNameGenerator != null
                ? builder.diskCacheFileNameGenerator : DefaultConfigurationFactory.createFileNameGenerator();
        // With a size and file count of 0, the library's factory makes an unlimited disk cache. A
        // memory-cache size of 0 likewise gets its default share of app memory. This stub's
        // Builder can set neither.
        diskCache = DefaultConfigurationFactory.createDiskCache(builder.context, fileNameGenerator, 0, 0);
        memoryCache = DefaultConfigurationFactory.createMemoryCache(builder.context, 0);
        downloader = DefaultConfigurationFactory.createImageDownloader(builder.context);
        decoder = DefaultConfigurationFactory.createImageDecoder(false);
        defaultDisplayImageOptions = DisplayImageOptions.createSimple();
        networkDeniedDownloader = new NetworkDeniedImageDownloader(downloader);
        slowNetworkDownloader = new SlowNetworkImageDownloader(downloader);
        // Debug logging is always off here. The library's Builder.writeDebugLogs can turn it on.
        L.writeDebugLogs(false);
    }

    /**
     * The largest size an image is decoded to for the memory cache: the one set, else the screen's.
     */
    public ImageSize getMaxImageSize() {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int width = maxImageWidthForMemoryCache;
        if (width <= 0)
            width = displayMetrics.widthPixels;
        int height = maxImageHeightForMemoryCache;
        if (height <= 0)
            height = displayMetrics.heightPixels;
        return new ImageSize(width, height);
    }

    public static class Builder {
        public static final int DEFAULT_THREAD_POOL_SIZE = 3;
        public static final int DEFAULT_THREAD_PRIORITY = Thread.NORM_PRIORITY - 2;
        public static final QueueProcessingType DEFAULT_TASK_PROCESSING_TYPE = QueueProcessingType.FIFO;

        private final Context context;
        private FileNameGenerator diskCacheFileNameGenerator;

        public Builder(Context context) {
            Context appContext = context.getApplicationContext();
            this.context = appContext != null ? appContext : context;
        }

        public Builder diskCacheFileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.diskCacheFileNameGenerator = fileNameGenerator;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }

    /** Fails network images while network downloads are denied. */
    private static class NetworkDeniedImageDownloader implements ImageDownloader {
        private final ImageDownloader wrappedDownloader;

        NetworkDeniedImageDownloader(ImageDownloader wrappedDownloader) {
            this.wrappedDownloader = wrappedDownloader;
        }

        @Override
        public InputStream getStream(String imageUri, Object extra) throws IOException {
            Scheme scheme = Scheme.ofUri(imageUri);
            if (scheme == Scheme.HTTP || scheme == Scheme.HTTPS)
                throw new IllegalStateException();
            return wrappedDownloader.getStream(imageUri, extra);
        }
    }

    /** Reads network images through a stream that copes with slow networks. */
    private static class SlowNetworkImageDownloader implements ImageDownloader {
        private final ImageDownloader wrappedDownloader;

        SlowNetworkImageDownloader(ImageDownloader wrappedDownloader) {
            this.wrappedDownloader = wrappedDownloader;
        }

        @Override
        public InputStream getStream(String imageUri, Object extra) throws IOException {
            InputStream imageStream = wrappedDownloader.getStream(imageUri, extra);
            Scheme scheme = Scheme.ofUri(imageUri);
            if (scheme == Scheme.HTTP || scheme == Scheme.HTTPS)
                return new FlushedInputStream(imageStream);
            return imageStream;
        }
    }
}
