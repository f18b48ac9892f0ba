package com.quaviro.zxing;

/**
 * Intent names of the scan screen (CaptureActivity).
 */
public final class Intents {

    public static final class Scan {
        public static final String ACTION = "com.quaviro.zxing.client.android.SCAN";
        /** The scanned text; the screen also puts it under "result". */
        public static final String RESULT = "SCAN_RESULT";
        public static final String RESULT_DISPLAY = "SCAN_RESULT_DISPLAY";
        public static final String WIDTH = "SCAN_WIDTH";
        public static final String HEIGHT = "SCAN_HEIGHT";

        private Scan() {
        }
    }

    private Intents() {
    }
}
