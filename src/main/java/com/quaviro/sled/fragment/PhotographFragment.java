/*
 * Runs a two-step camera screen: step 1 shows a live preview with tap-to-focus, a flash mode cycle
 * and a front/back switch, and step 2 shows the captured photo with rotate, original-size, edit
 * and send controls. A shutter tap leads to onPictureTaken, which crops the JPEG to the preview's
 * aspect ratio, rotates it by the file's angle and the device tilt from the accelerometer, mirrors
 * front-camera shots, shows it, then writes it to resultFile in the background. The callback, the
 * rotate button and getImageFilePath share imageBitmap, rotation, resultFileReady and tmpDegree.
 * Sending returns the image path and definition as the activity result and closes the screen.
 */
package com.quaviro.sled.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.empty.listener.EmptyAnimationListener;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.photoview.PhotoView;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.util.BitmapUtils;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.MessageCommon;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PermissionDetector;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CheckedImageView;
import com.google.android.cameraview.CameraView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Listens to the accelerometer so that onSensorChanged can keep tmpDegree current for the next
 * capture.
 */
public class PhotographFragment extends CMBaseFragment implements SensorEventListener {

    /**
     * A value of "front" selects the front camera; any other value, or no extra, selects the back
     * camera.
     */
    public static final String INTENT_KEY_FACING = "facing";

    protected View step1Layout;
    protected CameraView cameraView;
    protected View focusView;
    protected View closeView;
    protected ImageView flashlightView;
    protected View cameraChangeView;
    protected View takePictureView;

    protected CheckedImageView originChooseView;
    protected TextView originSizeView;

    protected View step2Layout;
    protected PhotoView imageView;
    protected View remakeView;
    protected View rotationView;
    protected View originalLayout;
    protected View sendView;

