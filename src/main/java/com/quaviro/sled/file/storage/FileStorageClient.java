/*
 * Provides a single shared client for the file storage service, with a lazily built OkHttpClient
 * that has long transfer timeouts. Its two UI flows open a directory picker and check the returned
 * upload permission. Each then does its network work on a worker thread behind a non-cancelable
 * progress dialog, and reports success or failure back on the UI handler. The first flow shares an
 * already stored file by id. The second saves an UploadDiskModel record for a local file and hands
 * it to DiskSdkClient. When the system config enables store-client signing, the uploader factory
 * switches to the S3-based uploader.
 */
package com.quaviro.sled.file.storage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.activation.MimeType;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FileStorageClient extends BaseFileStorageClient {

    /**
     * Holds the shared client; it is set only by getInstance, so it stays null until the first
     * call.
     */
    protected static FileStorageClient instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards;
     * StoreS3SimpleUploader reaches the HTTP client through this method.
     */
    public static FileStorageClient getInstance() {
        if(instance == null){
            instance = new FileStorageClient();
        }
        return instance;
    }

    /**
     * Cached HTTP client, built on the first getHttpClient call and reused by every request made
     * through this instance.
     */
    protected OkHttpClient okHttpClient;
    private FileStorageClient(){
    }

    /**
     * Starts from the shared factory builder and overrides only the timeouts: 20 s connect, 60 s
     * read and 180 s write, the longest, since request bodies carry whole files.
     */
    @Override
    public OkHttpClient getHttpClient() throws Exception {
        if(okHttpClient == null){
            okHttpClient = CMOkHttpClientFactory.getInstance().createOkHttpClientBuilder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(180, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Adds nothing to outgoing requests; the base hook is deliberately empty for this client.
     */
    @Override
    protected void requestInitDefault(Request.Builder requestContext) {
    }

    /**
     * Shares a stored file, given by id, into a directory the user picks. The picker result
     * arrives in the callback, and only RESULT_OK continues. The share call then runs off the main
     * thread.
     */
    public void  shareToNewDiskWithUI(final BaseActivity activity, final String fileId, final String fileName) throws Exception {
        Intent intent = ModuleApiManager.getDisk2Api().makeSelectDirectoryIntent(activity);
        activity.startActivityForResult(intent, Objects.requireNonNull(activity).new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                // Any other result code, such as a cancelled picker, ends the flow silently with
                // no dialog shown.
                if(resultCode == Activity.RESULT_OK) {
                    final String dir = data.getStringExtra("fullPath");
                    // The extra defaults to false, so a picker result without the flag counts as
                    // no permission and only a toast is shown.
                    boolean uploadAble = data.getBooleanExtra("uploadAble", false);
                    if(!uploadAble){
                        Toast.makeText(activity, R.string.no_upload_permission, Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    // The dialog cannot be dismissed by the user; it stays until the worker posts
                    // success or error.
                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(UITools.getLocaleTextResource(R.string.uploading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    new Thread(){
                        // Carries a failure from the worker body into the UI runnable; it is null
                        // when the share succeeded.
                        Exception ex;
                        @Override
                        public void run() {
                            super.run();
                            // Default text, replaced below by the server's message when that
                            // message is non-empty.
                            String successMessage = UITools.getLocaleTextResource(R.string.upload_success);
                            try{
                                // The target path joins the picked directory and the name, e.g.
                                // "/docs" and "a.pdf" give "/docs/a.pdf".
                                String path = dir + "/" + fileName;
                                DataResult2<String> dataResult2 = FileStorageClient.getInstance().shareToNewDiskAsync(fileId, path);
                                if(dataResult2 != null && !TextUtils.isEmpty(dataResult2.getMessage())) {
                                    successMessage = dataResult2.getMessage();
                                }
                            }
                            catch (Exception e) {
                                this.ex = e;
                                e.printStackTrace();
                            }
                            final String finalSuccessMessage = successMessage;
                            // Dialog updates are posted to uiHandler because views may only be
                            // touched on the main thread.
                            BaseApplication.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(ex == null){
                                        progressDialog.success(finalSuccessMessage, null);
                                    }
                                    else {
                                        // Shows the exception formatted by CustomException, with
                                        // upload_fail as the fallback text.
                                        progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.upload_fail)), null);
                                    }
                                }
                            });
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Uploads a local file into a directory the user picks, using the same picker and permission
     * check as the overload above. The name falls back to the file's own name and gets an
     * extension derived from the image type when it has none. The upload record is persisted
     * before DiskSdkClient.upload runs.
     */
    public void  shareToNewDiskWithUI(final BaseActivity activity, final File file, final String fileName) throws Exception {
        Intent intent = ModuleApiManager.getDisk2Api().makeSelectDirectoryIntent(activity);
        activity.startActivityForResult(intent, Objects.requireNonNull(activity).new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                if(resultCode == Activity.RESULT_OK) {
                    final String dir = data.getStringExtra("fullPath");
                    boolean uploadAble = data.getBooleanExtra("uploadAble", false);
                    if(!uploadAble){
                        Toast.makeText(activity, R.string.no_upload_permission, Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    final ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(UITools.getLocaleTextResource(R.string.uploading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    new Thread(){
                        // Declared as Throwable so that errors, not only exceptions, from decoding
                        // or uploading still end in the error dialog.
                        Throwable ex;
                        @Override
                        public void run() {
                            super.run();
                            try {
                                String targetDir = dir;
                                String name = fileName;
                                // A null or empty fileName falls back to the local file's name.
                                if(TextUtils.isEmpty(name)){
                                    name = file.getName();
                                }
                                String ext = FileUtil.getFileExtentions(name);
                                if(TextUtils.isEmpty(ext)){
                                    // Derive the extension from the image mime type when the name has none
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // Only the image header is read, which fills outMimeType
                                    // without allocating pixels; for non-images outMimeType stays
                                    // null.
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                                    if(!TextUtils.isEmpty(options.outMimeType)){
                                        MimeType mimeType = new MimeType(options.outMimeType);
                                        // Example: "image/png" gives ext "png", so the name
                                        // "photo" becomes "photo.png". A non-image type leaves ext
                                        // empty and the name unchanged.
                                        if("image".equals(mimeType.getPrimaryType())){
                                            ext = mimeType.getSubType();
                                        }
                                    }
                                    if(!TextUtils.isEmpty(ext)){
                                        name += "." + ext;
                                    }
                                }

                                // Looks up a record for this local path and target directory; a
                                // new record is made only when none exists, seeded with path,
                                // last-modified time and directory.
                                UploadDiskModel uploadDiskModel = UploadDiskModel.getSingle(file.getAbsolutePath(), targetDir);
                                if(uploadDiskModel == null){
                                    uploadDiskModel = new UploadDiskModel();
                                    uploadDiskModel.setLocalPath(file.getAbsolutePath());
                                    uploadDiskModel.setLastModified(file.lastModified());
                                    uploadDiskModel.setTargetDir(targetDir);
                                }
                                // Name and size are refreshed on every call, including on a reused
                                // record, and saved before the upload starts.
                                uploadDiskModel.setName(name);
                                uploadDiskModel.setSize(file.length());
                                uploadDiskModel.save();
                                // No progress listener is passed; the dialog reports success as
                                // soon as this call returns without throwing.
                                DiskSdkClient.getInstance().upload(uploadDiskModel, null);
                            }
                            catch (Throwable e) {
                                this.ex = e;
                                e.printStackTrace();
                            }
                            BaseApplication.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(ex == null){
                                        progressDialog.success(UITools.getLocaleTextResource(R.string.upload_success), null);
                                    }
                                    else {
                                        progressDialog.error(CustomException.formatMessage(ex, UITools.getLocaleTextResource(R.string.upload_fail)), null);
                                    }
                                }
                            });
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * With signing enabled, returns StoreS3Uploader built from the file's absolute path, and
     * fileName is not passed on. Otherwise the base class decides.
     */
    @Override
    protected IStoreFileUploader createFileUploader(String uploadKey, String module, File file, String fileName) {
        if (SystemConfigModel.isStoreClientSignEnabled()) {
            return new StoreS3Uploader(module, uploadKey, file.getAbsolutePath());
        }

        return super.createFileUploader(uploadKey, module, file, fileName);
    }
}
