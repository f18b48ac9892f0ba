package com.quaviro.nativeplugin.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.quaviro.app.installer.AppInstaller;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.utils.FileUtil;
import com.quaviro.utils.InputStreamUtil;
import com.quaviro.utils.UriUtil;
import com.quaviro.utils.UtilsSdk;
import com.quaviro.utils.exception.PromptException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

@NativePluginHandlerRegister(pluginName = "file")
public class FilePlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "file";

    /**
     *  选择文件
     */
    @NativeMethod(uiThread = true)
    public void selectFile(Map<String, Object> params, final ICallbackContext callbackContext) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            // The intercept is registered before the picker starts so the result can reach it. It
            // turns the chosen URI into a real file path, and any non-OK result is reported as
            // "cancel.".
            nativePluginChannel.addActivityResultIntercept(new IActivityResultIntercept() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        Uri uri = data.getData();
                        String path = UriUtil.getRealFilePath(FilePlugin.this.getContext(), uri);
                        callbackContext.success(path);
                    } else {
                        callbackContext.error("cancel.");
                    }
                }
            });
            // Request code 1 is passed, but the intercept does not check it.
            getActivity().startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException ex) {
            callbackContext.error("No file selector app installed.");
        }
    }

    /**
     * 打开文件
     */
    @NativeMethod(uiThread = true)
    public void openFile(Map<String, Object> params, final ICallbackContext callbackContext) throws IOException {
        String path = (String) params.get("path");
        // Throws PromptException for files outside the readable directories before anything is
        // opened. No reply is sent on success.
        checkReadable(getContext(), new File(path));
        FileUtil.openLocalFile(getActivity(), path, params);
    }

    /**
     * 获取文件输出目录
     */
    @NativeMethod
    public void getAppDirectroy(Map<String, Object> params, final ICallbackContext callbackContext) {
        // getExternalFilesDir(null) returns null when external storage is unavailable, and then
        // getAbsolutePath throws.
        callbackContext.success(getContext().getExternalFilesDir(null).getAbsolutePath());
    }

    @NativeMethod
    public void exist(Map<String, Object> params, final ICallbackContext callbackContext) {
        String path = (String) params.get("path");
        callbackContext.success(new File(path).exists());
    }

    /**
     * 读取文件字节流数据
     */
    @NativeMethod
    public void readBytes(Map<String, Object> params, final ICallbackContext callbackContext) throws IOException {
        InputStream is = openFileFromParams(params);
        callbackContext.success(InputStreamUtil.toBytes(is));
    }

    @NativeMethod
    public void readTextFromFile(Map params, final ICallbackContext callbackContext) throws Exception {
        String charset = (String) params.get("charset");
        InputStream in = openFileFromParams(params);
        byte[] buffer = InputStreamUtil.toBytes(in);
        String result;
        // A missing or empty charset decodes with the platform default charset.
        if (TextUtils.isEmpty(charset)) {
            result = new String(buffer);
        } else {
            result = new String(buffer, charset);
        }
        callbackContext.success(result);
    }

    @NativeMethod
    public void delete(Map<String, Object> params, final ICallbackContext callbackContext) throws Throwable {
        File file = fileFromParams(params);
        // Deletion is allowed only when the canonical path starts with the canonical cache
        // directory path. Canonicalising both first means ".." segments cannot climb out of the
        // cache.
        if (!file.getCanonicalPath().startsWith(getContext().getCacheDir().getCanonicalPath())) {
            throw new PromptException("不允许删除缓存目录以外的文件");
        }
        // The boolean from delete is ignored; success is sent either way.
        file.delete();
        callbackContext.success();
    }

    @NativeMethod
    public void getSize(Map<String, Object> params, final ICallbackContext callbackContext) throws Throwable {
        File file = fileFromParams(params);
        callbackContext.success(file.length());
    }

    protected File fileFromParams(Map<String, Object> params) {
        String path = (String) params.get("path");
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        if (!file.exists()) {
            throw new PromptException("文件不存在");
        }
        return file;
    }

    protected InputStream openFileFromParams(Map<String, Object> params) throws IOException {
        InputStream ret;
        String path = (String) params.get("path");
        if (path.startsWith("file:///android_asset/")) {
            ret =  UtilsSdk.application.getResources().getAssets().open(path.substring("file:///android_asset/".length()));
        } else {
            if (path.startsWith("file://")) {
                path = path.substring("file://".length());
            }
            File file = new File(path);
            if (!file.exists()) {
                throw new PromptException("文件不存在");
            }
            // Existing local files are opened only after checkReadable accepts them. The caller
            // owns the returned stream.
            ret =  new FileInputStream(checkReadable(getContext(), file));
        }
        return ret;
    }

    /**
     * 页面只可读取缓存目录、外部存储（含应用的外部目录）和轻应用安装目录下的文件，不可读取应用的私有数据
     */
    public static File checkReadable(Context context, File file) throws IOException {
        // A separator is appended to both the file path and each directory path. "/cache2/x/" then
        // does not match directory "/cache/", while the directory itself, "/cache/", does match.
        String path = file.getCanonicalPath() + File.separator;
        for (File dir : new File[]{context.getCacheDir(), context.getExternalCacheDir(), context.getExternalFilesDir(null),
                Environment.getExternalStorageDirectory(), new File(AppInstaller.getInstance().getRootAppInstallPath())}) {
            // Directories that resolve to null, such as external dirs with no storage mounted, are
            // skipped. The first directory that contains the file accepts it.
            if (dir != null && path.startsWith(dir.getCanonicalPath() + File.separator)) {
                return file;
            }
        }
        // Reached only when no listed directory contains the file.
        throw new PromptException("不允许读取应用目录以外的文件");
    }
}
