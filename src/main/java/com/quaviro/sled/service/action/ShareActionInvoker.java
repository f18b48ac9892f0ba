/*
 * Turns a share request held in the inherited params into one of several share flows, and reports
 * the outcome through the inherited extra when it is an ICallback. invoke picks a method by the
 * name in the "key" parameter. share shows an action sheet whose choices lead to ShareToMessage,
 * ShareToBlog, opening the content in another app, or copying it. ShareToMessage and ShareToBlog
 * start activities for a result. ShareMore and the fixed-channel methods build a ShareContentBean
 * with generateBean and hand it to the share SDK with the shared callback field. Most flows cast
 * context to BaseActivity, so it must be one.
 */
package com.quaviro.sled.service.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import bingo.lightapp.ICallback;

import com.quaviro.sdk.share.Share;
import com.quaviro.sdk.share.ShareUI;
import com.quaviro.sdk.share.bean.ShareContentBean;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.BingoUtil;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.ProgressDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

public class ShareActionInvoker extends BaseActionInvoker {

    /**
     * Names that invoke may dispatch to; each matches a no-argument method below. The set limits
     * the reflective call to these methods.
     */
    private static final Set<String> SHARE_METHODS = new HashSet<>(Arrays.asList(
            "share", "ShareToMessage", "ShareToBlog", "ShareMore", "ShareWxFriend",
            "ShareWxSquar", "ShareQZone", "ShareQQFriend", "ShareSina"));

