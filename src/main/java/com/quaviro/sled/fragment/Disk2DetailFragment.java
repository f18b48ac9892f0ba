/*
 * Builds a padded vertical column in code and fills it once the file model is known, taken
 * straight from the intent or fetched by id on a background thread that hands back to the UI
 * thread. show() rebuilds the column from diskModel and shareModel. download() wires one observer
 * that writes progress, failure or completion back onto the download button. Whether shareModel is
 * set decides both which actions appear and which download route is taken.
 */
package com.quaviro.sled.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.model.DiskShareModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * A drive file's page ("diskModel", or "diskId" to fetch it; "shareModel" when it came through a
 * share): its name and size, with download, share and delete as the file allows. Deleting ends
 * the page with result 99.
 */
public class Disk2DetailFragment extends CMBaseFragment {
    /**
     * The single column every view goes into; it is created in onCreateView2, so show() and the
     * error path must only run after the view exists.
     */
    protected LinearLayout content;
    protected DiskModel diskModel;
    protected DiskShareModel shareModel;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = UnitConverter.dip2px(inflater.getContext(), 16);
        content.setPadding(pad, pad, pad, pad);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both extras are read before branching; when "diskModel" is absent the file is fetched by
        // "diskId" instead.
        diskModel = (DiskModel) getIntent().getSerializableExtra("diskModel");
        shareModel = (DiskShareModel) getIntent().getSerializableExtra("shareModel");
        if (diskModel != null) {
            show();
            return;
        }
        final String diskId = getIntent().getStringExtra("diskId");
        // getFileInfo blocks, so it runs on a plain thread. Success and failure both post back
        // with runOnUiThread, because views may only be touched on the main thread; diskModel is
        // set on the worker and read by show() only after that post.
        new Thread() {
            @Override
            public void run() {
                try {
                    diskModel = DiskSdkClient.getInstance().getFileInfo(diskId, false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The failure text is appended to whatever the column holds, and
                            // nothing retries the fetch.
                            TextView errorView = new TextView(getActivity());
                            errorView.setText(R.string.load_failed);
                            content.addView(errorView);
                        }
                    });
                }
            }
        }.start();
    }

    protected void show() {
        // Clearing first means a repeated call replaces the rows instead of stacking a second set.
        content.removeAllViews();
        TextView nameView = new TextView(getActivity());
        nameView.setTextSize(18);
        nameView.setText(diskModel.getName());
        content.addView(nameView);
        TextView sizeView = new TextView(getActivity());
        sizeView.setText(FileUtil.getFileSize(diskModel.getSize()));
        content.addView(sizeView);
        final Button downloadButton = new Button(getActivity());
        // The download button is labelled with the file name; during a download the label becomes
        // the percent, and on completion it becomes the name with a check mark.
        downloadButton.setText(diskModel.getName());
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download(downloadButton);
            }
        });
        content.addView(downloadButton);
        // Share and delete are offered only to a file opened directly, without a share model, and
        // only when the model's own flags allow them.
        if (shareModel == null && diskModel.isShareAble()) {
            Button shareButton = addButton(R.string.share);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Disk2Util.share(getActivity(), diskModel);
                }
            });
        }
        if (shareModel == null && diskModel.isDeleteAble()) {
            Button deleteButton = addButton(R.string.delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Disk2Util.delete(getActivity(), diskModel, new Method.Action() {
                        @Override
                        public void invoke() {
                            // Result 99 is set only when Disk2Util.delete calls back, so the
                            // caller learns the file is gone before the page closes.
                            setResult(99);
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Each new button is appended at the bottom, so the buttons appear in call order: share above
     * delete.
     */
    protected Button addButton(int textRes) {
        Button button = new Button(getActivity());
        button.setText(textRes);
        content.addView(button);
        return button;
    }

    /** Downloads the file into the drive folder, showing the percent on the button. */
    protected void download(final Button button) {
        Observer<ProgressInfo> observer = new Observer<ProgressInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(final ProgressInfo info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress may arrive off the main thread, hence the post; a percent of 42
                        // shows as "42%".
                        button.setText(info.getPercent() + "%");
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setText(R.string.download_fail);
                    }
                });
            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setText(diskModel.getName() + " \u2713");
                    }
                });
            }
        };
        // A file reached through a share downloads via that share; otherwise the "shareLink" extra
        // is passed, which is null when the intent lacks it.
        if (shareModel != null)
            Disk2Util.downloadShare(getActivity(), shareModel, diskModel, observer);
        else
            Disk2Util.download(getActivity(), getIntent().getStringExtra("shareLink"), diskModel, observer);
    }
}
