package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * Whether the disk service stores file bytes in S3; when it does, uploads go as S3 multipart
 * uploads through signed part urls.
 */
public class S3ConfigModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected boolean enabled;
    protected long partSize;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public long getPartSize() { return partSize; }
}
