package com.quaviro.sled.tcp.receive;

import com.quaviro.sled.tcp.BitConverter;
import com.quaviro.sled.tcp.DataContent;
import com.quaviro.sled.tcp.DataPackage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** A frame read from the server, in the layout SendPackage.pack writes. */
public class ReceivePackage extends DataPackage {
    private static final long serialVersionUID = -6861286339212736226L;

    protected ReceivePackage(byte commandCode, byte operateCode, DataContent[] dataContents) {
        super();
        this.commandCode = commandCode;
        this.operateCode = operateCode;
        this.dataContents = dataContents;
    }

    /**
     * Blocks until one whole frame has been read. Throws EOFException when the stream ends and
     * IOException when the first byte is not the frame head.
     */
    public static ReceivePackage read(InputStream inputStream) throws IOException {
        DataInputStream in = inputStream instanceof DataInputStream ? (DataInputStream) inputStream : new DataInputStream(inputStream);
        int head = in.read();
        if (head < 0)
            throw new EOFException("socket closed");
        if (head != HEAD)
            throw new IOException("bad package head: " + head);
        byte commandCode = in.readByte();
        byte operateCode = in.readByte();
        int count = in.readUnsignedByte();
        DataContent[] contents = new DataContent[count];
        byte[] lengthBytes = new byte[BitConverter.INT_LENGTH];
        for (int i = 0; i < count; i++) {
            in.readFully(lengthBytes);
            int length = BitConverter.toInt(lengthBytes, 0);
            if (length < 0)
                throw new IOException("bad content length: " + length);
            byte[] data = new byte[length];
            in.readFully(data);
            contents[i] = new DataContent(data);
        }
        return new ReceivePackage(commandCode, operateCode, contents);
    }

    public static ReceivePackage read(byte[] frame) throws IOException {
        return read(new ByteArrayInputStream(frame));
    }

    /** The first part as UTF-8 text, or null when the frame has no part. */
    public String getFirstContentString() {
        if (dataContents == null || dataContents.length == 0)
            return null;
        return new String(dataContents[0].getData(), StandardCharsets.UTF_8);
    }
}
