/*
 * Lets page script take over the web header's close button. overrideCloseButton reaches the
 * hosting fragment through the Cordova interface and installs an intercept on its header view, so
 * each later close tap reports OK to the stored callback instead of closing the page.
 */
package com.quaviro.sled.webview.header;

import com.quaviro.cordova.core.LcCordovaInterfaceImpl;
import com.quaviro.cordova.nativeplugin.channel.CordovaCallbackContext;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.webview.LinkCordovaWebViewFragment;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class WebHeaderPlugin extends PluginMappingBase {
   public void overrideCloseButton(JSONArray args, final CallbackContext callbackContext) {
        final LinkCordovaWebViewFragment linkCordovaWebViewFragment = getLinkCordovaWebViewFragment();
        linkCordovaWebViewFragment.webHeaderView.setOnCloseClickIntercept(new Method.Func<Boolean>() {
        @Override
        public Boolean invoke() {
            PluginResult pluginResult = CordovaCallbackContext.formatPluginResult(PluginResult.Status.OK, null);
            // Keep-callback lets the same JavaScript callback receive every later tap, not just
            // the first one.
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            // Returning true makes the header skip finishing the fragment.
            return true;
        }
    });
  }

   public LinkCordovaWebViewFragment getLinkCordovaWebViewFragment() {
       // Both casts require the Cordova interface to be an LcCordovaInterfaceImpl whose fragment
       // is a CordovaFragmentEx, or a ClassCastException is thrown.
       return ((LinkCordovaWebViewFragment.CordovaFragmentEx) ((LcCordovaInterfaceImpl)(cordova)).getCordovaFragment()).getLinkCordovaWebViewFragment();
   }
 }
