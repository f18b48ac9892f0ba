/*
 * Lets the user share one piece of content with several chat contacts at once. Each public share
 * method builds a factory that creates one DMessageModel per recipient from its company code, talk
 * type, id and name, then hands it to shareToChat. shareToChat checks the network and opens a
 * contact multi-selector. After a selection it shows a confirmation dialog with an optional
 * leave-message field. On confirm, an optional before-action runs on an io thread, the start and
 * end hooks run around it, and then every message is built and sent on a computation thread before
 * the selector closes.
 */
package com.quaviro.sled.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.file.storage.FileStorageClient;
import com.quaviro.sled.file.storage.PutFileResponseContext;
import com.quaviro.sled.http.HttpUtil;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.FileMessageContent;
import com.quaviro.sled.model.message.ImageMessageContent;
import com.quaviro.sled.model.message.NewDiskShareMessageContent;
import com.quaviro.sled.model.message.ShareMessageContent;
import com.quaviro.sled.model.message.TextMessageContent;
import com.quaviro.sled.model.message.VideoMessageContent;
import com.quaviro.sled.model.message.VoiceMessageContent;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.receive.MessageReceiptModel;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.InputMethodManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.ProgressDialog;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stateless holder of static entry points; every value a share needs lives in the final parameters
 * and the per-call holders captured by the anonymous factories.
 */
public class ShareToChatUtil {
    /**
     * Passes the caller's type code and content straight to the six-argument createMsgModelStatic,
     * so the caller owns the payload format; every recipient gets the same content.
     */
    public static void shareRawToChat(final Context context, final int msgType, final String content){
        shareToChat(context, new Method.Func4E<String, Integer, String , String, DMessageModel>(){
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception {
                return LinkMessageClient.createMsgModelStatic(
                        talkCompany, talkWithId, talkWithName,
                        talkWithType, msgType, content).toDModel();
            }
        });
    }

    public static void shareTextToChat(final Context context, final String text){
        shareToChat(context, new Method.Func4E<String, Integer, String , String, DMessageModel>(){
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception {
                // Uses the five-argument overload and fills the text in afterwards; the cast below
                // only holds if this type code yields a TextMessageContent.
                DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(
                        talkCompany, talkWithId, talkWithName,
                        talkWithType, 1).toDModel();
                // A ClassCastException here escapes msgCreator into the catch in
                // doSaveAndSendMessage, so no message is sent and the share-fail toast appears.
                TextMessageContent content = (TextMessageContent) msgEntity.getMessageContent();
                content.setText(text);
                // Called after the setters so the model is refreshed from the edited content;
                // every builder in this class follows the same get, cast, set, refresh order.
                msgEntity.refreshByMessageContent(content);
                return msgEntity;
            }
        });
    }

