/*
 * Implements IDiscoveryApi without any service catalogue behind it. The service, favorite, sync
 * and start calls only invoke doNothing, which is inherited from EmptyApi. Lookups return null or
 * fixed booleans. Each intent factory returns a NormalFragmentActivity intent that hosts
 * TestFragment. No fields are kept, so the methods may be called in any order and from any place
 * without setup.
 */
package com.quaviro.sled.module.empty;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.model.DGroupServiceModel;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.module.IDiscoveryApi;
import com.quaviro.sled.util.Method;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class EmptyDiscoveryApi extends EmptyApi implements IDiscoveryApi {

    /**
     * The module name is a fixed literal here, while the disk, mail and message modules look
     * theirs up from string resources through UITools.
     */
    @Override
    public String getModuleName() {
        return "Discovery";
    }

    @Override
    public void setServiceIcon(ImageView iv, ServiceModel serviceModel) {
        doNothing();
    }

    @Override
    public void favoriteService(ServiceModel serviceModel, boolean isFavorite) throws Exception {
        doNothing();
    }

    @Override
    public void favoriteServiceRemote(String serviceId, boolean isFavorite) throws Exception {
        doNothing();
    }

    /**
     * Each of the five invoke overloads returns null without reading its arguments, so any caller
     * that uses the result must check it for null first. The listener given to the fourth overload
     * is never called back.
     */
    @Override
    public Object invoke(Context context, String actionName, String paramsString, Map<String, String> defaultParams) throws Exception {
        doNothing();
        return null;
    }

    @Override
    public Object invoke(Context context, String actionParam, Map<String, String> defaultParams) throws Exception {
        doNothing();
        return null;
    }

    @Override
    public Object invoke(Context context, String actionParam, Map<String, String> defaultParams, Object extra) throws Exception {
        doNothing();
        return null;
    }

    @Override
    public Object invoke(Context context, String actionParam, Map<String, String> defaultParams, Object extra, onActionInvokeListener onActionInvokeListener) throws Exception {
        doNothing();
        return null;
    }

    @Override
    public Object invoke(Context context, ActionInvokeContext actionInvokeContext) throws Exception {
        doNothing();
        return null;
    }

    @Override
    public void syncService() throws Throwable {
        doNothing();
    }

    @Override
    public void syncLinkExtend() throws Throwable {
        doNothing();
    }

    @Override
    public void startService(Context context, ServiceModel serviceModel) {
        doNothing();
    }

    @Override
    public void startService(Context context, ServiceModel serviceModel, HashMap<String, String> additional_data) {
        doNothing();
    }

    @Override
    public void startServiceSelectorActivity(Context context, String title, Method.Action2<BaseActivity, ServiceModel> action, Method.Func1<ServiceModel, Boolean> func) {
        doNothing();
    }

    /**
     * Both Properties-taking factories ignore their second argument and make the same TestFragment
     * intent as the single-argument overload, so the result is the same whatever properties are
     * passed.
     */
    @Override
    public Intent makeServiceMarketDesktopActivityIntent(Context context, Properties properties) {

        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeOpenFlutterIntent(Context context, Properties props) {

        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * This overload calls doNothing before building the intent and the other two do not, yet all
     * three build it with the same makeIntent call and the same fragment class.
     */
    @Override
    public Intent makeServiceMarketDesktopActivityIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * Returns null rather than the url it was given, so a caller must not substitute the result
     * for its input without a null check.
     */
    @Override
    public String tryAddECodeForOpenApp(String url) {
        doNothing();
        return null;
    }

    /**
     * Returns true for every string, null included, while isActionExist returns false for every
     * string, so code asking both questions sees an action that is recognised but never present.
     */
    @Override
    public boolean isAction(String action) {
        return true;
    }

    @Override
    public boolean isActionExist(String actionString) {
        return false;
    }

    /**
     * Gives null for any action, including ones isAction accepted above.
     */
    @Override
    public String getActionName(String action) {
        return null;
    }

    /**
     * The onDataLoaded callback is never invoked and the returned list is null, not empty, so a
     * caller waiting on the callback receives no data at all.
     */
    @Override
    public List<DGroupServiceModel> getGroupService(String groupId,
                                                    Method.Action1<List<DGroupServiceModel>> onDataLoaded) {
        doNothing();
        return null;
    }

    /**
     * Null is returned for every eCode, so a caller needs a null check before reading the market
     * data.
     */
    @Override
    public IAppApi.AppMarketData getAppMarketData(String eCode) {
        return null;
    }
}
