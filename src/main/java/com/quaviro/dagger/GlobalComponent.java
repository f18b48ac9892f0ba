package com.quaviro.dagger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Values shared by every light app of the process (for example "accessToken"); cleared on logout.
 */
public class GlobalComponent {

    private final Map<String, Object> globalEnvironment = Collections.synchronizedMap(new HashMap<>());

    public Map<String, Object> getGlobalEnvironment() {
        return globalEnvironment;
    }

    public static class Holder {
        private static final GlobalComponent instance = new GlobalComponent();

        public static GlobalComponent getInstance() {
            return instance;
        }
    }
}
