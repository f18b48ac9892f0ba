/*
 * Shows a chat video message as a thumbnail and, while an upload is running, a circular progress
 * bar fed by that upload's progress stream. setMessageEntityCore picks the thumbnail source and
 * then calls onBindViewHolder, which drops any earlier progress subscription and subscribes again
 * when the upload manager still holds an uploader for this message. The progressSubscriber field
 * is the shared state: setProgress compares against it to drop updates posted for a subscription
 * that has since been replaced. Taps open the media viewer, and the long-press menu adds forward,
 * collect and silent-play entries.
 */
package com.quaviro.message.view.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.message.view.viewholder.forward.ForwardMenu;
import com.quaviro.sled.activity.VideoPlayActivity;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.ImageMessageContent;
import com.quaviro.sled.model.message.VideoMessageContent;
import com.quaviro.sled.msgctr.MessageHelper;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.nostra13.universalimageloader.extension.BGImageLoader;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class VideoMessageViewHolder extends MessageOrientationInversionBubbleViewHolder {
    protected ImageView thumbView;
    protected VideoMessageContent messageContent;
    protected CircleProgressBar progressBar;
    /**
     * The single live upload subscription for this holder; it is replaced or nulled on every bind,
     * and its identity marks which posted progress updates are still current.
     */
    protected DisposableObserver<ProgressInfo> progressSubscriber;

    public VideoMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        View contentView = layoutInflater.inflate(R.layout.chat_msg_content_video, null);
        thumbView = (ImageView) contentView.findViewById(R.id.thumb_view);
        progressBar = (CircleProgressBar) contentView.findViewById(R.id.progress_bar);
        setContentView(contentView);

        thumbView.setOnLongClickListener(defaultLongClickListener);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the media also sends a read notice when this holder shows a received
                // message.
                MessageHelper.openMedia((Activity) context, rawMsgEntity, null);
                sendReadedWhenReceiver();
            }
        });
    }

    /**
     * Progress can arrive off the main thread; in that case it is posted to the row's view,
     * together with the subscriber that was current when it was posted.
     */
    protected void setProgress(final int progress){
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setProgressOnMainThread(progress);
        } else {
            final DisposableObserver<ProgressInfo> subscriber = progressSubscriber;
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    // If the holder was rebound or resubscribed before the post ran, the field no
                    // longer matches and the stale percentage is dropped instead of shown on
                    // another message's row.
                    if(subscriber != progressSubscriber){
                        return;
                    }
                    setProgressOnMainThread(progress);
                }
            });
        }
    }

    protected void setProgressOnMainThread(int progress){
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);

        messageContent = (VideoMessageContent)msgEntity.getMessageContent();
        FileModel fileModel;
        // Uses the local file when present; otherwise it builds a FileModel that points at the
        // download URL, with extension mp4 and located type 4.
        if(messageContent.getFile().exists()){
            fileModel = FileModel.loadFile(messageContent.getFile());
        } else {
            fileModel = new FileModel();
            fileModel.setDiskId(messageContent.getDownloadUrl());
            fileModel.setExtension("mp4");
            fileModel.setLocatedType(4);
        }
        fileModel.setThumbPath(messageContent.getThumbnail());

        // Clears any background left from earlier use of this recycled view.
        thumbView.setBackgroundDrawable(null);

        // Thumbnail priority: a frame from the local file being sent, then the thumbnail URL, then
        // a placeholder image.
        if(messageContent.checkSendFile()){
            VideoPlayActivity.setVideoThumb2(messageContent.getSendFile().getAbsolutePath(), thumbView);
        } else if(!TextUtils.isEmpty(messageContent.getThumbnail())) {
            BGImageLoader.getInstance().displayImage(messageContent.getThumbnail(), thumbView);
        } else {
            thumbView.setImageResource(R.drawable.empty_video_bg);
        }

        onBindViewHolder();
    }

    /**
     * Disposes any earlier subscription before creating the new one and storing it in the field,
     * so only one subscriber drives the bar at a time.
     */
    protected DisposableObserver<ProgressInfo> createProgressSubscriber(){
        if(progressSubscriber != null && !progressSubscriber.isDisposed()){
            progressSubscriber.dispose();
        }
        progressSubscriber = null;

        progressSubscriber = new DisposableObserver<ProgressInfo>() {
            @Override
            public void onComplete() {
                refresh();
            }
            @Override
            public void onError(Throwable e) {
                ImageMessageContent messageContent = (ImageMessageContent) msgEntity.getMessageContent();
                messageContent.setImageStatus(ImageMessageContent.ImageStatus.FAIL);
                refresh();
            }
            @Override
            public void onNext(ProgressInfo s) {
                // Forwards each progress percentage through setProgress, which handles the thread
                // switch.
                setProgress(s.getPercent());
            }
        };
        return progressSubscriber;
    }

    @Override
    public void onBindViewHolder(){
        super.onBindViewHolder();

        // Every bind starts with no subscription and a hidden bar; INVISIBLE keeps the bar's space
        // in the layout.
        if(progressSubscriber != null && !progressSubscriber.isDisposed()){
            progressSubscriber.dispose();
        }
        progressSubscriber = null;
        progressBar.setVisibility(View.INVISIBLE);

        // Subscribes only when the send status is not 3 (the status canOpenSelectMode requires)
        // and the send file check passes, and then only for status 1 with a registered uploader.
        // The bar is shown at 0 before the first progress event.
        if(msgEntity.getSendStatus() != 3
                && messageContent.checkSendFile()){
            messageContent.getSendFile();
            if(msgEntity.getSendStatus() == 1) {
                FileUploader fileUploader = FileUploader.uploadManager.get(messageContent.getUploadKey());
                if(fileUploader != null) {
                    setProgress(0);
                    fileUploader.getUploadSubject().subscribe(createProgressSubscriber());
                }
            }
        }
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> result = super.getContextMenuItemList();
        // Forward, collect and silent play are added after the inherited items, in that order.
        result.addAll(ForwardMenu.createForwardMenus(context, msgEntity));
        result.add(getLongClickMenuCollection());
        result.add(getLongClickMenuSilentPlay());
        return result;
    }

    protected void onContextMenuItemClick(final ViewHolderLongClickMenu menu) {
        if(ForwardMenu.handleContextMenuItemClick(context, menu, msgEntity)) {
            return;
        }
        if(menu != null && menu.equals(getLongClickMenuCollection())){
            UnityCollectionModel collectionModel = new UnityCollectionModel();
            collectionModel.setSourceType(msgEntity.getFromType());
            collectionModel.setSourceId(msgEntity.getFromId());
            collectionModel.setSourceName(msgEntity.getFromName());
            collectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
            collectionModel.setContentType(UnityCollectionModel.CONTENT_TYPE_VIDEO);
            collectionModel.setContent(msgEntity.getContent());

            UamApiService.addUnityCollection(collectionModel);
        } else if(menu != null && menu.equals(getLongClickMenuSilentPlay())){
            Intent intent = MessageHelper.createMediaActivityIntent((Activity)context, rawMsgEntity, null);
            // Silent play opens the same media screen as a tap, with an extra asking the video to
            // start muted, and also sends the read notice.
            intent.putExtra("videoMuteOnFirstPlay", true);
            context.startActivity(intent);
            sendReadedWhenReceiver();
        }else {
            super.onContextMenuItemClick(menu);
        }
    }

    @Override
    protected boolean canOpenSelectMode() {
        // Selection mode is allowed only once the send status is 3, on top of the inherited
        // checks.
        return super.canOpenSelectMode() && msgEntity.getSendStatus() == 3;
    }
}
