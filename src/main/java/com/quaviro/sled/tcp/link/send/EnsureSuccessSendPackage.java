/*
 * Defines a send package meant to be retried until it succeeds. Its maximum try count is
 * Integer.MAX_VALUE, and each instance gets a random UUID id that can be replaced through setId.
 * The class is Serializable.
 */
package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.tcp.send.SendPackage;

import java.io.Serializable;
import java.util.UUID;

/**必达的发送包，不发送成功，就一直尝试*/
public class EnsureSuccessSendPackage extends SendPackage implements Serializable {

    private static final long serialVersionUID = 8318976626504336646L;

    protected String id = UUID.randomUUID().toString();
    /**
     * This constructor does not call setMaxTryCount, so only the public constructors raise the
     * limit to Integer.MAX_VALUE. The id initializer still runs.
     */
    protected EnsureSuccessSendPackage(){}

    public EnsureSuccessSendPackage(byte commandCode, byte operateCode, String content) {
        super(commandCode, operateCode, content);
        setMaxTryCount(Integer.MAX_VALUE);
    }

    public EnsureSuccessSendPackage(byte commandCode, byte operateCode) {
        // A null content is passed to the three-argument constructor, so this form also gets the
        // unlimited try count.
        this(commandCode, operateCode, null);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void reset() throws Exception {
        super.reset();
        // Sets the try count to 0 after the base reset, overriding whatever value
        // super.reset() left.
        setTryCount(0);
    }
}
