package com.quaviro.sled.tcp;

import java.io.Serializable;

/** A frame's command code, operate code and parts, shared by the sending and receiving side. */
public class DataPackage implements Serializable {
    private static final long serialVersionUID = 5215734934406425187L;

    /** First byte of every frame. */
    public static final int HEAD = 5;

    protected byte commandCode;
    protected byte operateCode;
    protected DataContent[] dataContents;

    protected DataPackage() {
    }

    public DataPackage(byte commandCode, byte operateCode, String data) {
        this.commandCode = commandCode;
        this.operateCode = operateCode;
        if (data != null)
            setDataContent(data);
    }

    public byte getCommandCode() {
        return commandCode;
    }

    public byte getOperateCode() {
        return operateCode;
    }

    public int getDataCount() throws Exception {
        DataContent[] contents = getDataContents();
        return contents == null ? 0 : contents.length;
    }

    public DataContent[] getDataContents() throws Exception {
        return dataContents;
    }

    /** Replaces the parts with one part holding the UTF-8 bytes of data. */
    public void setDataContent(String data) {
        dataContents = new DataContent[]{new DataContent(data)};
    }

    public void setDataContents(DataContent[] dataContents) {
        this.dataContents = dataContents;
    }
}
