package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * One "cc" address of a mail to write.
 */
public class EmailCcModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
