/*
 * Parses the usual Cordova config, then parses the XML resource named cordova_base_plugins_config
 * and appends its plugin entries, so both sets of plugins are loaded; preferences from that second
 * file are not used.
 */
package com.quaviro.cordova.core;

import android.content.Context;

import org.apache.cordova.ConfigXmlParser;

public class LcConfigXmlParser extends ConfigXmlParser {
    @Override
    public void parse(Context action) {
        super.parse(action);

        ConfigXmlParser baseParser = new ConfigXmlParser();
        int cordova_base_plugins_config = action.getResources().getIdentifier("cordova_base_plugins_config", "xml", action.getPackageName());
        baseParser.parse(action.getResources().getXml(cordova_base_plugins_config));
        getPluginEntries().addAll(baseParser.getPluginEntries());
    }
}
