/*
 * Handles content shared into the app from another app. It checks login, then opens a
 * single-contact selector, and asks for confirmation before calling doShare. doShare reads the
 * share Intent stored in onViewCreated and parses EXTRA_TEXT as JSON, or else pulls a link out of
 * it. It resolves any stream URIs to file paths and uses the "type" field to pick which kind of
 * message to build. Built messages go through sendMessage, which saves, sends, posts a receive
 * event and sets the activity result; one fallback instead hands text, paths and MIME type to the
 * message center API. The fragment shows an empty view and calls finish() once sharing ends or any
 * activity result arrives.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.message.ReceiveMessageEvent;
import com.quaviro.sled.http.HttpUtil;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.PatternUtil;
import com.quaviro.sled.util.RealPathUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog;
import com.quaviro.sled.view.ProgressDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogFromSharedFragment extends CMBaseFragment{

    /**
     * Taken once, when the fragment is constructed, and used only for the login check.
     */
    protected IAuthApi authApi = ModuleApiManager.getAuthApi();
    /**
     * Set in onViewCreated, before the selector opens, so it is already filled when doShare reads
     * the action, type and extras.
     */
    protected Intent SharedInfoIntent;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing is displayed here, so a bare View is enough to satisfy the base class.
        return new View(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedInfoIntent = getIntent();
        // A user who is not logged in gets a toast naming the app and is sent to login. The
        // fragment then finishes without ever opening the selector.
        if(!authApi.isLogin()){
            Toast.makeText(getActivity(), StringUtil.format(getString2(R.string.please_login_to_complete_share), getString2(R.string._app_name)), Toast.LENGTH_LONG).show();
            ModuleApiManager.getAuthApi().goLoginActivity(getActivity());
            finish();
            return;
        }

        ModuleApiManager.getContactApi().startContact2SingleSelectorActivity(getActivity(), 0, getString2(R.string.share_to), 3, new IContactApi.OnSingleSelectedListener() {
            @Override
            public boolean onSelected(Activity selectorActivity, SelectorModel selectorModel) {
                // isCanChat writes its reason into this holder. The selected contact is wrapped in
                // a one-element list because isCanChat takes a list.
                OObject<String> errorMsg = new OObject<String>();
                List<SelectorModel> selectors = new ArrayList<SelectorModel>();
                selectors.add(selectorModel);
                if( !ModuleApiManager.getMsgCenterApi().isCanChat(selectors, errorMsg)){
                    BaseApplication.Instance.postToast(errorMsg.get(), Toast.LENGTH_LONG);
                    return true;
                }
                // OK shares to the selected contact's id and name. Cancel only marks the selector
                // activity as RESULT_CANCELED and leaves it open for another pick.
                new CommonDialog(selectorActivity).showCommonDialog(UITools.getLocaleTextResource(R.string.blog_menu_share),
                        false,
                        StringUtil.format(getString2(R.string.sure_share_to), selectorModel.getName()),
                        UITools.getLocaleTextResource(R.string.ok),
                        new Method.Action1<String>() {
                            @Override
                            public void invoke(String p) {
                                doShare(selectorModel.getId(), selectorModel.getName(), selectorModel, selectorActivity);
                            }
                        },
                        new Method.Action() {
                            @Override
                            public void invoke() {
                                selectorActivity.setResult(Activity.RESULT_CANCELED);
                            }
                        });
                return true;
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result coming back, whatever its code, ends this fragment.
        finish();
    }

    /**
     * The whole flow runs inside one try block. Every failure, such as a missing extra or a JSON
     * put error, ends in the share_fail toast and the finish calls at the bottom. The only
     * exceptions are the website-card and message-center paths, which return early.
     */
    private void doShare(String id, String name, SelectorModel selectorModel, Activity activity){
        try {
            String action = SharedInfoIntent.getAction();
            String mType = SharedInfoIntent.getType();
            MimeType mimeType = null;
            try {
                // If parsing fails, mimeType stays null, and both stream-reading branches below
                // are skipped because they require mimeType != null.
                mimeType = new MimeType(mType);
            } catch (MimeTypeParseException e) {
                e.printStackTrace();
            }
            String text = SharedInfoIntent.getStringExtra(Intent.EXTRA_TEXT);
            List<Uri> uris = new ArrayList<>();
            List<Pair<String, Uri>> paths = new ArrayList<>();

            // The whole text is the default title, and it is only replaced when JSON parsing or
            // link extraction succeeds.
            String title = text;
            String content = null;
            String icon = null;
            String type = null;
            String brief = null;

            if (StringUtil.isNullOrWhiteSpace(text) == false) {
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    title = jsonObject.optString("title", null);
                    content = jsonObject.optString("content", null);
                    icon = jsonObject.optString("icon", null);
                    // The type defaults to "" and is lowercased, so "Website" and "website" match
                    // the same branch.
                    type = jsonObject.optString("type", "").toLowerCase();
                    brief = jsonObject.optString("brief", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    //可能是普通URL字符串，匹配出其中的URL
                    Matcher m = PatternUtil.LINK_FOR_VISIBLE_PATTERN.matcher(text);
                    if(m.find()){
                        type = "website";
                        MatchResult result = m.toMatchResult();
                        content = result.group();
                        title = text.replace(content, "");
                        text = title;
                        paths.add(new Pair<String, Uri>(content, null));
                    }

                }
            }

            // A single shared stream prefers the "__L_FilePath" extra, but only when that path
            // lies outside the app's data directory. Otherwise the stream URI is resolved to a
            // real file, and the raw URI is kept when that file cannot be found.
            if (Intent.ACTION_SEND.equals(action) && mimeType != null) {

                Bundle extras = SharedInfoIntent.getExtras();
                if (extras.containsKey(Intent.EXTRA_STREAM)) {
                    Uri uri = (Uri) extras.get(Intent.EXTRA_STREAM);
                    if(extras.containsKey("__L_FilePath") && !isPrivatePath(extras.getString("__L_FilePath"))){
                        Uri fileUri = Uri.fromFile(new File(extras.getString("__L_FilePath")));
                        uris.add(fileUri);
                    }else {
                        String realPathStr = null;
                        File file = RealPathUtil.getRealPathFromAuthorityUri(uri, getContext());
                        if(file  != null){
                            realPathStr = file.getAbsolutePath();
                        }
                        // Percent-escapes are decoded before the existence check, so an encoded
                        // path such as "a%20b" is looked up as "a b".
                        realPathStr = Uri.decode(realPathStr);
                        if (realPathStr != null && new File(realPathStr).exists()) {
                            File realPathFile = new File(realPathStr);
                            Uri realPathUri = Uri.fromFile(realPathFile);
                            uris.add(realPathUri);
                        } else {
                            uris.add(uri);
                        }
                    }
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && mimeType != null) {
                // For multiple items, every stream URI is taken as it is; the real-path resolution
                // happens in the loop below.
                ArrayList<Uri> imageUris = SharedInfoIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                uris.addAll(imageUris);
            }

            // Each URI is tried first with getRealPath and then with authority resolution. URIs
            // that resolve to neither are left out of paths.
            for (int i = 0; i < uris.size(); i++) {
                Uri uri = uris.get(i);
                String realPathStr = RealPathUtil.getRealPath(uri);
                if (TextUtils.isEmpty(realPathStr)) {
                    File file = RealPathUtil.getRealPathFromAuthorityUri(uri, getContext());
                    if(file != null){
                        realPathStr = file.getAbsolutePath();
                    }
                }
                if (TextUtils.isEmpty(realPathStr) == false)
                    paths.add(new Pair<String, Uri>(realPathStr, uri));
            }

            // groupId is never assigned, so every message below is created with a null group id.
            String groupId = null;

            int talkWithType = selectorModel.getTalkWithType();

            LogPrint.debug(getClass().getName(), String.format("mimeType:%s ,text:%s ,paths:%s", mimeType, text, paths));
            MessageModel message = null;

            // The type selects the message code passed to createMsgModelStatic: website 10 (or 1
            // without content), file 3, action 11, picture 2, and otherwise 1, 2 or the message
            // center fallback.
            if ("website".equals(type)) {
                if (StringUtil.isNullOrWhiteSpace(content) == false){
                        JSONObject cardJson = new JSONObject();
                    cardJson.put("url", content);
                    // The brief is the share_an_article text, with the title appended when the
                    // title is non-empty.
                    cardJson.put("brief",
                            TextUtils.isEmpty(title) ?
                                    UITools.getLocaleTextResource(R.string.share_an_article)
                            : UITools.getLocaleTextResource(R.string.share_an_article) + title);
                    cardJson.put("msg_content", title);

                        // The dialog cannot be cancelled and stays up until onNext dismisses it,
                        // once the icon lookup finishes.
                        ProgressDialog mTransparentDialog = new ProgressDialog(activity);
                        mTransparentDialog.setMessage(UITools.getLocaleTextResource(R.string.being_send_message));
                        mTransparentDialog.setCancelable(false);
                        mTransparentDialog.show();

                    // The value is copied into a local that never changes, so the anonymous
                    // subscriber can capture it.
                    String finalContent = content;
                    Observable observable = Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> e) throws Exception {
                            String imagePath = null;
                            try {
                                // Lookup errors are swallowed and a null result becomes "", so
                                // onNext fires exactly once either way. The 500 ms sleep runs only
                                // after a lookup that did not throw.
                                imagePath = HttpUtil.getImagePath(finalContent);
                                Thread.sleep(500);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (imagePath == null)
                                imagePath = "";
                            e.onNext(imagePath);
                        }
                    });
                    // The lookup runs on the IO scheduler and the result is handled on the main
                    // thread, where the dialog and activities can be touched.
                    observable.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }
                                @Override
                                public void onNext(String value) {
                                    // iconPath is added only for a non-empty path, so a failed
                                    // lookup still sends the card, just without an icon.
                                    if (TextUtils.isEmpty(value) == false)
                                        try {
                                            cardJson.put("iconPath", value);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }

                                    MessageModel cardMsg = LinkMessageClient.createMsgModelStatic(groupId, id, name,
                                            talkWithType, 10, cardJson.toString());
                                    mTransparentDialog.dismiss();
                                    sendMessage(cardMsg);
                                    activity.finish();
                                    finish();
                                }
                                @Override
                                public void onError(Throwable e) {
                                }
                                @Override
                                public void onComplete() {

                                }
                            });
                        // Returns before the common finish calls, because onNext finishes both
                        // activities once the asynchronous send is done.
                        return;
                    } else{
                        // A website type with blank content sends the unchanged text as a plain
                        // message.
                        message = LinkMessageClient.createMsgModelStatic(groupId, id, name,
                                talkWithType, 1, text);
                    }
            }
            else if ("file".equals(type)) {
                if (StringUtil.isNullOrWhiteSpace(content) == false) {
                    // The title becomes the file name, falling back to a name derived from
                    // content. The size is always sent as 0.
                    String fileName = title;
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = FileUtil.getFileName(content);
                    }
                    // content is passed in as the hash argument, so it ends up as download_url.
                    String diskContent = generateMsgDiskContent(FileUtil.getFileExtentions(content), content, fileName, 0);
                    message = LinkMessageClient.createMsgModelStatic(groupId, id, name,
                            talkWithType, 3, diskContent);
                }
            }else if("action".equals(type)) {
                // The brief is stored under both "desc" and "brief". Missing JSON fields stay
                // null.
                JSONObject cardJson = new JSONObject();
                cardJson.put("action_params", content);
                cardJson.put("title", title);
                cardJson.put("desc", brief);
                cardJson.put("icon", icon);
                cardJson.put("brief", brief);

                message = LinkMessageClient.createMsgModelStatic(groupId, id, name,
                        talkWithType, 11, cardJson.toString());

            } else if ("picture".equals(type)) {
                // A picture with a blank icon leaves message null, so nothing is sent but both
                // activities still finish.
                if (StringUtil.isNullOrWhiteSpace(icon) == false) {
                    JSONObject contentJson = new JSONObject();
                    contentJson.put("download_url", icon);
                    message = LinkMessageClient.createMsgModelStatic(groupId, id, name,
                            talkWithType, 2, contentJson.toString());
                }
            }
            else {
                // Fallback order: non-empty content is sent as text, then a non-blank icon as an
                // image. Only when both are missing does the message center get text, paths and
                // mimeType.
                if(!TextUtils.isEmpty(content)){
                    message = LinkMessageClient.createMsgModelStatic(groupId, id, name,
                            talkWithType, 1, content);
                }else {
                    if (StringUtil.isNullOrWhiteSpace(icon) == false) {
                        JSONObject contentJson = new JSONObject();
                        contentJson.put("download_url", icon);
                        message = LinkMessageClient.createMsgModelStatic(groupId, id, name,
                                talkWithType, 2, contentJson.toString());
                    } else {
                        ModuleApiManager.getMsgCenterApi().sendMsg(getActivity(), groupId, id, name, talkWithType, text, paths, mimeType);
                        // Sets RESULT_OK without a message extra, unlike sendMessage, then returns
                        // so the common finish calls do not run twice.
                        getActivity().setResult(Activity.RESULT_OK);
                        activity.finish();
                        finish();
                        BaseApplication.Instance.postToast(getString2(R.string.send_success), Toast.LENGTH_SHORT);
                        return;
                    }
                }
            }

            // message can still be null here, for example a file type with blank content;
            // sendMessage then does nothing.
            sendMessage(message);

        } catch (Exception e) {
            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.share_fail) + "！", Toast.LENGTH_SHORT);
            e.printStackTrace();
        }
        // Reached after every synchronous send and after any exception, so both the selector and
        // this fragment always close on these paths.
        activity.finish();
        finish();
    }

    /**
     * Reports whether a path lies inside the app's data directory. An IOException counts as
     * private, so the caller falls back to resolving the stream URI instead.
     */
    private boolean isPrivatePath(String path){
        try {
            File dataDir = new File(getContext().getApplicationInfo().dataDir);
            return FileUtil.isInsideFolder(new File(path), dataDir);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * A null message is ignored. Otherwise the message is saved and then sent, a
     * ReceiveMessageEvent is posted, a success toast is shown, and the message is returned as the
     * "message" extra of RESULT_OK on this fragment's host activity.
     */
    private void sendMessage(MessageModel message){
        if (message == null)
            return;

        message.save();
        DMessageModel dModel = message.toDModel();
        MessageService.getClient().sendDMessage(dModel, null, null);
        // 刷新列表
        ReceiveMessageEvent messageEvent = ReceiveMessageEvent.fromMsg(dModel);
        BGEventBus.getInstance().getEventBus().post(messageEvent);
        BaseApplication.Instance.postToast(getString2(R.string.send_success), Toast.LENGTH_SHORT);

        Intent data = new Intent();
        data.putExtra("message", message);
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    /**
     * Builds the file-message JSON. The hash argument is stored as download_url, and null is
     * returned if a put fails.
     */
    public static String generateMsgDiskContent(String extension, String hash, String name, long bytes){
        try {
            JSONObject json = new JSONObject();
            json.put("extension", extension);
            json.put("download_url", hash);
            json.put("file_name", name);
            json.put("size", bytes);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
