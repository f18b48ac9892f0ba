/*
 * Turns the result of a location-picking activity into a Cordova callback. On RESULT_OK it sends
 * longitude, latitude and addr as JSON. Otherwise it sends the error 'get location error'.
 */
package bingo.link.appcontainer.plugins.mapping.cordova;

import android.app.Activity;
import android.content.Intent;

import com.quaviro.sled.activity.BaseActivity;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

class LocationResultAction extends BaseActivity.ActivityResultAction {
    final LinkCordovaPlugin plugin;
    final CallbackContext callbackContext;
    LocationResultAction(LinkCordovaPlugin plugin, BaseActivity act, CallbackContext callbackContext){
        // The qualified super call ties this inner-class instance to the given activity.
        act.super();
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }
    @Override
    public void run(Integer prevRequestCode, Integer resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            // Missing coordinates default to 0, so an absent extra cannot be told apart from a
            // real 0.0 value.
            double longitude = data.getDoubleExtra("longitude",  0);
            double latitude = data.getDoubleExtra("latitude", 0);
            String addr = data.getStringExtra("addr");
            JSONObject json = new JSONObject();
            try {
                json.put("longitude",longitude);
                json.put("latitude",latitude);
                // A null addr leaves the key out, as JSONObject.put removes the mapping for null.
                json.put("addr",addr);
                callbackContext.success(json);
            } catch (Exception e) {
                callbackContext.error("get location error");
            }
        }else {
            callbackContext.error("get location error");
        }
    }
}
