/*
 * Carries an emoji message: the @Expose fields are filled from the message's JSON content and
 * written back with the same expose-only Gson, and each parse rebuilds an emoji package item from
 * them. The item's file id comes from emojiUrl, its item id from emojiId, its title from brief and
 * its type from emojiExt. The static helpers map such an item to a local file in the emoji folder
 * and fetch it through FileStorageClient. The fetch either reports to a caller's observer or runs
 * on the io scheduler and calls back on the Android main thread. When the file already exists, or
 * a downloader for its path is registered, no request is made and completion is reported at once.
 */
package com.quaviro.sled.model.message;

import android.text.TextUtils;
import android.util.Base64;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.http.file.FileDownloader;
import com.quaviro.sled.http.file.ProgressInfo;
import com.quaviro.sled.model.DEmojiPackageItemModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.MD5Util;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;
import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.UUID;

public class EmojiMessageContent extends MessageContent {

    @Expose
    protected String emojiId;

    @Expose
    protected String emojiUrl;
    @Expose
    protected String brief;
    @Expose
    protected String emojiExt;
    @Expose
    protected JsonArray tags;

    /**
     * True only when emojiExt equals "gif" ignoring case, so "GIF" also counts; a null or empty
     * extension gives false.
     */
    public boolean isGifImage() {
        if (TextUtils.isEmpty(emojiExt))
            return false;
        return "gif".equalsIgnoreCase(emojiExt);
    }

