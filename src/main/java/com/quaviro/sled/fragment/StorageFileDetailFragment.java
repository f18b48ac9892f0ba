/*
 * Shows one remote stored file: it reads the file's id, name, size and encryption helper from the
 * host intent, works out where the local copy lives, and asks the storage client for a preview URL
 * on a background thread. A URL is loaded into a SwipeRefreshWebView. A failure shows the download
 * panel instead and, except for I/O errors, starts a download at once. Downloads run on a plain
 * thread through FileStorageClient.getFile and a single shared progress listener that moves two
 * progress bars and decrypts encrypted files into the final path. Running tasks are found in
 * FileDownloader.downloadManager under downloadKey, so the buttons, option sheet and detach
 * handling all look up the same task. initParams must run before any of this, because every other
 * step reads the saveFile and key it sets.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.quaviro.sled.AppInit;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.exception.FileDeletedException;
import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.FileStorageSetup;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.GSaveFileInfoModel;
import com.quaviro.sled.model.UploadDiskModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.BGTheme;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PercentProgressListener;
import com.quaviro.sled.util.ProgressListener;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.util.UriUtil;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.view.SwipeRefreshWebView;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The intent is read in onCreate, before any view exists. Views are bound in initViews and
 * initListeners, and setViews, called from onViewCreated, fills them and starts the first preview
 * request.
 */
public class StorageFileDetailFragment extends CMBaseFragment {
    public static final int DELETE_SUCCESS = 99;

    /**
     * Remote identifier from the intent. It feeds the preview URL request, the download, the
     * save-path key and the server-side share.
     */
    protected String fileId;

    /**
     * Key under which FileDownloader.downloadManager keeps this file's running task. It is derived
     * from saveFile's absolute path by getDownloadKey, so it stays null until initParams has
     * computed saveFile.
     */
    protected String downloadKey;

    /**
     * Set to true only after preview has loaded a URL into a new web view.
     */
    protected boolean isPreviewing = false;
    protected View backView;
    protected View loadingView;
    protected View bodyLayout;
    protected ImageView iconView;
    protected TextView nameView;
    protected TextView sizeView;
    protected TextView previewStatusView;
    protected View downloadLayout;
    protected View downloadLayoutBottom;
    protected View progressView;
    protected View progressViewBottom;
    protected TextView downloadTextView;
    protected TextView downloadTextViewBottom;
    protected ViewGroup containerLayout;
    protected View previewProgressbar;
    protected View downloadRootLayout;
    /**
     * Child 1 holds the preview container and child 0 the view shown when the preview is hidden.
     * getDisplayedChild() == 1 is the test used elsewhere for a preview being on screen.
     */
    protected ViewAnimator storageViewAnimator;
    protected View optionView;

