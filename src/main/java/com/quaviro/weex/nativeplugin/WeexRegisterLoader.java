/*
 * Registers extra Weex modules and components from two sources. The first is the WXModule classes
 * found by ServiceClassLoader, each of which must carry a WeexModuleRegister annotation. The
 * second is XML files in the assets folder "generated/weex/config". buildInstance lets a static
 * builder supply a subclass and falls back to the base loader when the builder is unset, throws,
 * or returns null. loadExtra runs the annotation source before the XML source and wraps any
 * failure in a RuntimeException, so one bad entry stops every registration after it.
 */
package com.quaviro.weex.nativeplugin;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.utils.Method;
import com.quaviro.weex.nativeplugin.annotation.WeexModuleRegister;
import com.quaviro.weex.nativeplugin.mapping.MappingTypeModuleFactory;
import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.google.auto.service.ServiceClassLoader;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.ModuleFactory;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class WeexRegisterLoader {
    protected static final String EXTRA_PLUGINS_ASSETS_PATH = "generated/weex/config";

    /**
     * Optional factory for a customised loader; set it before WeexEngine.initialize calls
     * buildInstance.
     */
    public static Method.Func<WeexRegisterLoader> loaderBuilder = null;

    public static void setWeexRegisterLoaderBuilder(Method.Func<WeexRegisterLoader> loaderBuilder) {
        WeexRegisterLoader.loaderBuilder = loaderBuilder;
    }

    public static WeexRegisterLoader buildInstance() {
        WeexRegisterLoader weexRegisterLoader = null;

        try {
            if (loaderBuilder != null) {
                weexRegisterLoader = loaderBuilder.invoke();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (weexRegisterLoader == null) {
            weexRegisterLoader = new WeexRegisterLoader();
        }

        return weexRegisterLoader;
    }

    public void loadExtra(Context context) {
        try {
            loadFromAnnotation();
            loadFromXmlConfig(context);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void loadFromAnnotation() throws Throwable {
        // Iterates over the WXModule implementation classes found by ServiceClassLoader, one class
        // per next() call.
        ServiceClassLoader<WXModule> serviceLoader = new ServiceClassLoader(WXModule.class, WXModule.class.getClassLoader());
        while (serviceLoader.hasNext()) {
            Class<? extends WXModule> cls = serviceLoader.next();

            WeexModuleRegister weexModuleRegister = cls.getAnnotation(WeexModuleRegister.class);

            if (weexModuleRegister == null) {
                // Every discovered class must be annotated; one missing annotation aborts the
                // whole load.
                throw new RuntimeException(cls.getName() + " : WeexModuleRegister Annotation Not Found!");
            }

            String moduleName = weexModuleRegister.moduleName();
            String forwardPluginName = weexModuleRegister.forwardPluginName();

            // An empty forwardPluginName registers the class directly; otherwise a
            // MappingTypeModuleFactory is registered that forwards to the named plugin.
            if (TextUtils.isEmpty(forwardPluginName)) {
                WXSDKEngine.registerModule(moduleName, cls);
            } else {
                ModuleFactory moduleFactory = new MappingTypeModuleFactory<>(cls, forwardPluginName);
                WXSDKEngine.registerModule(moduleName, moduleFactory, false);
            }
        }
    }

    public void loadFromXmlConfig(Context context)throws Throwable {
        // Each file in the folder is parsed and processed in four passes: modules, components,
        // module factories, then mapping factories.
        for (String fileName : context.getAssets().list(EXTRA_PLUGINS_ASSETS_PATH)) {
            InputStream is = context.getAssets().open(EXTRA_PLUGINS_ASSETS_PATH + "/" + fileName);
            SAXReader reader = new SAXReader();
            Document xmlDoc;
            try {
                // The finally block closes the asset stream even when parsing fails.
                xmlDoc = reader.read(is);
            } finally {
                is.close();
            }

            // Sections are optional; an absent section gives an empty list and registers nothing.
            List<Node> moduleNodeList = xmlDoc.selectNodes("//modules/module");
            loadModules(moduleNodeList);

            List<Node> componentNodeList = xmlDoc.selectNodes("//components/component");
            loadComponents(componentNodeList);

            List<Node> moduleFactoriesNodeList = xmlDoc.selectNodes("//moduleFactories/factory");
            loadModuleFactories(moduleFactoriesNodeList);

            List<Node> moduleMappingFactoriesNodeList = xmlDoc.selectNodes("//moduleFactories/mappingFactory");
            loadMappingModuleFactories(moduleMappingFactoriesNodeList);
        }
    }

    protected void loadModules(List<Node> nodeList)throws Throwable {
        for (Node node : nodeList) {
            Element element = (Element) node;

            // Both "name" and "value" attributes are required; a missing one makes attribute()
            // return null and the lookup throw, which loadExtra rethrows.
            String name = element.attribute("name").getValue();
            String clsName = element.attribute("value").getValue();

            Class<? extends WXModule> cls = (Class<? extends WXModule>) Class.forName(clsName);

            WXSDKEngine.registerModule(name, cls);
        }
    }

    protected void loadComponents(List<Node> nodeList)throws Throwable {
        for (Node node : nodeList) {
            Element element = (Element) node;

            String name = element.attribute("name").getValue();
            String clsName = element.attribute("value").getValue();

            Class<? extends WXComponent> cls = (Class<? extends WXComponent>) Class.forName(clsName);

            WXSDKEngine.registerComponent(name, cls);
        }
    }

    protected void loadModuleFactories(List<Node> nodeList)throws Throwable {
        for (Node node : nodeList) {
            Element element = (Element) node;

            String name = element.attribute("name").getValue();
            String clsName = element.attribute("value").getValue();

            Class moduleFactoryClass = Class.forName(clsName);

            ModuleFactory moduleFactory;

            // A factory class is either a ModuleFactory, created through its no-arg constructor,
            // or a ModuleMappingBase, which gets wrapped in a MappingTypeModuleFactory; any other
            // type is rejected.
            if (ModuleFactory.class.isAssignableFrom(moduleFactoryClass)) {
                moduleFactory = (ModuleFactory) moduleFactoryClass.newInstance();
            } else if (ModuleMappingBase.class.isAssignableFrom(moduleFactoryClass)) {
                Class<? extends ModuleMappingBase> cls = moduleFactoryClass;

                // mapping modules declare their target plugin in a static field
                Field forwardPluginField = cls.getDeclaredField("forwardPluginName");
                String forwardPluginName = (String) forwardPluginField.get(null);

                moduleFactory = new MappingTypeModuleFactory(cls, forwardPluginName);
            } else {
                throw new IllegalArgumentException("class type error:" + moduleFactoryClass.getName());
            }

            WXSDKEngine.registerModule(name, moduleFactory, false);
        }
    }

    protected void loadMappingModuleFactories(List<Node> nodeList)throws Throwable {
        for (Node node : nodeList) {
            Element element = (Element) node;

            String name = element.attribute("name").getValue();
            String mappingModule = element.attribute("mappingModule").getValue();
            String forwardPluginName = element.attribute("forwardPluginName").getValue();


            // The class named by "mappingModule" is passed to MappingTypeModuleFactory together
            // with the "forwardPluginName" attribute, and the resulting factory is registered
            // under "name".
            Class<? extends ModuleFactory> moduleFactoryClass = (Class<? extends ModuleFactory>) Class.forName(mappingModule);

            MappingTypeModuleFactory factory = new MappingTypeModuleFactory(moduleFactoryClass, forwardPluginName);

            WXSDKEngine.registerModule(name, factory, false);
        }
    }
}
