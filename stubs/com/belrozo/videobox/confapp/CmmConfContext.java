// Stand-in for the meeting SDK's internal conference context (the SDK's meeting engine is native).
package com.belrozo.videobox.confapp;

public class CmmConfContext {
    private final boolean silentMode;

    public CmmConfContext(boolean silentMode) {
        this.silentMode = silentMode;
    }

    /** True while the user waits in the waiting room, where no video is shown. */
    public boolean inSilentMode() {
        return silentMode;
    }
}