    /**
     * The captured bitmap shown in step 2; it is replaced on each capture and each rotate tap, and
     * recycled before a new decode and in onDestroy.
     */
    protected Bitmap imageBitmap;
    /**
     * Sum of manual rotate taps in degrees, reset to 0 at each shutter tap; for example four taps
     * give 360, so the saved file can be reused again.
     */
    protected int rotation = 0;
    /**
     * Passed back as the "imageDefinition" result extra, and reset to 1 whenever step 1 is shown
     * again.
     */
    protected int imageDefinition = 1;
    /**
     * Device tilt in whole degrees from onSensorChanged, read when a picture arrives; it can be
     * negative after the display rotation is subtracted.
     */
    protected int tmpDegree;
    /**
     * One target path per view creation, overwritten by every capture.
     */
    protected File resultFile;
    private View btnEditView;
    /**
     * False from the start of a capture until the background JPEG write succeeds, so a
     * half-written file is never handed out.
     */
    private boolean resultFileReady;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String pathOfImg = DirectoryUtil.getMsgFileDir(2);
        // A single path is built here; later captures delete the file and write to the same path
        // again.
        String savePath = pathOfImg + "/" + DateUtil.generateFileName() + ".jpeg";
        resultFile = new File(savePath);
        return inflater.inflate(R.layout.photograph_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        step1Layout = findViewById(R.id.step1_layout);
        cameraView = (CameraView) findViewById(R.id.camera_view);
        focusView = findViewById(R.id.focus_view);
        closeView = findViewById(R.id.close_view);
        flashlightView = (ImageView) findViewById(R.id.flashlight_view);
        cameraChangeView = findViewById(R.id.camera_change_view);
        takePictureView = findViewById(R.id.take_picture_view);

        step2Layout = findViewById(R.id.step2_layout);
        imageView = (PhotoView) findViewById(R.id.image_view);
        remakeView = findViewById(R.id.remake_view);
        rotationView = findViewById(R.id.rotation_view);
        originalLayout = findViewById(R.id.original_layout);
        originChooseView = (CheckedImageView) findViewById(R.id.origin_choose_view);
        originSizeView = (TextView) findViewById(R.id.origin_size_view);
        sendView = findViewById(R.id.send_view);
        focusView.setVisibility(View.INVISIBLE);
        btnEditView = findViewById(R.id.btn_edit);

        String facing = getIntent().getStringExtra(INTENT_KEY_FACING);
        // A facing from the intent is applied before the camera starts in onFragmentResume.
        cameraView.setFacing("front".equals(facing) ? CameraView.FACING_FRONT : CameraView.FACING_BACK);

        // Index 0 of FLASH_OPTIONS, so the camera starts in auto flash mode with the matching
        // icon.
        setCurrentFlash(0);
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

        flashlightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFlashLightMode();
            }
        });

        cameraChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int facing = cameraView.getFacing();
                cameraView.setFacing(facing == CameraView.FACING_FRONT ? CameraView.FACING_BACK : CameraView.FACING_FRONT);
            }
        });

        takePictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.takePicture();
                // Reset at the tap rather than in the callback, because the picture arrives later
                // through onPictureTaken.
                rotation = 0;
            }
        });

        remakeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gobackStep1();
            }
        });

        rotationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first capture there is no bitmap, so the tap does nothing.
                if(imageBitmap != null) {
                    rotation += 90;
                    imageBitmap = MessageCommon.getRotateBitmap(imageBitmap, 90f);
                    setImageViewBitmap(imageBitmap);
                }
            }
        });

        originalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the check fires the listener below, which is what actually updates
                // imageDefinition.
                originChooseView.setChecked(!originChooseView.isChecked());
            }
        });

        originChooseView.setOnCheckedChangeListener(new CheckedImageView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckedImageView checkedImgeView, boolean isChecked) {
                // 0 = original image, 1 = standard definition
                imageDefinition = isChecked ? 0 : 1;
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path comes from getImageFilePath, which may encode a new file on the UI
                // thread when the image was rotated.
                sendFile(getImageFilePath(), imageDefinition);
            }
        });

        // Treats a touch as a tap only when the finger moved less than the touch slop on both
        // axes; with a slop of 8 px, a 3 px drift focuses and a 20 px drag does not.
        step1Layout.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        float x = event.getX();
                        float y = event.getY();
                        int slop = ViewConfiguration.getTouchSlop();
                        if (Math.max(Math.abs(x - downX), Math.abs(y - downY)) < slop) {
                            cameraFocusAt((int) x, (int) y);
                        }
                        break;

                    default:
                }
                // Returning true for ACTION_DOWN is what keeps the ACTION_UP of the same gesture
                // coming to this listener.
                return true;
            }
        });

        btnEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goImageEditActivity();
            }
        });
    }

    /**
     * Hands the path and definition to the host activity as RESULT_OK and closes the screen.
     */
    private void sendFile(String filePath, int imageDefinition) {
        Intent intent = new Intent();
        intent.putExtra("path", filePath);
        intent.putExtra("imageDefinition", imageDefinition);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    /**
     * The captured file is reused only while the net manual rotation is a multiple of 360.
     * Otherwise, or if the file has not been fully written yet, the current bitmap is re-encoded at quality
     * 100 into a new file.
     */
    private String getImageFilePath() {
        String resultPath;
        if(resultFile != null
                && resultFile.exists()
                && rotation % 360 == 0
                && resultFileReady) {
            resultPath = resultFile.getAbsolutePath();
        } else {
            String pathOfImg = DirectoryUtil.getMsgFileDir(2);
            String savePath = pathOfImg + "/" + DateUtil.generateFileName() + ".jpeg";
            // Each call writes under a freshly generated name, so repeated sends or edits of a
            // rotated image leave separate files.
            BitmapUtils.compressionBitmapAndSave(imageBitmap, 100, savePath);
            resultPath = savePath;
        }
        return resultPath;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Intent intent = getIntent();
        boolean isOriginEnable = intent.getBooleanExtra("isOriginEnable", false);
        // gobackStep1 runs just below and sets imageDefinition to 1 before step 2 can show.
        imageDefinition = intent.getIntExtra("imageDefinition", 1);

        cameraView.addCallback(cameraViewCallback);
        // Starts in step 1 with the preview panel and edit button hidden.
        gobackStep1();

        // Without the "isOriginEnable" extra the original-size option stays hidden, and
        // imageDefinition keeps the value last set.
        originalLayout.setVisibility(isOriginEnable ? View.VISIBLE : View.GONE);

        SensorManager sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // Paired with the unregisterListener call in onDestroyView, so tilt updates stop once the
        // view is gone.
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SensorManager sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        sm.unregisterListener(this);
    }

    private void goImageEditActivity() {
        // Edits the current image file; a finished edit is sent at definition 0 right away, and
        // the other callback returns to step 1.
        ModuleApiManager.getDiskApi().startImageEditActivity(getBaseActivity(), new File(getImageFilePath()), new Method.Action1<File>() {
            @Override
            public void invoke(File afterEditImageFile) {
                sendFile(afterEditImageFile.getAbsolutePath(), 0);
            }
        }, new Method.Action1<Intent>() {
            @Override
            public void invoke(Intent p) {
                gobackStep1();
            }
        });
        //重写图片编辑页面返回的动画
        getActivity().overridePendingTransition(0,0);
    }

    /**
     * Only hides step 2 controls; the old bitmap stays in memory until the next capture replaces
     * it.
     */
    protected void gobackStep1() {
        imageDefinition = 1;
        step2Layout.setVisibility(View.INVISIBLE);
        btnEditView.setVisibility(View.INVISIBLE);
    }

    protected void gotoStep2() {
        // Syncs the check mark with imageDefinition, which is 1 (unchecked) after gobackStep1.
        originChooseView.setChecked(imageDefinition == 0);
        step2Layout.setVisibility(View.VISIBLE);
        btnEditView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The camera is restarted whenever onFragmentPause would have stopped it.
        if(step1Layout.getVisibility() == View.VISIBLE)
            startCameraWithPermission();

        // Closes the camera screen if a call is active when the fragment resumes.
        if (ChatRtcPlugin.isTalking())
            finish();
    }

    @Override
    public void onFragmentPause() {
        // Only stops the preview while step 1 is visible, matching the start condition in
        // onFragmentResume.
        if(step1Layout.getVisibility() == View.VISIBLE)
            stopCamera();
        super.onFragmentPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bitmap memory and clears the image view.
        if(imageBitmap != null) {
            imageBitmap.recycle();
            imageBitmap = null;
            setImageViewBitmap(null);
        }
    }

    /**
     * Only onPictureTaken does work; the open and close events are ignored.
     */
    private CameraView.Callback cameraViewCallback = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {

        }

        @Override
        public void onCameraClosed(CameraView cameraView) {

        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {
            // The old result is marked not ready and deleted before the new capture is written to
            // the same path.
            resultFileReady = false;
            if(resultFile.exists()) {
                resultFile.delete();
            }
            OutputStream os = null;
            File file;
            try {
                // The raw JPEG bytes go to a temporary file so the region decoder and
                // BitmapUtils.getRotation can read them from disk.
                file = new File(DirectoryUtil.getRootDirectory(), DateUtil.generateFileName() + ".jpg");
                os = new FileOutputStream(file);
                os.write(data);
                os.close();

                FileInputStream fis = new FileInputStream(file);
                BitmapRegionDecoder bitmapRegionDecoder =
                        BitmapRegionDecoder.newInstance(fis, false);
                int degrees = BitmapUtils.getRotation(file.getAbsolutePath());
                Rect decodeRect = new Rect();


                int imgW = bitmapRegionDecoder.getWidth();//照片宽度
                int imgH = bitmapRegionDecoder.getHeight();//照片高度
                int preW = cameraView.getWidth();//预览窗口宽度
                int preH = cameraView.getHeight();//预览窗口高度
                // For angles of 90 or 270 the preview sides are swapped, so they are compared in
                // the same orientation as the stored image.
                if(degrees == 90 || degrees == 270) {
                    preW = cameraView.getHeight();//预览窗口宽度
                    preH = cameraView.getWidth();//预览窗口高度
                }

                // Image pixels per preview pixel along the width, used to scale the preview height
                // onto the image.
                double imgRatio = imgW * 1.0d / preW;

                double ratio = (imgW * 1.0d) / (imgH * 1.0d);
                double previewRatio = preW * 1.0d / preH;

                //因为预览窗口的宽度是全屏的，所以用照片的宽度乘窗口的高度/宽度，就得到按照预览窗口的高度与宽度比例缩小的照片高度。
                //原因是，照片上下裁剪得到的是预览窗口预览的照片，而预览窗口的高度与宽度的比例类似4:3或者16:9,等等。
                //如果照片上下多裁了，那么左右就会少裁，而左右多裁了，上下就会少裁，这样可能会把不该裁剪的图像裁了。
                if(ratio > previewRatio) {
                    // Image wider than the preview: for a 4000x2000 image (ratio 2.0) and a
                    // 1920x1080 preview (1.778) the width is cut to 1920*2000/1080 = 3555 and the
                    // full 2000 height is kept.
                    decodeRect.right = (int) (preW * (imgH * 1.0 / preH));
                    decodeRect.bottom = imgH;
                } else {
                    decodeRect.right = imgW;
                    // Otherwise the full width is kept: a 4000x3000 image against a 1920x1080
                    // preview keeps a height of 1080*4000/1920 = 2250.
                    decodeRect.bottom = (int) (preH * imgRatio);
                }

                //由于当旋转角为90时，照片的高度会比风景模式时要高，所以为了在上下裁剪时，不发生裁剪错误，需要更改一下裁剪规则。
                if(degrees == 90){
                    // With the previous example, top becomes 3000 - 2250 = 750, so rows 750 to
                    // 3000 are decoded instead of rows 0 to 2250.
                    Rect bottomRect = new Rect();
                    bottomRect.left = 0;
                    bottomRect.right = decodeRect.right;

                    bottomRect.top = imgH - decodeRect.bottom;
                    bottomRect.bottom = imgH;
                    decodeRect = bottomRect;
                }

                //这个是解码配置
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The view is detached from the old bitmap before it is recycled.
                if(imageBitmap != null) {
                    setImageViewBitmap(null);
                    imageBitmap.recycle();
                    imageBitmap = null;
                }
                imageBitmap = bitmapRegionDecoder.decodeRegion(decodeRect, options);
                bitmapRegionDecoder.recycle();
                fis.close();

                // Ranges share their edges, and the first match wins, so a tilt of exactly 135
                // subtracts 90; a tilt below 45 or above 315, including a negative one, leaves the
                // angle unchanged.
                if (tmpDegree >= 45 && tmpDegree <= 135)
                {
                    degrees -= 90;
                }
                else if (tmpDegree >= 135 && tmpDegree <= 225)
                {
                    degrees -= 180;
                }

                //反向横向向，平铺显示
                else if (tmpDegree >= 225 && tmpDegree <= 315)
                {
                    degrees -= 270;
                }

                // A new bitmap is built only when rotation or mirroring is needed; for example, an
                // angle of 90 with a tilt of 100 gives 0 and, on the back camera, keeps the
                // decoded bitmap as it is.
                if (degrees != 0 || cameraView.getFacing() == CameraView.FACING_FRONT)
                {
                    // 下面的方法主要作用是把图片转一个角度，也可以放大缩小等
                    Matrix matrix = new Matrix();
                    //按角度旋转图片
                    matrix.preRotate(degrees);
                    //前置摄像头图像翻转
                    if(cameraView.getFacing() == CameraView.FACING_FRONT)
                    {
                        //把图片左右翻转
                        matrix.postScale(-1, 1);
                    }

                    // The mirror is applied after the rotation, so front-camera shots are flipped
                    // left to right in the final orientation.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(imageBitmap, 0, 0,
                            imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
                    imageBitmap.recycle();
                    imageBitmap = rotatedBitmap;
                }

                //保存成图片
                if (file.exists()) {
                    file.delete();
                }

                // Encodes at JPEG quality 100 on the computation scheduler; on success the main
                // thread marks the file ready, shows the edit button and fills in the real size,
                // while errors go to EmptyThrowableAction and leave resultFileReady false.
                Observable.just(imageBitmap).map(new Function<Bitmap, File>() {
                    @Override
                    public File apply(Bitmap bitmap) throws Exception {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(resultFile.getAbsolutePath()));
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            bos.flush();
                        } finally {
                            bos.close();
                        }
                        return resultFile;
                    }
                }).subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<File>() {
                            @Override
                            public void accept(File o) throws Exception {
                                resultFileReady = true;
                                btnEditView.setVisibility(View.VISIBLE);
                                originSizeView.setText(UITools.getString(R.string.original) + " ("
                                        + FileUtil.getFileSize(resultFile.length()) + ")");
                            }
                        }, new EmptyThrowableAction());

                // The image shows at once with a "computing" size label, which the subscriber
                // above replaces when the write finishes.
                setImageViewBitmap(imageBitmap);
                originSizeView.setText(UITools.getString(R.string.original) + " (" + UITools.getString(R.string.computing) + ")");
                // Step 2 is shown through the root view's message queue, which runs it on the UI
                // thread after the current work.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        gotoStep2();
                    }
                });
            } catch (IOException e) {
                // On an I/O failure nothing is shown and the screen stays in step 1.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e1) {
                    }
                }
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
    };

    /**
     * Only the displayed copy is shrunk, by 0.7 per pass until both sides fit half the max texture
     * size; with 4096 the limit is 2048, so 4000x3000 becomes 2800x2100, then 1960x1470, and
     * imageBitmap itself is unchanged.
     */
    protected void setImageViewBitmap(Bitmap bm) {
        if(bm != null) {
            int maxSize = GraphicsHelper.getMaxTextureSize() / 2;
            while (bm.getWidth() > maxSize || bm.getHeight() > maxSize) {
                Matrix matrix = new Matrix();
                matrix.postScale(0.7f, 0.7f);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            }
            imageView.setImageBitmap(bm);
        } else {
            imageView.setImageBitmap(null);
        }
    }

    /**
     * Camera plus storage read and write are requested; a refusal closes the screen instead of
     * showing an empty preview.
     */
    protected void startCameraWithPermission() {
        new PermissionDetector(this)
                .setSuccessCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        startCamera();
                    }
                })
                .setFailCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        finish();
                    }
                })
                .requestEach(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Any failure to open the camera shows a toast and closes the screen.
     */
    protected void startCamera() {
        try {
            cameraView.start();
        } catch(Throwable e) {
            e.printStackTrace();
            BaseApplication.Instance.postToast(R.string.open_camera_fail, Toast.LENGTH_SHORT);
            finish();
        }
    }

    protected void stopCamera() {
        cameraView.stop();
    }

    protected void cameraFocusAt(int x, int y) {
        // A pending hide and any running animation are cancelled first, so a new tap restarts the
        // focus indicator.
        focusView.clearAnimation();
        focusView.removeCallbacks(hideFocusViewRunnable);
        focusView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) focusView.getLayoutParams();
        // The indicator is centred on the tap through its FrameLayout margins, using its current
        // size.
        flp.leftMargin = x - focusView.getWidth() / 2;
        flp.topMargin = y - focusView.getHeight() / 2;
        focusView.setLayoutParams(flp);
        // Grows from 1 to 1.5 times around its centre in 150 ms, shrinks back in 150 ms, and hides
        // 700 ms after that.
        ScaleAnimation growAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnimation.setDuration(150);
        growAnimation.setAnimationListener(new EmptyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                ScaleAnimation shrinkAnimation = new ScaleAnimation(1.5f, 1, 1.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                shrinkAnimation.setDuration(150);
                shrinkAnimation.setAnimationListener(new EmptyAnimationListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);

                        focusView.postDelayed(hideFocusViewRunnable, 700);
                    }
                });
                focusView.startAnimation(shrinkAnimation);
            }
        });
        focusView.startAnimation(growAnimation);
        cameraView.autoFocus();
    }

    Runnable hideFocusViewRunnable = new Runnable() {
        @Override
        public void run() {
            focusView.clearAnimation();
            focusView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Kept index-aligned with FLASH_ICONS, so one index selects both the camera mode and its icon.
     */
    private static final int[] FLASH_OPTIONS = {
            CameraView.FLASH_AUTO,
            CameraView.FLASH_OFF,
            CameraView.FLASH_ON,
    };

    private int currentFlash;

    private static final int[] FLASH_ICONS = {
            R.drawable.ic_camera_flashlight_auto,
            R.drawable.ic_camera_flashlight_off,
            R.drawable.ic_camera_flashlight_on,
    };

    protected void switchFlashLightMode() {
        // Cycles 0, 1, 2, 0: auto, off, on, auto.
        setCurrentFlash((currentFlash + 1) % FLASH_OPTIONS.length);
    }

    /**
     * The index must be 0 to 2, as it indexes both arrays directly.
     */
    protected void setCurrentFlash(int currentFlashIndex) {
        this.currentFlash= currentFlashIndex;
        flashlightView.setImageResource(FLASH_ICONS[currentFlash]);
        cameraView.setFlash(FLASH_OPTIONS[currentFlash]);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType())
        {
            return;
        }
        float[] values = event.values;
        float ax = values[0];
        float ay = values[1];

        // Uses only the x and y gravity parts, so the angle is the device's tilt within the screen
        // plane.
        double g = Math.sqrt(ax * ax + ay * ay);
        double cos = ay / g;
        // Clamped because rounding can push the ratio slightly past ±1, where acos would return
        // NaN.
        if (cos > 1)
        {
            cos = 1;
        }
        else if (cos < -1)
        {
            cos = -1;
        }
        double rad = Math.acos(cos);
        // acos covers only 0 to 180 degrees; a negative x mirrors the angle to cover the other
        // half, so ax = 9.8, ay = 0 gives 90 and ax = -9.8 gives 270.
        if (ax < 0)
        {
            rad = 2 * Math.PI - rad;
        }

        // getRotation returns 0 to 3 quarter turns, converted here to radians so the tilt is
        // measured against the current screen orientation.
        double displayRotation = getBaseActivity().getWindowManager().getDefaultDisplay().getRotation() * Math.PI / 2;
        rad = rad - displayRotation;

        // Truncates toward zero; with the phone lying flat ax and ay are 0, the angle becomes NaN,
        // and the cast gives 0.
        tmpDegree = (int) (rad * 180 / Math.PI);

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
