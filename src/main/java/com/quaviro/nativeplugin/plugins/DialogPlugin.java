/*
 * Shows and hides one shared progress dialog for the "dialog" plugin, tracked in the
 * progressDialog field. showLoading replaces any current dialog and can auto-dismiss the new one
 * after showTime milliseconds. hideLoading dismisses it. A dismiss listener clears the field so it
 * never points at a closed dialog.
 */
package com.quaviro.nativeplugin.plugins;

import android.app.ProgressDialog;
import android.os.Handler;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.utils.Util;

import java.util.Map;

@NativePluginHandlerRegister(pluginName = "dialog")
public class DialogPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "dialog";

    /**
     * The currently shown dialog, or null. It is cleared on hide, on replacement, and by the
     * dialog's own dismiss listener.
     */
    ProgressDialog progressDialog;

    /**
     * 显示loading
     */
    @NativeMethod(uiThread = true)
    public void showLoading(Map<String, Object> params, final ICallbackContext callbackContext) {
        // If the activity is missing, finishing or destroyed, the method returns without showing
        // anything and without a reply. showLoading sends no success in any case.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        // At most one dialog exists: the previous one is dismissed before the new one is built.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        String title = Util.getMapValue(params, "title", null);
        String message = Util.getMapValue(params, "message", null);
        // The dialog can be cancelled by the user unless the caller passes false.
        Boolean isCancelAble = Util.getMapValue(params, "isCancelAble", true);
        Integer showTime = Util.getMapValue(params, "showTime", null);

        ProgressDialog tmpDialog = new ProgressDialog(getContext());
        tmpDialog.setTitle(title);
        tmpDialog.setMessage(message);
        tmpDialog.setCancelable(isCancelAble);
        tmpDialog.setOnDismissListener(dialog -> {
            // The field is cleared only if it still refers to this dialog, so an older dialog
            // closing late cannot null out a newer one.
            if (progressDialog == dialog) {
                progressDialog = null;
            }
        });
        tmpDialog.show();
        progressDialog = tmpDialog;

        if (showTime != null) {
            // The Handler posts to the looper of the current thread, which is the UI thread for
            // this method. The delayed task captures tmpDialog, so it closes only the dialog it
            // was created with, even if a newer one has replaced it.
            new Handler().postDelayed(() -> {
                if (tmpDialog.isShowing()) {
                    tmpDialog.dismiss();
                }
            }, showTime);
        }
    }

    @NativeMethod
    public void hideLoading(Map<String, Object> params, final ICallbackContext callbackContext) {
        // As in showLoading, a gone activity means an early return with no reply.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        callbackContext.success();
    }

}
