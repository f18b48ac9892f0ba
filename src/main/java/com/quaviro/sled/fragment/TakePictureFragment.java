/*
 * Shows a front-camera preview behind a dark mask with a clear rectangle, takes a picture when the
 * send view is tapped, crops it to that rectangle and passes it as a Base64 string to a listener.
 * The caller registers an OnPictureTakenListener in the static onPictureTakenListeners map and
 * passes its key as the "onPictureTakenListenerKey" intent extra. serverValid removes and calls
 * that listener, and onDestroy removes it if it was never called. The camera starts and stops with
 * the fragment's resume and pause, the camera callback turns the send view on and off, and
 * setHollowSize lays out the hole once after the first layout pass. handleImage trims the picture
 * to the preview's aspect ratio, rotates and mirrors it, then cuts out the hole in the same
 * proportions.
 */
package com.quaviro.sled.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.util.BitmapUtils;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PermissionDetector;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.HollowRectMaskView;
import com.quaviro.sled.view.ProgressDialog;
import com.google.android.cameraview.CameraView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

public class TakePictureFragment extends CMBaseFragment {
    /**
     * Keeps the send view disabled except while the camera is open and no picture is being
     * processed, so a tap reaches takePicture only in that state.
     */
    private final CameraView.Callback cameraViewCallback = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            cameraView.setAutoFocus(true);
            // Send is enabled 200 ms after the camera opens rather than at once.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendView.setEnabled(true);
                }
            }, 200);
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            sendView.setEnabled(false);
        }

        @Override
        public void onPictureTaken(final CameraView cameraView, final byte[] data) {
            // Disabled first so a second tap cannot start another capture while this one is being
            // processed; only the error path enables it again, because success finishes the
            // fragment.
            sendView.setEnabled(false);
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.please_wait));
            // The dialog cannot be cancelled, so the user waits for either the success callback or
            // the error consumer.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // handleImage returns null when decoding throws an IOException, and that null becomes
            // an error here. Any other exception thrown inside subscribe is also routed to the
            // error consumer by Observable.create.
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    String base64 = handleImage(cameraView, data);
                    if (base64 == null) {
                        emitter.onError(new IOException("Picture could not be decoded"));
                        return;
                    }
                    emitter.onNext(base64);
                    emitter.onComplete();
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(final String base64) throws Exception {
                            // The dialog shows its success state and only then calls serverValid,
                            // which hands the string to the registered listener and closes the
                            // fragment.
                            progressDialog.success(UITools.getLocaleTextResource(R.string.please_wait), new Method.Action() {
                                @Override
                                public void invoke() {
                                    serverValid(base64);
                                }
                            });
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            progressDialog.dismiss();
                            // After a failure, sending is enabled again only if the camera is
                            // still open, so the user can retry.
                            sendView.setEnabled(cameraView.isCameraOpened());
                        }
                    });
        }
    };

    /**
     * Receives the cropped picture as Base64 without line breaks.
     */
    public interface OnPictureTakenListener{
        void onPictureTaken(String base64Img);
    }

    /**
     * Static, so shared by every instance and outliving each fragment. Entries are keyed by the
     * intent extra "onPictureTakenListenerKey" and are removed either when used in serverValid or
     * in onDestroy.
     */
    public static LinkedHashMap<String, OnPictureTakenListener> onPictureTakenListeners = new LinkedHashMap<String, OnPictureTakenListener>();

    protected View closeView;
    protected Intent intent;
    protected CameraView cameraView;
    protected ImageView imageView;

    protected ImageView testImageView;
    protected HollowRectMaskView hollowRectMaskView;

    /**
     * Last decoded picture. handleImage and onDestroy recycle it before replacing or dropping it,
     * and clear imageView so the view holds no recycled bitmap.
     */
    protected Bitmap imageBitmap;

    protected View borderView;
    protected View sendView;

    protected View faceCaptureLockScreenTipsView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so serverValid and onDestroy can read the listener key.
        intent = getIntent();
        return inflater.inflate(R.layout.take_picture_fragment_layout, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        closeView = findViewById(R.id.close_view);
        cameraView = (CameraView)findViewById(R.id.camera_view);
        imageView = (ImageView)findViewById(R.id.image_view);
        testImageView = (ImageView)findViewById(R.id.test_image_view);

        hollowRectMaskView = (HollowRectMaskView)findViewById(R.id.mask_view);
        // ARGB colour: black with alpha 0xe6, about 90% opaque.
        hollowRectMaskView.setMaskColor(0xe6000000);

        borderView = findViewById(R.id.border_view);
        sendView = findViewById(R.id.send_view);

        // Front camera, so handleImage mirrors the picture horizontally.
        cameraView.setFacing(CameraView.FACING_FRONT);

        faceCaptureLockScreenTipsView = findViewById(R.id.tv_face_capture_lock_screen_tips);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.takePicture();
            }
        });
        // The listener removes itself on its first call, so setHollowSize runs once, after the
        // first layout pass.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                setHollowSize();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The camera permission request waits one second. A denial finishes the fragment; the
        // success callback does nothing.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                new PermissionDetector(getActivity2()).setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {

                    }
                }).setFailCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        finish();
                    }
                }).requestEach(Manifest.permission.CAMERA);
            }
        }, 1000);
        cameraView.addCallback(cameraViewCallback);
    }

    /**
     * Sizes the hole from the display, not from a view: the width is 5/6 of the display width, the
     * height is 1.4 times that, and the hole is centred. For a 1080 x 1920 display: hollowWidth
     * 900, hollowHeight 1260, horizontal padding 90, vertical padding 330, giving Rect(90, 330,
     * 990, 1590).
     */
    protected void setHollowSize() {
        int width = UnitConverter.getDisplayWidth(BaseApplication.Instance);
        int height = UnitConverter.getDisplayHeight(BaseApplication.Instance);
        double heightToWidth = 1.4;
        int hollowWidth = (int)(width * (5d / 6d));
        int hollowHeight = (int)(hollowWidth * heightToWidth);
        int horizontalPadding = (width - hollowWidth) / 2;
        int verticalPadding = (height - hollowHeight) / 2;

        // Puts the tips view's top 60 dp above the hole's top edge; in the example that is 330 px
        // minus 60 dp.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) faceCaptureLockScreenTipsView.getLayoutParams();
        params.setMargins(
                params.leftMargin,
                verticalPadding - UnitConverter.dip2px(60),
                params.rightMargin,
                params.bottomMargin
        );

        Rect rect = new Rect(horizontalPadding, verticalPadding, width - horizontalPadding, verticalPadding + hollowHeight);

        hollowRectMaskView.setHollowRect(rect);
        // The border view is placed exactly over the hole.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)borderView.getLayoutParams();
        layoutParams.leftMargin = rect.left;
        layoutParams.topMargin = rect.top;
        layoutParams.width = rect.width();
        layoutParams.height = rect.height();
        borderView.setLayoutParams(layoutParams);
    }

    /**
     * Returns the cropped picture as Base64, or null on an IOException. It trims the raw image to
     * the preview's aspect ratio, decodes it at quarter size, rotates and mirrors it, then maps
     * the mask's hole into bitmap pixels and cuts that out.
     */
    private String handleImage(CameraView cameraView, byte[] data) {
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, false);
            int rotation = BitmapUtils.getRotation(data);
            Rect askBitmapRect = new Rect();

            int bitmapWidth = decoder.getWidth();
            int bitmapHeight = decoder.getHeight();

            int cameraViewWidth = cameraView.getWidth();
            int cameraViewHeight = cameraView.getHeight();
            // For a 90 or 270 degree image the view's sides are swapped, so both sizes are
            // compared in the raw image's orientation.
            if(rotation == 90 || rotation == 270) {
                cameraViewHeight = cameraView.getWidth();
                cameraViewWidth = cameraView.getHeight();
            }
            // Image pixels per view pixel along each axis. The axis with the smaller ratio is kept
            // whole and the other is trimmed to match the view's shape. Example: a 4000 x 3000
            // image with rotation 90 and a 1080 x 1920 view (swapped to 1920 x 1080) gives ratios
            // 2.083 and 2.778, so the else branch keeps width 4000 and height (int)(1080 * 2.083)
            // = 2250.
            double roateToHorizontal = bitmapWidth * 1d / cameraViewWidth;
            double roateToVertical = bitmapHeight * 1d / cameraViewHeight;


            if(roateToHorizontal > roateToVertical) {
                askBitmapRect.right = (int) (cameraViewWidth * roateToVertical);
                askBitmapRect.bottom = bitmapHeight;
            } else {
                askBitmapRect.right = bitmapWidth;
                askBitmapRect.bottom = (int) (cameraViewHeight * roateToHorizontal);
            }

            // For rotation 90 the kept strip is taken from the bottom of the raw image instead of
            // the top. In the example top = 3000 - 2250 = 750, so rows 750 to 3000 are kept. Every
            // other rotation keeps the region anchored at the top-left.
            if(rotation == 90) {
                Rect bottomRect = new Rect();
                bottomRect.left = 0;
                bottomRect.right = askBitmapRect.right;
                bottomRect.top = bitmapHeight - askBitmapRect.bottom;
                bottomRect.bottom = bitmapHeight;
                askBitmapRect = bottomRect;
            }


            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of each side, so the 4000 x 2250 region becomes about 1000 x
            // 562.
            options.inSampleSize = 4;
            if(imageBitmap != null) {
                // The view is cleared before recycling so it never draws a recycled bitmap.
                imageView.setImageBitmap(null);
                imageBitmap.recycle();
                imageBitmap = null;
            }
            imageBitmap = decoder.decodeRegion(askBitmapRect, options);
            // The decoder is released once its only region has been decoded.
            decoder.recycle();


            // Skipped only for a back-camera picture with rotation 0.
            if(rotation != 0 || cameraView.getFacing() == CameraView.FACING_FRONT) {
                Matrix matrix = new Matrix();
                // The rotation is applied first, then the x axis is flipped for the front camera,
                // because post operations apply after the rotation.
                matrix.preRotate((float) rotation);
                if (cameraView.getFacing() == CameraView.FACING_FRONT) {
                    matrix.postScale(-1, 1);
                }
                Bitmap roteImg = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);//创建预处理的旋转以后的bitmap。 这个方法返回了一个新的bitmap
                imageBitmap.recycle();
                imageBitmap = roteImg;
            }
            Rect hollowRect = hollowRectMaskView.getHollowRect();

            // Maps mask-view coordinates into bitmap pixels using the width ratio alone. In the
            // example the rotated bitmap is about 562 x 1000 and the mask is 1080 wide, so scale
            // is about 0.52 and the hole (90, 330, 990, 1590) becomes about (46, 171, 515, 827).
            double scale = imageBitmap.getWidth() * 1d / hollowRectMaskView.getWidth();
            Rect capureRect = new Rect((int)(hollowRect.left * scale), (int)(hollowRect.top * scale), (int)(hollowRect.right * scale), (int)(hollowRect.bottom * scale));
            // Clamped because createBitmap throws IllegalArgumentException if the region runs past
            // the bitmap's right or bottom edge.
            if(capureRect.right > imageBitmap.getWidth()) {
                capureRect.right = imageBitmap.getWidth();
            }
            if(capureRect.bottom > imageBitmap.getHeight()) {
                capureRect.bottom = imageBitmap.getHeight();
            }

            Bitmap subBitmap = Bitmap.createBitmap(imageBitmap, capureRect.left, capureRect.top, capureRect.width(), capureRect.height());
            return bitmap2base64(subBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the same bitmap if it already fits; otherwise scales both sides by the smaller
     * ratio, keeping the aspect. Example: 2000 x 1000 with a 1000 x 1000 limit gives scale
     * min(0.5, 1.0) = 0.5, so 1000 x 500.
     */
    public Bitmap compressBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if(bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight) {
            return bitmap;
        }
        float scale = Math.min(maxWidth * 1f / bitmap.getWidth(), maxHeight * 1f / bitmap.getHeight());

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * NO_WRAP keeps the Base64 output on one line.
     */
    protected String bitmap2base64(Bitmap bitmap) {
        return new String(Base64.encode(GraphicsHelper.bitmap2Bytes(bitmap, 100), Base64.NO_WRAP));
    }

    /**
     * bitmap转为base64
     * @param bitmap
     * @return
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        // Returns null for a null bitmap or if flushing or closing throws. Otherwise the result is
        // JPEG at quality 90, encoded as Base64 on one line. Closing a ByteArrayOutputStream has
        // no effect, so closing it again in finally does no harm.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public void onFragmentResume() {
        // The camera follows the fragment's visibility: started on resume and, below, stopped on
        // pause before the base class handles the pause.
        super.onFragmentResume();
        startCamera();
    }

    @Override
    public void onFragmentPause() {
        stopCamera();
        super.onFragmentPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener if it was never called, for example when the user closes the screen
        // first, so the static map does not keep it.
        if(intent != null && intent.getStringExtra("onPictureTakenListenerKey") != null && onPictureTakenListeners.get(intent.getStringExtra("onPictureTakenListenerKey")) != null) {
            onPictureTakenListeners.remove(intent.getStringExtra("onPictureTakenListenerKey"));
        }

        if(imageBitmap != null) {
            imageBitmap.recycle();
            imageBitmap = null;
            imageView.setImageBitmap(null);
        }
    }

    protected void startCamera() {
        try {
            cameraView.start();
        } catch (Throwable ex) {
            ex.printStackTrace();
            BaseApplication.Instance.postToast(R.string.open_camera_fail, Toast.LENGTH_SHORT);
        }
    }

    protected void stopCamera() {
        cameraView.stop();
    }

    /**
     * Returns 1 when no reduction is needed, otherwise the power of two reached by doubling while
     * both halved sides, divided by it, stay at or above the limits. Example: 4000 x 3000 with
     * limits 1000 x 1000 doubles to 2; at 2 the halves give 1000 and 750, and 750 is under 1000,
     * so the result is 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqHeight) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqWidth && (halfWidth / inSampleSize) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Runs on the UI thread. The listener is removed from the static map before it is called, so
     * each registered listener fires at most once. The fragment finishes whether or not a listener
     * was found.
     */
    protected void serverValid(final String base64) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(intent != null && intent.getStringExtra("onPictureTakenListenerKey") != null && onPictureTakenListeners.get(intent.getStringExtra("onPictureTakenListenerKey")) != null) {
                    OnPictureTakenListener onPictureTakenListener = onPictureTakenListeners.remove(intent.getStringExtra("onPictureTakenListenerKey"));
                    if(onPictureTakenListener != null) {
                        onPictureTakenListener.onPictureTaken(base64);
                    }
                }
                finish();
            }
        });
    }
}
