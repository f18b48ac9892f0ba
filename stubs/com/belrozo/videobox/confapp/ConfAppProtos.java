// Stand-in for the meeting SDK's internal protocol messages (the SDK's meeting engine is native).
package com.belrozo.videobox.confapp;

public class ConfAppProtos {
    public static class CmmVideoStatus {
        private final boolean isSending;
        private final long resolution;

        /** resolution: height in bits 16..31, width in bits 0..15. */
        public CmmVideoStatus(boolean isSending, long resolution) {
            this.isSending = isSending;
            this.resolution = resolution;
        }

        public boolean getIsSending() {
            return isSending;
        }

        public long getResolution() {
            return resolution;
        }
    }
}
