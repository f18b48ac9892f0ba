/*
 * Serializable bean of six string fields describing the app that makes a credential request. It
 * has plain getters and setters and no validation.
 */
package com.ralvalor.uaac.data.bean;

import java.io.Serializable;

/**
 * The app that asks the authentication app for a credential.
 */
public class ThirdAppInfo implements Serializable {
    /**
     * Every field stays null until its setter runs. Being Serializable lets the whole bean travel
     * in a Bundle or an Intent extra.
     */
    private String messageId;
    private String packageName;
    private String appId;
    private String orgId;
    private String networkAreaCode;
    private String version;

    public String getMessageId() { return messageId; }

    public void setMessageId(String messageId) { this.messageId = messageId; }

    public String getPackageName() { return packageName; }

    public void setPackageName(String packageName) { this.packageName = packageName; }

    public String getAppId() { return appId; }

    public void setAppId(String appId) { this.appId = appId; }

    public String getOrgId() { return orgId; }

    public void setOrgId(String orgId) { this.orgId = orgId; }

    public String getNetworkAreaCode() { return networkAreaCode; }

    public void setNetworkAreaCode(String networkAreaCode) { this.networkAreaCode = networkAreaCode; }

    public String getVersion() { return version; }

    public void setVersion(String version) { this.version = version; }
}
