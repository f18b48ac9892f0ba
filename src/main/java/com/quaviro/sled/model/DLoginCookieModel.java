package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * A cookie the sign-in server hands out for web pages. expiresIn holds an absolute time in
 * milliseconds (the server's duration is turned into a time before the model is filled).
 */
public class DLoginCookieModel extends BaseModel {
    protected String name;
    protected String value;
    protected String domain;
    protected String path;
    protected long expiresIn;

    public static void deleteAll() {
        new Delete().from(DLoginCookieModel.class).execute();
    }

    /** When the cookie expires, or null for a session cookie. */
    public Date getExpires() {
        return expiresIn > 0 ? new Date(expiresIn) : null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }
}
