/*
 * Gives Cordova pages file and image actions. execute matches the action name to a handler, and
 * each handler answers through the CallbackContext it receives. Text files are read and written
 * locally as GBK. Image size queries and compression decode with BitmapFactory. getFileUrl
 * resolves a media content URI by querying MediaStore. File removal is not done here: it is
 * forwarded to the native channel under PLUGIN_CODE. Only imageCompress leaves the calling thread,
 * running on Cordova's thread pool. Unmatched action names fall through to
 * PluginMappingBase.execute.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.utils.GraphicsHelper;
import com.quaviro.utils.InputStreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@CordovaPluginRegister(pluginName = "FilePlugin")
public class FilePlugin extends PluginMappingBase {
    /**
     * Native channel code that delete and getSize pass to executeChannel, so the native "file"
     * plugin handles those calls.
     */
    public static final String PLUGIN_CODE = "file";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Matching is by exact, case-sensitive action name, and the first equal branch wins.
        if (action.equals("readAsString")) {
            readAsString(args, callbackContext);
        } else if (action.equals("writeAsString")) {
            writeAsString(args, callbackContext);
        } else if (action.equals("removeFile")) {
            deleteFile(args, callbackContext);
        }else if(action.equals("imageCompress")){
            JSONArray imageArgs =args;
            CallbackContext imageCallback = callbackContext;
            // Both decodes of the image run on Cordova's thread pool rather than the caller's
            // thread, and the answer comes back later through imageCallback.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    imageCompress(imageArgs,imageCallback);
                }
            });
        }else if(action.equals("getImageInfo")){
            getImageInfo(args, callbackContext);
        }else if("getFileUrl". equals(action)) {
            getFileUrl(args, callbackContext);
        }else {
            // Any name not matched above, including names PluginMappingBase may map on its own,
            // goes to the base class with the same arguments.
            super.execute(action, args, callbackContext);
        }

        // Returned for every action, including the ones handed to super, so the result of
        // super.execute is not passed on.
        return true;
    }

    private void readAsString(JSONArray args, CallbackContext cc) {
        try {
            String encoding = "GBK";
            String uri = args.getString(0);
            if(uri.startsWith("file://")){
                uri = uri.substring("file://".length());
            }

            File file = new File(uri);
            if(!file.exists() || !file.isFile()){
                cc.error("Can not find the file.");
                return;
            }

            // Before the file is opened, it is passed with the activity to checkReadable on the
            // other FilePlugin class. The bytes are then collected by InputStreamUtil.toBytes and
            // decoded as GBK, the same charset writeAsString uses.
            cc.success(new String(InputStreamUtil.toBytes(new FileInputStream(com.quaviro.nativeplugin.plugins.FilePlugin.checkReadable(cordova.getActivity(), file))), encoding));
        }
        catch(Exception e) {
            e.printStackTrace();
            cc.error(e.getMessage());
        }
    }

    private void writeAsString(JSONArray args, CallbackContext cc) {
        try {
            String encoding = "GBK";
            String uri = args.getString(0);
            String content = args.getString(1);
            if(uri.startsWith("file://")){
                uri = uri.substring("file://".length());
            }

            File file = new File(uri);
            // createNewFile does not create parent directories, so a missing parent throws
            // IOException, which the catch below reports through cc.error.
            if(!file.exists()){
                file.createNewFile();
            }

            FileOutputStream os = new FileOutputStream(file);
            try {
                // Encoded as GBK so that readAsString decodes the same bytes back to the same
                // text.
                os.write(content.getBytes(encoding));
                cc.success("ok");
            } finally {
                os.close();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            cc.error(e.getMessage());
        }
    }

    private void deleteFile(JSONArray args, CallbackContext cc) throws JSONException {
        delete(args,cc);
    }

    private void delete(JSONArray args, CallbackContext cc) throws JSONException {
        String path = args.getString(0);
        Map<String,Object> params = new HashMap<>();
        params.put("path",path);
        executeChannel(PLUGIN_CODE,"delete",params,cc);
    }

    /**
     * Reports pixel width, pixel height and the decoded bitmap's memory size. The size is not the
     * file length: a 100x50 image decoded as ARGB_8888 gives 100*50*4 = 20000.
     */
    private void getImageInfo(JSONArray args, CallbackContext cc) {
        try{
            String imgPath = args.getString(0);
            if(imgPath == ""){
                cc.error("Can not find the image.");
                return;	// 判断图片存在性
            }

            if(imgPath.startsWith("file://")){
                imgPath = imgPath.substring("file://".length());
            }

            File f = new File(imgPath);
            if (!f.exists()) {
                cc.error("Can not find the image.");
                return;	// 判断图片存在性
            }

            // Full decode, with no sampling, so getByteCount reflects the whole image. A file that
            // exists but is not a decodable image yields null.
            Bitmap imageBitmap = BitmapFactory.decodeFile(imgPath);
            if (imageBitmap == null) {
                cc.error("Can not decode the image.");
                return;
            }

            JSONObject result = new JSONObject();
            result.put("width", imageBitmap.getWidth());
            result.put("height", imageBitmap.getHeight());
            result.put("size", imageBitmap.getByteCount());

            cc.success(result);
        }
        catch (JSONException  e) {
            e.printStackTrace();
            cc.error(e.getMessage());
        }
    }

    /**
     * args[0] is an object. "source" is required. "savePath", "width" and "height" are strings
     * defaulting to empty, "isSaved" defaults to true and "returnType" defaults to "uri". Any
     * exception, including a non-numeric width, ends in cc.error.
     */
    private void imageCompress(JSONArray args, CallbackContext cc) {
        try{
            JSONObject params = args.getJSONObject(0);
            String imgPath = params.getString("source");
            String savePath = params.optString("savePath", "");
            String width = params.optString("width", "");
            String height = params.optString("height", "");
            boolean isSaved = params.optBoolean("isSaved", true);
            String returnType = params.optString("returnType", "uri");

            if(imgPath.startsWith("file://")){
                imgPath = imgPath.substring("file://".length());
            }

            if(savePath.startsWith("file://")){
                savePath = savePath.substring("file://".length());
            }

            File f = new File(imgPath);
            if (!f.exists()) {
                cc.error("Can not find the image.");
                return;	// 判断图片存在性
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds-only pass: fills opts.outWidth and opts.outHeight without allocating pixels,
            // so calculateInSampleSize can pick a sampling factor before the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, opts);

            // Both width and height must be given to use them. If either is empty, the screen size
            // becomes the target instead. Integer.parseInt throws NumberFormatException on
            // non-numeric text.
            if(!width.equals("") && !height.equals("")){
                opts.inSampleSize = GraphicsHelper.calculateInSampleSize(opts,
                        Integer.parseInt(width),
                        Integer.parseInt(height));
            }else{
                WindowManager wm = (WindowManager) cordova.getActivity().getSystemService(Context.WINDOW_SERVICE);
                opts.inSampleSize = GraphicsHelper.calculateInSampleSize(opts,
                        wm.getDefaultDisplay().getWidth(),
                        wm.getDefaultDisplay().getHeight());
            }

            // Must be cleared before the second decode. With it still true, decodeFile returns
            // null and the call would report "Can not decode the image."
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
            if (bitmap == null) {
                cc.error("Can not decode the image.");
                return;
            }
            // The file is written only when isSaved is true and a savePath is present. An empty
            // savePath skips saving even with isSaved true.
            if(isSaved && !savePath.equals("")){
                GraphicsHelper.saveBitmap(bitmap, savePath);
            }

            // "base64" always answers with the encoded JPEG, whether or not the bitmap was saved.
            // "uri" answers with savePath only if it was saved. Example: returnType "uri" with
            // isSaved false gets the error branch, even though decoding succeeded.
            if(returnType.equals("base64")){
                cc.success(bitmapToBase64(bitmap));
            }else if(returnType.equals("uri") && isSaved && !savePath.equals("")){
                cc.success(savePath);
            }else{
                cc.error("The image was not saved, or the returnType is unknown.");
            }
        }
        catch (JSONException  e) {
            e.printStackTrace();
            cc.error(e.getMessage());
        } catch (IOException io) {
            io.printStackTrace();
            cc.error(io.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            cc.error(e.getMessage());
        }
    }

    /**
     * Bitmap转换成Base64字符串
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        // Encodes as JPEG at quality 50, so even a PNG source comes back as lossy JPEG.
        // Base64.DEFAULT wraps the output with line breaks. A null bitmap returns null.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // written bytes afterwards.
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Repeats the flush and close as a finally step. For a ByteArrayOutputStream both are
            // no-ops, so running them twice is harmless.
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
     * Base64字符串转换成Bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray
        // returns null when the bytes are not an image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 通过传递mediaUrl片段，获取本地文件路径
     * @param args   {mediaUrl：''}
     */
    private void getFileUrl(JSONArray args, CallbackContext callbackContext) {
        try {
            // args[0] must be an object whose "mediaUrl" is a content URI. Its file path is read
            // from the first row of the MediaStore DATA column.
            String myImageUrl = args.getJSONObject(0).getString("mediaUrl");

            Uri uri = Uri.parse(myImageUrl);
            String[] proj = {MediaStore.Images.ImageColumns.DATA};
            Cursor actualimagecursor = cordova.getActivity().managedQuery(uri,proj,null,null,null);
            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            // Only the first row is read. If the query has no rows, getString throws, and the
            // catch reports the message through callbackContext.error.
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
            // JSONObject.put with a null value removes the key, so a null fileName means the
            // result has no "fileName" field at all.
            resultObj.put("fileName", fileName);

            callbackContext.success(resultObj);
        }catch (Exception e){
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * Forwards args[0] as "path" to the native "file" plugin's "getSize" action, with the native
     * side answering cc.
     */
    private void getSize(JSONArray args,CallbackContext cc) throws JSONException {
        String path = args.getString(0);
        Map<String,Object> params = new HashMap<>();
        params.put("path",path);
        executeChannel(PLUGIN_CODE,"getSize",params,cc);
    }
}