    /**
     * Fetches a link icon when none is given: if imagePath is empty and url is not, the
     * before-action resolves an image path from the url on the io thread, the start hook shows a
     * non-cancelable progress dialog, and the end hook dismisses it. An empty brief falls back to
     * a localized default and an empty content to "".
     */
    public static void shareLinkToChat(final Context context, String brief, String content, final String subtitle, final String url, final String imagePath) {
        if (TextUtils.isEmpty(brief))
            brief = UITools.getLocaleTextResource(R.string.share_an_article);
        if (TextUtils.isEmpty(content))
            content = "";
        final String finalContent = content;
        final String finalBrief = brief;
        // Set on the UI thread by the start hook and read by the end hook; it stays null when no
        // dialog was shown, so the end hook then does nothing.
        final AtomicReference<ProgressDialog> progressDialogReference = new AtomicReference<>();
        // Starts as the caller's imagePath and is replaced only when the before-action fetched
        // one; it is read once per recipient when the message is built.
        final AtomicReference<String> imagePathReference = new AtomicReference<>(imagePath);
        shareToChat(context, new Method.Action1<Activity>() {
            @Override
            public void invoke(final Activity activity) {
                // The start hook runs on whatever thread subscribes, which is the dialog click
                // thread, so the dialog is posted to the UI thread explicitly.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same condition as the fetch in the before-action, so the dialog appears
                        // exactly when a fetch will run; for example, an empty imagePath with a
                        // non-empty url gives both, and a non-empty imagePath gives neither.
                        if (TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(url)){
                            final ProgressDialog progressDialog = new ProgressDialog(activity);
                            progressDialogReference.set(progressDialog);
                            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_send_message));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }
                    }
                });
            }
        }, new Method.Action() {
            @Override
            public void invoke() {
                // The end hook runs in onNext, after the before-action and its 500 ms pause have
                // finished.
                if (progressDialogReference.get() != null)
                    progressDialogReference.get().dismiss();
            }
        }, new Method.Action() {
            @Override
            public void invoke() {
                if (TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(url)){
                    // Blocking network call; it is safe here only because the before-action runs
                    // on Schedulers.io.
                    String tempImagePath = HttpUtil.getImagePath(url);
                    imagePathReference.set(tempImagePath);
                }
            }
        }, new Method.Func4E<String, Integer, String , String, DMessageModel>(){
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception {
                DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(
                        talkCompany, talkWithId, talkWithName,
                        talkWithType, 10).toDModel();
                ShareMessageContent content = (ShareMessageContent) msgEntity.getMessageContent();
                content.setBrief(finalBrief);
                content.setMsgContent(finalContent);
                content.setUrl(url);
                content.setSubtitle(subtitle);
                // Messages are built only after onNext, so this sees the path the before-action
                // stored, not the initial value.
                content.setIconPath(imagePathReference.get());
                msgEntity.refreshByMessageContent(content);
                return msgEntity;
            }
        });
    }

    /**
     * Shorter variant without subtitle, icon or hooks; the same brief and content defaults apply.
     */
    public static void shareLinkToChat(final Context context, String brief, String content, final String url){
        if(TextUtils.isEmpty(brief))
            brief = UITools.getLocaleTextResource(R.string.share_an_article);
        if (TextUtils.isEmpty(content))
            content = "";
        final String finalBrief = brief;
        final String finalContent = content;
        shareToChat(context, new Method.Func4E<String, Integer, String , String, DMessageModel>(){
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception {
                DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(
                        talkCompany, talkWithId, talkWithName,
                        talkWithType, 10).toDModel();
                ShareMessageContent content = (ShareMessageContent) msgEntity.getMessageContent();
                content.setBrief(finalBrief);
                content.setMsgContent(finalContent);
                content.setUrl(url);
                msgEntity.refreshByMessageContent(content);
                return msgEntity;
            }
        });
    }

    /**
     * Shares an already-uploaded file; the URL is normalised by formatDownloadUrl before being
     * stored.
     */
    public static void shareFileToChat(final Context context,  final String downloadUrl,final String fileName, final long size, final String extension){
        shareToChat(context, new Method.Func4E<String, Integer, String , String, DMessageModel>(){
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception {
                DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(
                        talkCompany, talkWithId, talkWithName,
                        talkWithType, 3).toDModel();
                FileMessageContent content = (FileMessageContent) msgEntity.getMessageContent();
                content.setDownloadUrl(formatDownloadUrl(downloadUrl));
                content.setFileName(fileName);
                content.setSize(size);
                content.setExtension(extension);
                msgEntity.refreshByMessageContent(content);
                return msgEntity;
            }
        });
    }

    /**
     * Shares a local image: the first recipient's build uploads the file under the "message"
     * category and stores the returned file id as the download URL. Size comes from file.length()
     * and the extension from fileName.
     */
    public static void shareImageToChat(final Context context, final File file, final String fileName){
        final OObject<String> fileIdObject = new OObject<>();
        shareToChat(context, new Method.Func4E<String, Integer, String , String, DMessageModel>(){
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception {
                // Upload only once, then reuse the file id for every selected contact
                if (TextUtils.isEmpty(fileIdObject.get())){
                    // Runs on the computation thread inside doSaveAndSendMessage; if the upload
                    // throws, building stops before any message is sent and the share-fail toast
                    // is shown.
                    PutFileResponseContext putFileResponse = FileStorageClient.getInstance().putFile(fileName, file, "message", null);
                    fileIdObject.set(putFileResponse.getFileId());
                }
                // fileIdObject outlives a single confirmation, so confirming again in the same
                // selector reuses the id instead of uploading again.
                String fileId = fileIdObject.get();

                DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(
                        talkCompany, talkWithId, talkWithName,
                        talkWithType, 2).toDModel();
                ImageMessageContent content = (ImageMessageContent) msgEntity.getMessageContent();
                content.setDownloadUrl(fileId);
                content.setFileName(fileName);
                content.setSize(file.length());
                content.setExtension(FileUtil.getFileExtentions(fileName));
                msgEntity.refreshByMessageContent(content);
                return msgEntity;
            }
        });
    }

    /**
     * Same content fields as the file variant, but the model is created with the image type code.
     */
    public static void shareImageToChat(final Context context,  final String downloadUrl,final String fileName, final long size, final String extension){
        shareToChat(context, new Method.Func4E<String, Integer, String , String, DMessageModel>(){
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception {
                DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(
                        talkCompany, talkWithId, talkWithName,
                        talkWithType, 2).toDModel();
                ImageMessageContent content = (ImageMessageContent) msgEntity.getMessageContent();
                content.setDownloadUrl(formatDownloadUrl(downloadUrl));
                content.setFileName(fileName);
                content.setSize(size);
                content.setExtension(extension);
                msgEntity.refreshByMessageContent(content);
                return msgEntity;
            }
        });
    }

    /**
     * Voice variant; timeLong is stored as given, alongside the normalised URL.
     */
    public static void shareVoiceToChat(final Context context, final String downloadUrl, final String fileName, final long size, final String extension, final int timeLong){
        shareToChat(context, new Method.Func4E<String, Integer, String , String, DMessageModel>(){
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception {
                DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(
                        talkCompany, talkWithId, talkWithName,
                        talkWithType, 6).toDModel();
                VoiceMessageContent content = (VoiceMessageContent) msgEntity.getMessageContent();
                content.setDownloadUrl(formatDownloadUrl(downloadUrl));
                content.setFileName(fileName);
                content.setSize(size);
                content.setExtension(extension);
                content.setTimeLong(timeLong);
                msgEntity.refreshByMessageContent(content);
                return msgEntity;
            }
        });
    }

    /**
     * The thumbnail is stored unchanged; only downloadUrl goes through formatDownloadUrl.
     */
    public static void shareVideoToChat(final Context context, final String thumbnail, final String downloadUrl, final String fileName, final long size, final String extension){
        shareToChat(context, new Method.Func4E<String, Integer, String , String, DMessageModel>(){
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception {
                DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(
                        talkCompany, talkWithId, talkWithName,
                        talkWithType, 5).toDModel();
                VideoMessageContent content = (VideoMessageContent) msgEntity.getMessageContent();
                content.setThumbnail(thumbnail);
                content.setDownloadUrl(formatDownloadUrl(downloadUrl));
                content.setFileName(fileName);
                content.setSize(size);
                content.setExtension(extension);
                msgEntity.refreshByMessageContent(content);
                return msgEntity;
            }
        });
    }

    /**
     * Disk-share variant; the boxed size is passed through as given, so a null size reaches
     * setSize unchanged.
     */
    public static void shareDiskToChat(final Context context, final String shareId,
                                       final String shareName, final String shareHref, final String baseUrl, final String password, final Long size){
        shareToChat(context, new Method.Func4E<String, Integer, String , String, DMessageModel>(){
            @Override
            public DMessageModel invoke(String talkCompany, Integer talkWithType, String talkWithId, String talkWithName) throws Exception {
                DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(
                        talkCompany, talkWithId, talkWithName,
                        talkWithType, 14).toDModel();
                NewDiskShareMessageContent content = (NewDiskShareMessageContent) msgEntity.getMessageContent();
                content.setShareId(shareId);
                content.setShareName(shareName);
                content.setShareHref(shareHref);
                content.setBaseUrl(baseUrl);
                content.setPassword(password);
                content.setSize(size);
                msgEntity.refreshByMessageContent(content);
                return msgEntity;
            }
        });
    }

    /**
     * Uses Universal Image Loader's Scheme: when the string is recognised as the STORE scheme,
     * crop strips that scheme's prefix and the rest is returned. A string in any other scheme
     * comes back unchanged.
     */
    protected static String formatDownloadUrl(String downloadUrl){
        ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(downloadUrl);
        if(scheme == ImageDownloader.Scheme.STORE)
            downloadUrl = ImageDownloader.Scheme.STORE.crop(downloadUrl);
        return downloadUrl;
    }

    /**
     * No before, start or end hooks; the flow goes straight from confirmation to building and
     * sending.
     */
    public static void shareToChat(final Context context, final Method.Func4E<String, Integer, String , String, DMessageModel> msgCreator) {
        shareToChat(context, null, null, null, msgCreator);
    }

    public static void shareToChat(
            final Context context,
            final Method.Action1<Activity> doOnStartAction,
            final Method.Action doOnEndAction,
            final Method.Action doBeforeAction,
            final Method.Func4E<String, Integer, String , String, DMessageModel> msgCreator) {
        // Without a network only a toast is shown and the selector never opens.
        if (!NetworkUtil.checkNetwork(context)) {
            Toast.makeText(BaseApplication.Instance, UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT).show();
            return;
        }
        // Selector settings: localized title, file-transfer entry enabled, and data type 3 passed
        // through to the contact module.
        final IContactApi.SelectorParamContext paramContext = new IContactApi.SelectorParamContext();
        paramContext.setTitle(UITools.getLocaleTextResource(R.string.select_contact));
        paramContext.setHasFileTransfer(true);
        paramContext.setDataType(3);
        // The anonymous listener keeps the dialog's edit field, so onSelected and the send step
        // can share it.
        Intent intent = ModuleApiManager.getContactApi().makeContact2MulitSelectorIntent(context, paramContext, new IContactApi.OnMulitSelectedListener() {

            // Assigned when the confirmation dialog is created and read on the computation thread
            // once the user confirms.
            protected EditText editText;

            @Override
            public boolean onSelected(final Activity selectorActivity, final IContactApi.MulitSelectedResultContext resultContext) {
                // The network is checked again at selection time, since it may have dropped while
                // the selector was open; every exit from onSelected returns true.
                if (!NetworkUtil.checkNetwork(context)) {
                    Toast.makeText(BaseApplication.Instance, UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry), Toast.LENGTH_SHORT).show();
                    return true;
                }
                // A null or empty selection ends here without showing a dialog.
                if (resultContext == null || resultContext.getAllList() == null || resultContext.getAllList().isEmpty())
                    return true;

                OObject<String> errorMsg = new OObject<>();
                // isCanChat fills errorMsg when it refuses the selection; that text is shown as a
                // long toast.
                if(!ModuleApiManager.getMsgCenterApi().isCanChat(resultContext.getAllList(), errorMsg)){
                    BaseApplication.Instance.postToast(errorMsg.get(), Toast.LENGTH_LONG);
                    return true;
                }

                ArrayList<String> names = new ArrayList<>();
                for(SelectorModel selectorModel : resultContext.getAllList()){
                    names.add(selectorModel.getName());
                }
                CommonDialog2.Builder builder = new CommonDialog2.Builder(selectorActivity);
                builder.setTitle(UITools.getLocaleTextResource(R.string.reminder));
                // For example, recipients A and B are joined as "A、B" and inserted into the
                // localized sure_share_to format.
                builder.setMessage(StringUtil.format(UITools.getLocaleTextResource(R.string.sure_share_to), ArrayUtil.join(names, "、")));
                // Builds the dialog with the edit field that is later looked up by R.id.edit_text.
                builder.isEdit(true);
                builder.setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View dialogView, int which) {
                        // Hide the soft keyboard once the dialog has had time to close
                        Observable.just(1).delay(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                        InputMethodManager.hideSoftInputFromWindow();
                                    }
                                });
                        // Any button other than positive only dismisses the dialog; the keyboard
                        // is still hidden by the delayed task above.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                            return;
                        }
                        // Before-action on the io thread, then the end hook and the send step on
                        // the main thread.
                        Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> e) throws Exception {
                                try {
                                    // The 500 ms pause follows only a before-action; an exception
                                    // from it is printed and the flow still emits, so a link share
                                    // then goes out with whatever icon path it had.
                                    if(doBeforeAction != null){
                                        doBeforeAction.invoke();
                                        Thread.sleep(500);
                                    }
                                } catch (Exception ex){
                                    ex.printStackTrace();
                                }
                                // This single onNext is the only signal emitted; onComplete is
                                // never called, so the observer's onComplete and onError stay
                                // empty paths.
                                e.onNext("");
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<String>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // Called synchronously during subscribe on the click
                                        // thread, before the io work begins.
                                        if (doOnStartAction != null){
                                            doOnStartAction.invoke(selectorActivity);
                                        }
                                    }

                                    @Override
                                    public void onNext(String value) {
                                        // Runs before the messages are built, so the progress
                                        // dialog closes before any network send.
                                        if (doOnEndAction != null){
                                            doOnEndAction.invoke();
                                        }
                                        doSaveAndSendMessage();
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }

                    // Builds every recipient's messages first and only then sends them, so a
                    // failure while building sends nothing.
                    private void doSaveAndSendMessage(){
                        Observable.create(new ObservableOnSubscribe<Object>() {
                            @Override
                            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                                try {
                                    // The leave message is read once and reused for each
                                    // recipient.
                                    String leaveMessage = editText.getText().toString();
                                    List<DMessageModel> msgList = new ArrayList<DMessageModel>();
                                    // For example, two recipients with a leave message give four
                                    // models in the order share1, note1, share2, note2.
                                    for (SelectorModel selectorModel : resultContext.getAllList()) {
                                        String talkCompany = selectorModel.getECode();
                                        int talkWithType = selectorModel.getTalkWithType();
                                        String talkWithId = selectorModel.getId();
                                        String talkWithName = selectorModel.getName();
                                        DMessageModel messageModel = msgCreator.invoke(talkCompany, talkWithType, talkWithId, talkWithName);
                                        msgList.add(messageModel);
                                        if (!TextUtils.isEmpty(leaveMessage)) {
                                            // The leave-message note is created with a null
                                            // company code, unlike the shared message, which gets
                                            // the contact's ECode.
                                            DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(
                                                    null, talkWithId,
                                                    talkWithName, talkWithType, 1, leaveMessage).toDModel();
                                            msgList.add(msgEntity);
                                        }
                                    }

                                    for(int index=0; index<msgList.size(); index++){
                                        DMessageModel messageModel = msgList.get(index);
                                        // Each message gets a receipt callback; the error argument
                                        // is null.
                                        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(messageModel, new Method.Action1<MessageReceiptModel>() {
                                            @Override
                                            public void invoke(MessageReceiptModel messageReceiptModel) {
                                                // The success toast appears only when exactly one
                                                // message was sent, that is, one recipient and no
                                                // leave message.
                                                if (msgList.size() == 1) {
                                                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.share_success), Toast.LENGTH_SHORT);
                                                }
                                            }
                                        }, null);
                                    }

                                    // Runs after every saveAndSendMessage call has returned; the
                                    // selector is then finished from this worker thread.
                                    InputMethodManager.hideSoftInputFromWindow();
                                    selectorActivity.finish();
                                    e.onComplete();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.share_fail), Toast.LENGTH_SHORT);
                                    e.onError(ex);
                                }
                            }
                        }).subscribeOn(Schedulers.computation())
                                // The error is already logged and reported to the user in the catch block.
                                .subscribe(new EmptyNextAction<>(), new EmptyNextAction<Throwable>());
                    }
                });
                // The positive button is the one the click listener checks for; the cancel button
                // takes the dismiss path.
                builder.setPositiveButton(R.string.ok);
                builder.setNegativeButton(R.string.cancel);
                CommonDialog2 dialog = builder.create();
                // Looked up after create and before show, so the field exists by the time any
                // button can be pressed.
                editText = (EditText) dialog.findViewById(R.id.edit_text);
                editText.setHint(R.string.leaving_message);
                dialog.show();
                return true;
            }
        });
        // Only launches the selector; all further work happens in the listener once contacts are
        // chosen.
        context.startActivity(intent);
    }
}
