/*
 * Base for this package's plugin handlers, adding getBaseActivity, which casts the handler's
 * activity to CMBaseActivity.
 */
package bingo.link.appcontainer.plugins;

import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;
import com.quaviro.sled.activity.CMBaseActivity;

public abstract class BaseLinkPluginHandler extends PluginHandlerAbstract {
    public BaseLinkPluginHandler(){
    }

    public CMBaseActivity getBaseActivity(){
        return (CMBaseActivity) getActivity();
    }
}
