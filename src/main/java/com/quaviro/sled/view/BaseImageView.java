/*
 * Shows one image file inside a layout that also holds a download progress ring, a speed label, an
 * origin label and an error panel. setImageFile picks the renderer: GIFs go to Glide in a plain
 * ImageView, and other files go to a LargeImageView that decodes regions of the file. Files with a
 * non-zero rotation, or that fail to decode, are rewritten in place by saveCompatBitmap.
 * beginDownload, setSpeed and endDownload drive the progress widgets, and subclasses extend the
 * setup through initView.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.disk.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.BitmapUtils;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.UnitConverter;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;

import java.io.File;

public class BaseImageView extends FrameLayout {
    /**
     * Pixel size of 75dp, computed once when the class loads from the application instance, so
     * that instance must exist before this class is first used.
     */
    public final static int IMAGE_SIZE = (int) UnitConverter.applyDimension(CMBaseApplication.Instance, TypedValue.COMPLEX_UNIT_DIP, 75);
    protected ViewGroup imageViewWrapper;
    protected CircleProgressBar progressBar;
    protected TextView speedView;
    protected TextView originView;
    protected View errorLayout;
    protected TextView errorMsgView;
    /**
     * Set to true in initialize; after that only the public setter changes it, so callers track
     * load state through it.
     */
    protected boolean isLoadSuccess;

    public BaseImageView(Context context) {
        super(context);
        initialize();
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * The layout must be inflated before the lookups. initView runs last and from the constructor,
     * before a subclass's field initializers have run, so initView must not rely on those fields.
     */
    protected void initialize() {
        isLoadSuccess = true;
        inflate(this.getContext(), R.layout.base_image_view, this);
        imageViewWrapper = (ViewGroup) findViewById(R.id.image_view_wrapper);
        progressBar = (CircleProgressBar) findViewById(R.id.progress_bar);
        speedView = (TextView) findViewById(R.id.speed_view);
        originView = (TextView) findViewById(R.id.origin_view);
        errorLayout = findViewById(R.id.error_layout);
        errorMsgView = (TextView) findViewById(R.id.error_msg_view);
        // INVISIBLE rather than GONE keeps the panel's space reserved in the layout.
        errorLayout.setVisibility(View.INVISIBLE);
        initView();
    }

    protected void initView() {

    }

    public CircleProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getOriginView() {
        return originView;
    }

    public View getErrorLayout() {
        return errorLayout;
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        isLoadSuccess = loadSuccess;
    }

    public void showError(String errorMsg) {
        errorLayout.setVisibility(View.VISIBLE);
        errorMsgView.setText(errorMsg);
    }

    public void hideError() {
        errorLayout.setVisibility(View.INVISIBLE);
    }
    /**
     * Resets the ring to 0 and clears the speed text so that a new download does not show values
     * left from the last one.
     */
    public void beginDownload() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        speedView.setVisibility(View.VISIBLE);
        speedView.setText(null);
    }

    public void endDownload() {
        progressBar.setVisibility(View.INVISIBLE);
        speedView.setVisibility(View.INVISIBLE);
    }

    public View getPhotoViewWrapper() {
        return imageViewWrapper;
    }

    public void setImageFile(final String imageFilePath) {
        // Hides the download widgets before the image replaces whatever was shown.
        endDownload();
        final boolean isGif = BitmapUtils.isGif(imageFilePath);
        if(isGif) {
            setGifImage(imageFilePath);
        } else {
            setNormalImage(imageFilePath);
        }
    }

    protected void setGifImage(String path) {
        final ImageView photoView = new ImageView(getContext());
        this.addPhotoView(photoView);
        Glide.with(getContext()).load(new File(path)).into(photoView);

        // The photo view takes clicks itself, so they are forwarded to this view's performClick to
        // reach listeners set on BaseImageView.
        photoView.setOnClickListener(v1 -> performClick());
    }

    protected void setNormalImage(String path) {
        // A non-zero rotation causes the file to be rewritten before the region decoder opens it,
        // so the decoder reads the rewritten file.
        int degree = BitmapUtils.getRotation(path);
        if(degree != 0)
            saveCompatBitmap(path);
        // The retry happens once; if decoding still fails after the rewrite, the second error is
        // thrown on to LargeImageView.
        FileBitmapDecoderFactory decoderFactory = new FileBitmapDecoderFactory(path) {

            @Override
            public BitmapRegionDecoder made() throws Throwable {
                try {
                    return super.made();
                } catch (Throwable e) {
                    // Decoding failed: rewrite the file in a compatible format and retry
                    e.printStackTrace();
                    saveCompatBitmap(this.path);
                    return super.made();
                }
            }
        };

        final LargeImageView photoView = new LargeImageView(getContext());
        this.addPhotoView(photoView);
        photoView.setLandscape(true);
        photoView.setImage(decoderFactory);

        photoView.setOnClickListener(v1 -> performClick());
    }

    protected void addPhotoView(View photoView) {
        // Clears the previous image first, so the wrapper holds one photo view at a time, centered
        // at its own size.
        imageViewWrapper.removeAllViews();
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        imageViewWrapper.addView(photoView, flp);
    }

    /**
     * Posted 500 ms after each speed update; if no new speed arrives in that time, the label shows
     * FileUtil's text for 0.
     */
    protected Runnable zeroSpeedRunnable = new Runnable() {

        @Override
        public void run() {
            setSpeedView(0);
        }
    };
    /**
     * Can be called from any thread, because off the main thread the label update is posted. The
     * pending zero reset is removed and posted again on each call, so calls at 0 ms and 300 ms
     * show 0 at about 800 ms rather than 500 ms.
     */
    public void setSpeed(final long speed) {
        removeCallbacks(zeroSpeedRunnable);
        if(Looper.getMainLooper() == Looper.myLooper()) {
            setSpeedView(speed);
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    setSpeedView(speed);
                }
            });
        }
        postDelayed(zeroSpeedRunnable, 500);
    }

    protected void setSpeedView(final long speed) {
        speedView.setText(FileUtil.getFileSize(speed) + "/s");
    }

    /**
     * Loads the image synchronously through the image loader using a file-scheme URI and saves the
     * bitmap back over the same path. Errors are printed and swallowed so that callers carry on,
     * and any bitmap that was loaded is recycled to free its memory.
     */
    protected void saveCompatBitmap(String filePath) {
        Bitmap bitmap = null;
        try {
            bitmap = BGImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(filePath));
            GraphicsHelper.saveBitmap(bitmap, filePath);
        } catch (Throwable e) {
            e.printStackTrace();
        }  finally {
            if(bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
        }
    }
}
