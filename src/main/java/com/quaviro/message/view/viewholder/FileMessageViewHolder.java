/*
 * Shows a file message as a card with an icon, name, size and a circular progress overlay, and
 * follows upload or download progress. Each bind disposes the previous progress observer and
 * resets the progress views. If a transfer for this file is still running, it subscribes a fresh
 * observer from createProgressSubscriber: a download for received messages, or an upload while
 * send status is 1 for sent ones. Progress may arrive on any thread; setProgress moves it to the
 * main thread and drops it if a newer observer exists. Completion or error refreshes the row, and
 * tapping opens the file through FileUnityUtil.
 */
package com.quaviro.message.view.viewholder;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.message.view.viewholder.forward.ForwardMenu;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.FileUnityUtil;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.FileMessageContent;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.dinuscxj.progressbar.CircleProgressBar;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class FileMessageViewHolder extends MessageOrientationBubbleViewHolder {
    /**
     * Rebuilt on each bind from the download URL, name and size; it supplies the icon and opens
     * the file when tapped.
     */
    protected FileUnityUtil fileUnityUtil;
    protected View fileMessageContentRootView;
    protected View fileIconView;
    protected View progressMaskView;
    protected CircleProgressBar progressBar;
    protected ImageView fileStatusView;
    protected FileMessageContent messageContent;
    protected TextView fileNameView;
    protected TextView fileSizeView;
    protected TextView transmittedSizeView;
    /**
     * The single live progress observer; it is disposed and replaced on each bind or new
     * subscription, and setProgress compares against it to drop stale updates.
     */
    protected DisposableObserver<ProgressInfo> progressSubscriber;
    protected View fileSizeRootView;
    public FileMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        View contentView = layoutInflater.inflate(R.layout.chat_msg_content_file, null);
        fileMessageContentRootView = contentView.findViewById(R.id.file_message_content_root);
        fileIconView = contentView.findViewById(R.id.file_icon_view);
        progressMaskView = contentView.findViewById(R.id.progress_mask_view);
        progressBar = contentView.findViewById(R.id.progress_bar);
        fileStatusView = contentView.findViewById(R.id.file_status_view);
        fileNameView = contentView.findViewById(R.id.file_name_view);
        transmittedSizeView = contentView.findViewById(R.id.transmitted_size_view);
        fileSizeView = contentView.findViewById(R.id.file_size_view);
        fileSizeRootView = contentView.findViewById(R.id.file_size_root_view);
        setContentView(contentView);
        contentView.setOnLongClickListener(defaultLongClickListener);
    }

    @Override
    protected void initSelfAfterSetContentView() {
        super.initSelfAfterSetContentView();
        // Messages of one's own get the white content background selector instead of the base
        // bubble background.
        contentLayout.setBackgroundResource(R.drawable.chat_msg_cell_self_inversion_white_content_selector);
    }

    protected void setProgress(final ProgressInfo progressInfo, final boolean isDownload){
        // On the main thread the views are updated directly; from other threads the update is
        // posted to the UI handler.
        if(Looper.myLooper() == Looper.getMainLooper()){
            setProgressOnMainThread(progressInfo, isDownload);
        }else{
            // Remembers which observer produced this update, so the posted runnable can tell
            // whether it is still current.
            final DisposableObserver<ProgressInfo> subscriber = progressSubscriber;
            BaseApplication.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the holder was rebound or resubscribed before the post ran, this update
                    // belongs to an old transfer and is skipped.
                    if(subscriber != progressSubscriber){
                        return;
                    }
                    setProgressOnMainThread(progressInfo, isDownload);
                }
            });
        }
    }

    protected void setProgressOnMainThread(ProgressInfo progressInfo, boolean isDownload) {
        // The percent drives the progress bar, and transmittedSizeView shows the transferred
        // amount followed by a slash.
        int progress = progressInfo.getPercent();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
            progressMaskView.setVisibility(View.VISIBLE);
            transmittedSizeView.setVisibility(View.VISIBLE);
            transmittedSizeView.setText(FileUtil.getFileSize(progressInfo.transferred) + "/");
    }

    @Override
    public void setMessageEntityCore(final DMessageModel msgEntity) {
        if(progressSubscriber != null){ //回收时取消订阅
            progressSubscriber.dispose();
            progressSubscriber = null;
        }
        super.setMessageEntityCore(msgEntity);
        messageContent = (FileMessageContent)msgEntity.getMessageContent();

        // Progress views are hidden before resubscribing, so progress from a finished or unrelated
        // transfer does not stay on screen.
        setDefaultViews();

        if(isReceiver){
            // Downloads are found by the absolute path of the message's local file, the same key
            // used when a download is started.
            FileDownloader fileDownloader = FileDownloader.downloadManager.get(
                    FileStorageClient.getInstance().getDownloadKey(messageContent.getFile().getAbsolutePath()));
            if(fileDownloader != null){ // 下载中重新订阅
                fileDownloader.getDownloadSubject().subscribe(createProgressSubscriber(true));
            }
        }else{
            // A running upload is looked up by the content's upload key only for send status 1.
            if(msgEntity.getSendStatus() == 1){
                FileUploader fileUploader = FileUploader.uploadManager.get(messageContent.getUploadKey());
                if(fileUploader != null){
                    fileUploader.getUploadSubject().subscribe(createProgressSubscriber(false));
                }
            }
        }

        // The message id is attached as an extra when the file is opened later.
        fileUnityUtil = FileUnityUtil.create(context, messageContent.getDownloadUrl(), messageContent.getFileName(), messageContent.getSize());
        fileUnityUtil.putExtra("msgId", msgEntity.getMsgId());
        fileIconView.setBackgroundResource(fileUnityUtil.getIconResId());
        fileNameView.setText(messageContent.getFileName());
        fileSizeView.setText(FileUtil.getFileSize(messageContent.getSize()));
        ViewGroup.LayoutParams layoutParams = fileMessageContentRootView.getLayoutParams();
        // The card is 62% of the screen width; for example, 1080 px gives 669 px after truncation.
        layoutParams.width = (int)(UnitConverter.getScreenWidth() * 0.62);
        fileMessageContentRootView.setLayoutParams(layoutParams);
        // Posted so it runs after layout, when getLineCount reflects how the name wrapped; a name
        // on several lines gets a 2dp top margin on the size row, otherwise 8dp.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                int fileNameViewLineCount = fileNameView.getLineCount();
                int topPadding = fileNameViewLineCount > 1 ? 2 : 8;
                LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) fileSizeRootView.getLayoutParams();
                mLayoutParams.setMargins(mLayoutParams.leftMargin, UnitConverter.dip2px(topPadding), mLayoutParams.rightMargin, mLayoutParams.bottomMargin);
                fileSizeRootView.setLayoutParams(mLayoutParams);
            }
        });
    }

    protected void setDefaultViews(){
        transmittedSizeView.setVisibility(View.GONE);
        fileStatusView.setVisibility(View.INVISIBLE);
        progressMaskView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        // The open-file click listener is set again on every bind.
        contentView.setOnClickListener(openFileListener);
    }

    protected DisposableObserver<ProgressInfo> createProgressSubscriber(final boolean isDownload){
        if(progressSubscriber != null){ //取消之前的订阅
            progressSubscriber.dispose();
            progressSubscriber = null;
        }
        // onComplete refreshes the row; onError marks the file FAIL, refreshes, and shows a toast
        // built from the error.
        progressSubscriber = new DisposableObserver<ProgressInfo>() {
            @Override
            public void onComplete() {
                refresh();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Reads the content from the currently bound message; old observers were disposed
                // on rebind, so this is the message of the transfer.
                FileMessageContent messageContent = (FileMessageContent)msgEntity.getMessageContent();
                messageContent.setFileStatus(FileMessageContent.FileStatus.FAIL);
                refresh();
                BaseApplication.Instance.postToast(CustomException.formatMessage(e, "操作失败"), Toast.LENGTH_LONG);
            }

            @Override
            public void onNext(ProgressInfo progressInfo) {
                setProgress(progressInfo, isDownload);
            }
        };
        return progressSubscriber;
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> result = super.getContextMenuItemList();
        result.addAll(ForwardMenu.createForwardMenus(context, msgEntity));
        // The collection entry is offered only when the message is not read-only.
        if(!DMessageModel.isMsgReadOnly(msgEntity.getMsgId())) {
            result.add(getLongClickMenuCollection());
        }
        result.add(getLongClickMenuReply());
        return result;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu menu) {
        if(ForwardMenu.handleContextMenuItemClick(context, menu, msgEntity)){
            return;
        }
        if(menu != null && menu.equals(getLongClickMenuCollection())){  // 收藏
            // Builds a file-type collection record from the sender fields and the raw message
            // content, sends it through UamApiService, and does not call the base handler.
            UnityCollectionModel collectionModel = new UnityCollectionModel();
            collectionModel.setSourceType(msgEntity.getFromType());
            collectionModel.setSourceId(msgEntity.getFromId());
            collectionModel.setSourceName(msgEntity.getFromName());
            collectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
            collectionModel.setContentType(UnityCollectionModel.CONTENT_TYPE_FILE);
            collectionModel.setContent(msgEntity.getContent());
            UamApiService.addUnityCollection(collectionModel);
            return;
        }
        super.onContextMenuItemClick(menu);
    }

    @Override
    protected boolean canOpenSelectMode() {
        // Selection is allowed only when the base allows it and the send status is 3.
        return super.canOpenSelectMode() && msgEntity.getSendStatus() == 3;
    }

    @Override
    protected String getReadedString() {
        // Read-receipt texts use "received" wording for files instead of "read".
        return UITools.getString(R.string.received_file);
    }

    @Override
    protected String getUnreadedString() {
        return UITools.getString(R.string.not_received_file);
    }

    @Override
    protected String getAllReadedString() {
        return UITools.getString(R.string.all_received_file);
    }

    @Override
    protected String getUnreadedPersonCountString() {
        return UITools.getString(R.string.not_received_person_count);
    }

    protected View.OnClickListener openFileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a download URL, a tap on a message that still has a file to send is ignored;
            // otherwise a toast reports the missing id.
            if(TextUtils.isEmpty(messageContent.getDownloadUrl())){
                if(messageContent.getSendFile() != null){
                    return;
                }
                BaseApplication.Instance.postToast("fileId is empty!", Toast.LENGTH_SHORT);

                return;
            }
            fileUnityUtil.openDetail();
            sendReadedWhenReceiver();
        }
    };

    @Override
    public void tryAutoDownload() {
        super.tryAutoDownload();
        messageContent.tryAutoDownload(createProgressSubscriber(true));
    }
}
