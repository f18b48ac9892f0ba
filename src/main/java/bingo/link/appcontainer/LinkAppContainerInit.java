/*
 * Wires the container's engines and services together once per process. checkInit installs
 * XML-driven loaders for Cordova and Weex, then sets up Weex navigation, the Cordova user agent
 * and the Cordova fragment. It then registers the media and auth native plugin handlers, and
 * finally initialises the container, SSO, the Flutter launch hook and the shared OkHttp builder.
 * The loaders' loadExtra hooks add Weex modules, Weex components and Cordova plugins that they
 * read from raw XML resources. A nested ModuleFactory exposes a Weex module's annotated methods
 * together with a registered plugin handler's methods, and it builds that method table lazily. The
 * file also holds a bearer-token interceptor and a helper that embeds a single-instance Flutter
 * fragment in an activity.
 */
package bingo.link.appcontainer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bingo.link.appcontainer.auth.LinkAuthPlugin;
import bingo.link.appcontainer.cordova.BaseLinkCordovaFragment;
import bingo.link.appcontainer.plugins.MediaPlugin;
import bingo.link.appcontainer.plugins.mapping.MediaModule;

import com.quaviro.AppContainer;
import com.quaviro.cordova260.nativeplugin.ConfigXmlLoader;
import com.quaviro.cordova260.nativeplugin.CordovaEngine;
import com.quaviro.flutter.nativeplugin.FlutterEngine;
import com.quaviro.flutter.nativeplugin.singlemode.SingleInstanceFlutterFragment;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.plugins.IPluginHandler;
import com.quaviro.nativeplugin.plugins.NativePluginManager;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sso.SsoServiceApi;
import com.quaviro.utils.http.OkHttpClientFactory;
import com.quaviro.weex.nativeplugin.WeexRegisterLoader;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.appfram.navigator.INavigator;
import com.taobao.weex.bridge.Invoker;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.MethodInvoker;
import com.taobao.weex.bridge.ModuleFactory;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.utils.WXLogUtils;

