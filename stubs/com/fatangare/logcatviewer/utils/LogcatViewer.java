// Stand-in for LogcatViewer (com.fatangare.logcatviewer; not served here): shows this process's
// recent log lines in a dialog; an eggshell view opens it after five quick taps.
package com.fatangare.logcatviewer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Process;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Each opening shows a one-time snapshot of this process's last 500 log lines and does not follow
 * new ones as the library's viewer does. If logcat cannot run, the dialog shows the exception
 * message instead.
 */
public class LogcatViewer {
    private static final int EGGSHELL_TAPS = 5;
    private static final long EGGSHELL_WINDOW_MS = 3000;

    public static void attachViewForEggshell(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            private int taps;
            private long firstTap;

            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - firstTap > EGGSHELL_WINDOW_MS) {
                    firstTap = now;
                    taps = 0;
                }
                if (++taps >= EGGSHELL_TAPS) {
                    taps = 0;
                    showLogcatLoggerView(v.getContext());
                }
            }
        });
    }

    public static void showLogcatLoggerView(Context context) {
        TextView text = new TextView(context);
        text.setTextIsSelectable(true);
        text.setText(readLog());
        ScrollView scroll = new ScrollView(context);
        scroll.addView(text);
        new AlertDialog.Builder(context).setTitle("Logcat").setView(scroll).setPositiveButton(android.R.string.ok, null).show();
    }

    private static String readLog() {
        StringBuilder sb = new StringBuilder();
        try {
            java.lang.Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "500", "--pid=" + Process.myPid()});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
        } catch (Exception e) {
            sb.append("logcat unavailable: ").append(e.getMessage());
        }
        return sb.toString();
    }
}
