package com.quaviro.sled.http;

import java.io.File;

/**
 * One field of a multipart form: a text value, or a file.
 */
public class FormItem {
    protected String name;
    protected String value;
    protected File file;

    public FormItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public FormItem(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String getName() { return name; }

    public String getValue() { return value; }

    public File getFile() { return file; }
}
