/*
 * Shows an image chat message in a bubble and moves it through download, decryption, display and
 * failure. Binding a message uses its send status and image status to pick one path: start a
 * download, load a cached original or thumbnail, show the failed image, or show the local file
 * being sent along with its upload progress. Downloads run on a new thread through
 * FileStorageClient and report to the DisposableObserver held in progressSubscriber. Only the
 * newest subscriber may move the progress bar, and it calls refresh() when done or sets FAIL on
 * error. Loaded files go through Glide into imageTarget, which sizes the ImageView with
 * setImageBitmap.
 */
package com.quaviro.message.view.viewholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.message.view.viewholder.forward.ForwardMenu;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.ImageMessageContent;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.QDecoderHandler;
import com.quaviro.sled.util.UnitConverter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.dinuscxj.progressbar.CircleProgressBar;

import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener so that taps on the inflated content view reach onClick, which
 * either retries a failed image or opens the media.
 */
public class ImageMessageViewHolder extends MessageOrientationInversionBubbleViewHolder implements View.OnClickListener {

    /**
     * Content of the currently bound message, reassigned on every setMessageEntityCore; download
     * threads copy it into a local so a rebind does not change the message they work on.
     */
    protected ImageMessageContent messageContent;
    protected ImageView imageView;
    protected View progressMaskView;
    protected CircleProgressBar progressBar;
    /**
     * The one observer allowed to drive the progress views; it is replaced by the create methods
     * and cleared by resetProgressSubscriber, and setProgress compares against it to drop stale
     * updates.
     */
    protected DisposableObserver<ProgressInfo> progressSubscriber;
    /**
     * True only when the content has a non-empty cipher key and the message client has an
     * encryptor; download() checks it before anything else.
     */
    protected boolean isEncrypted;

    public ImageMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize(){
        super.initialize();
        // The layout is inflated without a parent and handed to setContentView; click and long
        // click are set on that whole view, not only on the ImageView.
        View v = layoutInflater.inflate(R.layout.chat_msg_content_image, null);
        imageView = (ImageView)v.findViewById(R.id.image_view);
        progressMaskView = v.findViewById(R.id.progress_mask_view);
        progressBar = (CircleProgressBar)v.findViewById(R.id.progress_bar);
        setContentView(v);
        v.setOnClickListener(this);
        v.setOnLongClickListener(defaultLongClickListener);
    }

