/*
 * Renders one chat menu entry as an icon and a title, runs its click behaviour, and shows download
 * or install progress for entries linked to an app code. setModel binds a ChatMenuModel, and for
 * app-linked entries it starts a background thread that polls BtInstallingMap for the app's
 * progress. onClick either runs the model's callbacks or hands the extension's action params to
 * the discovery API, with a listener that reports progress back to this view. Every UI change goes
 * through post, so the polling thread and download callbacks never touch views directly;
 * changeDownloadState also redraws the icon, dimmed when the linked app is not installed.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.AppInit;
import com.quaviro.sled.bt.BtInstallingMap;
import com.quaviro.sled.download.DownloadListener;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.LinkExtendModel;
import com.quaviro.sled.module.IAppApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.BGTheme;
import com.quaviro.sled.util.EmptyImageLoadingListener;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.extension.BGImageLoader;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

import java.util.HashMap;
import java.util.Map;

public class ChatMenuItemView extends FrameLayout {

    /**
     * Describes one menu entry; onClick tries preformAction first, then action, and falls back to
     * extendModel only when action is null.
     */
    public static class ChatMenuModel {
        public String icon;
        public String title;
        public Method.Func<Boolean> preformAction;
        public Method.Action action;
        public LinkExtendModel extendModel;

        public ChatMenuModel(){}

        public ChatMenuModel(String icon, String title,  Method.Func<Boolean> preformAction, Method.Action action){
            this.icon = icon;
            this.title = title;
            this.preformAction = preformAction;
            this.action = action;
        }
    }

    protected TextView textView;
    protected ImageView imageView;
    protected TextView downloadTextView;
    protected ChatMenuModel model;
    /**
     * Shared by every instance; setImageActive uses it to ask whether the linked app is installed.
     */
    protected static IAppApi appApi = ModuleApiManager.getAppApi();
    /**
     * Set only inside runnables posted by changeDownloadState, so it changes on the UI thread;
     * while true, extension clicks are ignored.
     */
    protected boolean isDownloading;
    /**
     * The current polling thread; its finally block compares itself against this field so that an
     * older, replaced thread does not clear the state of a newer binding.
     */
    protected Thread checkDownloadingThread;
    public ChatMenuItemView(Context context)
    {
        super(context);
        initialize();
    }

    public ChatMenuItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public ChatMenuItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Called by every constructor; the layout is inflated into this view so the three findViewById
     * lookups below resolve, and it must run before setModel uses those views.
     */
    protected void initialize(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ui_chat_menu_item_view, this);
        textView = (TextView) findViewById(R.id.text_view);
        imageView = (ImageView) findViewById(R.id.image_view);
        downloadTextView = (TextView) findViewById(R.id.download_text_view);
    }

    public void setModel(final ChatMenuModel model){
        this.model = model;
        textView.setText(model.title);
        // The reset also posts an icon redraw for the new model; any earlier poller is interrupted
        // so a reused view stops tracking the previous model's app.
        changeDownloadState(false);
        if(checkDownloadingThread != null)
            checkDownloadingThread.interrupt();
        if(isOpenAppExtend()) {
            // polls the install progress of the linked app until it is no longer installing
            checkDownloadingThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    Integer progress;
                    try {

                        // A null progress means the app is not being installed, so the loop is
                        // skipped and the finally block resets the state.
                        progress = BtInstallingMap.getInstance().get(model.extendModel.getAppCode());
                        if (progress != null) {// 正在下载
                            changeDownloadState(true);
                        }
                        while (progress != null){
                            setDownloadText(progress);
                            // An interrupt from setModel or onDetachedFromWindow usually arrives
                            // here as InterruptedException, which the catch absorbs before the
                            // finally block runs.
                            Thread.sleep(200);
                            progress = BtInstallingMap.getInstance().get(model.extendModel.getAppCode());
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Captured because, inside the Runnable, this refers to the Runnable and
                        // not the thread.
                        final Thread self = this;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (checkDownloadingThread == self)
                                    changeDownloadState(false);
                            }
                        });
                    }

                }
            };
            checkDownloadingThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(checkDownloadingThread != null)
            checkDownloadingThread.interrupt();
    }

    public void onClick(String currTalkWithId,String currTalkWithName, int currTalkWithType){
        // Only an explicit TRUE consumes the click; a null or FALSE result lets the normal action
        // run.
        if(model.preformAction != null && Boolean.TRUE.equals(model.preformAction.invoke()))
            return;
        if(model.action != null){
            model.action.invoke();
        }else if(model.extendModel != null){
            try {
                // Stops a second download from starting while this entry already shows progress.
                if(isDownloading) return;
                DownloadListener downloadListener = null;
                Map<String,String> defaultParams = new HashMap<String, String>();
                if(isOpenAppExtend()) {
                    // For app-linked entries, progress is shown by the listener below on this
                    // item.
                    defaultParams.put("withProgressDialog", "0");
                    downloadListener = new DownloadListener() {
                        @Override
                        public void downloadStart() {
                            changeDownloadState(true);
                        }

                        @Override
                        public void downloadUpdate(int progress) {
                            setDownloadText(progress);
                        }

                        @Override
                        public void downloadFinish() {
                            changeDownloadState(false);
                        }
                    };
                }
                defaultParams.put("talkWithId", currTalkWithId);
                defaultParams.put("talkWithName", currTalkWithName);
                // The map holds only strings, so the numeric type is appended to an empty string.
                defaultParams.put("talkWithType", currTalkWithType + "");
                defaultParams.put("icon",model.icon);
                ModuleApiManager.getDiscoveryApi().invoke(this.getContext(), model.extendModel.getActionParams(),
                        defaultParams,
                        downloadListener);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Maps progress to the label: 0 gives the start-download text, 100 gives the start-install
     * text, and any other value such as 42 gives "42%".
     */
    protected void setDownloadText(int progress){
        final String text = progress == 0 ? UITools.getLocaleTextResource(R.string.start_download_with_space)
                : progress == 100 ? UITools.getLocaleTextResource(R.string.start_install_with_space)
                : (progress + "%");
        post(new Runnable() {
            @Override
            public void run() {
                downloadTextView.setText(text);
            }
        });
    }
    /**
     * The flag, label and icon are all updated in one posted runnable, so callers on any thread
     * get a consistent change on the UI thread.
     */
    protected void changeDownloadState(final boolean isDownloading){
        post(new Runnable() {
            @Override
            public void run() {
                ChatMenuItemView.this.isDownloading = isDownloading;
                downloadTextView.setText("");
                setImageActive();
            }
        });
    }
    protected void setImageActive(){
        // The default drawable stays visible until the loader delivers the real icon.
        imageView.setImageResource(R.drawable.ic_service_default);
        // Drawable-scheme icons are centred at their own size, and other icons are stretched to
        // fill the view.
        if (ImageDownloader.Scheme.ofUri(model.icon) == ImageDownloader.Scheme.DRAWABLE) {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        BGImageLoader.getInstance().displayImage(
                HttpRequestClient.getFileUrl(model.icon),
                imageView);
        // apps that are not installed get a darkened icon
        if(isOpenAppExtend() && !appApi.isExistsApp(getContext(), model.extendModel.getAppCode())) {
            // The view is rebound to an empty URI and its bitmap cleared, so the undimmed icon
            // requested just above does not replace the dimmed one.
            BGImageLoader.getInstance().displayImage("", imageView);
            imageView.setImageBitmap(null);
            // The bitmap is decoded at the size the view needs, capped by the loader's configured
            // maximum.
            ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(
                    new ImageViewAware(imageView),
                    AppInit.imageLoaderConfiguration.getMaxImageSize());
            BGImageLoader.getInstance().loadImage(
                    HttpRequestClient.getFileUrl(model.icon), targetSize, new EmptyImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // Zero-sized results are skipped, and the view is then left empty.
                            if (loadedImage.getWidth() > 0 && loadedImage.getHeight() > 0) {
                                Bitmap newBitmap = Bitmap.createBitmap(loadedImage.getWidth(), loadedImage.getHeight(), Bitmap.Config.ARGB_8888);
                                Bitmap blackBitmap = BGTheme.drawColorForBitmap(loadedImage, 0x99000000);
                                Canvas cv = new Canvas(newBitmap);
                                cv.drawBitmap(loadedImage, 0, 0, null);
                                cv.drawBitmap(blackBitmap, 0, 0, null);
                                // The overlay is recycled once it has been drawn into newBitmap;
                                // the loaded image is left alone because the loader may still hold
                                // it.
                                blackBitmap.recycle();
                                imageView.setImageBitmap(newBitmap);
                            }
                        }
                    });
        }
    }

    /**
     * True only for an extension with a non-empty app code; a null extension or an empty code
     * means no progress polling and no dimming.
     */
    protected boolean isOpenAppExtend(){
        return model.extendModel != null && !TextUtils.isEmpty(model.extendModel.getAppCode());
    }
}
