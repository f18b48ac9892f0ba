/*
 * Runs a face-unlock screen. On resume it requests the CAMERA permission, and its
 * PermissionDetector callback opens the camera at once if the preview surface exists, or later
 * from surfaceCreated. Preview frames go to a handler on a background HandlerThread. Each frame is
 * turned into a bitmap, rotated, mirrored and cropped to the area under the progress ring, then
 * checked with Android's FaceDetector. A detected face animates the ring and sends the crop to
 * FaceAuthenticationService on an io thread. A match clears the screen-lock flag and finishes with
 * RESULT_OK. onPause quits the detection thread and closes the camera.
 */
package com.quaviro.sled.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.quaviro.camera.CameraManager;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.FaceAuthenticationService;
import com.quaviro.sled.httpclient.SwitchServerInterceptor;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PermissionDetector;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.CircleProgressBar;
import com.quaviro.sled.view.HollowMaskView;
import com.nineoldandroids.animation.ValueAnimator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FaceLockScreenFragment extends CMBaseFragment implements SurfaceHolder.Callback{
    protected View closeView;
    protected SurfaceView surfaceView;
    protected SurfaceHolder surfaceHolder;
    protected HollowMaskView hollowMaskView;
    protected CircleProgressBar progressView;
    protected TextView tipView;
    protected View logoutView;

    protected CameraManager cameraManager;
    protected ValueAnimator progressAnimator;
    protected ImageView testImageView;
    /**
     * Result of the previous frame's detection; changeHasFace compares against it so UI updates
     * are posted only when the result flips, not on every frame.
     */
    protected boolean hasFace = false;
    /**
     * Taken from the "canBack" extra; it controls both the close button's visibility and whether
     * back presses are intercepted.
     */
    protected boolean canBack = false;
    /**
     * True while a verification request is in flight, so at most one request runs at a time;
     * cleared on completion or error so a later frame can try again.
     */
    protected boolean isValid = false;
    /**
     * Read from the "finishOnRespondWhenFace" extra; when true, a verification error that is not a
     * network error ends the screen with RESULT_CANCELED.
     */
    protected boolean finishOnRespond;
    protected FaceAuthenticationService faceAuthenticationService = new FaceAuthenticationService();
    /**
     * The thread and its handler are created together in initCamera and dropped in onPause, so
     * each resume builds a new pair.
     */
    protected HandlerThread faceDetectThread;
    protected Handler  faceDetectHandler;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getIntent();
        canBack = intent.getBooleanExtra("canBack", false);
        finishOnRespond = intent.getBooleanExtra("finishOnRespondWhenFace", false);
        return inflater.inflate(R.layout.face_lock_screen_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        closeView = findViewById(R.id.close_view);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();
        hollowMaskView = (HollowMaskView) findViewById(R.id.hollow_mask_view);
        progressView = (CircleProgressBar) findViewById(R.id.progress_view);
        tipView = (TextView) findViewById(R.id.tip_view);
        logoutView = findViewById(R.id.logout_view);
        testImageView = (ImageView) findViewById(R.id.test_image_view);
        // The view stays invisible, yet faceDetector still posts every cropped frame into it.
        testImageView.setVisibility(View.INVISIBLE);
        hollowMaskView.setMaskColor(Color.WHITE);
        closeView.setVisibility(canBack ? View.VISIBLE : View.INVISIBLE);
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
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen-lock flag is cleared before logging out, so the lock screen is not
                // started again after the user leaves.
                CMBaseApplication.setNeedStartScreenLock(false);
                ModuleApiManager.getAuthApi().logout();
                finish();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The 120dp circle cut into the white mask marks where the user should place their face.
        hollowMaskView.setCircularRadius(UnitConverter.dip2px(getBaseActivity(), 120.0F));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Camera setup happens in the callback for the CAMERA request and is repeated on every
        // resume, with a new CameraManager each time.
        new PermissionDetector(this)
                .setFailCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        cameraManager = new CameraManager(getActivity().getApplicationContext());
                        // hasSurface is kept by surfaceCreated and surfaceDestroyed; without this
                        // branch a surface that survived the pause would never trigger camera
                        // setup.
                        if (hasSurface) {
                            // The activity was paused but not stopped, so the surface still exists. Therefore
                            // surfaceCreated() won't be called, so init the camera here.
                            initCamera(surfaceHolder);
                        } else {
                            // Install the callback and wait for surfaceCreated() to init the camera.
                            surfaceHolder.addCallback(FaceLockScreenFragment.this);
                        }
                    }
                })
                .requestEach(Manifest.permission.CAMERA);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(faceDetectThread != null){
            // Quitting the looper drops any queued frame messages. Setting the field to null makes
            // the next initCamera create a fresh thread and handler.
            faceDetectThread.getLooper().quit();
            faceDetectThread = null;
        }
        // stopPreview runs before closeDriver, so no more frames are delivered while the camera is
        // being released.
        if(cameraManager != null){
            cameraManager.stopPreview();
            cameraManager.closeDriver();
        }
    }

    //----------------------------------相机activity代码---------------------------------------------------//
    protected void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // onResume and surfaceCreated can both reach this method; the open check stops the camera
        // from being opened twice.
        if (cameraManager.isOpen()) {
            Log.w("AA", "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // The handler is bound to this thread's looper, so faceDetector and each frame request
            // run off the main thread.
            if(faceDetectThread == null) {
                faceDetectThread = new HandlerThread("FaceDetectThread");
                faceDetectThread.start();
                faceDetectHandler = new Handler(faceDetectThread.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Message id 0 matches the id passed to requestPreviewFrame. The frame's
                        // width is read from arg2 and its height from arg1.
                        if (msg.what == 0) {
                            byte[] data = (byte[]) msg.obj;
                            int previewWidth = msg.arg2;
                            int previewHeight = msg.arg1;
                            faceDetector(data, previewWidth, previewHeight);
                            // The next frame is requested only after this one is processed, so
                            // frames are handled one at a time. The loop continues until the
                            // looper is quit.
                            cameraManager.requestPreviewFrame(faceDetectHandler, 0);
                        }
                    }
                };
            }
            //开启预览并且请求数据
            cameraManager.startPreview();
            // This first request starts the per-frame loop that the handler keeps going.
            cameraManager.requestPreviewFrame(faceDetectHandler, 0);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Open failures are shown in the tip view instead of crashing; no frame loop starts in
            // that case.
            tipView.setText(CustomException.formatMessage(e, getString2(R.string.open_camera_fail)));
        }
    }

    protected void faceDetector(byte[] data, int previewWidth, int previewHeight){
        // Preview bytes are treated as NV21. They are compressed to JPEG at quality 100 and
        // decoded back to obtain a Bitmap.
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21,  previewWidth, previewHeight, null);
        try {
            ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0,  previewWidth, previewHeight),100, outputSteam);
            BitmapFactory.Options options=new BitmapFactory.Options();
            // android.media.FaceDetector only accepts RGB_565 bitmaps, so decoding straight into
            // that config avoids a conversion.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            byte[] jdata = outputSteam.toByteArray();
            Bitmap imageBitmap =  BitmapFactory.decodeByteArray(jdata,0,outputSteam.size(),options);
            Matrix matrix = new Matrix();
            // Rotating by -90 swaps the dimensions (a 640x480 frame becomes 480x640), and the
            // horizontal scale of -1 then mirrors it.
            matrix.preRotate(-90);
            matrix.postScale(-1,1);//实现图片的反转
            Bitmap newBm = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
            // The unrotated bitmap is recycled at once because only the transformed copy is used
            // from here on.
            imageBitmap.recycle();
            imageBitmap = newBm;
            //----------------------------------根据页面的预览图尺寸 对这个数据进行区域裁剪---------------------------------------------------//
            //Bitmap的图片尺寸
            int w = imageBitmap.getWidth();
            int h = imageBitmap.getHeight();

            //相机预览的尺寸
            int previewW = surfaceView.getWidth();
            // These are on-screen pixels of the surface, while w and h are pixels of the bitmap;
            // the ratios below map one to the other.
            int previewH = surfaceView.getHeight();


            //通过展示图来计算图片的裁减区域
            double wRatio = w * 1.0 / previewW;
            double hRatio = h * 1.0 / previewH;

            //真实对应的裁减区域
            Rect rect = new Rect();
            double scale;

            // The axis with the smaller ratio fills the surface and the other is centered and
            // trimmed. Example: a 480x640 bitmap on a 1080x1920 surface gives wRatio≈0.444 and
            // hRatio≈0.333; scale=0.333, newW=360, rect=(60,0,420,640).
            if (wRatio > hRatio) {
                //图片的宽度比展示的更大，以高度为基准，居中
                scale = hRatio;
                int newW = (int) (previewW * hRatio);

                rect.left = (w - newW) / 2;
                rect.right = rect.left + newW;

                rect.bottom = h;
            } else {
                //图片的高度比展示的更大，以宽度为基准，居中
                scale = wRatio;
                int newH = (int) (previewH * wRatio);

                rect.top = (h - newH) / 2;
                rect.bottom = rect.top + newH;

                rect.right = w;
            }

            //居中Group在Rect中，再次计算下子rect的位置
            int offsetX = (previewW - progressView.getWidth()) / 2;
            int offsetY = (previewH - progressView.getHeight()) / 2;

            //最终图片要裁减的位置
            Rect cutRect = new Rect((int) (rect.left + offsetX * scale), (int) (rect.top + offsetY * scale),
                    (int) (rect.right - offsetX * scale), (int) (rect.bottom - offsetY * scale));

            //截取最终图片
            Bitmap croppedBitmap = Bitmap.createBitmap(imageBitmap, cutRect.left, cutRect.top, cutRect.width(), cutRect.height());
            // If cutRect falls outside the bitmap, createBitmap throws. The catch below then drops
            // the frame, and the handler still requests the next one.
            imageBitmap.recycle();
            imageBitmap = croppedBitmap;
            //----------------------------------根据页面的预览图尺寸 对这个数据进行区域裁剪---------------------------------------------------//
            FaceDetector.Face[] mFaces = new FaceDetector.Face[5];
            int maxFaceNumber = 5;
            FaceDetector mFaceDetect = new FaceDetector(imageBitmap.getWidth(), imageBitmap.getHeight(), maxFaceNumber); // 分配人脸数组空间
            final int faceNumber = mFaceDetect.findFaces(imageBitmap, mFaces);
            // The cropped bitmap sent for verification is the same object that is later posted to
            // testImageView.
            if (faceNumber > 0) {   // 如果有人脸
                changeHasFace(true);
                serverValid(imageBitmap);
            } else {
                changeHasFace(false);
            }
            final Bitmap finalImageBitmap = imageBitmap;
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    testImageView.setImageBitmap(finalImageBitmap);
                }
            });
            // The catch covers every Throwable, so a failed decode, crop or detection loses only
            // that frame.
            outputSteam.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the detection thread. State changes only on a transition, and all view work is
     * posted to rootView's thread. The ring animates to 90 when a face appears and back to 0 when
     * it is lost.
     */
    protected void changeHasFace(boolean val){
        if(val){
            if(!hasFace){
                hasFace = true;
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        tipView.setText("人脸校验中");
                        //----------------------------------到一定值--停止进度条---------------------------------------------------//
                        if (progressAnimator != null && progressAnimator.isRunning())
                            progressAnimator.cancel();

                        // A running animation is cancelled first so the two never fight. Starting
                        // from the current progress lets the new animation continue from where the
                        // old one stopped.
                        progressAnimator = ValueAnimator
                                .ofInt(progressView.getProgress(), 90);

                        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                progressView.setProgress((Integer) animation.getAnimatedValue());
                            }
                        });

                        Interpolator interpolator = new FastOutSlowInInterpolator();
                        //设置加速减速插值器
                        progressAnimator.setInterpolator(interpolator);
                        progressAnimator.setDuration(500);
                        progressAnimator.start();
                    }
                });
            }
        }
        else {
            // A frame with no face right after a face-bearing frame resets the ring, whether or
            // not verification is still pending.
            if(hasFace){
                hasFace = false;
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        tipView.setText("没有检测到人脸");
                        //----------------------------------到一定值--停止进度条---------------------------------------------------//
                        if (progressAnimator != null && progressAnimator.isRunning())
                            progressAnimator.cancel();

                        progressAnimator = ValueAnimator
                                .ofInt(progressView.getProgress(), 0);

                        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                progressView.setProgress((Integer) animation.getAnimatedValue());
                            }
                        });

                        Interpolator interpolator = new FastOutSlowInInterpolator();
                        //设置加速减速插值器
                        progressAnimator.setInterpolator(interpolator);
                        progressAnimator.setDuration(500);
                        progressAnimator.start();
                    }
                });
            }
        }
    }

    @Override
    public boolean onBackPressedIntercept() {
        // Returning true blocks the back press, so the user can leave only through verification,
        // logout or the close button when canBack is set.
        return !canBack;
    }

    /**
     * Called on the detection thread for each frame that holds a face. Frames that arrive while a
     * request is pending are ignored, apart from the ring updates.
     */
    protected void serverValid(final Bitmap imageBitmap){
        if(isValid){
            return;
        }
        isValid = true;
        Observable.create(new ObservableOnSubscribe<Boolean>(){
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try{
                    // verifyLoginUser runs on the io scheduler, and its Boolean result is
                    // delivered on the main thread.
                    emitter.onNext(faceAuthenticationService.verifyLoginUser(imageBitmap));
                    emitter.onComplete();
                }
                catch (Throwable e){
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean isOK) {
                        // On a match the screen-lock flag is cleared before finishing, so the lock
                        // screen is not shown again at once.
                        if(isOK){
                            CMBaseApplication.setNeedStartScreenLock(false);
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                        else {
                            // A mismatch keeps the screen open. onComplete then clears isValid, so
                            // the next face-bearing frame sends a new request.
                            tipView.setText(
                                    String.format("抱歉，你没有通过刷脸验证，请确认您是“%s”本人", ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors clear the in-flight flag so later frames can retry.
                        isValid = false;
                        tipView.setText(CustomException.formatMessage(e, "识别失败"));
                        // Network errors always leave the screen open for another try; any other
                        // error finishes with RESULT_CANCELED and a "finishOnRespond" extra only
                        // when finishOnRespond is set.
                        if(!SwitchServerInterceptor.isNetworkThrowable(e) && finishOnRespond){
                            Intent intent = new Intent();
                            intent.putExtra("finishOnRespond", true);
                            setResult(Activity.RESULT_CANCELED, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Clearing the flag here re-arms verification after a mismatch.
                        isValid = false;
                    }
                });
    }

    /**
     * Tells onResume whether the surface still exists; surfaceDestroyed clears it.
     */
    private boolean hasSurface;
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard makes sure the camera is set up only once per surface lifetime.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated before opening the
        // camera.
        hasSurface = false;
    }
    //----------------------------------相机activity代码---------------------------------------------------//
}
