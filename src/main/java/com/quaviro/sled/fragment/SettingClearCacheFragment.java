/*
 * Measures and empties three cache folders: the image folder, the temp folder and the
 * application's cache directory. run does its work on an RxJava io thread and delivers the total
 * byte count to the main thread, which formats it into the size view. With clear set, run first
 * asks the setting API to clear the avatar cache and empties each folder before measuring it, so
 * the shown size is what remains. initViews starts a measure-only pass and the clear button starts
 * a clearing pass. The disposable field holds the pass in progress and is disposed on the next run
 * and in onDestroy.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.DirectoryUtil;

import java.io.File;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows how much the app's caches hold (the downloaded images, the temporary files and the app's
 * cache folder) and empties them on request. The users' own files and messages stay.
 */
public class SettingClearCacheFragment extends CMBaseFragment {

    protected TextView cacheSizeView;
    protected Disposable disposable;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_clear_cache_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        cacheSizeView = findViewById(R.id.cache_size_view);
        run(false);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.clear_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                run(true);
            }
        });
    }

    protected static File[] cacheDirs() {
        return new File[]{new File(DirectoryUtil.IMAGE_DIR_PATH), new File(DirectoryUtil.getTempDirectory()),
                BaseApplication.Instance.getCacheDir()};
    }

    /** Empties the caches first when clear, then shows what they hold. */
    protected void run(final boolean clear) {
        // Disposing the earlier pass means only the latest result reaches the view. A measuring
        // pass still running when clear is tapped is dropped.
        if (disposable != null)
            disposable.dispose();
        disposable = Observable.fromCallable(new Callable<Long>() {
            @Override
            public Long call() {
                long size = 0;
                if (clear)
                    ModuleApiManager.getSettingApi().clearAvatarCache();
                for (File dir : cacheDirs()) {
                    if (clear)
                        delete(dir, false);
                    // Measured after deleting, so any file that could not be deleted still counts
                    // toward the shown size.
                    size += sizeOf(dir);
                }
                return size;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long size) {
                        // formatFileSize turns the byte total into a short localized text with a
                        // unit such as kB or MB.
                        cacheSizeView.setText(getString3(R.string.setting_clear_cache_size, Formatter.formatFileSize(getActivity2(), size)));
                        if (clear)
                            Toast.makeText(getActivity2(), R.string.setting_clear_cache_done, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * listFiles returns null for a plain file and for a missing or unreadable path. In that case a
     * file adds its length and anything else adds 0. A folder sums its children recursively, so an
     * empty folder gives 0.
     */
    protected static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null)
            return file.isFile() ? file.length() : 0;
        long size = 0;
        for (File child : children)
            size += sizeOf(child);
        return size;
    }

    /** Deletes what the folder holds, and the folder itself when self. */
    protected static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                delete(child, true);
        }
        if (self)
            file.delete();
    }

    @Override
    public void onDestroy() {
        if (disposable != null)
            disposable.dispose();
        super.onDestroy();
    }
}
