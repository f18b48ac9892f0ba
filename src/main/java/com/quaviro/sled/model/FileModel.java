/*
 * Describes a picture, video or other file the user picks or views, local or remote. loadFromFile
 * fills one from a local File and guesses its kind from the extension. Everything else is set
 * field by field through setters. fileType and locatedType start as a local picture. Any non-video
 * file, a PDF included, is therefore classed as a picture.
 */
package com.quaviro.sled.model;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

/**
 * A picture, video or file the user picks or views: where it is (a local path, or a remote
 * URL/disk id), what kind it is and where it came from. fileType is 1 for a picture and 2 for a
 * video; locatedType 1 means a local file and 4 a remote one.
 */
public class FileModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int FILE_TYPE_IMAGE = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int LOCATED_LOCAL = 1;
    public static final int LOCATED_REMOTE = 4;

    /**
     * Compared against a lower-cased extension, so entries must be lower case.
     */
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mov", "avi", "mkv", "wmv", "flv", "rmvb", "m4v", "webm"};

    private long fileId;
    private String diskId;
    private String filename;
    private String filePath;
    private String thumbPath;
    private String extension;
    private long fileSize;
    /**
     * Defaults make a bare new FileModel a local picture until setters say otherwise.
     */
    private int fileType = FILE_TYPE_IMAGE;
    private int locatedType = LOCATED_LOCAL;
    private int duration;
    private boolean origin;
    /**
     * Starts at -1 until a selection index is set.
     */
    private int selectedIndex = -1;
    private String inlineMsgId;
    private int sourceType;
    private String sourceId;
    private String sourceName;
    private String sourceDisplayName;

    /**
     * A model of a local file: its name, path, size and extension, a video by its extension and
     * a picture otherwise.
     */
    public static FileModel loadFromFile(File file) {
        FileModel model = new FileModel();
        model.filename = file.getName();
        model.filePath = file.getAbsolutePath();
        // File.length() is 0 for a file that does not exist, so a bad path yields size 0 rather
        // than an error.
        model.fileSize = file.length();
        model.locatedType = LOCATED_LOCAL;
        int dot = model.filename.lastIndexOf('.');
        // Text after the last dot, without the dot: "clip.MP4" gives "MP4", "notes" gives "", and
        // ".hidden" gives "hidden".
        model.extension = dot >= 0 ? model.filename.substring(dot + 1) : "";
        // "MP4" matches "mp4" after lower-casing, so the clip above becomes a video; every
        // unmatched extension becomes a picture.
        model.fileType = isVideoExtension(model.extension) ? FILE_TYPE_VIDEO : FILE_TYPE_IMAGE;
        return model;
    }

    public static FileModel loadFile(File file) {
        // Same result as loadFromFile.
        return loadFromFile(file);
    }

    private static boolean isVideoExtension(String extension) {
        // Locale.ROOT keeps lower-casing the same on every device; some locales map "I" to a
        // letter that would not match.
        String ext = extension.toLowerCase(Locale.ROOT);
        for (String video : VIDEO_EXTENSIONS) {
            if (video.equals(ext))
                return true;
        }
        return false;
    }

    public File getFile() {
        // Null when no path is set, unlike a File with an empty path.
        return filePath == null ? null : new File(filePath);
    }

    public long getFileId() { return fileId; }
    public void setFileId(long fileId) { this.fileId = fileId; }
    public String getDiskId() { return diskId; }
    public void setDiskId(String diskId) { this.diskId = diskId; }
    public String getFilename() { return filename; }
    public void setFilename(String filename) { this.filename = filename; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getThumbPath() { return thumbPath; }
    public void setThumbPath(String thumbPath) { this.thumbPath = thumbPath; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public int getFileType() { return fileType; }
    public void setFileType(int fileType) { this.fileType = fileType; }
    public int getLocatedType() { return locatedType; }
    public void setLocatedType(int locatedType) { this.locatedType = locatedType; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public boolean isOrigin() { return origin; }
    public void setOrigin(boolean origin) { this.origin = origin; }
    public int getSelectedIndex() { return selectedIndex; }
    public void setSelectedIndex(int selectedIndex) { this.selectedIndex = selectedIndex; }
    public String getInlineMsgId() { return inlineMsgId; }
    public void setInlineMsgId(String inlineMsgId) { this.inlineMsgId = inlineMsgId; }
    public int getSourceType() { return sourceType; }
    public void setSourceType(int sourceType) { this.sourceType = sourceType; }
    public String getSourceId() { return sourceId; }
    public void setSourceId(String sourceId) { this.sourceId = sourceId; }
    public String getSourceName() { return sourceName; }
    public void setSourceName(String sourceName) { this.sourceName = sourceName; }
    public String getSourceDisplayName() { return sourceDisplayName; }
    public void setSourceDisplayName(String sourceDisplayName) { this.sourceDisplayName = sourceDisplayName; }
}
