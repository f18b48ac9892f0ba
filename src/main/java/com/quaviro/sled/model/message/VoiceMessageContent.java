/*
 * Models a voice message kept in file storage, with its duration serialized under "time_long", an
 * in-memory download and playback state, and optional speech-to-text and translation results.
 * convertToText and translateToText both require the audio file to be present. Each starts a fresh
 * record flagged as converting and runs the converter off the caller's thread, and only a
 * successful finish saves that record. The converter is looked up once per instance and shared by
 * both methods and by cancelConvert, while the result records are otherwise read lazily from
 * storage by message id.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.common.R;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMsgTranslateTextModel;
import com.quaviro.sled.model.DMsgVoiceConvertTextModel;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.IVoiceToTextConverter;
import com.quaviro.sled.util.UITools;
import com.quaviro.utils.ServiceLoaderHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 语音消息
 */

public class VoiceMessageContent extends FileStorageMessageContent {

    /**
     * INIT means not yet checked; getVoiceStatus promotes it to OK once the local file exists,
     * while FAIL is only ever set through the setter.
     */
    public enum VoiceStatus {
        INIT, OK, FAIL
    }

    @Expose
    @SerializedName("time_long")
    protected int timeLong;

    protected VoiceStatus voiceStatus = VoiceStatus.INIT;

    protected boolean isPlaying;//是否正在播放

    protected IVoiceToTextConverter converter;

    protected DMsgVoiceConvertTextModel msgVoiceConvertTextModel;

    protected DMsgTranslateTextModel msgTranslateTextModel;

    public VoiceMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    public int getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(int timeLong) {
        this.timeLong = timeLong;
    }

    @Override
    protected String saveDir() {
        return DirectoryUtil.getUserVoiceDirectory();
    }

    @Override
    public String getBrief() {
        return "["+UITools.getLocaleTextResource(R.string.voice)+"]";
    }

    /**
     * Checks the disk only while the state is still INIT; once it is OK or FAIL the stored value
     * is returned unchanged, so a later file deletion is not noticed here.
     */
    public VoiceStatus getVoiceStatus() {
        if (voiceStatus == VoiceStatus.INIT && getFile().exists())
            voiceStatus = VoiceStatus.OK;
        return voiceStatus;
    }

    public void setVoiceStatus(VoiceStatus voiceStatus) {
        this.voiceStatus = voiceStatus;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean playing) {
        isPlaying = playing;
    }

    /**
     * Loads the saved record by message id on first use; a null result is not cached, so the
     * lookup repeats on later calls. After convertToText starts, this returns that run's
     * in-progress record instead.
     */
    public DMsgVoiceConvertTextModel getMsgVoiceConvertTextModel() {
        if (msgVoiceConvertTextModel == null) {
            msgVoiceConvertTextModel = DMsgVoiceConvertTextModel.getById(msgEntity.getMsgId());
        }
        return msgVoiceConvertTextModel;
    }

    public void setMsgVoiceConvertTextModel(DMsgVoiceConvertTextModel vct) {
        this.msgVoiceConvertTextModel = vct;
    }

    /**
     * Uses the same lazy lookup as the convert record, but for translation results, which
     * translateToText replaces while it runs.
     */
    public DMsgTranslateTextModel getMsgTranslateTextModel() {
        if (msgTranslateTextModel == null) {
            msgTranslateTextModel = DMsgTranslateTextModel.getById(msgEntity.getMsgId());
        }
        return msgTranslateTextModel;
    }

    public void setMsgTranslateTextModel(DMsgTranslateTextModel msgTranslateTextModel) {
        this.msgTranslateTextModel = msgTranslateTextModel;
    }

    @Override
    protected boolean isSupportEncrypt() {
        return true;
    }

    /**
     * Tries a service-loaded implementation first and falls back to the interface's default
     * creator; the result is cached in the field, so later calls, including cancelConvert, reach
     * the same converter.
     */
    protected IVoiceToTextConverter getConverter() throws Exception {
        if (converter == null) {
            converter = ServiceLoaderHelper.loadOrDefault(
                    IVoiceToTextConverter.class,
                    null
            );
            // 没有加载到实现时使用默认创建器
            if (converter == null)
                converter = IVoiceToTextConverter.Companion.getCreator().invoke();
        }

        return converter;
    }

