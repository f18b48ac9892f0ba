/*
 * Listens to an image load and answers a Cordova callback with the file URI of the image in the
 * unlimited disk cache. The cache file is looked up by the finalUrl given at construction, not by
 * the imageUri passed to each event. On failure any cached file for that URL is deleted and the
 * failure type name is returned as the error. The start and cancel events only defer to the base
 * listener.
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

class ImageCacheCallback extends EmptyImageLoadingListener {
    final LinkCordovaPlugin plugin;
    final String finalUrl;
    final CallbackContext callbackContext;
    ImageCacheCallback(LinkCordovaPlugin plugin, String finalUrl, CallbackContext callbackContext){
        this.plugin = plugin;
        this.finalUrl = finalUrl;
        this.callbackContext = callbackContext;
    }
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        super.onLoadingStarted(imageUri, view);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);

        File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(finalUrl);
        if(!imageRawFile.exists()){
            //no cache
        }else{
            imageRawFile.delete();
        }

        // The error text is the FailReason type name, e.g. IO_ERROR or DECODING_ERROR.
        callbackContext.error(failReason.getType().name());
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);

        File imageRawFile = DirectoryUtil.UNLIMITED_DISC_CACHE.get(finalUrl);
        // A completed load with no disk file is reported as an error, not as success with a
        // missing path.
        if(imageRawFile.exists()){
            String localUrl = Uri.fromFile(imageRawFile).toString();
            callbackContext.success(localUrl);
        }else{
            callbackContext.error("imageRawFile not exists!");
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Cancellation sends nothing back, so the Cordova callback stays unanswered.
        super.onLoadingCancelled(imageUri, view);
    }
}
