/*
 * Describes an entry to open in one of the listed engines: app id, engine, entry-point URI, bundle
 * path and two argument maps. parseUri builds an entry from a URI and turns its query parameters
 * into arguments. When given a source entry, parseUri also inherits that entry's engine and app id
 * and links the source as parent. parseMap runs parseUri on the map's entry point, then applies
 * the engine, bundle path and argument maps taken from the same map.
 */
package com.quaviro.nativeplugin;

import android.text.TextUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class EntryInfo implements Serializable {
    public enum Engine {
        flutter,
        weex,
        cordova,
        cordova260
    }

    protected EntryInfo parentEntryInfo;
    protected String appId;
    protected Engine engine;
    protected String entryPoint;
    protected String bundlePath;
    protected Map<String, Object> arguments = new HashMap();
    protected Map<String, Object> privateArguments = new HashMap();

    public EntryInfo() {

    }

    /**
     * Copies only the engine and app id; the entry point, bundle path and both argument maps start
     * fresh.
     */
    public EntryInfo inherit() {
        EntryInfo newEntry = new EntryInfo();
        newEntry.setEngine(engine);
        newEntry.setAppId(appId);

        return newEntry;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public EntryInfo getParentEntryInfo() {
        return parentEntryInfo;
    }

    public void setParentEntryInfo(EntryInfo parentEntryInfo) {
        this.parentEntryInfo = parentEntryInfo;
    }


    public Engine getEngine() {
        return engine;
    }

    public void setEngine(String engineString) {
        // The string must match a constant name exactly, case included, such as flutter; any other
        // value, null included, makes valueOf throw.
        Engine engine = Engine.valueOf(engineString);
        setEngine(engine);
    }

    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    public String getEntryPoint() {
        return entryPoint;
    }

    public void setEntryPoint(String entryPoint) {
        this.entryPoint = entryPoint;
    }

    public String getBundlePath() {
        return bundlePath;
    }

    public void setBundlePath(String bundlePath) {
        this.bundlePath = bundlePath;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    private void setArguments(Map<String, Object> arguments) {
        this.arguments = arguments;
    }

    public Map<String, Object> getPrivateArguments() {
        return privateArguments;
    }

    public void setPrivateArguments(Map<String, Object> privateArguments) {
        this.privateArguments = privateArguments;
    }

    public void combineArguments(Map<String, Object> arguments) {
        if (arguments == null)
            return;

        // Adds to the existing arguments, and for a duplicate key the value from the given map
        // wins.
        this.arguments.putAll(arguments);
    }

    public void addArgument(String key, Object value) {
        arguments.put(key, value);
    }

    /**
     * Map arguments override query arguments with the same key. Private arguments replace the
     * existing map outright and become null when the key is absent.
     */
    public static EntryInfo parseMap(EntryInfo source, Map<String, Object> map) {
        String engine = (String) map.get("engine");
        String entrypoint = (String) map.get("entryPoint");
        String bundlePath = (String) map.get("bundlePath");
        Map<String, Object> arguments = (Map<String, Object>) map.get("arguments");
        Map<String, Object> privateArguments = (Map<String, Object>) map.get("privateArguments");

        EntryInfo entryInfo = EntryInfo.parseUri(source, entrypoint);
        entryInfo.setEngine(engine);
        entryInfo.setBundlePath(bundlePath);
        entryInfo.combineArguments(arguments);
        entryInfo.setPrivateArguments(privateArguments);

        return entryInfo;
    }

    //mc://com.example.test/index?a=c&b=d
    //flutter://com.example.test/index?a=c&b=d
    public static EntryInfo parseUri(EntryInfo source, String uriString) {
        // An empty URI gives a blank entry that ignores source, with no parent, engine or app id.
        if (TextUtils.isEmpty(uriString)) {
            return new EntryInfo();
        }

        Map<String, Object> arguments = new HashMap<>();

        String[] uriParts = null;

        if (uriString.contains("?")) {
            uriParts = uriString.split("[?]");
            String s = uriParts[0];
            if (uriParts.length == 2) {
                String[] kvArray = uriParts[1].split("[&]");
                for (String kv : kvArray) {
                    String[] p = kv.split("[=]");
                    if (p.length == 2) {
                        arguments.put(p[0], URLDecoder.decode(p[1]));
                    }
                }
            }
        }

        EntryInfo entryInfo;

        if (source == null) {
            entryInfo = new EntryInfo();
        } else {
            entryInfo = source.inherit();
            entryInfo.setParentEntryInfo(source);
        }

        // The whole URI, query included, is stored as the entry point.
        entryInfo.setEntryPoint(uriString);

        // Replaces the map outright, so the arguments hold only this URI's query parameters.
        entryInfo.setArguments(arguments);

        return entryInfo;
    }

    @Override
    public String toString() {
        return String.format("engine:%s,entryPoint:%s", getEngine(), getEntryPoint());
    }
}
