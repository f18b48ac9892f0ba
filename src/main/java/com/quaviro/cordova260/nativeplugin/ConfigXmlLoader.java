/*
 * Reads every file in the assets folder generated/cordova260/config as XML. For each
 * plugins/plugin element, it registers a service in the given PluginManager, using the "name"
 * attribute as the service name and the "value" attribute as the class name. Access goes through a
 * lazily created singleton that callers can replace.
 */
package com.quaviro.cordova260.nativeplugin;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

import org.apache.cordova260.api.PluginManager;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class ConfigXmlLoader {
    protected static final String EXTRA_PLUGINS_ASSETS_PATH = "generated/cordova260/config";

    private static ConfigXmlLoader instance;

    public static ConfigXmlLoader getInstance() {
        if(instance == null) {
            instance = new ConfigXmlLoader();
        }
        return instance;
    }

    /**
     * A subclass can be installed here; passing null makes the next getInstance create a fresh
     * default loader.
     */
    public static void setInstance(ConfigXmlLoader instance) {
        ConfigXmlLoader.instance = instance;
    }

    /***
     * 解析插件模块(会添加到pluginManager中)
     */
    public void loadExtra(Context context, PluginManager pluginManager) {
        try {
            String[] configXmlNames = context.getAssets().list(EXTRA_PLUGINS_ASSETS_PATH);
            for(String configXmlName : configXmlNames) {
                InputStream is = context.getAssets().open(EXTRA_PLUGINS_ASSETS_PATH + "/" + configXmlName);
                SAXReader reader = new SAXReader();
                Document document;
                try {
                    document = reader.read(is);
                } finally {
                    // The stream is closed even when parsing throws.
                    is.close();
                }
                List<Node> moduleNodeList = document.selectNodes("//plugins/plugin");
                for(Node node : moduleNodeList) {
                    Element element = (Element)node;
                    // With dom4j, a missing attribute returns null, so a plugin element without
                    // "name" or "value" fails here with a NullPointerException.
                    String name = element.attribute("name").getValue();
                    String clsName = element.attribute("value").getValue();
                    pluginManager.addService(name, clsName);
                }
            }
        } catch (Throwable e) {
            // Any failure stops the remaining files from loading and is rethrown unchecked;
            // services added before the failure stay registered.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
