/*
 * Reports the result of a disk-selection activity to a Cordova callback. On RESULT_OK it reads a
 * serialized DiskModel from the 'model' extra and returns its id, name and size as JSON. Any other
 * result code yields the error 'cancel'.
 */
package bingo.link.appcontainer.plugins.mapping.cordova;

import android.app.Activity;
import android.content.Intent;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.model.DiskModel;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

class DiskSelectResultAction extends BaseActivity.ActivityResultAction{
    final LinkCordovaPlugin plugin;
    final CallbackContext callbackContext;
    DiskSelectResultAction(LinkCordovaPlugin plugin, BaseActivity act, CallbackContext callbackContext){
        // The qualified act.super() binds this instance to the given activity, which Java requires
        // because ActivityResultAction is an inner class of BaseActivity.
        act.super();
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }
    @Override
    public void run(Integer prevRequestCode, Integer resultCode, Intent data) {
        try {
            // resultCode is an Integer unboxed for this comparison, so a null code throws here and
            // is caught below.
            if(resultCode == Activity.RESULT_OK) {
                DiskModel diskModel = (DiskModel) data.getSerializableExtra("model");

                JSONObject result = new JSONObject();
                result.put("id", diskModel.getId());
                result.put("name", diskModel.getName());
                result.put("size", diskModel.getSize());

                callbackContext.success(result);
            }else{
                callbackContext.error("cancel");
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
            callbackContext.error(plugin.wrapException(throwable));
        }
    }
}
