/*
 * Registers native plugin handler classes listed in asset XML. loadConfigXml lists the files under
 * the config asset folder and pull-parses each one in turn. For every plugin start tag it loads
 * the class named by the value attribute and passes the name and class to NativePluginManager. One
 * shared instance is reached through getInstance. Any failure, even in one file, stops the whole
 * load and is thrown again as a RuntimeException.
 */
package com.quaviro.nativeplugin;

import android.content.Context;
import android.util.Xml;

import com.quaviro.nativeplugin.plugins.IPluginHandler;
import com.quaviro.nativeplugin.plugins.NativePluginManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 读取assets下generated/nativeplugin/config中的插件配置：
 * &lt;plugins&gt;&lt;plugin name="插件编码" value="插件类"/&gt;&lt;/plugins&gt;，
 * 未注册过的插件编码注册到NativePluginManager。
 */
public class ConfigLoader {
    /**
     * Relative to the assets root. Each file directly under it is read as one config.
     */
    protected static final String EXTRA_PLUGINS_ASSETS_PATH = "generated/nativeplugin/config";

    private static final ConfigLoader instance = new ConfigLoader();

    public static ConfigLoader getInstance() {
        return instance;
    }

    public void loadConfigXml(Context context) {
        try {
            String[] files = context.getAssets().list(EXTRA_PLUGINS_ASSETS_PATH);
            // A null listing means there is nothing to load.
            if (files == null) return;
            for (String file : files) {
                // try-with-resources closes each file's stream even when parsing throws.
                try (InputStream is = context.getAssets().open(EXTRA_PLUGINS_ASSETS_PATH + "/" + file)) {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(is, "UTF-8");
                    // Only start tags named plugin count. Other elements and nesting are ignored.
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event == XmlPullParser.START_TAG && "plugin".equals(parser.getName())) {
                            String name = parser.getAttributeValue(null, "name");
                            String clsName = parser.getAttributeValue(null, "value");
                            // Class.forName loads and initializes the class, and it throws if the
                            // name is missing or unknown.
                            Class<? extends IPluginHandler> cls = (Class<? extends IPluginHandler>) Class.forName(clsName);
                            NativePluginManager.registPluginHandlerClsIfNotExists(name, cls);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Wrapping the error stops the rest of the files. Plugins registered before the
            // failure stay registered.
            throw new RuntimeException(e);
        }
    }
}
