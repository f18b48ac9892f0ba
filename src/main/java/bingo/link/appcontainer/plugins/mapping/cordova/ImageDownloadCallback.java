/*
 * Reports the outcome of an image download to an optional Cordova callback as JSON. Both outcomes
 * echo netUrl and carry the caller's extendData. The one exception is success without a cache
 * file, which omits extendData and sends an empty localUrl. The cache file is found by finalNetUrl
 * in the unlimited disk cache. On failure that file is deleted and the FailReason type name goes
 * under msg. A null callback makes both outcomes silent.
 */
package bingo.link.appcontainer.plugins.mapping.cordova;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

class ImageDownloadCallback extends EmptyImageLoadingListener {
    final LinkCordovaPlugin plugin;
    final String finalNetUrl;
    /**
     * A caller-supplied string echoed back in the replies; a null value leaves the key out, since
     * JSONObject.put with a null value removes the key.
     */
    final String extendData;
    final CallbackContext callbackContext;

    ImageDownloadCallback(LinkCordovaPlugin plugin, String finalNetUrl, String extendData, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.finalNetUrl = finalNetUrl;
        this.extendData = extendData;
        this.callbackContext = callbackContext;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        super.onLoadingStarted(imageUri, view);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);

        File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(finalNetUrl);
        if(!imageRawFile.exists()){
            //no cache
        }else{
            imageRawFile.delete();
        }

        JSONObject fail = new JSONObject();
        try {
            fail.put("netUrl", finalNetUrl);
            fail.put("extendData", extendData);
            fail.put("msg", failReason.getType().name());
        } catch (JSONException e) {
            // If a put fails, msg holds the exception text instead; a failure of that put too is
            // ignored, and the object is still sent as built so far.
            try {
                fail.put("msg", e.toString());
            }catch (JSONException e2){}
        }
        // A null callbackContext is allowed; the failure result is then dropped.
        if(callbackContext == null){

        }else {
            callbackContext.error(fail);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);

        JSONObject successCallback = new JSONObject();
        try {
            successCallback.put("netUrl",finalNetUrl);

            File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(finalNetUrl);
            if(imageRawFile.exists()){
                String localUrl = Uri.fromFile(imageRawFile).toString();
                successCallback.put("localUrl",localUrl);
                successCallback.put("extendData",extendData);
            }else{
                // With no cache file, localUrl is empty and extendData is not added, unlike the
                // cached case.
                successCallback.put("localUrl","");
            }

        } catch (JSONException e) {
            try {
                successCallback.put("msg", e.toString());
            }catch (JSONException e2){}
        }
        // Same null handling as on failure: without a callback, the success result is discarded.
        if(callbackContext == null){

        }else {
            callbackContext.success(successCallback);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        super.onLoadingCancelled(imageUri, view);
    }

}