    protected String name;
    /**
     * Byte count from the intent, 0 when the extra is absent. Only a positive value is used for
     * the size label and the resumed-download percentage.
     */
    protected long size;
    protected String sizeString;
    protected FileUnityUtil fileUnityUtil;
    /**
     * True only when fileUnityUtil was passed and reports the file as encrypted.
     */
    protected boolean isEncryptedFile;
    /**
     * Final plaintext location. Its existence is the test for "downloaded" in every button and
     * menu action.
     */
    protected File saveFile;
    /**
     * Target of getFile: saveFile itself, or saveFile plus ".enc" for encrypted files, which
     * onSuccess then decrypts into saveFile.
     */
    protected File downloadSaveFile;
    /**
     * saveFile plus ".tmp". When it exists but saveFile does not, setDownloadLayout treats the
     * download as partial.
     */
    protected File downloadTmpSaveFile;
    protected View previewView;
    /**
     * Last preview failure, or null. setNoPreviewAndDownload uses its type to choose between
     * opening or warning (IOException) and auto-downloading (anything else).
     */
    protected Throwable prevError;
    /**
     * One listener instance is built in initParams and handed to every downloadFile call.
     */
    protected ProgressListener progressListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view is bound, so the fields the views read are ready by the time
        // setViews runs.
        this.initParams();
        // Leaves rotation free, so the landscape branch of the scroll listener can come into play.
        getActivity2().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied against a
        // container.
        return inflater.inflate(R.layout.storage_file_detail_fragment, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The scroll listener can hide the head bar in landscape. Showing it again when leaving
        // landscape keeps it from staying hidden in portrait.
        if ( newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE ) {
            headBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initWithThemes() {

    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = findViewById(R.id.back_view);
        loadingView = findViewById(R.id.loading_view);
        bodyLayout = findViewById(R.id.body_layout);
        iconView = (ImageView)findViewById(R.id.icon_view);
        nameView = (TextView)findViewById(R.id.name_view);
        sizeView = (TextView)findViewById(R.id.size_view);
        previewStatusView = (TextView)findViewById(R.id.preview_status_view);
        downloadLayout = findViewById(R.id.download_layout);
        downloadLayoutBottom = findViewById(R.id.download_layout_bottom);
        progressView = findViewById(R.id.progress_view);
        progressViewBottom = findViewById(R.id.progress_view_bottom);
        downloadTextView = (TextView)findViewById(R.id.download_text_view);
        downloadTextViewBottom = (TextView)findViewById(R.id.download_text_view_bottom);
        containerLayout = (ViewGroup)findViewById(R.id.container_layout);
        previewProgressbar = findViewById(R.id.preview_progressbar);
        theme.setBackgroundColor(headBarLayout, BGTheme.getAppBarBackgroundColor());
        storageViewAnimator = (ViewAnimator)findViewById(R.id.storage_view_animator);
        downloadRootLayout = findViewById(R.id.download_root_layout);
        optionView = findViewById(R.id.storage_file_detail_option_view);

        //不允许保存文件后不显示
        if ( ! ATCompileUtil.ATGlobal.IS_ALLOW_SAVE_FILE) {
            downloadLayout.setVisibility(View.GONE);
            downloadLayoutBottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchDownloadStatus();
            }
        });

        // Forwarding the click makes both buttons run the same switchDownloadStatus toggle.
        downloadLayoutBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadLayout.performClick();
            }
        });
        // Visibility is decided once here. The list is built again on every tap, so the labels
        // reflect the current download state and whether a web preview is showing.
        final List<FileOptionEntity> fileOptionEntities = getFileOptionEntities();
        optionView.setVisibility(fileOptionEntities.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<FileOptionEntity> fileOptionEntities = getFileOptionEntities();
                final ActionSheet actionSheet = new ActionSheet(getActivity());
                String[] options = new String[fileOptionEntities.size()];
                for(int i = 0; i < fileOptionEntities.size(); i++) {
                    options[i] = fileOptionEntities.get(i).name;
                }
                // which is an index into options, which was filled in the same order as
                // fileOptionEntities, so the same index selects the matching action.
                Method.Action1<Integer> action = new Method.Action1<Integer>() {
                    @Override
                    public void invoke(Integer which) {
                        actionSheet.hide();
                        fileOptionEntities.get(which).action.invoke();
                    }
                };
                actionSheet.show(options, action);
            }
        });
    }

    /**
     * Builds the option sheet entries. The list is empty unless saving is allowed, which leaves
     * the option button invisible. When saving is allowed the order is download-or-pause, save,
     * share, and then refresh only while child 1 is displayed and the preview is a
     * SwipeRefreshWebView.
     */
    private List<FileOptionEntity> getFileOptionEntities() {
        List<FileOptionEntity> fileOptionEntities = new ArrayList<FileOptionEntity>();
        if( ATCompileUtil.ATGlobal.IS_ALLOW_SAVE_FILE) {
            // getDownloadKey also refreshes the downloadKey field as a side effect.
            FileDownloader fileDownloader = FileDownloader.downloadManager.get(getDownloadKey());
            String dlOptionText = UITools.getLocaleTextResource(R.string.download);
            // A registered task means a download is running, so the first entry is labelled as
            // pause, although it still runs doDownloadOption.
            if ( fileDownloader != null) {
                dlOptionText = UITools.getLocaleTextResource(R.string.pause_download);
            }

            fileOptionEntities.add(new FileOptionEntity(dlOptionText, new Method.Action() {
                @Override
                public void invoke() {
                    doDownloadOption();
                }
            }));
            fileOptionEntities.add(new FileOptionEntity(UITools.getLocaleTextResource(R.string.save), new Method.Action() {
                @Override
                public void invoke() {
                    doSaveTo();
                }
            }));
            fileOptionEntities.add(new FileOptionEntity(UITools.getLocaleTextResource(R.string.share), new Method.Action() {
                @Override
                public void invoke() {
                    doShare();
                }
            }));

            if(storageViewAnimator.getDisplayedChild() == 1 && previewView instanceof SwipeRefreshWebView) {
                fileOptionEntities.add(new FileOptionEntity(UITools.getLocaleTextResource(R.string.refresh_short), new Method.Action() {
                    @Override
                    public void invoke() {
                        final ProgressDialog progressDialog = new ProgressDialog(getContext());
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(UITools.getLocaleTextResource(R.string.please_wait));
                        progressDialog.show();
                        // Both callbacks return true, so tryPreview's default handling is skipped.
                        // On success the dialog's completion action loads the new URL, and on
                        // failure the current preview stays in place instead of falling back to
                        // the download panel.
                        tryPreview(new Method.Func1<String, Boolean>() {
                            @Override
                            public Boolean invoke(String previewUrl) {
                                progressDialog.success(UITools.getLocaleTextResource(R.string.success), new Method.Action() {
                                    @Override
                                    public void invoke() {
                                        preview(previewUrl);
                                    }
                                });
                                return true;
                            }
                        }, new Method.Func<Boolean>() {
                            @Override
                            public Boolean invoke() {
                                progressDialog.error(UITools.getLocaleTextResource(R.string.request_failed_try_again), null);
                                return true;
                            }
                        });
                    }
                }));
            }
        }
        return fileOptionEntities;
    }

    /**
     * Picks one of three paths. A running task gets a dialog that can pause it, an existing local
     * file gets a dialog to re-download or open it, and otherwise a download starts straight away.
     */
    private void doDownloadOption() {
        FileDownloader fileDownloader = FileDownloader.downloadManager.get(getDownloadKey());
        if ( fileDownloader != null) {

            CommonDialog2.Builder builder = new CommonDialog2.Builder(getContext());
            builder
                    .setTitle(UITools.getLocaleTextResource(R.string.reminder))
                    .setMessage(UITools.getLocaleTextResource(R.string.downloading_do_you_want_to_pause))
                    .setPositiveButton(UITools.getLocaleTextResource(R.string.continue_download))
                    .setNegativeButton(UITools.getLocaleTextResource(R.string.pause_download))
                    .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View view, int which) {
                            // The positive button means continue, so it only dismisses. The task
                            // is looked up again because it may have finished while the dialog was
                            // open.
                            if (which == DialogInterface.BUTTON_POSITIVE) return;
                            FileDownloader fileDownloader = FileDownloader.downloadManager.get(getDownloadKey());
                            if ( fileDownloader != null) fileDownloader.cancel();
                        }
                    }).create().show();
            return;
        }

        if (saveFile.exists()) {
            //dialog
            CommonDialog2.Builder builder = new CommonDialog2.Builder(getContext());
            builder
                    .setTitle(UITools.getLocaleTextResource(R.string.reminder))
                    .setMessage(UITools.getLocaleTextResource(R.string.file_has_been_downloaded_download_it_again))
                    .setPositiveButton(UITools.getLocaleTextResource(R.string.re_download))
                    .setNegativeButton(UITools.getLocaleTextResource(R.string.open_file))
                    .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View view, int which) {
                            // Re-downloading writes over the existing local copy through
                            // downloadFile. The negative button opens the local copy instead.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                try {
                                    downloadFile();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                FileUtil.openFileDelay(getActivity(), saveFile.getAbsolutePath());
                            }
                        }
                    }).create().show();
            return;
        }
        try {
            downloadFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Button toggle. It opens the file when saveFile exists, pauses a running task and relabels
     * both buttons as continue, and otherwise starts or resumes the download.
     */
    private void switchDownloadStatus() {
        try {
            if (saveFile.exists()) {
                FileUtil.openFile(getActivity(), saveFile.getAbsolutePath());
                return;
            } else {
                FileDownloader fileDownloader = FileDownloader.downloadManager.get(downloadKey);
                if (fileDownloader != null) {
                    fileDownloader.cancel();
                    downloadTextView.setText(getString2(R.string.continue_download));
                    downloadTextViewBottom.setText(getString2(R.string.continue_download));
                    return;
                }
            }

            downloadFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doShare() {
        // Sharing needs a finished local copy. Without one only a toast is shown.
        if ( ! saveFile.exists()) {
            BaseApplication.Instance.postToast(R.string.please_download_file, Toast.LENGTH_SHORT);
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, UriUtil.fromFile(saveFile));
        // The read grant lets the receiving app open the URI built by UriUtil.fromFile.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType(FileUtil.getMimeType(saveFile.getAbsolutePath()));

        startActivity(Intent.createChooser(shareIntent, UITools.getLocaleTextResource(R.string.share_to)));
    }

    /**
     * Like switchDownloadStatus, except that a running task is reported with a toast and left
     * running instead of being paused.
     */
    private void doDownloadIfDownloadTaskNotExists() {
        try {
            if (saveFile.exists()) {
                FileUtil.openFile(getActivity(), saveFile.getAbsolutePath());
                return;
            }
            else {
                FileDownloader fileDownloader = FileDownloader.downloadManager.get(downloadKey);
                if (fileDownloader != null) {
                    BaseApplication.Instance.postToast(R.string.file_have_add_task, Toast.LENGTH_SHORT);
                    return;
                }
            }

            downloadFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills menuList and actionList in step, so a sheet index selects the matching action. The
     * disk entry is added only when DISK_ENABLED is set, and the local entry is always added last.
     */
    private void doSaveTo() {
        final List<String> menuList = new ArrayList<>();
        final List<Method.Action> actionList = new ArrayList<>();
        if (ATCompileUtil.DISK_ENABLED) {
            String savDisk = UITools.getLocaleTextResource(R.string.save_to) + UITools.getLocaleTextResource(R.string.disk_text);
            menuList.add(savDisk);
            actionList.add(new Method.Action() {
                @Override
                public void invoke() {
                    boolean isShareToDropboxSupport = false;
                    // An UNKNOWN or STORE scheme for fileId selects the server-side share, which
                    // needs no local copy. Any other scheme falls back to uploading the downloaded
                    // file, which must exist.
                    ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(fileId);
                    if (scheme == ImageDownloader.Scheme.UNKNOWN || scheme == ImageDownloader.Scheme.STORE) {
                        isShareToDropboxSupport = true;
                    }
                    if (!isShareToDropboxSupport && !saveFile.exists()) {
                        BaseApplication.Instance.postToast(R.string.please_download_file, Toast.LENGTH_SHORT);
                        return;
                    }

                    final boolean finalIsShareToDropboxSupport = isShareToDropboxSupport;
                    getBaseActivity().startActivityForResult(ModuleApiManager.getDisk2Api().makeSelectDirectoryIntent(getActivity()), getBaseActivity().new ActivityResultAction() {
                        @Override
                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                            // The directory picker returns the chosen path in fullPath and whether
                            // it accepts uploads in uploadAble. A missing flag counts as not
                            // uploadable.
                            if (Activity.RESULT_OK == resultCode) {
                                final String dir = data.getStringExtra("fullPath");
                                boolean uploadAble = data.getBooleanExtra("uploadAble", false);
                                if (!uploadAble) {
                                    Toast.makeText(getActivity(), R.string.no_upload_permission, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setMessage(UITools.getLocaleTextResource(R.string.uploading));
                                progressDialog.setCancelable(false);
                                progressDialog.show();

                                (new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            String message = UITools.getLocaleTextResource(R.string.upload_success);
                                            if (finalIsShareToDropboxSupport) {
                                                // The target is the chosen directory joined with the
                                                // file name. For example, dir "/docs" and name
                                                // "a.pdf" give "/docs/a.pdf". A non-empty server
                                                // message replaces the default success text.
                                                DataResult2<String> result = FileStorageClient.getInstance().shareToNewDiskAsync(fileId, dir + "/" + name);
                                                if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                                                    message = result.getMessage();
                                                }
                                            } else {
                                                // An existing record for the same local path and
                                                // directory is reused rather than duplicated. Name
                                                // and size are refreshed on every attempt before it
                                                // is saved and passed to the upload.
                                                UploadDiskModel uploadDiskModel = UploadDiskModel.getSingle(saveFile.getAbsolutePath(), dir);
                                                if (uploadDiskModel == null) {
                                                    uploadDiskModel = new UploadDiskModel();

                                                    uploadDiskModel.setLocalPath(saveFile.getAbsolutePath());
                                                    uploadDiskModel.setLastModified(saveFile.lastModified());
                                                    uploadDiskModel.setTargetDir(dir);
                                                }
                                                uploadDiskModel.setName(name);
                                                uploadDiskModel.setSize(saveFile.length());
                                                uploadDiskModel.save();
                                                DiskSdkClient.getInstance().upload(uploadDiskModel, null);
                                            }
                                            progressDialog.success(message, null);

                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                            // Any failure, including runtime errors, is shown
                                            // through CustomException.formatMessage with
                                            // upload_fail as the fallback text.
                                            progressDialog.error(CustomException.formatMessage(e, UITools.getLocaleTextResource(R.string.upload_fail)), null);
                                        }
                                    }
                                }).start();
                            }
                        }
                    });
                }
            });
        }
        menuList.add(UITools.getLocaleTextResource(R.string.save_to_local));
        actionList.add(new Method.Action() {
            @Override
            public void invoke() {
                // Saving locally copies nothing. It only confirms the path of the
                // already-downloaded file, or asks the user to download it first.
                if ( ! saveFile.exists()) {
                    BaseApplication.Instance.postToast(R.string.please_download_file, Toast.LENGTH_SHORT);
                    return;
                }

                BaseApplication.Instance.postToast(UITools.getString(R.string.have_saved_to, saveFile.getAbsolutePath()), Toast.LENGTH_SHORT);
            }
        });
        String[] menus = new String[menuList.size()];
        menus = menuList.toArray(menus);
        final ActionSheet actionSheet = new ActionSheet(getActivity());
        actionSheet.show(menus, new Method.Action1<Integer>() {
            @Override
            public void invoke(Integer which) {
                actionSheet.hide();
                actionList.get(which).invoke();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cancel();
    }

    @Override
    public boolean onBackPressedIntercept() {
        // The web view's own history is used first. When it has nothing to go back to, the
        // activity is finished and the base class result is still returned.
        if ( previewView instanceof SwipeRefreshWebView) {
            SwipeRefreshWebView webView = (SwipeRefreshWebView)previewView;
            if (webView.goBack()) return true;
            finish();
        }
        return super.onBackPressedIntercept();
    }

    /**
     * Cancels the task registered under downloadKey, if any, and relabels both buttons as
     * continue. Nothing happens when no task exists.
     */
    protected void cancel() {
        FileDownloader fileDownloader = FileDownloader.downloadManager.get(downloadKey);
        if (fileDownloader != null) {
            fileDownloader.cancel();
            downloadTextView.setText(getString2(R.string.continue_download));
            downloadTextViewBottom.setText(getString2(R.string.continue_download));
        }
    }

    /**
     * Returns the last path segment. Java's split drops trailing empty strings, so "a/b/c" gives
     * "c" and "a/b/" gives "b".
     */
    private String getShareId(String url) {
        String[] parts = url.split("/");
        return parts[parts.length -1];
    }

    /**
     * Clears the title, shows the loading indicator and hides the body.
     */
    protected void loadDiskModelFromRemote() {
        headBarTitleView.setText("");
        loadingView.setVisibility(View.VISIBLE);
        bodyLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets both bars to 0, marks both buttons as in progress with a pause label, then fetches
     * the file into downloadSaveFile on a new thread. The progress listener reports progress,
     * decryption and completion.
     */
    protected void downloadFile() throws Exception {
        setProgress(0);
        setStartDownloadLayoutColor();
        downloadTextView.setText(getString2(R.string.pause_download));
        downloadTextViewBottom.setText(getString2(R.string.pause_download));

        (new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    FileStorageClient.getInstance().getFile(fileId, downloadSaveFile.getAbsolutePath(), progressListener);
                    // If the plaintext file exists once getFile returns, a posted click on the UI
                    // thread runs switchDownloadStatus, which opens it.
                    File tmpFile = new File(saveFile.getAbsolutePath());
                    if(tmpFile.exists()) {
                        BaseApplication.uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadLayout.performClick();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Makes both buttons visible whatever their earlier state, and gives them the same background
     * colour that setDownloadLayout uses for every state except finished.
     */
    private void setStartDownloadLayoutColor() {

        if ( downloadLayout.getVisibility() != View.VISIBLE) {
            downloadLayout.setVisibility(View.VISIBLE);
        }

        if (downloadLayoutBottom.getVisibility() != View.VISIBLE) {
            downloadLayoutBottom.setVisibility(View.VISIBLE);
        }

        downloadLayout.setBackgroundColor(0xff808080);
        downloadLayoutBottom.setBackgroundColor(0xff808080);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setViews needs the views bound by initViews, so it runs only once the view exists.
        setViews();
    }

    /**
     * Reads the intent extras. The order matters: saveFile must exist before saveFileInfo, the
     * .tmp path, the download key and downloadSaveFile are derived from it.
     */
    protected void initParams() {
        Intent intent = this.getIntent();
        this.fileId = intent.getStringExtra("fileId");
        this.name = intent.getStringExtra("name");
        // A missing size extra becomes 0, which setViews and setDownloadLayout treat as unknown.
        this.size = intent.getLongExtra("size", 0);
        this.sizeString = intent.getStringExtra("sizeString");

        // Without this extra the file is treated as not encrypted, and no decryption is attempted.
        fileUnityUtil = (FileUnityUtil) intent.getSerializableExtra("fileUnityUtil");
        if(fileUnityUtil != null) {
            fileUnityUtil.setContext(getBaseActivity());
            isEncryptedFile = fileUnityUtil.isEncryptedFile();
        }

        saveFile = generateSavePath(fileId, name);
        this.saveFileInfo();

        downloadTmpSaveFile = new File(saveFile.getAbsolutePath() + ".tmp");
        getDownloadKey();

        if(isEncryptedFile) {
            downloadSaveFile = new File(saveFile.getAbsolutePath() + ".enc");
        } else {
            downloadSaveFile = saveFile;
        }

        // Callbacks may arrive off the UI thread. Percent and completion updates are moved to it,
        // and the getActivity null checks drop them once the fragment is detached.
        progressListener = new PercentProgressListener() {
            @Override
            public void onPercentProgress(final int p) {
                if(getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(p);
                    }
                });
            }

            @Override
            public void onProgress(long progress, long total) {
                super.onProgress(progress, total);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                // Decrypts the .enc download into saveFile. If decryption fails, only a toast is
                // shown and saveFile may still be missing, so the buttons keep offering a
                // download.
                if (isEncryptedFile) {
                    try {
                        fileUnityUtil.decryptFile(downloadSaveFile.getAbsolutePath(), saveFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        BaseApplication.Instance.postToast(CustomException.formatMessage(e, "文件解密失败"), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFail(Throwable e) {
                super.onFail(e);
                // The failure reason is formatted with download_fail as the fallback text.
                BaseApplication.Instance.postToast(CustomException.formatMessage(e, getString(R.string.download_fail)), Toast.LENGTH_SHORT);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if(getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-reads the files on disk, so the buttons show the finished, partial or
                        // paused state.
                        setDownloadLayout();
                    }
                });
            }
        };
    }

    /**
     * Recomputes the key from saveFile's path on every call and stores it in the field.
     */
    private String getDownloadKey() {
        downloadKey =  FileStorageClient.getInstance().getDownloadKey(saveFile.getAbsolutePath());
        return downloadKey;
    }

    /**
     * The size label prefers a positive byte count, then a non-empty sizeString, then the unknown
     * text. The preview request then runs with default handling, because no callbacks are given.
     */
    protected void setViews() {
        headBarTitleView.setText(name);
        iconView.setImageResource(FileUtil.getFileLargeIconByName(name));
        nameView.setText(name);
        if (size > 0) {
            sizeView.setText(FileUtil.getFileSize(size));
        } else if (TextUtils.isEmpty(sizeString)) {
            sizeView.setText(R.string.unknown);
        } else {
            sizeView.setText(sizeString);
        }

        tryPreview(null, null);
    }

    /**
     * Fallback when no preview can be shown. After an IOException it opens an existing local copy
     * or reports a network problem. Any other error, or none, shows the reason and triggers the
     * download button.
     */
    protected void setNoPreviewAndDownload() {
        hideContainerLayout();
        previewProgressbar.setVisibility(View.GONE);
        downloadRootLayout.setVisibility(View.VISIBLE);
        if (prevError instanceof IOException) {
            if (saveFile.exists()) {
                FileUtil.openFile(getActivity(), saveFile.getAbsolutePath());
            } else {
                previewStatusView.setText(getString2(R.string.network_exception_please_try_again_later));
                BaseApplication.Instance.postToast(getString2(R.string.network_exception_please_try_again_later), Toast.LENGTH_SHORT);
            }
        } else {
            if ( prevError == null) {
                previewStatusView.setText(getString2(R.string.file_not_preview));
            }
            else {
                previewStatusView.setText(CustomException.formatMessage(prevError, getString2(R.string.file_not_preview)));
            }
            setDownloadLayout();

            // The click goes through switchDownloadStatus, so an existing file is opened and a
            // running task is paused rather than a second download being started.
            this.downloadLayout.performClick();//自动下载
        }
    }

    /**
     * Maps disk state to the button state. Neither file means start, saveFile means open, and only
     * the .tmp file means partial: running or paused, depending on whether a task is registered
     * under downloadKey.
     */
    protected void setDownloadLayout() {

        downloadLayout.setBackgroundColor(0xff808080);
        downloadLayoutBottom.setBackgroundColor(0xff808080);

        if ( ! saveFile.exists() && ! downloadTmpSaveFile.exists()) {
            //未下载：点击开始下载
            setDownloadText(getString2(R.string.start_download));
        } else {
            if (saveFile.exists()) {
                downloadLayout.setBackgroundColor(0xff4899eb);
                downloadLayoutBottom.setBackgroundColor(0xff4899eb);
                //下载完毕：单击打开（蓝色）
                setDownloadText(getString2(R.string.click_open));
            } else {
                if (size > 0) {
                    // Percent of the partial file. For example, a .tmp of 2,500,000 bytes with
                    // size 10,000,000 gives 25. With an unknown size the bar is left as it was.
                    setProgress((int) (downloadTmpSaveFile.length() * 100.0 / size));
                }
                FileDownloader fileDownloader = FileDownloader.downloadManager.get(downloadKey);

                if (fileDownloader != null) {
                    //正在下载中：点击暂停下载
                    try {
                        downloadFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    downloadTextView.setText(getString2(R.string.pause_download));
                    downloadTextViewBottom.setText(getString2(R.string.pause_download));

                } else {
                    //暂停下载：点击继续下载
                    downloadTextView.setText(getString2(R.string.continue_download));
                    downloadTextViewBottom.setText(getString2(R.string.continue_download));
                }
            }
        }
    }

    /**
     * Sets the same label on both buttons and empties both bars.
     */
    protected void setDownloadText(String text) {
        downloadTextView.setText(text);
        downloadTextViewBottom.setText(text);
        setProgress(0);
    }

    /**
     * The bottom bar is updated only while the preview child is displayed.
     */
    protected void setProgress(int percentNumber) {
        setDownloadProgress(percentNumber, downloadLayout, progressView);
        if ( storageViewAnimator.getDisplayedChild() == 1 ) {
            setDownloadProgress(percentNumber, downloadLayoutBottom, progressViewBottom);
        }
    }

    /**
     * Bar width is the button's measured width times percent over 100, in integer maths. For
     * example, 600 px at 37 percent gives 222 px. An unmeasured button is measured first, so the
     * result is not always 0 before layout.
     */
    private void setDownloadProgress(int percentNumber, View downloadViewLayout, View progressView) {
        if ( downloadViewLayout.getMeasuredWidth() == 0) downloadViewLayout.measure(0, 0);
        ViewGroup.LayoutParams lp = progressView.getLayoutParams();
        lp.width = downloadViewLayout.getMeasuredWidth() * percentNumber / 100;
        progressView.setLayoutParams(lp);
    }

    /**
     * Clears prevError, then fetches the preview URL on the io scheduler and handles the result on
     * the main thread. Either callback can return true to skip the default action: preview on
     * success, or the download fallback on error.
     */
    protected void tryPreview(final Method.Func1<String, Boolean> onSuccessFunction,
                              final Method.Func<Boolean> onErrorFunction) {
        prevError = null;
        Observable.defer(new Callable<Observable<String>>() {
            @Override
            public Observable<String> call() throws Exception {
                // defer turns an exception thrown here into onError. With RxJava 2, a null URL
                // also ends in onError, because just rejects null.
                String previewUrl = FileStorageClient.getInstance().getPreviewUrl(fileId);
                return Observable.just(previewUrl);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(String previewUrl) {
                        if (onSuccessFunction != null && onSuccessFunction.invoke(previewUrl)) return;
                        preview(previewUrl);
                    }

                    @Override
                    public void onError(final Throwable e) {
                        if (onErrorFunction != null && onErrorFunction.invoke()) return;
                        // The error is ignored once the activity is finishing, so no views are
                        // changed on a screen that is closing.
                        if (getBaseActivity().isFinishing()) return;
                        prevError = e;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setNoPreviewAndDownload();
                                // A deleted remote file hides both buttons. This happens after
                                // setNoPreviewAndDownload has already run its automatic click.
                                if ( e.getCause() instanceof FileDeletedException) {
                                    downloadLayout.setVisibility(View.INVISIBLE);
                                    downloadLayoutBottom.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds a new web view on every call. Running out of memory is reported as file_to_large, and
     * any other failure falls back with prevError unchanged.
     */
    protected void preview(String url) {
        try {
            SwipeRefreshWebView webView = new SwipeRefreshWebView(getContext());
            showContainerLayout(webView, true);
            webView.loadUrl(url);
            isPreviewing = true;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            prevError = new CustomException(getString2(R.string.file_to_large));
            setNoPreviewAndDownload();
        } catch (Throwable e) {
            e.printStackTrace();
            setNoPreviewAndDownload();
        }
    }

    /**
     * Records the view as previewView, adds it at full size, and attaches the landscape scroll
     * listener. With isAnim the switch to child 1 waits 700 ms, otherwise it happens at once.
     */
    protected void showContainerLayout(View view, boolean isAnim) {
        previewView = view;
        if (view != null) {
            containerLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setOnTouchListener(createScrollListener());
        }
        if ( isAnim) {
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    storageViewAnimator.setDisplayedChild(1);
                }
            }, 700);
        } else {
            storageViewAnimator.setDisplayedChild(1);
        }
    }

    protected void hideContainerLayout() {
        // Skipped while finishing, so neither the theme nor the animator is touched on a closing
        // screen.
        if (getBaseActivity().isFinishing()) return;
        theme.setBackgroundColor(headBarLayout, BGTheme.getAppBarBackgroundColor());
        storageViewAnimator.setInAnimation(getContext(), R.anim.fade_in);
        storageViewAnimator.setOutAnimation(getContext(), R.anim.fade_out);
        storageViewAnimator.setDisplayedChild(0);
    }

    /**
     * The generated key name is always part of the file name. With a non-empty name the result is
     * base(generated).ext. For example, "report.pdf" gives "report(" plus the generated name plus
     * ").pdf". Without a name, only the generated name is used.
     */
    public static File generateSavePath(String fileId, String name) {
        String fileName = AppInit.fileNameGenerator.generate(FileStorageSetup.generateKey(fileId));
        if ( ! TextUtils.isEmpty(name)) {
            String ext = FileUtil.getFileExtentions(name);
            if (!TextUtils.isEmpty(ext)) {
                ext = "." + ext;
            }
            String nameWithoutExt = FileUtil.getNameWithoutExt(name);
            // Bases of 41 to 45 characters are kept whole, while a 46-character base becomes its
            // first 40 characters plus "...", 43 in all.
            if(nameWithoutExt.length() > 45) {
                nameWithoutExt = nameWithoutExt.substring(0, 40) + "...";
            }

            fileName = nameWithoutExt + "("+fileName+")" + ext;
        }
        return new File(DirectoryUtil.getUserFileDirectory() + "/" + fileName);
    }

    protected void saveFileInfo() {
        // A new record with the local path, name and size is saved every time initParams runs.
        GSaveFileInfoModel model = new GSaveFileInfoModel();
        model.setLocalPath(this.saveFile.getAbsolutePath());
        model.setFileName(name);
        model.setSize(size);
        model.save();
    }


    /**
     * One option sheet entry: the label shown and the action run when it is chosen.
     */
    private static class FileOptionEntity {
        String name;
        Method.Action action;

        public FileOptionEntity(String name, Method.Action action) {
            this.name = name;
            this.action = action;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Method.Action getAction() {
            return action;
        }

        public void setAction(Method.Action action) {
            this.action = action;
        }
    }

    /**
     * Used only in landscape. It adds up vertical drag distance and shows the head bar after a
     * downward drag longer than 10 dp, or hides it after an upward one. A change of direction
     * resets the other counter.
     */
    protected View.OnTouchListener createScrollListener() {
        return new View.OnTouchListener() {
            float lastY;
            float upCount;
            float downCount;
            int screenOrientation;
            // Converted once per listener. For example, at a density of 2 it is 20 px, so three
            // downward moves of 8 px (24 in total) show a hidden bar.
            int distance = UnitConverter.dip2px(10);
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float nowY = event.getRawY();
                int action = event.getAction();

                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                         // The orientation is sampled at each touch down and applies to the whole
                         // gesture.
                         Configuration configuration = getActivity2().getResources().getConfiguration(); //获取设置的配置信息
                        screenOrientation = configuration.orientation; //获取屏幕方向
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if ( screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            float offsetY = nowY - lastY;
                            if ( offsetY > 0) {
                                downCount += offsetY;
                                upCount = 0;
                            } else if ( offsetY < 0) {
                                upCount -= offsetY;
                                downCount = 0;
                            }

                            if ( downCount > distance && headBarLayout.getVisibility() == View.GONE) {
                                headBarLayout.setVisibility(View.VISIBLE);
                                // Both counters are reset after a toggle, so the next toggle needs
                                // a fresh drag longer than the threshold.
                                upCount = downCount = 0;
                            }
                            else if ( upCount > distance && headBarLayout.getVisibility() == View.VISIBLE) {
                                headBarLayout.setVisibility(View.GONE);
                                upCount = downCount = 0;
                            }
                        }

                        break;

                    default:
                        break;
                }
                // lastY is updated on every event, including the touch down, so the first move is
                // measured from where the finger landed.
                lastY = nowY;
                // Returning false lets the view handle the touch as well, so the web page still
                // scrolls.
                return false;
            }
        };
    }
}
