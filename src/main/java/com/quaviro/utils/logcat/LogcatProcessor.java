/*
 * Runs a logcat process only while at least one listener is registered: the first add starts it,
 * and removing the last listener destroys it. A background thread reads the output in logcat's
 * time format and hands each line to every listener. Because the listeners sit in a copy-on-write
 * list, they may be added or removed while a line is being delivered.
 */
package com.quaviro.utils.logcat;

import com.quaviro.utils.Method;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the app's logcat while someone listens, handing each line to the listeners.
 */
public class LogcatProcessor {
    private static final LogcatProcessor instance = new LogcatProcessor();
    protected final List<Method.Action1<String>> listeners = new CopyOnWriteArrayList<Method.Action1<String>>();
    protected Process process;

    public static LogcatProcessor getInstance() {
        return instance;
    }

    public synchronized void addOnNewLineListener(Method.Action1<String> listener) {
        // The contains check stops a listener that is added twice from being called twice for each
        // line.
        if (!listeners.contains(listener))
            listeners.add(listener);
        if (process == null)
            startReading();
    }

    public synchronized void removeOnNewLineListener(Method.Action1<String> listener) {
        listeners.remove(listener);
        // Destroying the process ends its output stream, so the reader thread's readLine returns
        // null and the thread exits.
        if (listeners.isEmpty() && process != null) {
            process.destroy();
            process = null;
        }
    }

    protected void startReading() {
        try {
            // The thread reads from this local, not from the field, so a later reset of process to
            // null does not touch the running loop.
            final Process reading = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
            process = reading;
            new Thread("LogcatProcessor") {
                @Override
                public void run() {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(reading.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            for (Method.Action1<String> listener : listeners)
                                listener.invoke(line);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Leaving process null lets the next addOnNewLineListener try to start reading again.
            process = null;
        }
    }
}
