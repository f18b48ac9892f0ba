/*
 * Binds a voice chat message to its bubble: shows the clip's length, fetches the audio when it is
 * not yet local, plays it on click, and offers turning the audio into text or translating it.
 * setMessageEntityCore is the entry point; it resets state left over from the previous binding and
 * then, from the send status and voice status, either starts a download, attaches to a transfer
 * already running, or just draws the bubble. Downloads, uploads and text conversion run off the
 * main thread and report back through subscribers that end in refresh(), so the bubble is redrawn
 * through the same binding path. The progressSubscriber field is shared state: only the subscriber
 * currently stored there may update this view.
 */
package com.quaviro.message.view.viewholder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.InstrumentService;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMsgTranslateTextModel;
import com.quaviro.sled.model.DMsgVoiceConvertTextModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.VoiceMessageContent;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.IVoiceToTextConverter;
import com.quaviro.sled.util.MediaDurationMeasurer;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.ChatVoicePlayer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import rx.extension.PrintWordSubscribe;
import rx.extension.RxHelper;

public class VoiceMessageViewHolder extends MessageOrientationViewHolder implements View.OnClickListener
{
    protected VoiceMessageContent messageContent;

    protected View convertLayout;
    protected View convertLoadingView;
    protected View convertCompleteLayout;
    protected TextView convertContentView;

    protected View bubbleLayout;
    protected ImageView voiceWaveView;
    protected TextView voiceDuration;
    protected View voicePlayedStatus;
    /**
     * The one progress subscriber this holder currently owns; setProgress compares against its
     * identity to drop updates meant for an earlier binding.
     */
    protected DisposableObserver<ProgressInfo> progressSubscriber;

    protected DMsgVoiceConvertTextModel msgVoiceConvertTextModel;
    protected DMsgTranslateTextModel msgTranslateTextModel;

    /**
     * Subscription to the word-by-word text display of the last convertToText call, disposed
     * before a new conversion starts or when the holder is bound to a different message.
     */
    protected DisposableObserver<String> printWordSubscription;
    /**
     * Set during binding only when converted or translated text is shown; it decides whether the
     * pack-up menu item is offered.
     */
    protected boolean isShowConvertResult = false;

    /**
     * True only when the message carries a cipher key and the message client has an encryptor,
     * which sends downloads through the encrypted path.
     */
    protected boolean isEncrypted;

    /**
     * Background taken from the layout at inflation, restored on each binding because setFailViews
     * replaces it.
     */
    private Drawable defaultBubbleBackground;

    public VoiceMessageViewHolder(View rootLayout, ChatRecycleView.Adapter adapter, boolean isReceiver)
    {
        super(rootLayout, adapter, isReceiver);
    }

    @Override
    public void initialize()
    {
        super.initialize();

        View contentView;
        if(isReceiver)
        {
            // Received and sent messages use different layouts, but both must contain the same
            // view ids looked up below.
            contentView = layoutInflater.inflate(R.layout.chat_msg_other_content_voice, null);
        } else {
            contentView = layoutInflater.inflate(R.layout.chat_msg_self_content_voice, null);
        }
        bubbleLayout = contentView.findViewById(R.id.bubble_layout);
        defaultBubbleBackground = bubbleLayout.getBackground();
        voiceWaveView = (ImageView) contentView.findViewById(R.id.voice_wave_view);
        voiceDuration = (TextView) contentView.findViewById(R.id.voice_duration);

        convertLayout = contentView.findViewById(R.id.convert_layout);
        convertLoadingView = contentView.findViewById(R.id.convert_loading_view);
        convertCompleteLayout = contentView.findViewById(R.id.convert_complete_layout);
        convertContentView = (TextView) contentView.findViewById(R.id.convert_content_view);

        setContentView(contentView);

        // One listener serves the whole content view, so a tap anywhere on it goes to onClick
        // (download or play).
        contentView.setOnClickListener(this);

        contentView.setOnLongClickListener(new DefaultLongClickListener());
    }

    @Override
    protected void initOtherAfterSetContentView()
    {
        super.initOtherAfterSetContentView();
        voicePlayedStatus = contentView.findViewById(R.id.voice_played_status);
    }

