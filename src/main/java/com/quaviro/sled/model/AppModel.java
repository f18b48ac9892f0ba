/*
 * Persists installed light apps as ActiveAndroid rows of the App table, finds one by its code
 * alone or by code and enterprise code, and turns one into a JSON object. The lookups return the
 * first matching row or null. toJsonObject reads the same fields the accessors expose, so an
 * object returned by a query can be passed on as JSON without further steps.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An installed light app of an enterprise: what it is (code, name, icon), how it starts
 * (framework type, entry URL, startup action lines) and which version is installed.
 */
@Table(name = "App")
public class AppModel extends Model implements Serializable {
    /**
     * Fixed at 1 so Java serialization accepts copies serialized earlier, as long as this value
     * stays unchanged.
     */
    private static final long serialVersionUID = 1L;

    @Column(name = "appId")
    private String appId;
    @Column(name = "code")
    private String code;
    @Column(name = "eCode")
    private String eCode;
    @Column(name = "name")
    private String name;
    @Column(name = "icon")
    private String icon;
    @Column(name = "clientId")
    private String clientId;
    @Column(name = "appUrl")
    private String appUrl;
    @Column(name = "appAction")
    private String appAction;
    /**
     * Primitive, so a row or object with no value set reads as 0, unlike versionNum, which may
     * stay null.
     */
    @Column(name = "appFrameworkType")
    private int appFrameworkType;
    /**
     * Boxed Integer, so it can be null; toJsonObject then leaves the versionNum key out, since
     * org.json drops a key put with a null value.
     */
    @Column(name = "versionNum")
    private Integer versionNum;
    @Column(name = "versionCode")
    private String versionCode;
    @Column(name = "forceUpdate")
    private boolean forceUpdate;
    @Column(name = "silentInstallation")
    private boolean silentInstallation;
    @Column(name = "customAppCode")
    private String customAppCode;
    @Column(name = "correlateAppCode")
    private String correlateAppCode;
    @Column(name = "downloadUrl")
    private String downloadUrl;
    @Column(name = "securityType")
    private int securityType;
    @Column(name = "size")
    private long size;

    /**
     * The saved app with this code, whatever its enterprise; null when none is installed.
     */
    public static AppModel getByCode(String code) {
        // executeSingle fetches at most one row, so when apps of several enterprises share this
        // code only one of them is returned, in no set order.
        return new Select().from(AppModel.class).where("code = ?", code).executeSingle();
    }

    public static AppModel getByCode(String code, String eCode) {
        // Both the code and the enterprise code must match, which picks out one enterprise's copy
        // of an app.
        return new Select().from(AppModel.class).where("code = ? and eCode = ?", code, eCode).executeSingle();
    }

    public JSONObject toJsonObject() throws JSONException {
        // Every column is written except clientId. A null String or Integer field removes its key
        // instead of storing null, so readers must treat a missing key as null.
        JSONObject json = new JSONObject();
        json.put("appId", appId);
        json.put("code", code);
        json.put("eCode", eCode);
        json.put("name", name);
        json.put("icon", icon);
        json.put("appUrl", appUrl);
        json.put("appAction", appAction);
        // Primitive fields always appear: appFrameworkType is written as 0 even when it was never
        // set.
        json.put("appFrameworkType", appFrameworkType);
        json.put("versionNum", versionNum);
        json.put("versionCode", versionCode);
        json.put("forceUpdate", forceUpdate);
        json.put("silentInstallation", silentInstallation);
        json.put("customAppCode", customAppCode);
        json.put("correlateAppCode", correlateAppCode);
        json.put("downloadUrl", downloadUrl);
        json.put("securityType", securityType);
        json.put("size", size);
        return json;
    }

    public String getAppId() { return appId; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String geteCode() { return eCode; }
    public void seteCode(String eCode) { this.eCode = eCode; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getIcon() { return icon; }
    public String getClientId() { return clientId; }
    public String getAppUrl() { return appUrl; }
    public void setAppUrl(String appUrl) { this.appUrl = appUrl; }
    public String getAppAction() { return appAction; }
    public void setAppAction(String appAction) { this.appAction = appAction; }
    public int getAppFrameworkType() { return appFrameworkType; }
    public void setAppFrameworkType(int appFrameworkType) { this.appFrameworkType = appFrameworkType; }
    public Integer getVersionNum() { return versionNum; }
    public void setVersionNum(Integer versionNum) { this.versionNum = versionNum; }
    public String getVersionCode() { return versionCode; }
    public boolean isForceUpdate() { return forceUpdate; }
    public void setForceUpdate(boolean forceUpdate) { this.forceUpdate = forceUpdate; }
    public boolean isSilentInstallation() { return silentInstallation; }
    public void setSilentInstallation(boolean silentInstallation) { this.silentInstallation = silentInstallation; }
    public void setCustomAppCode(String customAppCode) { this.customAppCode = customAppCode; }
    public String getCorrelateAppCode() { return correlateAppCode; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public int getSecurityType() { return securityType; }
    public long getSize() { return size; }
}
