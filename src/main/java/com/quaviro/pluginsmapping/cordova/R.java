package com.quaviro.pluginsmapping.cordova;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131820816;

        private string() {
        }
    }
}
