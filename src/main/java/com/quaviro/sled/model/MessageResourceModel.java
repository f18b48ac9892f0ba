package com.quaviro.sled.model;

/** A picture or video of a chat: the message it is in and the file (with its disk id) to show. */
public class MessageResourceModel {
    protected DMessageModel messageModel;
    protected FileModel fileModel;
    protected String diskId;

    public MessageResourceModel(DMessageModel messageModel, FileModel fileModel, String diskId) {
        this.messageModel = messageModel;
        this.fileModel = fileModel;
        this.diskId = diskId;
    }

    public DMessageModel getMessageModel() {
        return messageModel;
    }

    public FileModel getFileModel() {
        return fileModel;
    }

    public String getDiskId() {
        return diskId;
    }
}
