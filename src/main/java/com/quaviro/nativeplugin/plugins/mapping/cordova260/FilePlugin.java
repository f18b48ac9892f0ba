package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.utils.GraphicsHelper;
import com.quaviro.utils.InputStreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova260.CordovaWebView;
import org.apache.cordova260.api.CallbackContext;
import org.apache.cordova260.api.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilePlugin extends PluginMappingBase {
    /**
     * Channel plugin code used by delete and getSize when they forward a path through
     * executeChannel.
     */
    public static final String PLUGIN_CODE = "file";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    /**
     * Dispatches on the exact action string. It returns true after any dispatch, including actions
     * delegated to super.execute, so the return value never says whether an action was known;
     * results and failures reach JavaScript only through callbackContext.
     */
    @Override
    public boolean execute(String action, JSONArray arg, CallbackContext callbackContext) throws JSONException {
        if (action.equals("readAsString")) {
            this.readAsString(arg, callbackContext);
        } else if (action.equals("writeAsString")) {
            this.writeAsString(arg, callbackContext);
        } else if (action.equals("removeFile")) {
            // "removeFile" goes to deleteFile, which forwards to the channel's "delete" action
            // instead of touching the file here.
            this.deleteFile(arg, callbackContext);
        } else if (action.equals("imageCompress")) {
            // The arguments are copied into locals so the anonymous Runnable captures them;
            // execute returns before compression finishes, and imageCompress answers on the pool
            // thread.
            JSONArray params = arg;
            CallbackContext cc = callbackContext;

            // 异步处理图片：
            this.cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    imageCompress(params, cc);
                }
            });
        } else if (action.equals("getImageInfo")) {
            this.getImageInfo(arg, callbackContext);
        } else if ("getFileUrl".equals(action)) {
            this.getFileUrl(arg, callbackContext);
        }else {
            super.execute(action, arg, callbackContext);
        }

        return true;
    }

    // region 文件读取/写入


    /**
     * 读取文件为String
     *
     * @param args            {String} uri,
     * @param callbackContext
     */
    private void readAsString(JSONArray args, CallbackContext callbackContext) {
        try {
            String econding = "GBK";//编码格式
            String uri = args.getString(0);
            if (uri.startsWith("file://")) {
                uri = uri.substring("file://".length());
            }
            // The bytes are read from whatever checkReadable in
            // com.quaviro.nativeplugin.plugins.FilePlugin returns for this file, then decoded as
            // GBK, matching the encoding writeAsString uses.
            File file = new File(uri);
            // 判断文件是否存在
            if (file.exists() && file.isFile()) {
                //考虑到编码格式
                callbackContext.success(new String(InputStreamUtil.toBytes(new FileInputStream(com.quaviro.nativeplugin.plugins.FilePlugin.checkReadable(cordova.getActivity(), file))), econding));
            } else {
                callbackContext.error("Can not find the file.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing args[0] or a stream error, is reported as an error
            // carrying the exception message.
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * 将内容写入文件
     *
     * @param args            [uri:文件地址,content:String]
     * @param callbackContext
     */
    private void writeAsString(JSONArray args, CallbackContext callbackContext) {
        try {
            String econding = "GBK";//编码格式
            String uri = args.getString(0);
            String content = args.getString(1);//content
            if (uri.startsWith("file://")) {
                uri = uri.substring("file://".length());
            }
            File file = new File(uri);
            // 判断文件是否存在
            if (!file.exists()) {
                // createNewFile does not create parent folders, so a path into a missing directory
                // throws an IOException here, which reaches the callback as an error.
                file.createNewFile();
            }

            // Opening without append mode truncates an existing file, so the content replaces the
            // old text rather than adding to it.
            FileOutputStream fout = new FileOutputStream(file);
            try {
                // Encoded as GBK so that readAsString on the same file returns the same text.
                byte[] bytes = content.getBytes(econding);

                fout.write(bytes);
                callbackContext.success("ok");
            } finally {
                // Closing in finally releases the stream even when getBytes or write throws.
                fout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * Thin alias so the "removeFile" action reuses delete.
     */
    private void deleteFile(JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.delete(args, callbackContext);
    }

    /**
     * 删除文件
     *
     * @param args
     * @param cc
     * @throws JSONException
     */
    private void delete(JSONArray args, CallbackContext cc) throws JSONException {
        // Only args[0] is forwarded, under the key "path", to the channel's "delete" action; a
        // missing args[0] throws JSONException out through execute.
        String path = args.getString(0);
        Map<String, String> params = new HashMap<String, String>();
        params.put("path", path);

        this.executeChannel(PLUGIN_CODE, "delete", params, cc);
    }

    // endregion

    //region 图片处理

    /**
     * 获取图片信息
     *
     * @param args            {String} imgPath 图片路径
     * @param callbackContext {json} {width:,height:,size:}
     */
    private void getImageInfo(JSONArray args, CallbackContext callbackContext) {

        try {
            String imgPath = args.getString(0);

            if (imgPath == "") {
                callbackContext.error("Can not find the image.");
                return;
            }

            if (imgPath.startsWith("file://")) {
                imgPath = imgPath.substring("file://".length());
            }
            File file = new File(imgPath);
            // 判断文件是否存在
            if (!file.exists()) {
                callbackContext.error("Can not find the image.");
                return;
            }

            // The whole image is decoded only to read its dimensions; a file that exists but is
            // not an image gives null and a decode error.
            Bitmap imageBitmap = BitmapFactory.decodeFile(imgPath);
            if (imageBitmap == null) {
                callbackContext.error("Can not decode the image.");
                return;
            }

            JSONObject result = new JSONObject();
            result.put("width", imageBitmap.getWidth());
            result.put("height", imageBitmap.getHeight());
            // "size" is the byte count of the decoded pixels, not the file length; for example,
            // 100x50 pixels in the default ARGB_8888 format gives 100*50*4 = 20000.
            result.put("size", imageBitmap.getByteCount());
            callbackContext.success(result);

        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSONException is caught here, so other runtime failures are not turned into an
            // error callback by this method.
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * 压缩图片
     *
     * @param args            {json}{ source:', savePath:', width:', height:', isSaved:bool, returnType:'uri|base64'}
     * @param callbackContext base64字符串或保存路径
     */
    private void imageCompress(JSONArray args, CallbackContext callbackContext) {

        try {
            // args[0] is an options object; "source" is required, and the others default to an
            // empty savePath, width and height, isSaved true and returnType "uri".
            JSONObject params = args.getJSONObject(0);

            String imgPath = params.getString("source");
            String savePath = params.optString("savePath", "");
            String width = params.optString("width", "");
            String height = params.optString("height", "");
            boolean isSaved = params.optBoolean("isSaved", true);
            String returnType = params.optString("returnType", "uri");

            if (imgPath.startsWith("file://")) {
                imgPath = imgPath.substring("file://".length());
            }
            if (savePath.startsWith("file://")) {
                savePath = savePath.substring("file://".length());
            }
            File file = new File(imgPath);
            // 判断文件是否存在
            if (!file.exists()) {
                callbackContext.error("Can not find the image.");
                return;
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // 设置为true,decodeFile先不创建内存，只获取一些解码边界信息即图像大小信息
            opts.inJustDecodeBounds = true;
            // This first pass only fills outWidth and outHeight without allocating pixels;
            // calculateInSampleSize needs those to choose a reduction factor.
            BitmapFactory.decodeFile(imgPath, opts);

            // If either width or height is missing, the default display size is the target.
            // Otherwise both are parsed, and a non-numeric value throws NumberFormatException,
            // which the final catch reports.
            if (width.equals("") || height.equals("")) {
                WindowManager wm = (WindowManager) this.cordova.getActivity()
                        .getSystemService(Context.WINDOW_SERVICE);
                opts.inSampleSize = GraphicsHelper.calculateInSampleSize(opts,
                        wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
            } else
                opts.inSampleSize = GraphicsHelper.calculateInSampleSize(opts,
                        Integer.parseInt(width), Integer.parseInt(height));

            // 设置为false,解码Bitmap对象加入到内存中
            opts.inJustDecodeBounds = false;

            // The second pass decodes with the chosen inSampleSize, giving the reduced bitmap that
            // is saved and returned.
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
            if (bitmap == null) {
                callbackContext.error("Can not decode the image.");
                return;
            }

            // The file is written only when saving is enabled and a savePath was given; otherwise
            // nothing reaches disk.
            if (isSaved && !savePath.equals("")) {
                GraphicsHelper.saveBitmap(bitmap, savePath);
            }

            // 图片base64
            if (returnType.equals("base64")) {
                // A base64 result is returned whether or not the bitmap was saved.
                callbackContext.success(bitmapToBase64(bitmap));
            } else if (returnType.equals("uri") && isSaved && !savePath.equals("")) {
                // "uri" returns savePath only when the file was actually saved above.
                callbackContext.success(savePath);
            } else {
                // This covers "uri" without a save, for example isSaved false or no savePath, and
                // any returnType other than "base64" or "uri".
                callbackContext.error("The image was not saved, or the returnType is unknown.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            // The three catches report the same way; the general one also catches runtime failures
            // such as a bad number or a failed save.
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * 将bitmap转换为base64字符串。
     *
     * @param bitmap
     * @return
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Stays null when the bitmap is null or compression throws IOException, so callers can
        // receive null.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // The result is a re-encoded JPEG at quality 50, not the original file bytes.
                // Base64.DEFAULT also inserts line breaks into long output.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block flushes and closes again; closing a ByteArrayOutputStream has no
            // effect, so repeating it does no harm.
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

    /**
     * base64数据转换成bitmap对象
     *
     * @param base64Data
     * @return
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Reverses bitmapToBase64. Malformed base64 makes decode throw IllegalArgumentException,
        // and bytes that are not an image make decodeByteArray return null.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    //endregion

    // region 其他
    private void getFileUrl(JSONArray args, CallbackContext callbackContext) {
        try {
            JSONObject obj = args.getJSONObject(0);
            String myImageUrl = obj.getString("mediaUrl");
            Uri uri = Uri.parse(myImageUrl);
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = cordova.getActivity().managedQuery(uri, proj, null, null, null);
            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            actualimagecursor.moveToFirst();
            String img_path = actualimagecursor.getString(actual_image_column_index);
            File file = new File(img_path);
            String fileUri = Uri.fromFile(file).toString();

            String fileName = null;
            if (!TextUtils.isEmpty(fileUri) && fileUri.contains(".")) {
                fileName = fileUri.substring(fileUri.lastIndexOf("/") + 1);
                fileName = !TextUtils.isEmpty(fileName) && fileName.contains(".") ? fileName : null;
            }

            JSONObject resultObj = new JSONObject();
            resultObj.put("fileUri", fileUri);
            // org.json drops a key whose value is null, so a null fileName leaves "fileName" out
            // of the result.
            resultObj.put("fileName", fileName);
            callbackContext.success(resultObj);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * 获取文件大小
     *
     * @param args
     * @param cc
     * @throws JSONException
     */
    private void getSize(JSONArray args, CallbackContext cc) throws JSONException {
        // Forwards the path under "path" to the channel's "getSize" action, in the same way that
        // delete forwards it.
        String path = args.getString(0);
        Map<String, String> params = new HashMap<String, String>();
        params.put("path", path);

        this.executeChannel(PLUGIN_CODE, "getSize", params, cc);
    }
    // endregion
}
