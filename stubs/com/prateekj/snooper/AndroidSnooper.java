// Stand-in for Android Snooper (com.prateekj.snooper; not served here): keeps the HTTP calls the
// interceptor records, newest first, for the call list screen.
package com.prateekj.snooper;

import android.app.Application;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AndroidSnooper {
    private static final int MAX_CALLS = 200;
    private static AndroidSnooper instance;
    private final LinkedList<String> calls = new LinkedList<>();

    private AndroidSnooper() {
    }

    public static synchronized AndroidSnooper init(Application application) {
        if (instance == null) {
            instance = new AndroidSnooper();
        }
        return instance;
    }

    public static synchronized AndroidSnooper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AndroidSnooper is not initialized. Call AndroidSnooper.init(application) first.");
        }
        return instance;
    }

    public synchronized void record(String call) {
        calls.addFirst(call);
        if (calls.size() > MAX_CALLS) {
            calls.removeLast();
        }
    }

    public synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }
}
