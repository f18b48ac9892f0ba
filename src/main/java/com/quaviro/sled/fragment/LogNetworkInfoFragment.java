/*
 * Shows this app's log lines tagged "NetworkError" in a selectable, scrollable text view. The log
 * is read off the main thread through logcat and placed in the view on the main thread. If reading
 * fails, the error's text is shown instead. The subscription is disposed when the view is
 * destroyed.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 显示本应用记下的网络错误日志（LogNetworkInfo写入日志的"NetworkError"条目）。
 */
public class LogNetworkInfoFragment extends Fragment {
    protected static final String TAG = "NetworkError";
    protected TextView logView;
    protected Disposable disposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getContext());
        logView = new TextView(getContext());
        logView.setTextIsSelectable(true);
        scrollView.addView(logView);
        // The result is delivered on the main thread because it writes to the text view; the error
        // branch shows the exception instead of the log.
        disposable = Observable.fromCallable(LogNetworkInfoFragment::readLog)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> logView.setText(text), e -> logView.setText(String.valueOf(e)));
        return scrollView;
    }

    /**
     * 读取本进程日志中的网络错误条目
     */
    protected static String readLog() throws Exception {
        // The -d flag makes logcat dump the current log and exit rather than keep streaming, and
        // "-s TAG" keeps only lines with this tag. The "-v time" format prefixes each line with
        // its time.
        Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", "-s", TAG});
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        }
        // An empty dump shows "-" so the screen never looks blank.
        return sb.length() == 0 ? "-" : sb.toString();
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a pending read from setting text on a view that is gone.
        if (disposable != null) disposable.dispose();
        super.onDestroyView();
    }
}
