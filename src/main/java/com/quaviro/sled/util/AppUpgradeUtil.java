/*
 * Shows a download-progress dialog over the current activity and keeps it in step with
 * AppUpgradeManager's download through a listener that stays registered while the dialog is up.
 * The listener moves the progress bar and the title on each percentage, and it dismisses the
 * dialog on finish or error. Hiding or dismissing the dialog unregisters it. Each call builds a
 * new dialog and a new listener.
 */
package com.quaviro.sled.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;

import java.util.concurrent.atomic.AtomicReference;

public class AppUpgradeUtil {

    /**
     * 升级下载监听接口
     */
    public interface AppUpgradeListener{

        void onProgressChange(final int downloadPercent);

        void onException(Exception e);

        void onFinish();
    }


    /**
     * 显示升级下载进度对话框.
     */
    public static void showProgressDialog() {
        LayoutInflater inflater = LayoutInflater.from(CMBaseApplication.currentActivity);//加载布局

        View contentLayout = inflater.inflate(R.layout.app_upgrade_dialog_layout, null);

        //通过contentLayout获取ProgressBar
        final ProgressBar progressBar = (ProgressBar) contentLayout.findViewById(R.id.app_upgrade_progress_bar);


        // The holder lets the button and dismiss callbacks, which are created before the listener
        // exists, reach the listener once it is set below.
        final AtomicReference<AppUpgradeListener> appUpgradeListener = new AtomicReference<>();

        final AlertDialog alertDialog = new AlertDialog.Builder(CMBaseApplication.currentActivity)
                .setTitle(UITools.getLocaleTextResource(R.string.start_download))
                .setView(contentLayout)
                .setPositiveButton(UITools.getLocaleTextResource(R.string.hide_this_window), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unregistering stops further updates to this dialog. The download itself
                        // keeps running.
                        AppUpgradeManager.removeAppUpgradeListener(appUpgradeListener.get());
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener((dialog -> {
                    AppUpgradeManager.removeAppUpgradeListener(appUpgradeListener.get());
                }))
                .create();//创建Dialog示例

        //监听下载进度
        appUpgradeListener.set(new AppUpgradeListener() {
            //重写进度变化方法
            @Override
            public void onProgressChange(int downloadPercent) {
                // Progress may arrive from any thread, so each update is posted to the UI handler
                // and applied only while this dialog is still showing.
                CMBaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //修改ProgressBar当前进度
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.setTitle(UITools.getLocaleTextResource(R.string.have_download) + downloadPercent + "%");
                            progressBar.setProgress(downloadPercent);
                        }
                    }
                });
            }

            @Override
            public void onException(Exception e) {

                // On failure the dialog closes. Its dismiss listener then removes this listener
                // from the manager.
                CMBaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                // Dismissing here fires the dismiss listener, which removes this listener. The
                // manager also clears its whole list after calling onFinish.
                CMBaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });
        //显示对话框
        alertDialog.show();

        //添加监听
        AppUpgradeManager.addAppUpgradeListener(appUpgradeListener.get());

    }
}
