/*
 * Registers extra Cordova plugins with a PluginManager from two sources: plugin classes found by a
 * ServiceClassLoader over CordovaPlugin, each of which must carry CordovaPluginRegister, and XML
 * asset files whose plugins/plugin elements give a name and a class name. buildInstance chooses
 * the loader: a builder set through setCordovaPluginLoaderBuilder wins when it returns non-null,
 * and otherwise the base class is used, so a subclass can override the protected load steps.
 * loadExtra runs annotation loading first, then XML loading, and rethrows any failure as a
 * RuntimeException.
 */
package com.quaviro.cordova.nativeplugin;

import android.content.Context;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.utils.Method;
import com.google.auto.service.ServiceClassLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class CordovaPluginLoader {
    /**
     * Static and shared by every caller; it stays null until setCordovaPluginLoaderBuilder is
     * called, and buildInstance reads it again on each call.
     */
    public static Method.Func<CordovaPluginLoader> loaderBuilder = null;

    public static void setCordovaPluginLoaderBuilder(Method.Func<CordovaPluginLoader> pluginLoaderBuilder) {
        loaderBuilder = pluginLoaderBuilder;
    }

    /**
     * Anything thrown by the builder is printed and swallowed, and a null result is handled the
     * same way, so the caller always gets a usable loader.
     */
    public static CordovaPluginLoader buildInstance() {
        CordovaPluginLoader loader = null;
        try {
            if (null != loaderBuilder) {
                loader = loaderBuilder.invoke();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (null == loader) {
            loader = new CordovaPluginLoader();
        }
        return loader;
    }

    /**
     * A failure in the annotation step stops the XML step from running, but plugins already passed
     * to addService stay registered.
     */
    public void loadExtra(Context context, PluginManager pluginManager) {
        try {
            // annotation config
            this.loadFromAnnotation(context, pluginManager);
            // xml config
            this.loadFromXmlConfig(context, pluginManager);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            throw new RuntimeException(throwable);
        }
    }

    protected void loadFromAnnotation(Context context, PluginManager pluginManager) {
        ServiceClassLoader<CordovaPlugin> cordovaClassLoader = new ServiceClassLoader<>(CordovaPlugin.class, CordovaPlugin.class.getClassLoader());
        // The first discovered class without CordovaPluginRegister throws and ends the loop, which
        // makes loadExtra fail as a whole.
        while (cordovaClassLoader.hasNext()) {
            Class<? extends CordovaPlugin> pluginCls = cordovaClassLoader.next();
            CordovaPluginRegister annotation = pluginCls.getAnnotation(CordovaPluginRegister.class);
            if (null == annotation) {
                throw new RuntimeException(pluginCls.getName() + " : CordovaPluginRegister Annotation Not Found!");
            }
            // The annotation's pluginName becomes the service name and the class is registered by
            // its fully qualified name.
            pluginManager.addService(annotation.pluginName(), pluginCls.getName());
        }
    }

    protected static final String EXTRA_PLUGINS_ASSETS_PATH = "generated/cordova/config";

    protected void loadFromXmlConfig(Context context, PluginManager pluginManager) throws DocumentException, IOException {
        // list returns entry names relative to the directory, so each full asset path is rebuilt
        // with a "/" separator.
        String[] files = context.getAssets().list(EXTRA_PLUGINS_ASSETS_PATH);
        for (String file : files) {
            InputStream is = context.getAssets().open(EXTRA_PLUGINS_ASSETS_PATH + "/" + file);
            Document document;
            try {
                // load plugin xml
                SAXReader saxReader = new SAXReader();
                document = saxReader.read(is);
            } finally {
                // The stream is closed even when parsing fails, and before any nodes are read from
                // the parsed document.
                is.close();
            }
            // plugin list
            List<Node> moduleNodeList = document.selectNodes("//plugins/plugin");
            for (Node moduleNode : moduleNodeList) {
                Element pluginEle = (Element) moduleNode;
                // Each plugin element needs both a name and a value attribute; when one is
                // missing, attribute returns null and this call throws, which loadExtra rethrows.
                String pluginName = pluginEle.attribute("name").getValue();
                String pluginClsName = pluginEle.attribute("value").getValue();
                // add extra plugin
                pluginManager.addService(pluginName, pluginClsName);
            }
        }
    }
}
