package com.quaviro.sled.bean;

import java.io.Serializable;

/**
 * A local file picked in the file manager.
 */
public class FileBean implements Serializable {
    private String file_path;

    public FileBean(String file_path) {
        this.file_path = file_path;
    }

    public String getFile_path() {
        return file_path;
    }
}
