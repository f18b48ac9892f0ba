package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * A version of the enterprise edition that can be tried out.
 */
public class EnterpriseVersionModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String versionName;

    public String getVersionName() { return versionName; }
}