    /**
     * Runs setProgressOnMainThread directly when already on the main thread; otherwise posts it to
     * the root view.
     */
    protected void setProgress(int progress) {
        if(Looper.myLooper() == Looper.getMainLooper())
            setProgressOnMainThread(progress);
        else {
            // Captures the subscriber current at post time; if the holder is rebound before the
            // runnable runs, progressSubscriber has been replaced or set to null and the stale
            // percentage is dropped.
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
     * Empty hook for subclasses that draw transfer progress; percent values arrive here on the
     * main thread only.
     */
    protected void setProgressOnMainThread(int progress) {

    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity)
    {
        // Drops the previous binding's progress subscriber first, so a transfer still running for
        // the old message can no longer redraw this recycled view.
        resetProgressSubscriber();

        // Only when switching to a different message id, stop the old content's text conversion
        // and its word display; this.messageContent still points at the old content here, because
        // it is reassigned after the super call.
        if(this.msgEntity != null && !this.msgEntity.getMsgId().equals(msgEntity.getMsgId()))
        {
            this.messageContent.cancelConvert();
            if(printWordSubscription != null && !printWordSubscription.isDisposed())
            {
                printWordSubscription.dispose();
            }
        }
        super.setMessageEntityCore(msgEntity);

        this.messageContent = (VoiceMessageContent) msgEntity.getMessageContent();

        // An empty cipher key or a missing encryptor both mean the file is fetched as is.
        isEncrypted = !TextUtils.isEmpty(messageContent.getCipherKey()) && MessageService.getClient().getMessageEncryptor() != null;

        msgVoiceConvertTextModel = messageContent.getMsgVoiceConvertTextModel();
        msgTranslateTextModel = messageContent.getMsgTranslateTextModel();

        setDefaultViews();

        VoiceMessageContent.VoiceStatus voiceStatus = messageContent.getVoiceStatus();
        // For send status 3 the audio comes from the server, and its voice status picks the step:
        // INIT starts a download, OK draws from the local file, FAIL shows the failure background.
        if(msgEntity.getSendStatus() == 3)
        {
            if(voiceStatus == VoiceMessageContent.VoiceStatus.INIT)
            {
                download();
            } else if(voiceStatus == VoiceMessageContent.VoiceStatus.OK){
                setVoiceViews(messageContent.getFile());
            } else if(voiceStatus == VoiceMessageContent.VoiceStatus.FAIL) {
                setFailViews();
            }
        } else {
            // Otherwise the local send file is used; when checkSendFile is false the bubble keeps
            // only its default views.
            boolean checkSendFile = messageContent.checkSendFile();
            if(checkSendFile)
            {
                File file = messageContent.getSendFile();
                setVoiceViews(file);
                // For send status 1, attach to an upload still registered under the upload key;
                // with none registered, progress shows 0 when no download URL exists yet and 100
                // when one does.
                if(msgEntity.getSendStatus() == 1)
                {
                    FileUploader fileUploader = FileUploader.uploadManager.get(messageContent.getUploadKey());
                    if(fileUploader != null)
                    {
                        fileUploader.getUploadSubject().subscribe(createProgressSubscriber());
                    } else {
                        if(TextUtils.isEmpty(messageContent.getDownloadUrl()))
                            setProgress(0);
                        else
                            setProgress(100);
                    }
                }
            }
        }

        isShowConvertResult = false;

        boolean isConvertingText = false;
        String convertText = null;
        // A translation record takes priority over a voice-to-text record; only one of them
        // supplies the text shown.
        if(msgTranslateTextModel != null) {
            isConvertingText = msgTranslateTextModel.isConvertingText();
            convertText = msgTranslateTextModel.getConvertedText();
        }
        else if(msgVoiceConvertTextModel!=null) {
            isConvertingText = msgVoiceConvertTextModel.isConvertingText();
            convertText = msgVoiceConvertTextModel.getConvertedText();
        }

        // Finished text wins over the converting flag: text shows the result, converting alone
        // shows the loading view, and neither hides the whole area.
        if(!TextUtils.isEmpty(convertText))
        {
            convertLayout.setVisibility(View.VISIBLE);
            convertLoadingView.setVisibility(View.GONE);
            convertCompleteLayout.setVisibility(View.VISIBLE);
            convertContentView.setText(convertText);
            isShowConvertResult = true;
        }
        else if(isConvertingText) {
            convertLayout.setVisibility(View.VISIBLE);
            convertLoadingView.setVisibility(View.VISIBLE);
            convertCompleteLayout.setVisibility(View.GONE);
        } else {
            convertLayout.setVisibility(View.GONE);
        }

        setMessageEntityAccountVoice();
    }

    protected void setMessageEntityAccountVoice() {
        // Applies only to account conversations whose sender type is 5; the name line is replaced
        // with the msgTitle from the message's JSON content.
        if(msgEntity.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ACCOUNT && msgEntity.getFromType() == 5)
        {
            String msgTitle = null;
            try {
                JSONObject extra = new JSONObject(msgEntity.getContent());
                msgTitle = extra.getString("msgTitle");
                // Moves the text after the first colon onto a new line, e.g. "Notice: voice"
                // becomes "Notice:" then a line " voice".
                int index = msgTitle.indexOf(":");
                if(index != -1)
                {
                    msgTitle = msgTitle.substring(0, index + 1) + "\n" + msgTitle.substring(index + 1);
                }

                // A title starting with a space loses exactly that first space, since indexOf(" ")
                // is 0 in this case.
                if(msgTitle.startsWith(" "))
                    msgTitle = msgTitle.substring( msgTitle.indexOf(" ") + 1);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(msgTitle))
                msgTitle = UITools.getLocaleTextResource(R.string.send_you_speech);

            nameView.setText(msgTitle);
        }
    }

    @Override
    protected void setMessageEntityOnOther()
    {
        super.setMessageEntityOnOther();

        // The unplayed marker stays visible until onClick marks the message played.
        voicePlayedStatus.setVisibility(msgEntity.isPlayed() ? View.GONE : View.VISIBLE);
    }

    /**
     * Puts the recycled bubble back to its neutral state before the branch-specific views are
     * applied; the wave image follows the content's playing flag so a clip still playing keeps
     * animating after rebinding.
     */
    protected void setDefaultViews()
    {
        voiceDuration.setVisibility(View.GONE);
        bubbleLayout.setBackground(defaultBubbleBackground);
        if(messageContent.isPlaying())
            startWaveAnimte();
        else
            stopWaveAnimte();
    }

    protected void setVoiceViews(File file)
    {
        // A result of -1 means the file is missing or could not be measured; then the duration
        // label stays hidden and the padding is left as is.
        int duration = getAudioDuration(rootLayout.getContext(), file.getAbsolutePath());
        if(duration != -1)
        {
            int viewLength = caculateViewLength(duration);
            voiceDuration.setVisibility(View.VISIBLE);
            voiceDuration.setText( String.valueOf(duration) + "\"");
            bubbleLayout.getLayoutParams();
            // The extra padding goes on the side away from the avatar, right for received bubbles
            // and left for sent ones, so longer clips give wider bubbles.
            if(isReceiver)
            {
                bubbleLayout.setPadding(bubbleLayout.getPaddingLeft(), 0, viewLength, 0);
            } else {
                bubbleLayout.setPadding(viewLength, 0, bubbleLayout.getPaddingRight(), 0);
            }
        }
    }

    protected void setFailViews()
    {
        bubbleLayout.setBackgroundResource(R.drawable.chat_voice_failed_other_selector);
    }

    /**
     * Both paths need messageContent from the current binding; they differ only in whether the
     * file is fetched encrypted and decrypted afterwards.
     */
    protected void download()
    {
        if(isEncrypted)
            downloadEncrypt();
        else
            downloadOriginal();
    }

    protected void downloadOriginal()
    {
        // Local copies keep the thread and its callbacks tied to this message's content even if
        // the holder is rebound while the download runs.
        final VoiceMessageContent messageContent = this.messageContent;
        final File file = messageContent.getFile();

        // An active downloader registered under the target path's key is reused by subscribing to
        // its progress, so the same file is not fetched twice.
        FileDownloader fileDownloader = FileDownloader.downloadManager.get(FileStorageClient.getInstance().getDownloadKey(file.getAbsolutePath()));
        if(fileDownloader == null) {
            setProgress(0);
            final DisposableObserver<ProgressInfo> subscriber = createProgressSubscriber();
            // getFile runs on a plain thread; an exception marks the voice FAIL, and refresh runs
            // in every case so the bubble redraws with the final status.
            new Thread(){
                public void run() {
                    try {
                        FileStorageClient.getInstance().getFile(messageContent.getDownloadUrl(), file.getAbsolutePath(),
                                0,
                                0,
                                subscriber);
                    } catch (Exception e){
                        e.printStackTrace();
                        messageContent.setVoiceStatus(VoiceMessageContent.VoiceStatus.FAIL);
                    } finally {
                        refresh();
                    }
                }
            }.start();
        } else {
            fileDownloader.getDownloadSubject().subscribe(createProgressSubscriber());
        }
    }

    protected void downloadEncrypt()
    {
        final VoiceMessageContent messageContent = this.messageContent;
        final File file = messageContent.getFile();
        // The encrypted bytes are saved next to the target as "<path>.enc"; the decrypted file at
        // the original path is produced when the download completes.
        final File encryptedFile = new File(file.getAbsolutePath() + ".enc");

        FileDownloader fileDownloader = FileDownloader.downloadManager.get(FileStorageClient.getInstance().getDownloadKey(encryptedFile.getAbsolutePath()));
        if(fileDownloader == null) {
            setProgress(0);
            // This subscriber decrypts in onComplete, so it is built with both paths before the
            // download starts.
            final DisposableObserver<ProgressInfo> subscriber = createEncryptProgressSubscriber(encryptedFile.getAbsolutePath(), file.getAbsolutePath());
            new Thread(){
                public void run() {
                    try {
                        FileStorageClient.getInstance().getFile(messageContent.getDownloadUrl(), encryptedFile.getAbsolutePath(),
                                0,
                                0,
                                subscriber);
                    } catch (Exception e){
                        e.printStackTrace();
                        messageContent.setVoiceStatus(VoiceMessageContent.VoiceStatus.FAIL);
                    } finally {
                        refresh();
                    }
                }
            }.start();
        } else {
            fileDownloader.getDownloadSubject().subscribe(createEncryptProgressSubscriber(encryptedFile.getAbsolutePath(), file.getAbsolutePath()));
        }
    }

    /**
     * Maps a duration in seconds to extra bubble padding, in steps that grow with length; e.g. 5
     * gives 5/10*50 = 25, 12 gives 50 + 2 = 52, 20 gives 110 + 5 = 115, 30 gives 140 + 5 = 145,
     * and anything over 50 gives 150.
     */
    public int caculateViewLength(int duration)
    {
        int result = 0;
        if(duration > 50) {
            result += 150;
        } else if(duration > 25) {
            result += 140;
            // The float terms are cast back to int by the compound assignment, which truncates any
            // fraction; zero or negative durations add nothing and return 0.
            result += (duration - 25) / 10f * 10f;
        } else if(duration > 15) {
            result += 110;
            result += (duration - 15) / 30f * 30f;
        } else if(duration > 10) {
            result += 50;
            result += (duration - 10) / 60f * 60f;
        } else if(duration > 0) {
            result += (duration) / 10f * 50;
        }
        return result;
    }

    @Override
    public void onClick(View v)
    {
        // Any status other than OK turns the tap into a download, so a failed bubble is retried by
        // tapping it.
        if(messageContent.getVoiceStatus() != VoiceMessageContent.VoiceStatus.OK)
            download();
        else
        {
            final VoiceMessageContent messageContent = this.messageContent;
            // A second tap on the playing clip stops it; the player's completion callback then
            // resets the flag.
            if(messageContent.isPlaying())
            {
                ChatVoicePlayer.getInstance().stopVoice();
            } else {
                // Before playback starts the message is marked played and saved, a read notice
                // goes out via sendReadedWhenReceiver, and the playing flag and animation are set;
                // if anything throws, the flag is cleared and the bubble redrawn.
                try {
                    if(adapter != null)
                        adapter.onVoicePlayStart();
                    msgEntity.setPlayed(true);
                    msgEntity.save();
                    sendReadedWhenReceiver();
                    messageContent.setIsPlaying(true);
                    File file = messageContent.getFile();
                    startWaveAnimte();
                    // On completion the playing flag is cleared, and the adapter is asked on the
                    // UI handler to continue with the next voice message after this one.
                    ChatVoicePlayer.getInstance().playVoice(file.getAbsolutePath(), new ChatVoicePlayer.OnVoicePlayCompleteListener(){
                        @Override
                        public void voicePlayComplete(String path)
                        {
                            messageContent.setIsPlaying(false);
                            refresh();
                            if(adapter != null)
                                BaseApplication.uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.playNextVoice(msgEntity);
                                    }
                                });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    messageContent.setIsPlaying(false);
                    refresh();
                }
            }
        }
    }

    protected void startWaveAnimte() {
        if(isReceiver) {
            voiceWaveView.setImageResource(R.drawable.chat_voice_wave_anim_other);
        } else {
            voiceWaveView.setImageResource(R.drawable.chat_voice_wave_anim_self);
        }
        // The drawable set just above is expected to be an AnimationDrawable, since the cast would
        // otherwise throw.
        AnimationDrawable frameAnim = (AnimationDrawable) voiceWaveView.getDrawable();
        if(frameAnim != null)
            frameAnim.start();
    }

    /**
     * Shows a single static wave frame, which also stops the animation by replacing the animated
     * drawable.
     */
    protected void stopWaveAnimte() {
        if(isReceiver)
            voiceWaveView.setImageResource(R.drawable.chat_voice_wave3_other);
        else
            voiceWaveView.setImageResource(R.drawable.chat_voice_wave3_self);
    }

    /**
     * Setting the field to null also makes any progress runnable already posted by setProgress see
     * a different subscriber and skip its update.
     */
    protected void resetProgressSubscriber() {
        if (progressSubscriber != null && !progressSubscriber.isDisposed()) {
            progressSubscriber.dispose();
        }
        progressSubscriber = null;
    }

    /**
     * Resetting first keeps at most one active progress subscriber per holder.
     */
    protected DisposableObserver<ProgressInfo> createProgressSubscriber() {

        resetProgressSubscriber();

        progressSubscriber = new VoiceProgressSubscriber();

        return progressSubscriber;
    }

    protected DisposableObserver<ProgressInfo> createEncryptProgressSubscriber(final String encryptedFilePath, final String originalFilePath) {

        resetProgressSubscriber();

        // Conversation type, id and cipher key are captured now, so decryption uses this message's
        // values even if the holder is rebound before the download ends.
        final int talkWithType = msgEntity.getTalkWithType();
        final String talkWithId = msgEntity.getTalkWithId();
        final String cipherKey = messageContent.getCipherKey();

        progressSubscriber = new VoiceProgressSubscriber() {

            @Override
            public void onComplete() {
                try {
                    File originalFile = new File(originalFilePath);
                    // Decrypts only when the plain file is missing or empty, so a file already
                    // decrypted is not processed again; any failure, decryption included, is
                    // routed to onError, which marks the voice FAIL.
                    if (!originalFile.exists() || originalFile.length() == 0) {
                        MessageService.getClient().getMessageEncryptor().decryptMedia(talkWithType, talkWithId, encryptedFilePath, originalFilePath, cipherKey);
                    }
                    super.onComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                    super.onError(e);
                }
            }
        };
        return progressSubscriber;
    }

    protected void convertToText()
    {
        // Only one word display runs at a time, so a new conversion disposes the previous one.
        if(printWordSubscription != null && !printWordSubscription.isDisposed())
        {
            printWordSubscription.dispose();
        }

        final PrintWordSubscribe printWordSubscribe = new PrintWordSubscribe();
        // PrintWordSubscribe emits text pieces on a computation thread; they are observed on the
        // main thread because onNext touches views.
        Observable.create(printWordSubscribe)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(printWordSubscription = new DisposableObserver<String>() {

                    StringBuilder allText = new StringBuilder();

                    @Override
                    public void onComplete() {
                        refresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        BaseApplication.Instance.postToast(R.string.conversion_failed, Toast.LENGTH_SHORT);
                        refresh();
                    }

                    // The full text is rebuilt each time with the newest piece colored opaque
                    // gray; e.g. after "hello" then " world", the span covers the last 6
                    // characters.
                    @Override
                    public void onNext(String s) {
                        allText.append(s);
                        convertLoadingView.setVisibility(View.GONE);
                        convertCompleteLayout.setVisibility(View.VISIBLE);
                        SpannableStringBuilder ssb = new SpannableStringBuilder(allText);
                        ssb.setSpan(new ForegroundColorSpan(0xFF808080), ssb.length() - s.length(), ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        convertContentView.setText(ssb);
                    }
                });
        try {
            // Converter callbacks feed the word display: partial results are queued, finish
            // completes it and an error message becomes a CustomException.
            messageContent.convertToText(new IVoiceToTextConverter.ConvertToTextListener() {
                @Override
                public void onResult(String s, boolean b) {
                    printWordSubscribe.putText(s);
                }

                @Override
                public void onFinish(String s) {
                    printWordSubscribe.onCompleted();
                }

                @Override
                public void onError(String s) {
                    printWordSubscribe.onError(new CustomException(s));
                }
            });
            // Redraws right after starting so the converting state set by the content appears
            // before the first result arrives.
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
            printWordSubscribe.onError(e);
            BaseApplication.Instance.postToast(R.string.conversion_failed, Toast.LENGTH_SHORT);
        }
    }

    protected void translateToText()
    {
        final VoiceMessageContent messageContent = this.messageContent;
        // A fresh record is saved in the converting state before the request starts, so a redraw
        // in the meantime shows the loading view.
        final DMsgTranslateTextModel msgTranslateTextModel = new DMsgTranslateTextModel();
        msgTranslateTextModel.setMsgId(msgEntity.getMsgId());
        msgTranslateTextModel.setConvertedText(null);
        msgTranslateTextModel.setConvertingText(true);
        msgTranslateTextModel.setState(DMsgTranslateTextModel.STATE_NORMAL);
        msgTranslateTextModel.save();
        messageContent.setMsgTranslateTextModel(msgTranslateTextModel);

        Observable.create(new ObservableOnSubscribe<DMsgTranslateTextModel>() {
            @Override
            public void subscribe(ObservableEmitter<DMsgTranslateTextModel> emitter) throws Exception {
                try {
                    // Translation needs the local audio file; a missing file fails with a message
                    // asking the user to download it first.
                    if(!messageContent.getFile().exists())
                        throw new CustomException(UITools.getString(R.string.please_download_file));
                    // The request result is awaited on the io thread; an unsuccessful result is
                    // turned into an exception carrying the server message.
                    DataResult2<String> dataResult = RxHelper.getNextFirstResult(InstrumentService.translateAudio(messageContent.getFile().getAbsolutePath()));
                    if(!dataResult.isSuccess())
                        throw new CustomException(dataResult.getMessage());
                    msgTranslateTextModel.setConvertingText(false);
                    msgTranslateTextModel.setConvertedText(dataResult.getData());
                    msgTranslateTextModel.setState(DMsgTranslateTextModel.STATE_SUCCESS);
                    msgTranslateTextModel.save();
                    messageContent.setMsgTranslateTextModel(msgTranslateTextModel);
                    emitter.onComplete();
                } catch (Throwable throwable) {
                    msgTranslateTextModel.setConvertingText(false);
                    msgTranslateTextModel.setState(DMsgTranslateTextModel.STATE_FAIL);
                    msgTranslateTextModel.save();
                    throwable.printStackTrace();
                    emitter.onError(throwable);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DMsgTranslateTextModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(DMsgTranslateTextModel dMsgTranslateTextModel) {

            }

            @Override
            public void onError(Throwable e) {
                // The toast shows the exception's message when formatMessage yields one, otherwise
                // the localized retry prompt.
                BaseApplication.Instance.postToast(
                        CustomException.formatMessage(e,
                                UITools.getString(R.string.translation_failed_please_click_to_try_again)), Toast.LENGTH_LONG);
                refresh();
            }

            @Override
            public void onComplete() {
                refresh();
            }
        });
        // Redraws at once so the saved converting record shows the loading view while the request
        // runs.
        refresh();
    }

    @Override
    protected ViewHolderLongClickMenu getMenuDeleteText() {
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.delete_voice));
    }

    /**
     * Static and rebuilt on every call; onContextMenuItemClick matches items with equals, so
     * recognizing this entry depends on how ViewHolderLongClickMenu defines equality.
     */
    public static ViewHolderLongClickMenu getLongClickMenuTranslateToText() {
        return new ViewHolderLongClickMenu(UITools.getLocaleTextResource(R.string.translate_to_text), 8);
    }

    @Override
    protected boolean canOpenSelectMode() {
        return false;
    }

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        // Starts from the base items, adds forward entries from ForwardMenu and removes the base
        // forward item so forwarding is offered once.
        List<ViewHolderLongClickMenu> menuItemList = super.getContextMenuItemList();
        menuItemList.addAll(com.quaviro.message.view.viewholder.forward.ForwardMenu.createForwardMenus(context, msgEntity));
        menuItemList.remove(getLongClickMenuForward());
        // Pack-up is offered only while converted or translated text is showing.
        if(isShowConvertResult)
            menuItemList.add(getLongClickMenuPackUpText());

        // Each conversion entry is offered only while its result is absent (or, for translation,
        // failed) and its feature is enabled.
        if(msgVoiceConvertTextModel == null && ATCompileUtil.IS_FLYTEK_ENABLED)
            menuItemList.add(getLongClickMenuTurnText());

        if((msgTranslateTextModel == null || msgTranslateTextModel.getState() == DMsgTranslateTextModel.STATE_FAIL) && SystemConfigModel.isTranslationEnable())
            menuItemList.add(getLongClickMenuTranslateToText());

        menuItemList.add(getLongClickMenuCollection());

        return menuItemList;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu menu) {
        // Forward entries are handled by ForwardMenu first; when it consumes the click nothing
        // below runs.
        if(com.quaviro.message.view.viewholder.forward.ForwardMenu.handleContextMenuItemClick(context, menu, msgEntity))
            return;

        if(menu != null && menu.equals(getLongClickMenuCollection())) {
            // Saves the voice message to the collection, copying the sender fields and the raw
            // message content with the voice content type.
            UnityCollectionModel collectionModel = new UnityCollectionModel();
            collectionModel.setSourceType(msgEntity.getFromType());
            collectionModel.setSourceId(msgEntity.getFromId());
            collectionModel.setSourceName(msgEntity.getFromName());
            collectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
            collectionModel.setContentType(UnityCollectionModel.CONTENT_TYPE_VOICE);
            collectionModel.setContent(msgEntity.getContent());
            UamApiService.addUnityCollection(collectionModel);
        }
        else if(menu != null && menu.equals(getLongClickMenuPackUpText()))
        {
            // Pack-up deletes both stored results for this message and clears them in memory, so
            // the redraw hides the text area.
            DMsgVoiceConvertTextModel.delete(msgEntity.getMsgId());
            DMsgTranslateTextModel.delete(msgEntity.getMsgId());
            messageContent.setMsgVoiceConvertTextModel(null);
            messageContent.setMsgTranslateTextModel(null);
            msgVoiceConvertTextModel = null;
            msgTranslateTextModel = null;
            refresh();
        }
        else if(menu != null && menu.equals(getLongClickMenuTurnText()))
        {
            // Starting voice-to-text removes any translation, so only one kind of result exists
            // per message.
            DMsgTranslateTextModel.delete(msgEntity.getMsgId());
            messageContent.setMsgTranslateTextModel(null);

            // When the audio is not ready this only starts the download; conversion has to be
            // chosen again once it finishes.
            if (messageContent.getVoiceStatus() != VoiceMessageContent.VoiceStatus.OK)
                download();
            else
                convertToText();
        }
        else if(menu != null && menu.equals(getLongClickMenuTranslateToText()))
        {
            // Starting translation removes any voice-to-text result for the same reason.
            DMsgVoiceConvertTextModel.delete(msgEntity.getMsgId());
            messageContent.setMsgVoiceConvertTextModel(null);

            if (messageContent.getVoiceStatus() != VoiceMessageContent.VoiceStatus.OK)
                download();
            else
                translateToText();
        }
        else
            super.onContextMenuItemClick(menu);
    }

    // 获取音频文件信息
    public static int getAudioDuration(Context context, String filePath) {
        // Divides the measured value by 1000 and rounds up to whole seconds, with a floor of 1;
        // e.g. 1200 gives 2 and 300 gives 1. A result of 61 is shown as 60, while 62 and above
        // stay as computed.
        try {
            File file = new File(filePath);
            if (file.exists()) {
                final double duraF = MediaDurationMeasurer.getDuration(filePath) / 1000.0;
                int duration = (int) Math.ceil(duraF);
                if(duration < 1)
                    duration = 1;
                if(duration == 61)
                    duration = 60;
                return duration;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 is returned for a missing file or a failed measurement; setVoiceViews treats it as
        // unknown length.
        return -1;
    }

    /**
     * Progress observer shared by downloads and uploads: each percentage goes to setProgress,
     * completion redraws, and an error marks the voice FAIL and redraws.
     */
    protected class VoiceProgressSubscriber extends DisposableObserver<ProgressInfo>
    {
        @Override
        public void onComplete() {
            refresh();
        }

        @Override
        public void onError(Throwable e) {
            // Reads the content from the message the holder is bound to when the error arrives,
            // not from one captured when the subscriber was made.
            VoiceMessageContent messageContent = (VoiceMessageContent) msgEntity.getMessageContent();
            messageContent.setVoiceStatus(VoiceMessageContent.VoiceStatus.FAIL);
            refresh();
        }

        @Override
        public void onNext(ProgressInfo progressInfo) {
            setProgress(progressInfo.getPercent());
        }
    }
}