    /**
     * Applies the progress at once on the main thread; from any other thread the update is posted
     * to rootLayout and runs later on the UI thread.
     */
    protected void setProgress(int progress){
        if(Looper.myLooper() == Looper.getMainLooper()) {
            setProgressOnMainThread(progress);
        }
        else {
            // Captures the subscriber current at post time; if a rebind or a new download has
            // replaced or cleared progressSubscriber before the runnable runs, the update is
            // dropped. For example, 40% is posted, the holder is rebound, reset sets the field to
            // null, and the runnable returns without touching the bar.
            final DisposableObserver<ProgressInfo> subscriber = progressSubscriber;
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    if(subscriber != progressSubscriber){
                        return;
                    }
                    setProgressOnMainThread(progress);
                }
            });
        }
    }

    /**
     * Progress views are hidden again on every bind, so they only show while updates keep arriving
     * for the bound message.
     */
    protected void setProgressOnMainThread(int progress){
        progressBar.setVisibility(View.VISIBLE);
        progressMaskView.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity){
        // Disposing first stops the previous message's download from updating this recycled
        // holder; posts already queued are dropped by the check in setProgress.
        resetProgressSubscriber();
        super.setMessageEntityCore(msgEntity);
        messageContent = (ImageMessageContent) msgEntity.getMessageContent();
        isEncrypted = !TextUtils.isEmpty(messageContent.getCipherKey())
                && MessageService.getClient().getMessageEncryptor() != null;
        ImageMessageContent.ImageStatus imageStatus = messageContent.getImageStatus();
        progressBar.setVisibility(View.INVISIBLE);
        progressMaskView.setVisibility(View.INVISIBLE);

        // Resets to the default background so a recycled holder does not keep showing the previous
        // message's image while the load or download runs.
        imageView.setImageResource(R.drawable.chat_msg_default_img_bg);

        // With send status 3 the image comes from the server: INIT starts a download, ORIGINAL and
        // THUMBNAIL load the cached file, and FAIL shows the failed image; any other image status
        // leaves the default background.
        if(msgEntity.getSendStatus() == 3){
            if(imageStatus == ImageMessageContent.ImageStatus.INIT) {
                download();
            }
            else if(imageStatus == ImageMessageContent.ImageStatus.ORIGINAL){
                setImageViews(messageContent.getImageFile());
            }
            else if(imageStatus == ImageMessageContent.ImageStatus.THUMBNAIL){
                setImageViews(messageContent.getThumbnailFile());
            }
            else if(imageStatus == ImageMessageContent.ImageStatus.FAIL){
                setFailViews();
            }
        }
        else if (messageContent.checkSendFile()) {
            File sendFile = messageContent.getSendFile();
            setImageViews(sendFile);
            if(msgEntity.getSendStatus() == 1) {
                // Joins a running upload by its upload key; with no uploader, an empty download
                // URL shows 0% and a non-empty one shows 100%.
                FileUploader fileUploader = FileUploader.uploadManager.get(messageContent.getUploadKey());
                if (fileUploader != null) {
                    fileUploader.getUploadSubject().subscribe(createProgressSubscriber());
                }
                else{
                    if(TextUtils.isEmpty(messageContent.getDownloadUrl()))
                        setProgress(0);
                    else
                        setProgress(100);
                }
            }
        }
    }

    /**
     * Glide loads into imageTarget instead of the ImageView so the view can be resized to the
     * bitmap. The listener marks the field's content FAIL on error and returns false, so Glide
     * still shows the error drawable. Any Throwable from starting the load is only printed.
     */
    protected void setImageViews(final File file){
        try {
            Glide.with(context)
                    .load(file)
                    .error(R.drawable.chat_msg_default_failed_img_bg)
                    .placeholder(R.drawable.chat_msg_default_img_bg)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            messageContent.setImageStatus(ImageMessageContent.ImageStatus.FAIL);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageTarget);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void setFailViews(){
        imageView.setImageResource(R.drawable.chat_msg_default_failed_img_bg);
    }

    /**
     * Encrypted images take their own path before the GIF test; the GIF test lowercases the name
     * and looks for ".gif" anywhere in it, so "a.GIF" and "a.gif.png" both fetch the original.
     */
    protected void download(){
        if(isEncrypted){
            downloadEncrypt();
            return;
        }
        //是否是GIF动图
        if(!TextUtils.isEmpty(messageContent.getFileName()) && messageContent.getFileName().toLowerCase(Locale.ROOT).contains(".gif")) {
            downloadOriginal();
        } else {
            downloadThumbnail();
        }

    }

    /**
     * Looks up a running download by the key for the target path and subscribes to it instead of
     * starting a second one. Otherwise it shows 0%, creates the subscriber on the calling thread
     * so setProgress sees it as current, and runs getFile on a new thread. An exception there sets
     * FAIL and calls refresh() from that thread.
     */
    protected void downloadOriginal(){
        final ImageMessageContent messageContent = this.messageContent;
        final File imageFile = messageContent.getImageFile();
        FileDownloader fileDownloader = FileDownloader.downloadManager.get(FileStorageClient.getInstance().getDownloadKey(imageFile.getAbsolutePath()));
        if(fileDownloader == null) {
            setProgress(0);
            final DisposableObserver<ProgressInfo> subscriber = createProgressSubscriber();
            new Thread() {
                @Override
                public void run() {
                    try {
                        FileStorageClient.getInstance().getFile(messageContent.getDownloadUrl(), imageFile.getAbsolutePath(), 0, 0, subscriber);
                    } catch (Exception e) {
                        e.printStackTrace();
                        messageContent.setImageStatus(ImageMessageContent.ImageStatus.FAIL);
                        refresh();
                    }
                }
            }.start();
        }
        else {
            fileDownloader.getDownloadSubject().subscribe(createProgressSubscriber());
        }
    }

    /**
     * Follows the same flow as downloadOriginal but writes to the thumbnail file and passes 300
     * instead of 0 as the third getFile argument.
     */
    protected void downloadThumbnail(){
        final ImageMessageContent messageContent = this.messageContent;
        final File imageFile = messageContent.getThumbnailFile();
        FileDownloader fileDownloader = FileDownloader.downloadManager.get(FileStorageClient.getInstance().getDownloadKey(imageFile.getAbsolutePath()));
        if(fileDownloader == null) {
            setProgress(0);
            final DisposableObserver<ProgressInfo> subscriber = createProgressSubscriber();
            new Thread() {
                @Override
                public void run() {
                    try {
                        FileStorageClient.getInstance().getFile(messageContent.getDownloadUrl(), imageFile.getAbsolutePath(), 300, 0, subscriber);
                    } catch (Exception e) {
                        e.printStackTrace();
                        messageContent.setImageStatus(ImageMessageContent.ImageStatus.FAIL);
                        refresh();
                    }
                }
            }.start();
        }
        else {
            fileDownloader.getDownloadSubject().subscribe(createProgressSubscriber());
        }
    }

    /**
     * Downloads to a sibling path with ".enc" appended (for example "img.jpg" becomes
     * "img.jpg.enc"). The downloader key is that encrypted path, and the subscriber decrypts into
     * the plain path when the download completes.
     */
    protected void downloadEncrypt(){
        final ImageMessageContent messageContent = this.messageContent;
        final File imageFile = messageContent.getFile();
        final File encryptFile = new File(imageFile.getAbsolutePath()+".enc");
        FileDownloader fileDownloader = FileDownloader.downloadManager.get(FileStorageClient.getInstance().getDownloadKey(encryptFile.getAbsolutePath()));
        if(fileDownloader == null) {
            setProgress(0);
            final DisposableObserver<ProgressInfo> subscriber = createEncryptProgressSubscriber(encryptFile.getAbsolutePath(), imageFile.getAbsolutePath());
            new Thread() {
                @Override
                public void run() {
                    try {
                        FileStorageClient.getInstance().getFile(messageContent.getDownloadUrl(), encryptFile.getAbsolutePath(), 0, 0, subscriber);
                    } catch (Exception e) {
                        e.printStackTrace();
                        messageContent.setImageStatus(ImageMessageContent.ImageStatus.FAIL);
                        refresh();
                    }
                }
            }.start();
        }
        else {
            fileDownloader.getDownloadSubject().subscribe(createEncryptProgressSubscriber(encryptFile.getAbsolutePath(), imageFile.getAbsolutePath()));
        }
    }

    /**
     * Safe to call repeatedly; nulling the field after dispose makes any runnable already posted
     * by setProgress see a mismatch and skip.
     */
    protected void resetProgressSubscriber(){
        if(progressSubscriber != null){
            progressSubscriber.dispose();
            progressSubscriber = null;
        }
    }

    protected DisposableObserver<ProgressInfo> createProgressSubscriber(){
        resetProgressSubscriber();
        progressSubscriber = new ImageProgressSubscriber();
        return progressSubscriber;
    }

    /**
     * The peer type, peer id and cipher key are read now, so decryption uses the message the
     * download started for even if the holder is rebound before completion.
     */
    protected DisposableObserver<ProgressInfo> createEncryptProgressSubscriber(final String encryptFilePath,
                                                                               final String originalFilePath){
        resetProgressSubscriber();
        final int talkWithType =  msgEntity.getTalkWithType();
        final String talkWithId = msgEntity.getTalkWithId();
        final String cipherKey = messageContent.getCipherKey();
        progressSubscriber = new ImageProgressSubscriber(){
            @Override
            public void onComplete() {
                try {
                    File originalFile = new File(originalFilePath);
                    // Decrypts only when the plain file is missing or empty. A subscriber that
                    // joins a download whose output is already decrypted therefore skips straight
                    // to refresh. Decryption runs on whichever thread delivers onComplete.
                    if(!originalFile.exists() || originalFile.length() == 0) {
                        MessageService.getClient().getMessageEncryptor()
                                .decryptMedia(talkWithType, talkWithId, encryptFilePath, originalFilePath, cipherKey);
                    }
                    // On success the base onComplete calls refresh(); any failure, including
                    // decryption, goes through the base onError, which marks the image FAIL.
                    super.onComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                    super.onError(e);
                }
            }
        };
        return progressSubscriber;
    }

    /**
     * A tap on a failed image resets it to INIT and refreshes, so a bind with send status 3 starts
     * the download again. Taps in the INIT state do nothing. A thumbnail or original opens the raw
     * message's media.
     */
    @Override
    public void onClick(View v) {
        if(messageContent.getImageStatus() == ImageMessageContent.ImageStatus.FAIL){
            messageContent.setImageStatus(ImageMessageContent.ImageStatus.INIT);
            refresh();
        }
        else if(messageContent.getImageStatus() == ImageMessageContent.ImageStatus.THUMBNAIL
                || messageContent.getImageStatus() == ImageMessageContent.ImageStatus.ORIGINAL){
            MessageHelper.openMedia((Activity) context, rawMsgEntity, null);
        }
    }

    /**
     * Tries the full file first, then the thumbnail, then the bitmap on screen; when the shown
     * drawable is not a BitmapDrawable, for example a GIF, nothing is decoded.
     */
    public void tryDecodeQrCode(Context context){//识别图中的二维码
        File imageFile = messageContent.getFile();
        if(imageFile.exists()) {
            QDecoderHandler.tryHandlerImage(context, imageFile.getAbsolutePath());
            return;
        }
        File thumbFile = messageContent.getThumbnailFile();
        if(thumbFile.exists()) {
            QDecoderHandler.tryHandlerImage(context, thumbFile.getAbsolutePath());
            return;
        }
        Drawable d = imageView.getDrawable();
        if(d instanceof BitmapDrawable){
            BitmapDrawable bd =  (BitmapDrawable)d;
            QDecoderHandler.tryHandlerImage(context, bd.getBitmap());
        }
    }

    @Override
    protected boolean canOpenSelectMode() {
        // Selection is offered only when the parent allows it and the send status is 3.
        return super.canOpenSelectMode() && msgEntity.getSendStatus() == 3;
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList(){
        // Menu order is the parent's items, the forward items, the QR item, the collection item
        // (left out for read-only messages), then reply.
        List<ViewHolderLongClickMenu> result = super.getContextMenuItemList();
        result.addAll(ForwardMenu.createForwardMenus(context, msgEntity));
        result.add(getLongClickMenuIdentifyQrCode());
        if(!DMessageModel.isMsgReadOnly(msgEntity.getMsgId()))
            result.add(getLongClickMenuCollection());
        result.add(getLongClickMenuReply());
        return result;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu menu){
        // ForwardMenu gets the first chance and returns true when it consumed the click; the
        // remaining items are matched with equals against freshly obtained menu objects.
        if(ForwardMenu.handleContextMenuItemClick(context, menu,msgEntity)){
        }
        else if(menu != null && menu.equals(getLongClickMenuIdentifyQrCode())){
            tryDecodeQrCode(context);
        }
        else if(menu != null && menu.equals(getLongClickMenuCollection())){
            // Builds a collection record from the sender fields and the raw message content, typed
            // as an image, and sends it through UamApiService.
            UnityCollectionModel collectionModel = new UnityCollectionModel();
            collectionModel.setSourceType(msgEntity.getFromType());
            collectionModel.setSourceId(msgEntity.getFromId());
            collectionModel.setSourceName(msgEntity.getFromName());
            collectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
            collectionModel.setContentType(UnityCollectionModel.CONTENT_TYPE_IMAGE);
            collectionModel.setContent(msgEntity.getContent());
            UamApiService.addUnityCollection(collectionModel);
        }
        else{
            super.onContextMenuItemClick(menu);
        }
    }

    @Override
    public void tryAutoDownload(){
        super.tryAutoDownload();
        // Runs the parent's auto-download step first, then lets the content start its own.
        messageContent.tryAutoDownload();
    }

    /**
     * Bitmap and BitmapDrawable results are sized by setImageBitmap. Any other drawable, such as a
     * GIF, is set as it is with WRAP_CONTENT. A GifDrawable is started by hand because a custom
     * target does not start it the way an ImageView target does.
     */
    CustomTarget imageTarget = new CustomTarget() {
        @Override
        public void onResourceReady(Object resource, Transition transition) {
            Bitmap bitmap = null;
            if(resource instanceof Bitmap)
                bitmap = (Bitmap)resource;
            else if(resource instanceof BitmapDrawable)
                bitmap = ((BitmapDrawable)resource).getBitmap();
            if(bitmap != null)
                setImageBitmap(imageView, bitmap);
            else if(resource instanceof Drawable){
                imageView.setImageDrawable((Drawable)resource);
                if(resource instanceof GifDrawable){
                    GifDrawable gifDrawable = (GifDrawable)resource;
                    gifDrawable.start();
                }
                ViewGroup.LayoutParams vlp = imageView.getLayoutParams();
                vlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageView.setLayoutParams(vlp);
            }
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {

        }
    };

    /**
     * onNext forwards the percentage to setProgress, which discards it if this subscriber is no
     * longer current; both end events call refresh().
     */
    class ImageProgressSubscriber extends DisposableObserver<ProgressInfo> {
        @Override
        public void onComplete() {
            refresh();
        }

        @Override
        public void onError(Throwable e) {
            // Reads the content from msgEntity at error time instead of from the field, then marks
            // it FAIL.
            ImageMessageContent messageContent = (ImageMessageContent)msgEntity.getMessageContent();
            messageContent.setImageStatus(ImageMessageContent.ImageStatus.FAIL);
            refresh();
        }

        @Override
        public void onNext(ProgressInfo progressInfo) {
            setProgress(progressInfo.getPercent());
        }
    };

    /**
     * Fits a bitmap into a box whose long side is max, 200dp in pixels. With max = 600: a 1000x300
     * bitmap (ratio above 2) gets 600x300 and is center-cropped, 1200x800 gets 600x400, and
     * 100x100 keeps its own size (WRAP_CONTENT).
     */
    public static void setImageBitmap(ImageView imageView, Bitmap bitmap){
        // A ratio above 2 on either side gives a fixed crop box. For example, with max 600 a
        // 300x1000 bitmap (height/width 3.33) gets 300x600 with CENTER_CROP. A ratio of exactly 2,
        // such as 1200x600, is not cropped and scales to 600x300.
        int max = UnitConverter.dip2px(200.0F);
        double widthToHeight = bitmap.getWidth() * 1.0 / bitmap.getHeight();
        double heightToWidth = bitmap.getHeight() * 1.0 / bitmap.getWidth();
        ViewGroup.LayoutParams vlp = imageView.getLayoutParams();
        if (widthToHeight > 2 || heightToWidth > 2) {
            if (widthToHeight > 2) {
                vlp.width = max;
                vlp.height = max / 2;
            } else {
                vlp.width = max / 2;
                vlp.height = max;
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (bitmap.getWidth() > max || bitmap.getHeight() > max) {
            if (widthToHeight > heightToWidth) {
                vlp.width = max;
                vlp.height = (int)(max * 1.0 / bitmap.getWidth() * bitmap.getHeight());
            } else {
                vlp.width = (int)(max * 1.0 / bitmap.getHeight() * bitmap.getWidth());
                vlp.height = max;
            }
        } else {
            vlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        imageView.setLayoutParams(vlp);
        imageView.setImageBitmap(bitmap);
    }
}
