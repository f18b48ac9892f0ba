/*
 * Offers a just-taken photo as a small tappable popup next to an anchor view. getLatestPhoto looks
 * up the newest photo on an io thread, then on the main thread shows the popup only if that file
 * was modified within the last 30 seconds. The file must also differ from the one recorded in
 * shared preferences, and it is recorded once the popup is scheduled. The popup appears 360 ms
 * later, fades in and closes itself after 11 seconds. A tap closes it and hands the file to the
 * callback.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.util.MediaHelper;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.json.JSONObject;

public class RecentlyPhotoPopupView extends PopupWindow {

    public static void getLatestPhoto(View view, Method.Action1<File> onPicClickListener){
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) throws Exception {
                File latestFile = MediaHelper.getLastPhotoFile();
                // When no photo is found the stream just completes, so onNext never runs and no
                // popup appears.
                if(latestFile != null){
                    e.onNext(latestFile);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(File file) {
                // Example: a file modified 12 s ago that is not the stored one passes, since 12000
                // <= 30000, while one modified 45 s ago is skipped. Saving afterwards keeps the
                // same path and modification time from being offered again while it stays the
                // recorded one.
                if (file != null && !isSameLastPhoto(file) && System.currentTimeMillis() - file.lastModified() <= 30 * 1000) {
                    showLastPhotoPopupView(view, file, onPicClickListener);
                    saveLastPhotoInfo(file);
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

    private static void showLastPhotoPopupView(View view, File file, Method.Action1<File> onPicClickListener){
        View popupView = LayoutInflater.from(view.getContext()).inflate(R.layout.recently_photo_popup_view_layout, null);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT){
            // Image loading and the fade-in sit inside showAtLocation, so they run each time the
            // window is actually shown, not when it is built.
            @Override
            public void showAtLocation(View parent, int gravity, int x, int y) {
                super.showAtLocation(parent, gravity, x, y);
                ImageView imageView = (ImageView) popupView.findViewById(R.id.last_photo_view);
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath()), imageView);

                // Fades from 30% to full opacity.
                Animation animation = new AlphaAnimation(0.3f, 1.0f);
                animation.setDuration(300);//设置动画持续时间
                animation.setFillAfter(true);//保持动画状态
                animation.setInterpolator(new DecelerateInterpolator());
                popupView.startAnimation(animation);
            }
        };

        // Checks isShowing so a popup already closed, for example by an outside touch, is not
        // dismissed again.
        final Runnable autoDismissRunnable = new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            }
        };

        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending auto-dismiss before closing, so the timer does not later act
                // on this window.
                popupView.removeCallbacks(autoDismissRunnable);
                popupWindow.dismiss();
                if(onPicClickListener != null){
                    onPicClickListener.invoke(file);
                }
            }
        });

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // After a 360 ms delay, places the popup with gravity 0 (no gravity) at absolute screen
        // coordinates 37 dp left of and 113 dp above the anchor's top-left corner.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] outLocation = new int[2];
                view.getLocationOnScreen(outLocation);
                int x = outLocation[0] - UnitConverter.dip2px(37);
                int y = outLocation[1] - UnitConverter.dip2px(113);
                popupWindow.showAtLocation(view, 0, x, y);
                // Gives the user 11 seconds to tap before the popup closes on its own.
                popupView.postDelayed(autoDismissRunnable, 11000);
            }
        }, 360);
    }


    /**
     * 判断是否是同一个最新图片
     */
    private static boolean isSameLastPhoto(File file){
        // A missing file counts as already seen, so nothing is shown for it. A missing or
        // unparsable stored record counts as new.
        if(file == null || !file.exists())
            return true;
        boolean result = false;
        SharedPreferences sharedPreferences = BaseApplication.Instance.getSharedPreferences("ChatSendFileLastPhotoInfo", Context.MODE_PRIVATE);
        String info = sharedPreferences.getString("info", null);
        if(TextUtils.isEmpty(info))
            return result;
        try {
            JSONObject jsonObject = new JSONObject(info);
            String fullPath = jsonObject.optString("fullPath");
            long lastEditTime = jsonObject.optLong("lastEditTime");
            // Matches only when both the absolute path and the modification time equal the stored
            // ones, so an edited file at the same path counts as new.
            if(file.getAbsolutePath().equals(fullPath) && lastEditTime == file.lastModified()){
                result  = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static void saveLastPhotoInfo(File file){
        if(file == null || !file.exists())
            return;
        // Overwrites the single record under key "info" with this file's path and modification
        // time; apply writes it to disk asynchronously.
        SharedPreferences sharedPreferences = BaseApplication.Instance.getSharedPreferences("ChatSendFileLastPhotoInfo", Context.MODE_PRIVATE);
        long lastEditTime = file.lastModified();
        String fullPath = file.getAbsolutePath();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lastEditTime", lastEditTime);
            jsonObject.put("fullPath", fullPath);
            sharedPreferences.edit().putString("info", jsonObject.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
