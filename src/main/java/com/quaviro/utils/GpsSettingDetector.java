/*
 * Checks whether location is on and, if it is off, asks the user in a dialog to open the system
 * location settings. requestGps runs the success callback when either GPS or network location is
 * on. Otherwise it runs the fail callback and shows a dialog that cannot be cancelled, unless a
 * prompt is already showing. The static lastDialog is shared by every instance, so at most one
 * prompt is up at a time across detectors.
 */
package com.quaviro.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * GPS设置监听器，
 *
 */
public class GpsSettingDetector {
    protected Context context;
    protected Method.Action successCallback;
    protected Method.Action failCallback;
    /**
     * lastDialog is set after show and cleared by the dismiss listener of the same dialog.
     */
    private static MaterialDialog lastDialog;

    public GpsSettingDetector(Context context) {
        this.context = context;
    }

    protected boolean isOpen(){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); //GPS定位是否开启
        boolean isNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); //网络定位是否开启
        // Either provider counts as open, so a device with only network location passes.
        return  isGps || isNetwork;
    }

    public GpsSettingDetector setSuccessCallback(Method.Action successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    public GpsSettingDetector setFailCallback(Method.Action failCallback) {
        this.failCallback = failCallback;
        return this;
    }

    /**
     * Only opens the settings screen; nothing here reports back when the user returns, so the
     * caller has to call requestGps again.
     */
    public void openGpsSetting(){
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    public void requestGps(){
        if(isOpen()){
            onSuccess();
            return;
        }

        // The fail callback runs on every call while location is off, even when the dialog is
        // already up.
        onFail();
        if(lastDialog != null && lastDialog.isShowing()){
            return;
        }

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .cancelable(false)
                .content("需要在设置打开GPS功能")
                .positiveText("确定")
                .onPositive((dialog1, which) -> {
                    openGpsSetting();
                })
                .negativeText("取消")
                .onNegative((dialog1, which) -> {
                })
                .dismissListener(d -> {
                    // The field is cleared only if it still points to this dialog, so dismissing
                    // an older dialog never clears a newer one.
                    if (lastDialog == d) {
                        lastDialog = null;
                    }
                })
                .build();
        dialog.show();

        lastDialog = dialog;
    }

    protected void onSuccess(){
        try {
            if (successCallback != null)
                successCallback.invoke();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    protected void onFail(){
        try {
            if (failCallback != null){
                // Like onSuccess, a failing callback is printed and not rethrown.
                failCallback.invoke();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
