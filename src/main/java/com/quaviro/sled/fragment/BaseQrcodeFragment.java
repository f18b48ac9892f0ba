/*
 * Base fragment for screens that save, share or generate QR-style images. A given view is drawn to
 * a bitmap and saved as a JPEG under the user root directory, then registered with the gallery.
 * Sharing saves the same way first and sends the saved file through the message-center module. QR
 * bitmaps are made on the computation scheduler and delivered on the main thread. One Disposable
 * field lets a new request or onDestroy cancel a generation still in progress.
 */
package com.quaviro.sled.fragment;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.QrCodeCreator;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

/**
 * 二维码之类的基础界面
 */
public abstract class BaseQrcodeFragment extends CMBaseFragment {

    /**
     * Holds the subscription of the latest QR generation, so it can be cancelled.
     */
    private Disposable createQRCodeBitmapDisposable;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending generation from calling back into a fragment that has been
        // destroyed.
        if (createQRCodeBitmapDisposable != null && !createQRCodeBitmapDisposable.isDisposed()) {
            createQRCodeBitmapDisposable.dispose();
        }
    }

    protected void onSaveClick(View view, String saveName) {
        try {
            // Any failure, from saving through the toast, is caught; CustomException.formatMessage
            // builds the toast from the throwable and the operation_fail text.
            String saveFilePath = saveCardPic(view, saveName);
            Toast.makeText(getActivity2(), StringUtil.format(UITools.getLocaleTextResource(R.string.have_saved_to), saveFilePath), Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            e.printStackTrace();
            BaseApplication.Instance.postToast(
                    CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.operation_fail)),
                    Toast.LENGTH_SHORT
            );
        }
    }

    protected void onShareClick(View view, String saveName) {
        try {
            // Saving and sharing use the same file name, so sharing overwrites any earlier save
            // with that name.
            String saveFilePath = saveCardPic(view, saveName);
            File saveFile = new File(saveFilePath);
            ModuleApiManager.getMsgCenterApi().shareImageToChat(getActivity2(), saveFile, saveFile.getName());
        } catch (Throwable e) {
            e.printStackTrace();
            BaseApplication.Instance.postToast(
                    CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.operation_fail)),
                    Toast.LENGTH_SHORT
            );
        }
    }

    protected String saveCardPic(View view, String fileName) throws IOException {
        // For example, fileName "card" gives "<user root>/card.jpg". The name is used as given,
        // with no checks.
        String saveFilePath = DirectoryUtil.getUserRootDir() + "/" + fileName + ".jpg";
        File saveFile = new File(saveFilePath);
        // An existing file is deleted before the new bitmap is written to the same path.
        if (saveFile.exists()) {
            saveFile.delete();
        }

        Bitmap bitmap = GraphicsHelper.view2Bitmap(view);
        GraphicsHelper.saveBitmap(bitmap, saveFilePath);
        FileUtil.updateGallery(BaseApplication.Instance, saveFilePath);
        return saveFilePath;
    }

    /**
     * 生成二维码图片
     */
    protected void createQRCodeBitmap(final String barcode, final int widthPix, final Method.Action1<Bitmap> callback) {
        // Invalid input returns at once without calling the callback, and any earlier generation
        // is left running.
        if (TextUtils.isEmpty(barcode) || widthPix <= 0) {
            return;
        }
        // Cancelling the earlier request means a slower, older generation cannot deliver after a
        // newer one, so only the latest callback fires.
        if (createQRCodeBitmapDisposable != null && !createQRCodeBitmapDisposable.isDisposed()) {
            createQRCodeBitmapDisposable.dispose();
        }
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                try {
                    Bitmap result = QrCodeCreator.createCode(barcode, widthPix);
                    emitter.onNext(result);
                    emitter.onComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                    // The error is sent on, but the observer's onError does nothing, so on failure
                    // the callback is never called.
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored as soon as the subscription starts, so the next call or onDestroy
                        // can cancel it before a result arrives.
                        createQRCodeBitmapDisposable = d;
                    }

                    @Override
                    public void onNext(Bitmap result) {
                        // A null callback still runs the generation, but the bitmap is dropped.
                        if (callback != null) {
                            callback.invoke(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
