package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * The original name and size of a file saved from storage to a local path, kept in the app-wide
 * database so the file can be sent on under its name.
 */
@Table(name = "GSaveFileInfo")
public class GSaveFileInfoModel extends Model {

    @Column(name = "localPath")
    private String localPath;

    @Column(name = "fileName")
    private String fileName;

    @Column(name = "size")
    private long size;

    public static GSaveFileInfoModel getByLocalPath(String localPath) {
        return new Select().from(GSaveFileInfoModel.class).where("localPath = ?", localPath).executeSingle();
    }

    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
}