import io.flutter.embedding.android.SplashScreen;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova260.CordovaWebView;
import org.apache.cordova260.api.CordovaInterface;
import org.apache.cordova260.api.CordovaPlugin;
import org.apache.cordova260.api.PluginEntry;
import org.apache.cordova260.api.PluginManager;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class LinkAppContainerInit {
    /**
     * Set only at the end of checkInit, so a call that throws midway leaves it false and the next
     * call reruns every step from the start.
     */
    private static boolean isInit = false;


    /**
     * Returns at once once initialised. The config loaders are installed before any engine hook is
     * set, and the media and auth handlers are registered before AppContainer.init runs.
     */
    public static void checkInit() {
        if (isInit) return;

        //加载配置文件
        ConfigXmlLoader.setInstance(new CordovaConfigXmlLoader());
        // The builder returns a fresh WeexConfigXmlLoader on each call instead of sharing one
        // instance.
        WeexRegisterLoader.setWeexRegisterLoaderBuilder(() -> new WeexConfigXmlLoader());

        //让多个weex共享engine
        weexEngineInit();

        //cordova
        cordova260Init();
        cordovaInit();

        //注册插件
        registPlugins();

        // Every main entry launched through the container opens LinkMainEntryActivity. The
        // EntryInfo is stored under the "entryInfo" extra, which that activity's initEntryInfo
        // reads back.
        AppContainer.init(CMBaseApplication.Instance, new AppContainer.ConfigBuilder()
                .setStartMainEntryIntentCreatorMethod((activity, entryInfo) -> {
                    Intent intent = new Intent(activity, LinkMainEntryActivity.class);
                    intent.putExtra("entryInfo", entryInfo);
                    return intent;
                }));

        initSso();
        initBoostFlutterListener();

        // Every builder handed out comes from a CMOkHttpClientFactory whose authenticator and
        // content-type interceptor steps are empty, so those clients get neither. The
        // createAuthInterceptor flag is not consulted, and any interceptor passed to
        // setAuthInterceptor is dropped.
        OkHttpClientFactory.getInstance().setOkHttpClientBuilderProvider(new OkHttpClientFactory.IOkHttpClientBuilderProvider() {
            @Override
            public void setAuthInterceptor(Interceptor interceptor) {
            }

            @Override
            public OkHttpClient.Builder provideOkHttpClientBuilder(boolean createAuthInterceptor) {
                return new CMOkHttpClientFactory() {

                    @Override
                    protected void authenticator(OkHttpClient.Builder builder) {
                    }

                    @Override
                    protected void addContentTypeInterceptor(OkHttpClient.Builder builder) {
                    }
                }.createOkHttpClientBuilder();
            }
        });


        isInit = true;
    }

    /**
     * Weex runs its bridge in single-process mode. The navigator returns false from every push,
     * and it returns true from pop only when the activity is a TabActivity.
     */
    protected static void weexEngineInit() {
        WXBridgeManager.getInstance().setUseSingleProcess(true);

        WXSDKEngine.setNavigator(new INavigator() {
            @Override
            public boolean push(Activity context, String s) {
                return false;
            }

            @Override
            public boolean pop(Activity activity, String data) {
                if (activity instanceof TabActivity)
                    return true;
                return false;
            }
        });
    }

    /**
     * Appends a space and a fixed token to every user agent the Cordova engine builds, so a user
     * agent "A" becomes "A" followed by " " and the token.
     */
    protected static void cordova260Init() {
        CordovaEngine.setChangeUserAgentFunc((userAgent) -> {
            userAgent = userAgent + " linkmessenger";

            return userAgent;
        });

    }

    /**
     * The other Cordova engine gets a new BaseLinkCordovaFragment each time it asks for a page
     * fragment.
     */
    protected static void cordovaInit() {
        com.quaviro.cordova.nativeplugin.CordovaEngine.setCordovaFragmentBuilder(() -> new BaseLinkCordovaFragment());
    }


    /**
     * Handlers are registered by class under these keys.
     * NativePluginManager.getRegistPluginHandlerCls resolves them by the same key, as the nested
     * module factory does with its pluginName.
     */
    protected static void registPlugins() {
        NativePluginManager.registPluginHandlerCls("media", MediaPlugin.class);
        NativePluginManager.registPluginHandlerCls("auth", LinkAuthPlugin.class);
    }


    /**
     * Leaves the SSO setting untouched when no server config model is available.
     */
    protected static void initSso() {
        if (ServerConfigManager.getServerConfigModel() != null) {
            SsoServiceApi.changeSsoSetting(ServerConfigManager.getServerConfigModel().getSsoUri());
        }
    }

    protected static void initBoostFlutterListener() {
        FlutterEngine.setOnBoostFlutterListener(new FlutterEngine.OnBoostFlutterListener() {
            @Override
            public boolean onStartActivity(Context context, String url, Map arguments, int requestCode) {
                if (!url.startsWith("link://"))
                    return false;

                String path = url.split("[\\?]")[0];
                switch (path) {
                    case "link://login":
                        // Each argument entry is copied as an extra under its own key. The context
                        // must be an Activity, because the login screen is started for a result
                        // with request code 112.
                        Intent intent = new Intent(context, ModuleApiManager.getAuthApi().getLoginActivityClass());
                        for (Object entry : arguments.entrySet()) {
                            Map.Entry<String, Serializable> objEntry = (Map.Entry) entry;
                            intent.putExtra(objEntry.getKey(), objEntry.getValue());
                        }
                        ((Activity) context).startActivityForResult(intent, 112);
                        return true;

                }
                return false;
            }

            @Override
            public SplashScreen provideSplashScreen() {
                // Returns null, so no splash screen is supplied for Flutter pages started this
                // way.
                return null;
            }
        });
    }



    /**
     * 集成了weex_plugins.xml
     */
    public static class WeexConfigXmlLoader extends WeexRegisterLoader {
        /**
         * Runs the base loading first, then reads the optional raw resource weex_plugins from the
         * app package. Each module or component element's name attribute gives the registration
         * name, and its value attribute gives the class to load. If the resource is absent
         * (identifier 0), the method returns before the Media mapping is registered as well.
         */
        @Override
        public void loadExtra(Context context) {
            super.loadExtra(context);
            try {
                Resources res = BaseApplication.Instance.getResources();
                int pluginResId = res.getIdentifier("weex_plugins", "raw", AppGlobal.packageName);
                if (pluginResId == 0)
                    return;

                SAXReader reader = new SAXReader();
                Document xmlDoc;
                // The stream is closed as soon as parsing ends, before any registration happens.
                try (InputStream is = res.openRawResource(pluginResId)) {
                    xmlDoc = reader.read(is);
                }
                {
                    List<Node> moduleNodeList = xmlDoc.selectNodes("//modules/module");
                    for (Node node : moduleNodeList) {
                        // Each entry has its own catch, so a missing attribute or an unknown class
                        // skips only that entry. For example, a value naming no existing class
                        // prints the error and the loop moves on.
                        try {
                            Element element = (Element) node;
                            String name = element.attribute("name").getValue();
                            String clsName = element.attribute("value").getValue();

                            Class<? extends WXModule> cls = (Class<? extends WXModule>) Class.forName(clsName);
                            WXSDKEngine.registerModule(name, cls);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                {
                    List<Node> componentNodeList = xmlDoc.selectNodes("//components/component");
                    for (Node node : componentNodeList) {
                        try {
                            Element element = (Element) node;
                            String name = element.attribute("name").getValue();
                            String clsName = element.attribute("value").getValue();

                            Class<? extends WXComponent> cls = (Class<? extends WXComponent>) Class.forName(clsName);
                            WXSDKEngine.registerComponent(name, cls);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                // This factory is the one from com.quaviro.weex.nativeplugin.mapping, not the nested
                // class below. It maps "Media" onto the "media" handler that registPlugins
                // registers.
                ModuleFactory moduleFactory = new com.quaviro.weex.nativeplugin.mapping.MappingTypeModuleFactory<>(MediaModule.class, "media");
                WXSDKEngine.registerModule("Media", moduleFactory, false);



            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 让cordova260也能用replugin插件
     */
    public static class CordovaConfigXmlLoader extends ConfigXmlLoader {
        /**
         * After the base plugins are added, this reads the raw cordova_plugins resource of one
         * RePlugin plugin, named by a fixed constant, using that plugin's own Resources and
         * ClassLoader. It adds one service entry per plugin element. Any throwable is caught
         * silently, so the base plugins stay registered along with any entries added before the
         * failure.
         */
        public void loadExtra(Context context, PluginManager pluginManager) {
            super.loadExtra(context, pluginManager);

            try {
                String pluginName = "com.example.tanzhh.cordova_plugin_test";
                RePlugin.fetchContext(pluginName);
                PluginInfo pi = RePlugin.getPluginInfo(pluginName);
                ClassLoader classLoader = RePlugin.fetchClassLoader(pluginName);
                Resources res = RePlugin.fetchResources(pluginName);
                int cordovaPluginResId = res.getIdentifier("cordova_plugins", "raw", pi.getPackageName());
                SAXReader reader = new SAXReader();
                Document xmlDoc;
                try (InputStream is = res.openRawResource(cordovaPluginResId)) {
                    xmlDoc = reader.read(is);
                }

                {
                    List<Node> pluginNodeList = xmlDoc.selectNodes("//plugins/plugin");
                    for (Node node : pluginNodeList) {
                        Element element = (Element) node;
                        String name = element.attribute("name").getValue();
                        String clsName = element.attribute("value").getValue();
                        // The entry carries no class name. createPlugin loads the class through
                        // the plugin's ClassLoader only when it is called. It creates the instance
                        // with the no-argument constructor and initialises it with the web view,
                        // returning null if any step throws.
                        final PluginEntry entry = new PluginEntry(name, (String) null, false) {
                            public CordovaPlugin createPlugin(CordovaWebView webView, CordovaInterface ctx) {
                                try {
                                    Class cls = classLoader.loadClass(clsName);
                                    CordovaPlugin plugin = (CordovaPlugin) cls.newInstance();
                                    plugin.initialize(ctx, webView);
                                    return plugin;
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    return null;
                                }
                            }
                        };

                        pluginManager.addService(entry);
                    }
                }

            } catch (Throwable e) {
            }
        }


    }




    /**
     * Weex ModuleFactory that builds instances of one module class and exposes two sets of
     * methods. The first set is the module's JSMethod or WXModuleAnno methods. The second is every
     * NativeMethod-annotated public method of the handler class registered under pluginName, each
     * routed to executeChannel on the module instance. The table is built on the first getMethods
     * or getMethodInvoker call and kept afterwards.
     */
    public static class MappingTypeModuleFactory<T extends WXModule>
            implements ModuleFactory<T> {
        public static final String TAG = "MappingTypeModuleFactory";

        Class<T> mClazz;
        /**
         * Null until the first lookup; after that it maps JS-visible names to invokers.
         */
        Map<String, Invoker> mMethodMap;
        String pluginName;

        public MappingTypeModuleFactory(Class<T> clz, String pluginName) {
            mClazz = clz;
            this.pluginName = pluginName;
        }

        /**
         * Plugin methods go into the same map after the module's own methods, so a plugin method
         * sharing a name with a module method replaces it.
         */
        private void generateMethodMap() {
            if (WXEnvironment.isApkDebugable()) {
                WXLogUtils.d(TAG, "extractMethodNames:" + mClazz.getSimpleName());
            }

            HashMap<String, Invoker> methodMap = new HashMap<>();
            try {
                //获取组建的所有方法
                for (Method method : mClazz.getMethods()) {
                    //遍历所有的注解
                    for (Annotation anno : method.getDeclaredAnnotations()) {
                        if (anno != null) {
                            if (anno instanceof JSMethod) {
                                JSMethod methodAnnotation = (JSMethod) anno;
                                String name;
                                // An alias of "_" makes the Java method name the key; any other
                                // alias, such as "open", becomes the key instead.
                                if ("_".equals(methodAnnotation.alias())) {
                                    name = method.getName();
                                } else {
                                    name = methodAnnotation.alias();
                                }
                                methodMap.put(name, new MethodInvoker(method, methodAnnotation.uiThread()));
                                // Only the first matching annotation on a method is used.
                                break;
                            } else if (anno instanceof WXModuleAnno) {
                                WXModuleAnno methodAnnotation = (WXModuleAnno) anno;
                                methodMap.put(method.getName(), new MethodInvoker(method, methodAnnotation.runOnUIThread()));
                                break;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                WXLogUtils.e("[WXModuleManager] extractMethodNames:", e);
            }

            {
                //额外把weex插件中方法包括进去
                if (!TextUtils.isEmpty(pluginName)) {
                    Class<? extends IPluginHandler> pluginCls = NativePluginManager.getRegistPluginHandlerCls(pluginName);
                    for (Method method : pluginCls.getMethods()) {//suppose be public
                        String methodName = method.getName();
                        NativeMethod annotation = method.getAnnotation(NativeMethod.class);
                        if (annotation != null) {
                            Invoker invoker = new Invoker() {
                                @Override
                                public Object invoke(Object target, Object... args) throws InvocationTargetException, IllegalAccessException {
                                    try {
                                        // The expected argument layout matches testParams. args[0]
                                        // is an Object[] whose first element is the params object,
                                        // args[1] is the success callback and args[2] is the error
                                        // callback. Any other shape throws and is rethrown wrapped
                                        // in InvocationTargetException.
                                        Object[] wrappedArgs = (Object[]) args[0];
                                        Object params = wrappedArgs[0];
                                        JSCallback success = (JSCallback) args[1];
                                        JSCallback error = (JSCallback) args[2];
                                        // Calls executeChannel on the module instance through
                                        // Reflector, passing the plugin name, the handler method
                                        // name, the params and both callbacks, typed as String,
                                        // String, Object, JSCallback, JSCallback. The invoker
                                        // always returns null, so results come back only through
                                        // the callbacks.
                                        Reflector.tryGet(target, "executeChannel({0},{1},{2},{3},{4})", new Object[]{pluginName, methodName, params, success, error}, new Class[]{String.class, String.class, Object.class, JSCallback.class, JSCallback.class});
                                        return null;
                                    }
                                    catch (Throwable e) {
                                        e.printStackTrace();
                                        throw new InvocationTargetException(e);
                                    }
                                }

                                @Override
                                public Type[] getParameterTypes() {
                                    // Reports the parameter types of testParams, so the bridge
                                    // receives an Object[] plus two JSCallback types, which is the
                                    // shape invoke unpacks.
                                    Method testParamsMethod = null;
                                    for (Method method : getClass().getMethods()) {
                                        if (method.getName().equals("testParams"))
                                            testParamsMethod = method;
                                    }

                                    return testParamsMethod.getGenericParameterTypes();
                                }

                                @Override
                                public boolean isRunOnUIThread() {
                                    // The thread choice comes from the handler method's
                                    // NativeMethod annotation.
                                    return annotation.uiThread();
                                }


                                public void testParams(Object[] args, JSCallback success, JSCallback error) {
                                }
                            };
                            methodMap.put(method.getName(), invoker);
                        }
                    }
                }
            }

            this.mMethodMap = methodMap;
        }

        @Override
        public T buildInstance() throws IllegalAccessException, InstantiationException {
            return mClazz.newInstance();
        }

        @Override
        public String[] getMethods() {
            if (mMethodMap == null)
                generateMethodMap();
            // Names come back in HashMap order, not in declaration order.
            Set<String> keys = mMethodMap.keySet();
            return keys.toArray(new String[keys.size()]);
        }

        @Override
        public Invoker getMethodInvoker(String name) {
            if (mMethodMap == null) {
                generateMethodMap();
            }
            return mMethodMap.get(name);
        }
    }


    /**
     * Adds a Bearer Authorization header when a stored access token is non-empty. On a 401 reply
     * it refreshes the token once through HttpRequestClient.updateToken and resends the request
     * with the token re-read from preferences. If the refresh or the resend throws, the error is
     * printed and the original 401 response is returned.
     */
    static class AuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            String token = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
            if (!TextUtils.isEmpty(token))
                requestBuilder.header("Authorization", "Bearer " + token);
            Response response = chain.proceed(requestBuilder.build());
            if (response.code() == 401) {
                try {
                    HttpRequestClient.updateToken();

                    response = chain.proceed(requestBuilder.header("Authorization", "Bearer " + SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token).build());
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
            return response;
        }
    }

    /**
     * 用单实例flutter
     * @param activity
     * @param contentView
     */
    public static void initFlutterOnActivity(FragmentActivity activity, View contentView) {
        // Mounts the Flutter home route "/" as a single-instance Flutter fragment into
        // contentView, which must have an id that is in the activity's layout.
        // commitNowAllowingStateLoss performs the add before this method returns, even after the
        // state has been saved.
        EntryInfo entryInfo = new EntryInfo();
        entryInfo.setEngine(EntryInfo.Engine.flutter);
        entryInfo.setEntryPoint("/");//flutter首页
        Fragment flutterFragment = SingleInstanceFlutterFragment.createFragment(entryInfo);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(contentView.getId(), flutterFragment);
        ft.commitNowAllowingStateLoss();
    }
}