    /**
     * With a null entity nothing is parsed, so every field and emojiPackageItemModel stay null.
     */
    public EmojiMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
        if (msgEntity != null) {
            parseContentString(msgEntity.getContent());
        }
    }

    @Override
    public void parseContentString(String contentString) {
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), contentString, this);
        // The item model is rebuilt after every parse so it mirrors the new fields; the setters
        // below do not touch it, so call initEmojiPackageItemModel again after changing them.
        initEmojiPackageItemModel();
    }

    public void initEmojiPackageItemModel() {
        DEmojiPackageItemModel itemModel = new DEmojiPackageItemModel();
        // The emoji URL doubles as the item's file id, which getEmojiSaveFile and
        // downloadGifImageFile read back through getFileId.
        itemModel.setFileId(getEmojiUrl());
        itemModel.setItemId(emojiId);
        itemModel.setTitle(brief);
        itemModel.setType(emojiExt);
        emojiPackageItemModel = itemModel;
    }

    @Override
    public String toContentString() {
        // Only @Expose fields are written, so emojiPackageItemModel, which has no @Expose, never
        // reaches the content string.
        return GsonFactory.getExposeGson().toJson(this);
    }


    @Override
    public String getBrief() {
        return brief;
    }

    public JsonArray getTags() {
        return tags;
    }

    public void setTags(JsonArray tags) {
        this.tags = tags;
    }

    public String getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(String expressionId) {
        this.emojiId = expressionId;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }


    public String getEmojiUrl() {
        return emojiUrl;
    }

    public void setEmojiUrl(String emojiUrl) {
        this.emojiUrl = emojiUrl;
    }

    public String getEmojiExt() {
        return emojiExt;
    }

    public void setEmojiExt(String emojiExt) {
        this.emojiExt = emojiExt;
    }

    /**
     * Returns false only for a null item or empty file id, and true otherwise, even if the request
     * throws. Progress is only logged; a failed download reaches the subscriber's onError.
     */
    public static boolean downloadGifImageFile(DEmojiPackageItemModel itemModel, Observer<ProgressInfo> subscriber) {
        if (itemModel == null || TextUtils.isEmpty(itemModel.getFileId())) {
            return false;
        }

        final File gifImageFile = getEmojiSaveFile(itemModel);

        // An existing file counts as downloaded, so the subscriber gets onComplete with no onNext.
        if (gifImageFile.exists()) {
            // 已经下载过
            if (subscriber != null) {
                subscriber.onComplete();
            }
            return true;
        }

        // The emoji folder must exist before the storage client writes the file into it.
        File parentDir = gifImageFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        String localPath = gifImageFile.getAbsolutePath();
        // Running downloads are registered under the key that FileStorageClient derives from the
        // local path. A hit means the file is still being written, yet the subscriber is told
        // onComplete right away.
        FileDownloader fileDownloader = FileDownloader.downloadManager.get(FileStorageClient.getInstance().getDownloadKey(localPath));
        if (fileDownloader != null) {
            // 已经在下载中了
            if (subscriber != null) {
                subscriber.onComplete();
            }
            return true;
        }

        try {
            // Progress only reaches the log; the caller's subscriber sees just onError or
            // onComplete.
            FileStorageClient.getInstance().getFile(itemModel.getFileId()
                    , gifImageFile.getAbsolutePath()
                    , UnitConverter.getDisplayHeight(BaseApplication.Instance)
                    , UnitConverter.getDisplayWidth(BaseApplication.Instance)
                    , new DisposableObserver<ProgressInfo>() {
                        @Override
                        public void onNext(ProgressInfo progressInfo) {
                            LogPrint.debug("downloadGifEmojiFile onNext:" + progressInfo.getPercent());
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (subscriber != null) {
                                subscriber.onError(e);
                            }
                            LogPrint.debug("downloadGifEmojiFile onError:" + e);
                        }

                        @Override
                        public void onComplete() {
                            if (subscriber != null) {
                                subscriber.onComplete();
                            }
                            LogPrint.debug("downloadGifEmojiFile onComplete");
                        }
                    });
        } catch (Exception e) {
            // If getFile itself throws, the subscriber gets no callback at all and the method
            // still returns true.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Not exposed, so it is never serialized; initEmojiPackageItemModel fills it from the parsed
     * fields.
     */
    DEmojiPackageItemModel emojiPackageItemModel;

    public DEmojiPackageItemModel getEmojiPackageItemModel() {
        return emojiPackageItemModel;
    }

    public void setEmojiPackageItemModel(
            DEmojiPackageItemModel emojiPackageItemModel) {
        this.emojiPackageItemModel = emojiPackageItemModel;
    }

    public static File getEmojiSaveFile(DEmojiPackageItemModel itemModel) {
        if (itemModel != null && !TextUtils.isEmpty(itemModel.getItemId())) {
            // The name hashed is the item id, a dash and the Base64 of the file id with no line
            // wrapping: item id "42" with file id "ab" gives "42-YWI=". The file id must be
            // non-null whenever the item id is set.
            String msgMd5 = itemModel.getItemId() + "-" + new String(Base64.encode(itemModel.getFileId().getBytes(), Base64.NO_WRAP));
            // Only the last path segment of the type is kept, so "a/gif" becomes "gif"; a null
            // type gives a ".null" suffix through string concatenation.
            String type = itemModel.getType() == null ? null : new File(itemModel.getType()).getName();
            return new File(DirectoryUtil.getRootDirectory() + "/emoji/" + MD5Util.strToMd5(msgMd5) + "." + type);
        }
        // With no item id the result is a fresh random relative path, so two calls never give the
        // same file.
        return new File(UUID.randomUUID().toString());
    }

    /**
     * If downloadGifImageFile returns false, for a null item or an empty file id, the emitter
     * never finishes and neither action is invoked.
     */
    public static void downloadGifImageAsync(final DEmojiPackageItemModel emojiPackageItemModel, final Method.Action onCompleteAction, final Method.Action onErrorAction) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                EmojiMessageContent.downloadGifImageFile(emojiPackageItemModel, new DisposableObserver<ProgressInfo>() {

                    @Override
                    public void onNext(ProgressInfo progressInfo) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        emitter.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        // The true value is ignored by the observer below; only the completion
                        // that follows triggers onCompleteAction.
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean aBoolean) {

            }

            @Override
            public void onError(Throwable e) {
                if (onErrorAction != null) {
                    onErrorAction.invoke();
                }
            }

            @Override
            public void onComplete() {
                if (onCompleteAction != null) {
                    onCompleteAction.invoke();
                }
            }
        });
    }
}