    public ShareActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
        // Calls the share method of this class named by the "key" parameter
        String key = params.getProperty("key");
        // The match is case-sensitive, so "sharemore" or a missing key ends here silently, with no
        // callback and no error.
        if (key == null || !SHARE_METHODS.contains(key)) {
            return;
        }
        // The name is passed with "()" appended, e.g. key "ShareQZone" becomes "ShareQZone()".
        Reflector.tryGet(this, key + "()");
    }

    /**
     * Shows a two-item sheet for most types and a four-item sheet for "website". The tapped index
     * picks the action, so the array order below must match the switch cases.
     */
    public void share(){

        final ActionSheet actionSheet = new ActionSheet(context);
        String type = params.getProperty("type");
        String[] action;

        // Lowercasing makes "Website" or "WEBSITE" match. A null or empty type skips this and
        // falls through to the two-item sheet.
        if(!TextUtils.isEmpty(type)){
            type = type.toLowerCase();
        }

        // Only this branch adds the browser and copy items, so indices 2 and 3 can only be chosen
        // for website shares.
        if("website".equals(type)){
            action = new String[]{UITools.getLocaleTextResource(R.string.share_to_chat),
                                    UITools.getLocaleTextResource(R.string.share_to_blog),
                                    UITools.getLocaleTextResource(R.string.other_browser_open),
                                    UITools.getLocaleTextResource(R.string.copy_link)};
        }else{
            action = new String[]{UITools.getLocaleTextResource(R.string.share_to_chat),
                    UITools.getLocaleTextResource(R.string.share_to_blog)};
        }

        actionSheet.show(action, new Method.Action1<Integer>() {

            @Override
            public void invoke(Integer selected) {

                // The sheet is hidden before any action runs, so it is not left open under a
                // launched activity.
                actionSheet.hide();

                String title = params.getProperty("title");
                String content = params.getProperty("content");
                String icon = params.getProperty("icon");
                String command = params.getProperty("command");
                boolean shouldShare = false;
                Intent intent = null;
                switch (selected) {
                    case 0:
                        ShareToMessage();
                        break;
                    case 1:
                        ShareToBlog();
                        break;
                    case 2:
                        // content is treated as the URL to open here, the same field generateBean
                        // uses as the target URL for websites.
                        BingoUtil.openUrlWithOtherApp(context,content);
                        break;
                    case 3:
                        // Uses the android.text clipboard service, which accepts a plain
                        // CharSequence through setText.
                        ClipboardManager copy = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                        // A space is appended to what is copied, e.g. content "abc" is copied as
                        // "abc ".
                        copy.setText(content+ " ");
                        Toast.makeText(context, UITools.getLocaleTextResource(R.string.copy_success), Toast.LENGTH_SHORT).show();
                        break;
                }

                if (shouldShare) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_TEXT, params.getProperty("json"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseActivity activity = (BaseActivity) context;
                    activity.startActivityForResult(intent, activity.new ActivityResultAction() {
                        @Override
                        public void run(Integer requestCode, Integer resultCode, Intent data) {
                            if (extra instanceof ICallback) {
                                ICallback iCallback = (ICallback) extra;
                                if (resultCode == Activity.RESULT_OK) {
                                    iCallback.success(true);
                                } else {
                                    iCallback.error(UITools.getLocaleTextResource(R.string.copy_fail));
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the shared content as a chat message. It starts an activity located by class name at
     * runtime, then saves and sends the message that activity returns.
     */
    public void ShareToMessage(){

        try {
            // If the class cannot be loaded, the catch below reports share_fail to the callback
            // instead of crashing.
            Intent sharedIntent = new Intent(context, Class.forName("com.quaviro.sled.activity.BlogFromSharedActivityNormal"));
            sharedIntent.setType("image/*");
            sharedIntent.putExtra(Intent.EXTRA_SUBJECT, UITools.getLocaleTextResource(R.string.blog_menu_share));
            sharedIntent.putExtra(Intent.EXTRA_TEXT, params.getProperty("json"));
            // A context that is not a BaseActivity throws ClassCastException. Only
            // ClassNotFoundException is caught below, so that exception leaves the method.
            BaseActivity activity = (BaseActivity) context;
            activity.startActivityForResult(sharedIntent, activity.new ActivityResultAction() {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        // An OK result with no data returns here without calling extra.
                        if (data == null) {
                            return;
                        }
                        // The picked activity is expected to return the composed message as a
                        // parcelable under "message". Without it, the else branch reports
                        // share_fail.
                        MessageModel messageModel = data.getParcelableExtra("message");
                        if(messageModel != null){
                            // The message is saved locally before the network send, so it exists
                            // even if sending then fails.
                            messageModel.save();

                            final ProgressDialog progressDialog = new ProgressDialog(context);
                            progressDialog.setMessage(UITools.getLocaleTextResource(R.string.being_send_message));
                            progressDialog.show();

                            // Both outcomes close the progress dialog with a localized text first.
                            // Its completion action then reports success(true) or share_fail to
                            // extra.
                            MessageService.getClient().sendDMessage(messageModel.toDModel(),
                                    (rcpm) -> progressDialog.success(UITools.getLocaleTextResource(R.string.send_success), () -> {
                                        if (extra instanceof ICallback) {
                                            ((ICallback) extra).success(true);
                                        }
                                    }),
                                    (rcpm) -> progressDialog.error(UITools.getLocaleTextResource(R.string.send_fail), () -> {
                                        if (extra instanceof ICallback) {
                                            ((ICallback) extra).error(UITools.getLocaleTextResource(R.string.share_fail));
                                        }
                                    }));
                        } else {
                            if (extra instanceof ICallback) {
                                ((ICallback) extra).error(UITools.getLocaleTextResource(R.string.share_fail));
                            }
                        }
                    } else {
                        // Any non-OK result, such as the user backing out, is reported as
                        // share_fail.
                        if (extra instanceof ICallback) {
                            ((ICallback) extra).error(UITools.getLocaleTextResource(R.string.share_fail));
                        }
                    }
                }
            });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            if (extra instanceof ICallback) {
                ((ICallback) extra).error(UITools.getLocaleTextResource(R.string.share_fail));
            }
        }
    }

    /**
     * Posts the shared json to the microblog module through an activity that module supplies. The
     * new blog's id is returned to the callback when the result carries it.
     */
    public void ShareToBlog(){
        try {
            Intent sharedIntent = ModuleApiManager.getMicroblogApi().getSharedToWbActivity(context);
            sharedIntent.setType("image/*");
            sharedIntent.putExtra(Intent.EXTRA_SUBJECT, UITools.getLocaleTextResource(R.string.blog_menu_share));
            sharedIntent.putExtra(Intent.EXTRA_TEXT, params.getProperty("json"));
            BaseActivity activity = (BaseActivity) context;
            activity.startActivityForResult(sharedIntent, activity.new ActivityResultAction() {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    // Without an ICallback in extra, the result is ignored entirely.
                    if (extra instanceof ICallback) {
                        if (resultCode == Activity.RESULT_OK) {
                            try {
                                // The result data is expected to hold a JSON string under
                                // "blogJson". For example, {"blogId":"42"} is reported as a new
                                // object {"blogId":"42"}.
                                String jsonInfo = data.getStringExtra("blogJson");
                                JSONObject json = new JSONObject(jsonInfo);
                                String blogId = json.getString("blogId");
                                JSONObject result = new JSONObject();
                                result.put("blogId", blogId);
                                ((ICallback) extra).success(result);
                            }catch (Throwable e){
                                // Missing data, a missing extra, unparsable JSON or a missing
                                // blogId all land here. Because the activity returned OK, the
                                // failure is still reported as success(true).
                                e.printStackTrace();
                                ((ICallback) extra).success(true);
                            }
                        } else {
                            ((ICallback) extra).error(UITools.getLocaleTextResource(R.string.share_fail));
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            if (extra instanceof ICallback) {
                ((ICallback) extra).error(UITools.getLocaleTextResource(R.string.share_fail));
            }
        }
    }

    /**
     * Shared by ShareMore and every fixed-channel method. Each outcome goes to extra when it is an
     * ICallback, and is shown as a toast otherwise.
     */
    protected Share.Callback callback = new Share.Callback() {
        @Override
        public void onCancel() {
            if(extra instanceof ICallback){
                ((ICallback)extra).error(UITools.getLocaleTextResource(R.string.share_cancel));
            }else{
                showInfo(UITools.getLocaleTextResource(R.string.share_cancel));
            }
        }

        @Override
        public void onSuccess() {
            if(extra instanceof ICallback){
                ((ICallback)extra).success(true);
            }else{
                showInfo(UITools.getLocaleTextResource(R.string.share_success));
            }
        }

        @Override
        public void onFail(String error) {
            // The SDK's error text is passed on unchanged, both to the callback and to the toast.
            if(extra instanceof ICallback){
                ((ICallback)extra).error(error);
            }else{
                showInfo(error);
            }
        }

        public void showInfo(String message){
            BaseApplication.Instance.postToast(message, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Lets the SDK's share UI offer its channels for the bean. The bean's type, e.g. "Webpage",
     * tells it what kind of content is shared.
     */
    public void ShareMore(){
        ShareContentBean bean = generateBean(params);
        ShareUI shareUI = new ShareUI((BaseActivity) context);
        shareUI.share(bean.getType(), bean,callback);
    }

    /**
     * Each of these methods sends the same generated bean straight to one channel, named by a
     * fixed string the Share SDK takes.
     */
    protected void ShareWxFriend(){
        Share share = new Share((BaseActivity) context);
        share.share("WXSceneSession", generateBean(params), callback);
    }

    protected void ShareWxSquar(){
        Share share = new Share((BaseActivity) context);
        share.share("WXSceneTimeline", generateBean(params), callback);
    }

    protected void ShareQZone(){
        Share share = new Share((BaseActivity) context);
        share.share("QZone", generateBean(params), callback);
    }

    protected void ShareQQFriend(){
        Share share = new Share((BaseActivity) context);
        share.share("QQ", generateBean(params), callback);
    }

    protected void ShareSina(){
        Share share = new Share((BaseActivity) context);
        share.share("weibo", generateBean(params), callback);
    }

    /**
     * Maps the "type" parameter to a bean type: website to Webpage, file to File, picture to
     * ImageText and text to Text. A missing type defaults to "text". Any other type returns a bean
     * with no fields set.
     */
    protected static ShareContentBean generateBean(Properties params){

        ShareContentBean bean = new ShareContentBean();

        String type = params.getProperty("type", "text").toLowerCase();
        String title = params.getProperty("title", "");
        String content = params.getProperty("content", "");
        String icon = params.getProperty("icon");
        String command = params.getProperty("command", "");
        String desc = params.getProperty("desc", "");

        // A null, empty or whitespace-only icon is replaced by a fixed default logo URL, so
        // webpage and picture beans always have a thumbnail.
        if(StringUtil.isNullOrWhiteSpace(icon)){
            icon = "http://www.company.example/images/logo.png";
        }

        if("website".equals(type)){
            bean.setType("Webpage");
            bean.setTitle(title);
            bean.setDesc(desc);
            bean.setThumbUrl(icon);
            // A website share needs content to be an http URL. Otherwise an error is logged and a
            // toast is shown, but the bean is still returned without jump or target URL.
            if (HttpRequestClient.isStartWithHTTP(content)) {
                bean.setJumpUrl(content);
                bean.setTargetUrl(content);
            } else {
                LogPrint.error("缺少目标url,请添加有效的content字段！");
                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.handle_fail), Toast.LENGTH_SHORT);
            }
        }else if("file".equals(type)){
            bean.setType("File");
            bean.setTitle(title);
            bean.setDesc(desc);
            // For files, content serves as thumbnail, local path and target all at once.
            bean.setThumbUrl(content);
            bean.setFilePath(content);
            bean.setTargetUrl(content);
        }else if("picture".equals(type)){
            bean.setType("ImageText");
            bean.setTitle(title);
            bean.setDesc(desc);
            bean.setThumbUrl(icon);
            bean.setTargetUrl(content);
        }else if("text".equals(type)){
            bean.setType("Text");
            bean.setTitle(title);
            // For text, content becomes the description and the "desc" parameter is not used. For
            // example, content "hi" gives a Text bean whose desc and target are both "hi".
            bean.setDesc(content);
            bean.setTargetUrl(content);
        }

        return bean;
    }
}
