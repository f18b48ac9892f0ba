/*
 * Exposes app-market actions to the plugin channel: loading market data off the main thread,
 * starting a service described by JSON, and a set of register calls. Each register call wraps a
 * method name sent by the caller into an IMethodObj and stores a callback around it as a static
 * hook on ServiceModel. Later, when code asks ServiceModel for services, favorites, search results
 * or version tips, that hook invokes the caller's method. The reply is turned into ServiceModel
 * objects through formatServiceModels or ModelHelper.fill. Each register call answers success as
 * soon as the hook is stored, before it has ever run.
 */
package bingo.link.appcontainer.plugins;

import android.text.TextUtils;
import android.util.Log;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.plugins.NativePluginHandlerRegister;
import com.quaviro.sled.app.AppVersionChecker;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.db.SqlUtils;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;
import com.quaviro.sled.view.MostUsedServiceLayout;
import com.quaviro.utils.Method;
import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@NativePluginHandlerRegister(pluginName = AppMarketPlugin.PLUGIN_CODE)
public class AppMarketPlugin extends BaseLinkPluginHandler {
    public static final String PLUGIN_CODE = "LinkAppMarket";
    public static final String TAG = "AppMarketPlugin";

    public AppMarketPlugin(){

    }

    @NativeMethod
    protected void loadAppMarketData(final Map<String, Object> map, final ICallbackContext callbackContext){
        Log.d(TAG, "loadAppMarketData start:"+ DateUtil.generateMillisecondStr());
        // The lookup runs on an IO thread and the answer is delivered on the main thread; the
        // eCode argument is passed unchanged to getAppMarketData.
        Observable.create(new ObservableOnSubscribe<IAppApi.AppMarketData>() {
            @Override
            public void subscribe(ObservableEmitter<IAppApi.AppMarketData> emitter) throws Exception {
                try {
                    String eCode = (String)map.get("eCode");
                    IAppApi.AppMarketData appMarketData = ModuleApiManager.getDiscoveryApi().getAppMarketData(eCode);
                    if(appMarketData != null) {
                        emitter.onNext(appMarketData);
                    }else{
                        // A null result is reported as an error, so the caller gets error() rather
                        // than an empty success.
                        emitter.onError(new RuntimeException());
                    }
                }catch (Exception e){
                    e.printStackTrace();;
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<IAppApi.AppMarketData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(IAppApi.AppMarketData appMarketData) {
                        Log.d(TAG, "loadAppMarketData onNext:"+DateUtil.generateMillisecondStr());
                        // The market data goes back to the caller as the string from toJsonString.
                        callbackContext.success(appMarketData.toJsonString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Error answers carry no message, whether they come from a null result or
                        // from a thrown exception.
                        callbackContext.error();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @NativeMethod
    protected void startApp(Map<String, Object> map, ICallbackContext callbackContext){
        try {
            String model = (String) map.get("model");
            // An empty model answers with an error and returns.
            if(TextUtils.isEmpty(model)){
                callbackContext.error();
                return;
            }
            // The model argument is a JSON string; ModelHelper.fill copies its fields into a new
            // ServiceModel before the service is started with the handler's context.
            ServiceModel serviceModel = new ServiceModel();
            ModelHelper.fill(serviceModel, new JSONObject(model));
            ModuleApiManager.getDiscoveryApi().startService(getContext(), serviceModel);
            callbackContext.success();
        }catch (Exception e){
            // Malformed JSON and a failing start both end here and answer error.
            e.printStackTrace();
            callbackContext.error();
        }
    }

    @NativeMethod
    protected void setGetFavoriteServiceListFunc(Map<String, Object> map, ICallbackContext callbackContext) {
        // The wrapped method is captured by the callback below and is invoked each time
        // ServiceModel asks for favorites, not now.
        final IMethodObj method = nativePluginChannel.wrapperMethodObj((String) map.get("method"));
        ServiceModel.setGetFavoriteServiceListFunc(new Method.Func1<Integer, List<ServiceModel>>() {
            @Override
            public List<ServiceModel> invoke(Integer limit) throws Throwable {
                Map<String, Object> map = new HashMap<>();
                // The requested limit is the only argument sent; e.g. invoke(8) sends {limit: 8}.
                map.put("limit", limit);
                // The caller's reply is cast to a list of maps; a reply of another type makes the
                // cast throw out of invoke to whoever asked ServiceModel.
                List<Map> json = (List<Map>) method.invokeMethod(map);
                return formatServiceModels(json);
            }
        });
        // Success only confirms that the callback was stored.
        callbackContext.success();
    }

    @NativeMethod
    protected void setGetServiceListFunc(Map<String, Object> map, ICallbackContext callbackContext) {
        final IMethodObj method = nativePluginChannel.wrapperMethodObj((String) map.get("method"));
        ServiceModel.setGetServiceListFunc(new Method.Func<List<ServiceModel>>() {
            @Override
            public List<ServiceModel> invoke() throws Throwable {
                // Unlike the other list callbacks, this one passes null as the argument map.
                List<Map> json = (List<Map>) method.invokeMethod(null);
                List<ServiceModel> serviceModels = formatServiceModels(json);

                return serviceModels;
            }
        });

        callbackContext.success();
    }

    @NativeMethod
    protected void setGetServiceListByLevelFunc(Map<String, Object> map, ICallbackContext callbackContext) {
        final IMethodObj method = nativePluginChannel.wrapperMethodObj((String) map.get("method"));
        ServiceModel.setGetServiceListByLevelFunc(new Method.Func1<Integer, List<ServiceModel>>() {
            @Override
            public List<ServiceModel> invoke(Integer level) throws Throwable {
                Map<String, Object> map = new HashMap<>();
                // The level is sent as the only argument, e.g. invoke(2) sends {level: 2}.
                map.put("level", level);
                List<Map> json = (List<Map>) method.invokeMethod(map);
                List<ServiceModel> serviceModels = formatServiceModels(json);

                return serviceModels;
            }
        });
        callbackContext.success();
    }

    /**
     * Turns the caller's maps into ServiceModel objects by writing them to JSON with Gson and
     * reading that JSON back as ArrayList<ServiceModel>, so the map keys must match the field
     * names Gson uses for ServiceModel. Null or empty input gives a new empty list.
     */
    protected List<ServiceModel> formatServiceModels(List<Map> json){
        List<ServiceModel> serviceModels;
        if(json == null || json.isEmpty()){
            serviceModels = new ArrayList<>();
        }else{
            // The anonymous TypeToken subclass keeps the generic element type, which Gson needs in
            // order to build ServiceModel elements instead of maps.
            Type type = new TypeToken<ArrayList<ServiceModel>>() {
            }.getType();
            serviceModels = GsonFactory.getGson().fromJson(GsonFactory.getGson().toJson(json), type);
        }
        return serviceModels;
    }

    @NativeMethod
    protected void registerFuncsPrepared(Map map, ICallbackContext callbackContext) throws Exception {
        // Sets a static flag on ServiceModel and sends no reply through callbackContext.
        ServiceModel.setIsRegisterFuncsPrepared(true);
    }

    @NativeMethod
    protected void notifyFavoriteDataChanged(Map<String, Object> map, ICallbackContext callbackContext){
        // AppVersionChecker.load runs on an IO thread with its errors only logged. The event below
        // is posted at once on the calling thread, so listeners may receive it before the load
        // finishes.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                try {
                    AppVersionChecker.getInstance().load();
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
        BGEventBus.getInstance().getEventBus().post(new MostUsedServiceLayout.HasFavoriteDataChanged());
    }

    @NativeMethod
    protected void setGetServiceByIdOrCodeFunc(Map<String, Object> map, ICallbackContext callbackContext){
        // The wrapped method is used each time ServiceModel looks up one service by id or code.
        final IMethodObj method = nativePluginChannel.wrapperMethodObj((String) map.get("method"));
        ServiceModel.setGetServiceByIdOrCodeFunc(new Method.Func1<String, ServiceModel>() {
            @Override
            public ServiceModel invoke(String idOrCode) throws Throwable {
                Map<String, Object> map = new HashMap<>();
                map.put("idOrCode", idOrCode);
                // The caller must reply with a JSON object string; a malformed value makes the
                // JSONObject constructor throw out of invoke.
                String json = (String) method.invokeMethod(map);
                ServiceModel serviceModel = new ServiceModel();
                ModelHelper.fill(serviceModel, new JSONObject(json));
                return serviceModel;
            }
        });
        callbackContext.success();
    }

    @NativeMethod
    protected void setSearchFun(Map<String, Object> map, ICallbackContext callbackContext){
        // The wrapped method is used each time ServiceModel runs a keyword search.
        final IMethodObj method = nativePluginChannel.wrapperMethodObj((String) map.get("method"));
        ServiceModel.setSetSearchFun(new Method.Func1<String, List<ServiceModel>>() {
            @Override
            public List<ServiceModel> invoke(String keyword) throws Throwable {
                Map<String, Object> map = new HashMap<>();
                // The keyword goes through SqlUtils.formatFuzzySearch first, so the caller
                // receives the formatted text rather than the raw keyword.
                map.put("keyword", SqlUtils.formatFuzzySearch(keyword));
                List<Map> json = (List<Map>) method.invokeMethod(map);
                List<ServiceModel> serviceModels = formatServiceModels(json);

                return serviceModels;
            }
        });
        callbackContext.success();
    }

    @NativeMethod
    protected void setGetListByCategoryFun(Map<String, Object> map, ICallbackContext callbackContext){
        final IMethodObj method = nativePluginChannel.wrapperMethodObj((String) map.get("method"));
        ServiceModel.setSetGetListByCategoryFun(new Method.Func1<String, List<ServiceModel>>() {
            @Override
            public List<ServiceModel> invoke(String categoryId) throws Throwable {
                Map<String, Object> map = new HashMap<>();
                // The category id is sent as the only argument and the reply is converted like the
                // other list callbacks.
                map.put("categoryId", categoryId);
                List<Map> json = (List<Map>) method.invokeMethod(map);
                List<ServiceModel> serviceModels = formatServiceModels(json);

                return serviceModels;
            }
        });
        callbackContext.success();
    }

    @NativeMethod
    protected void setSyncServiceFun(Map<String, Object> map, ICallbackContext callbackContext){
        final IMethodObj method = nativePluginChannel.wrapperMethodObj((String) map.get("method"));
        ServiceModel.setSetSyncServiceFun(new Method.Func<Boolean>() {
            @Override
            public Boolean invoke() throws Throwable {
                // Starts as true and becomes false only if building the arguments or the call
                // throws; whatever the caller's method returns is ignored.
                Boolean result = true;
                try {
                    Map<String, Object> map = new HashMap<>();
                    // The current user's eCode comes from the login info; if any step of this
                    // chain returns null, the resulting exception is caught and the result is
                    // false.
                    String eCode = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getECode();
                    map.put("eCode", eCode);
                    // mode is read from the QUICK_SERVICE_GRID_SHOW_MODE setting in ATCompileUtil,
                    // and isResetFavoriteOn433 is always sent as true.
                    map.put("mode", ATCompileUtil.ATMessageCenter.QUICK_SERVICE_GRID_SHOW_MODE.getType());
                    map.put("isResetFavoriteOn433", true);
                    method.invokeMethod(map);
                }catch (Throwable e){
                    e.printStackTrace();
                    result = false;
                }
                return result;
            }
        });
        callbackContext.success();
    }

    @NativeMethod
    protected void setClearHasNewVersionTipFun(Map<String, Object> map, ICallbackContext callbackContext){
        final IMethodObj method = nativePluginChannel.wrapperMethodObj((String) map.get("method"));
        ServiceModel.setClearHasNewVersionTipFun(new Method.Func1<ServiceModel, Boolean>() {
            @Override
            public Boolean invoke(ServiceModel serviceModel) throws Throwable {
                // Defaults to false, and a throw, including a non-Boolean reply failing the cast,
                // keeps it false; a null reply is returned as null.
                Boolean result = false;
                try {
                    Map<String, Object> map = new HashMap<>();
                    // The service is identified to the caller by both its eCode and its id.
                    map.put("eCode", serviceModel.getECode());
                    map.put("id", serviceModel.getId());
                    result = (Boolean) method.invokeMethod(map);
                }catch (Throwable e){
                    e.printStackTrace();
                }
                return result;
            }
        });
        callbackContext.success();
    }

    @NativeMethod
    protected void setGetHasNewVersionTipFun(Map<String, Object> map, ICallbackContext callbackContext){
        final IMethodObj method = nativePluginChannel.wrapperMethodObj((String) map.get("method"));
        ServiceModel.setGetHasNewVersionTipFun(new Method.Func<Boolean>() {
            @Override
            public Boolean invoke() throws Throwable {
                // Sends an empty argument map and returns the caller's Boolean; any throw leaves
                // false.
                Boolean result = false;
                try {
                    Map<String, Object> map = new HashMap<>();
                    result = (Boolean) method.invokeMethod(map);
                }catch (Throwable e){
                    e.printStackTrace();
                }
                return result;
            }
        });
        callbackContext.success();
    }
}