    /**
     * 语音转文字
     * @param listener
     * @throws Exception
     */
    public void convertToText(final IVoiceToTextConverter.ConvertToTextListener listener) throws Exception {
        // Fails fast with a download prompt unless the audio file exists locally, because the
        // converter reads it by path.
        if (getVoiceStatus() != VoiceStatus.OK)
            throw new CustomException(R.string.please_download_file);
        // The previous in-memory record is dropped, and nothing is saved until onFinish runs.
        msgVoiceConvertTextModel = new DMsgVoiceConvertTextModel();
        msgVoiceConvertTextModel.setConvertingText(true);
        msgVoiceConvertTextModel.setMsgId(msgEntity.getMsgId());
        try {
            final IVoiceToTextConverter converter = getConverter();
            // Wraps the caller's listener so the record's state is updated before the caller hears
            // the result; partial results pass straight through, and the caller's listener may be
            // null.
            final IVoiceToTextConverter.ConvertToTextListener converted = new IVoiceToTextConverter.ConvertToTextListener() {
                @Override
                public void onResult(String partResult, boolean isLast) {
                    if (listener != null) {
                        listener.onResult(partResult, isLast);
                    }
                }

                @Override
                public void onFinish(String result) {
                    msgVoiceConvertTextModel.setConvertingText(false);
                    msgVoiceConvertTextModel.setConvertedText(result);
                    msgVoiceConvertTextModel.setState(DMsgVoiceConvertTextModel.STATE_SUCCESS);
                    msgVoiceConvertTextModel.save();
                    if (listener != null) {
                        listener.onFinish(result);
                    }
                }

                @Override
                public void onError(String message) {
                    // A failed run is marked FAIL and no longer converting but is not saved; only
                    // onFinish calls save.
                    msgVoiceConvertTextModel.setConvertingText(false);
                    msgVoiceConvertTextModel.setState(DMsgVoiceConvertTextModel.STATE_FAIL);
                    if (listener != null) {
                        listener.onError(message);
                    }
                }
            };
            converter.setListener(converted);
            // Conversion runs on the computation scheduler, so callbacks may arrive off the
            // caller's thread. Exceptions thrown there do not reach the catch below; they end the
            // run as the converter's onError does.
            Observable.just(1).subscribeOn(Schedulers.computation())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            converter.convertAmrToText(getFile().getAbsolutePath());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            converted.onError(throwable.getMessage());
                        }
                    });
        } catch (Exception e) {
            // Only setup failures, such as loading the converter, land here; the converting flag
            // is cleared so the record does not stay marked as running, and the exception is
            // rethrown to the caller.
            e.printStackTrace();
            msgVoiceConvertTextModel.setConvertingText(false);
            throw e;
        }
    }

    /**
     * Mirrors convertToText step for step but writes into the translation record instead; both
     * methods go through the shared converter and its convertAmrToText call.
     */
    public void translateToText(final IVoiceToTextConverter.ConvertToTextListener listener) throws Exception {
        if (getVoiceStatus() != VoiceStatus.OK)
            throw new CustomException(R.string.please_download_file);
        msgTranslateTextModel = new DMsgTranslateTextModel();
        msgTranslateTextModel.setConvertingText(true);
        msgTranslateTextModel.setMsgId(msgEntity.getMsgId());
        try {
            final IVoiceToTextConverter converter = getConverter();
            final IVoiceToTextConverter.ConvertToTextListener converted = new IVoiceToTextConverter.ConvertToTextListener() {
                @Override
                public void onResult(String partResult, boolean isLast) {
                    if (listener != null) {
                        listener.onResult(partResult, isLast);
                    }
                }

                @Override
                public void onFinish(String result) {
                    msgTranslateTextModel.setConvertingText(false);
                    msgTranslateTextModel.setConvertedText(result);
                    msgTranslateTextModel.setState(DMsgTranslateTextModel.STATE_SUCCESS);
                    msgTranslateTextModel.save();
                    if (listener != null) {
                        listener.onFinish(result);
                    }
                }

                @Override
                public void onError(String message) {
                    msgTranslateTextModel.setConvertingText(false);
                    msgTranslateTextModel.setState(DMsgTranslateTextModel.STATE_FAIL);
                    if (listener != null) {
                        listener.onError(message);
                    }
                }
            };
            // Each run installs its own wrapper on the one shared converter, so a convert and a
            // translate started on the same instance hand it different listeners in turn.
            converter.setListener(converted);
            Observable.just(1).subscribeOn(Schedulers.computation())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            converter.convertAmrToText(getFile().getAbsolutePath());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            converted.onError(throwable.getMessage());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            msgTranslateTextModel.setConvertingText(false);
            throw e;
        }
    }

    /**
     * Acts only on the convert record, not the translation record: if a conversion is flagged as
     * running, it clears the flag and asks the shared converter to stop, logging rather than
     * throwing if that fails.
     */
    public void cancelConvert() {
        if (msgVoiceConvertTextModel.isConvertingText()) {
            msgVoiceConvertTextModel.setConvertingText(false);
            try {
                getConverter().cancelConvert();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
