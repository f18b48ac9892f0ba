/*
 * Shows a URL in an embedded web view fragment, under a head bar with a close button, a title and
 * a "..." options button. onCreate first applies the orientation extra and then runs initDatas,
 * which copies the intent extras into fields and fills missing source fields from the logged-in
 * user. initViews and initWebview read those fields to set up the views and to configure and
 * attach the fragment. Each tap on the options button rebuilds a list of menu labels with a
 * matching list of actions; a read-only inline message and compile-time feature flags decide which
 * entries appear. Static helpers build the launch intent, and a listener taken in onCreate
 * receives back-press and finish callbacks.
 */
package com.quaviro.sled.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.HrefCollectionContent;
import com.quaviro.sled.model.message.ComplexMessageContent;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.messageCenterApi.ShareToModel;
import com.quaviro.sled.util.BingoUtil;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.KeyboardListenFrameLayout;
import com.quaviro.sled.webview.LinkCordovaWebViewFragment;
import com.quaviro.sled.webview.WebviewFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 链接打开activity
 */
public class LinkWebviewActivity extends CMBaseActivity {
    private static final String TAG = "LinkWebviewActivity";

    /**
     * Intent extra key read in initDatas; when the caller omits it, the compile-time default
     * already held in isUseDefaultHeaders is kept.
     */
    public static final String USE_DEFAULT_HEADERS = "use_default_headers";
    // link://refreshLoginCookies
    public static final String SCHEME_LINK_REFRESH_LOGIN_COOKIES = "link://refreshLoginCookies";
    // 设置屏幕方向
    public static final String SCREEN_ORIENTATION = "screenOrientation";
    // 垂直方向
    public static final String PORTRAIT_SCREEN_ORIENTATION = "1";

    /**
     * Head-bar views bound in initViews; closeView finishes the activity and optionView opens the
     * options sheet built in initListeners.
     */
    protected View closeView;
    protected View closeSpaceHolderView;
    protected View optionView;
    protected TextView titleView;
    protected KeyboardListenFrameLayout webviewContainer;
    /**
     * Created and attached in initWebview; the option actions read its current URL rather than the
     * url field, so after in-page navigation they act on the page being shown.
     */
    protected WebviewFragment webviewFragment;

    /**
     * Launch URL from the "url" extra; it does not follow navigation and is used as the raw URL in
     * shares and as the fallback title text.
     */
    protected String url;
    protected String title;
    protected boolean hasOperate;//是否呈现"..."
    protected boolean hasClose;//是否呈现"x"
    /**
     * Source fields describe where shared or collected content comes from; -1 means the
     * "sourceType" extra was absent, and initDatas then tries the logged-in user.
     */
    protected int sourceType;
    protected String sourceId;
    protected String sourceName;
    protected String sourceDisplayName;
    /**
     * When an inline message id is given, its read-only state hides "..." and removes most option
     * entries.
     */
    protected String inlineMsgId;
    protected DMessageModel inlineMsg;
    /**
     * Defaults to the login state at the time initDatas runs, so a logged-out session cannot
     * collect unless the caller passes true.
     */
    protected boolean isCollectEnable;//是否允许收藏，默认只允许登录者收藏
    /**
     * Both start from compile-time flags and are replaced in initDatas only when the matching
     * extra is present.
     */
    protected boolean isSupportOpenOriginalImage = ATCompileUtil.ATGlobal.IS_SUPPORT_OPEN_ORIGINAL_IMAGE;
    protected boolean isUseDefaultHeaders = ATCompileUtil.ATGlobal.IS_USE_WEBVIEW_DEFAULT_HEADERS;

    protected ProgressDialog mProgressDialog;
    /**
     * May be null; when set it can consume back presses and is told when the activity finishes.
     */
    protected OnActivityFinishController.IOnActivityFinishListener onActivityFinishListener;

    /**
     * Only the value PORTRAIT_SCREEN_ORIENTATION ("1") is tested; any other value, including the
     * default "0", leaves the orientation unlocked.
     */
    private String screenOrientation = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once at creation; if it returns null, the back-press and finish hooks below do
        // nothing extra.
        onActivityFinishListener = OnActivityFinishController.popListener();
        if(getIntent().hasExtra(LinkWebviewActivity.SCREEN_ORIENTATION)) {
            screenOrientation = getIntent().getStringExtra(LinkWebviewActivity.SCREEN_ORIENTATION);
        }
        // Example: extra "1" stores portrait in the resource configuration; any other value asks
        // for an unspecified orientation so the system chooses, and stores an undefined
        // orientation.
        if(PORTRAIT_SCREEN_ORIENTATION.equals(screenOrientation)){
            setOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
        else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            setOrientation(Configuration.ORIENTATION_UNDEFINED);
        }
        // Runs before setContentView, so the fields are filled before the views and the web
        // fragment read them.
        initDatas();
        setContentView(R.layout.link_webview_activity);

        // Remote WebView debugging is switched on only for debuggable builds, and only on API 19
        // or later, where setWebContentsDebuggingEnabled exists.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
    /**
     * Writes the orientation value on the Configuration taken from getResources(); it does not
     * request a screen rotation, which is done separately through setRequestedOrientation.
     */
    private void setOrientation(int orientation) {
        Resources resources = this.getResources();
        Configuration config = resources.getConfiguration();
        config.orientation = orientation;
        config.setTo(config);
    }

    @Override
    protected void onDestroy() {
        // Leaves the stored orientation as portrait before the base teardown, whatever mode this
        // screen used.
        setOrientation(Configuration.ORIENTATION_PORTRAIT);
        super.onDestroy();
    }

    protected void initDatas() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        // Defaults: "..." and "x" are both shown unless the caller passes false.
        hasOperate = intent.getBooleanExtra("hasOperate", true);
        hasClose = intent.getBooleanExtra("hasClose", true);
        isCollectEnable = intent.getBooleanExtra("isCollectEnable", ModuleApiManager.getAuthApi().isLogin());
        sourceType = intent.getIntExtra("sourceType", -1);
        // Example: no "sourceType" extra and a logged-in user gives sourceType 1 with that user's
        // id and name; if nobody is logged in, sourceType stays -1 and the source fields stay
        // null.
        if (sourceType == -1) {
            if (ModuleApiManager.getAuthApi().isLogin()) {
                DUserModel userModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
                sourceType = 1;
                sourceId = userModel.getUserId();
                sourceName = userModel.getName();
            }
        } else {
            // With an explicit sourceType, the source fields are taken from the extras as given,
            // even when some are missing.
            sourceId = intent.getStringExtra("sourceId");
            sourceName = intent.getStringExtra("sourceName");
            sourceDisplayName = intent.getStringExtra("sourceDisplayName");
        }

        isSupportOpenOriginalImage = intent.getBooleanExtra("isSupportOpenOriginalImage", isSupportOpenOriginalImage);
        // Either branch can leave sourceId empty (for example an explicit sourceType without
        // "sourceId"); the logged-in user's id then fills it.
        if (TextUtils.isEmpty(sourceId) && ModuleApiManager.getAuthApi().isLogin()) {
            sourceId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        }
        inlineMsgId = intent.getStringExtra("inlineMsgId");
        // A read-only inline message forces hasOperate to false, overriding the "hasOperate"
        // extra, so initViews hides the "..." button.
        if (!TextUtils.isEmpty(inlineMsgId)) {
            inlineMsg = DMessageModel.getById(inlineMsgId);
            if (DMessageModel.isMsgReadOnly(inlineMsgId)) {
                hasOperate = false;
            }
        }
        // The compile-time value from the field initializer is kept unless the caller passes this
        // extra.
        isUseDefaultHeaders = intent.getBooleanExtra(USE_DEFAULT_HEADERS, isUseDefaultHeaders);
        LogPrint.debug("url:" + url);
    }

    @Override
    protected void initViews() {
        super.initViews();
        closeView = findViewById(R.id.close_view);
        closeSpaceHolderView = findViewById(R.id.close_space_holder_view);
        optionView = findViewById(R.id.option_view);
        titleView = (TextView) findViewById(R.id.head_bar_title_view);
        webviewContainer = (KeyboardListenFrameLayout) findViewById(R.id.webview_container);

        // INVISIBLE rather than GONE is used below, so hidden buttons keep their space and the
        // centred title does not shift.
        titleView.setGravity(android.view.Gravity.CENTER);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!hasOperate) {
            optionView.setVisibility(View.INVISIBLE);
        }
        if (!hasClose) {
            closeView.setVisibility(View.INVISIBLE);
        }
        initWebview();
    }

    protected void initWebview() {
        webviewFragment = new WebviewFragment();
        webviewFragment.setListener(new WebviewFragment.Listener() {
            // Orientation to restore when leaving full screen; it stays unspecified until a
            // full-screen entry asks for rotation.
            int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

            @Override
            public void onReceivedTitle(String title) {
                // Keeps the page title as received, because the local variable may be given a
                // scheme prefix below only for comparison.
                String rawString = title;

                if (!TextUtils.isEmpty(LinkWebviewActivity.this.title) && title != null) {
                    if (!title.startsWith("https://") && !title.startsWith("http://")) {
                        if (webviewFragment.getCurrentUrl().startsWith("http://")) {
                            title = "http://" + title;
                        } else if (webviewFragment.getCurrentUrl().startsWith("https://")) {
                            title = "https://" + title;
                        }
                    }

                    if (title.equals(webviewFragment.getCurrentUrl())) {
                        titleView.setText(LinkWebviewActivity.this.title);
                    } else {
                        titleView.setText(rawString);
                    }
                    return;
                }

                // Titles containing these markers are treated as having no title.
                if (!TextUtils.isEmpty(title) && (title.contains("uam/publicMessage") || title.contains("text/html"))) {
                    title = null;
                }

                // Without a launch title: show the page title; if there is none, keep any text
                // already shown, and only on a blank title fall back to the launch URL.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                } else if (TextUtils.isEmpty(titleView.getText().toString())) {
                    titleView.setText(url);
                }
            }

            @Override
            public void toggledFullscreen(boolean needRotationScreen, boolean fullscreen) {
                // Entering full screen hides the status bar and head bar. When rotation is needed,
                // it records the current orientation from the display size (e.g. 1080x1920 gives
                // portrait) and then forces landscape.
                if (fullscreen) {
                    if (rootView != null)
                        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                    headBarLayout.setVisibility(View.GONE);
                    if (needRotationScreen) {
                        DisplayMetrics displayMetrics = UnitConverter.getDisplayMetrics(BaseApplication.Instance);
                        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                            lastOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        } else {
                            lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        }
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    // Leaving full screen restores the recorded orientation at once; 50 ms later,
                    // in portrait mode it applies it again, otherwise it unlocks to unspecified.
                    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    headBarLayout.setVisibility(View.VISIBLE);
                    setRequestedOrientation(lastOrientation);
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(PORTRAIT_SCREEN_ORIENTATION.equals(screenOrientation)){
                                setRequestedOrientation(lastOrientation);
                            }
                            else{
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            }
                        }
                    }, 50);
                }
            }
        })
                .setSource(isUseDefaultHeaders, inlineMsgId, sourceType, sourceId, sourceName, sourceDisplayName)
                .setCollectEnable(isCollectEnable).setUrl(url)
                .setSupportOpenOriginalImage(isSupportOpenOriginalImage);

        {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.webview_container, webviewFragment);
            // Commits even if instance state has already been saved, accepting that this add may
            // be lost on restore instead of throwing.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured at click time; each action uses these values, not the page state when
                // the action runs.
                final String url = webviewFragment.getCurrentUrl();
                final String title = titleView.getText().toString();
                final ActionSheet actionSheet = new ActionSheet(getActivity());
                // Parallel lists: label i runs action i. Every entry must add to both lists, or a
                // pick runs the wrong action or fails in actions.get.
                final List<String> texts = new ArrayList<>();
                final List<Method.ActionE> actions = new ArrayList<>();

                // Chat share uses the current page as the URL and the launch URL as the raw URL;
                // an empty title falls back to the current URL.
                if (ATCompileUtil.MESSAGE_CENTER_ENABLED && !DMessageModel.isMsgReadOnly(inlineMsgId)) {
                    texts.add(UITools.getString(R.string.share_to_chat));
                    actions.add(new Method.ActionE() {
                        @Override
                        public void invoke() {
                            String shareTitle = title;
                            if (TextUtils.isEmpty(shareTitle))
                                shareTitle = url;
                            ShareToModel shareToModel = new ShareToModel();
                            shareToModel.setUrl(url);
                            shareToModel.setRawUrl(LinkWebviewActivity.this.url);
                            shareToModel.setTitle(shareTitle);
                            shareToModel.setMessageId(inlineMsgId);
                            shareToModel.setBrief(UITools.getLocaleTextResource(R.string.share_an_article) + shareTitle);
                            ModuleApiManager.getMsgCenterApi().shareLinkToChat(LinkWebviewActivity.this, shareToModel);
                        }
                    });
                }

                if (ATCompileUtil.MICROBLOG_ENABLED && !DMessageModel.isMsgReadOnly(inlineMsgId)) {
                    texts.add(UITools.getString(R.string.share_to_blog));
                    actions.add(new Method.ActionE() {
                        @Override
                        public void invoke() {
                            ShareToModel shareToModel = new ShareToModel();
                            shareToModel.setRawUrl(LinkWebviewActivity.this.url);
                            shareToModel.setTitle(title);
                            shareToModel.setUrl(url);
                            // An image is attached only when the inline message exists and has
                            // complex content; it is looked up by the launch URL.
                            if (!TextUtils.isEmpty(inlineMsgId)) {
                                DMessageModel dMessageModel = DMessageModel.getById(inlineMsgId);
                                if (dMessageModel != null) {
                                    MessageContent messageContent = dMessageModel.getMessageContent();
                                    if (messageContent instanceof ComplexMessageContent) {
                                        shareToModel.setImage(((ComplexMessageContent) messageContent).getContentImg(shareToModel.getRawUrl()));
                                    }
                                }
                            }
                            ModuleApiManager.getMicroblogApi().startSharedToWbActivity(getActivity(), shareToModel);
                        }
                    });
                }

                if (!DMessageModel.isMsgReadOnly(inlineMsgId)) {
                    try {
                        // Extra entries come from the XML config; each passes its actionParams
                        // plus the captured title and url. A failure is printed, and entries added
                        // before it remain, each with its action.
                        List<HashMap<String, String>> items = ATCompileUtil.getMapList("//Config/WebviewOptions/item", XmlConfig.getDocument());
                        for (HashMap<String, String> item : items) {
                            final String text = ATCompileUtil.getString(item.get("text"));
                            final String actionParams = item.get("actionParams");
                            texts.add(text);
                            actions.add(new Method.ActionE() {
                                @Override
                                public void invoke() throws Exception {
                                    Map<String, String> defaultParams = new HashMap<>();
                                    defaultParams.put("title", title);
                                    defaultParams.put("url", url);
                                    ModuleApiManager.getDiscoveryApi().invoke(LinkWebviewActivity.this, actionParams, defaultParams);
                                }
                            });
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                // Browser, copy and collect entries are offered only for messages that are not
                // read-only; collect also needs isCollectEnable.
                if (!DMessageModel.isMsgReadOnly(inlineMsgId)) {
                    texts.add(UITools.getString(R.string.other_browser_open));
                    actions.add(new Method.ActionE() {
                        @Override
                        public void invoke() {
                            BingoUtil.openUrlWithOtherApp(getActivity(), url);
                        }
                    });

                    texts.add(UITools.getString(R.string.copy_link));
                    actions.add(new Method.ActionE() {
                        @Override
                        public void invoke() {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(url + " ");
                            Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.copy_success), Toast.LENGTH_SHORT).show();
                        }
                    });

                    if (isCollectEnable) {
                        texts.add(UITools.getString(R.string.add_to_collection));
                        actions.add(new Method.ActionE() {
                            @Override
                            public void invoke() {
                                UnityCollectionModel collectionModel = new UnityCollectionModel();
                                collectionModel.setSourceType(sourceType);
                                collectionModel.setSourceId(sourceId);
                                collectionModel.setSourceName(sourceName);
                                collectionModel.setSourceDisplayName(sourceDisplayName);
                                // 链接类型
                                collectionModel.setContentType(5);
                                // The cast relies on content type 5 yielding an
                                // HrefCollectionContent; if not, the exception reaches the sheet
                                // handler and shows the open_fail toast.
                                HrefCollectionContent collectionContent = (HrefCollectionContent) collectionModel.getCollectionContent();
                                collectionContent.setBrief(title);
                                collectionContent.setUrl(url);
                                UamApiService.addUnityCollection(collectionModel);
                            }
                        });
                    }
                }

                // Refresh is always added, so the sheet is never empty; a read-only message leaves
                // only this entry.
                texts.add(UITools.getString(R.string.refresh_web));
                actions.add(new Method.ActionE() {
                    @Override
                    public void invoke() {
                        webviewFragment.reload();
                    }
                });

                // The tapped index selects the action; any exception from it is printed and
                // reported with an open_fail toast after the sheet is hidden.
                actionSheet.show(texts.toArray(new String[0]), new Method.Action1<Integer>() {
                    @Override
                    public void invoke(Integer which) {
                        try {
                            actionSheet.hide();
                            actions.get(which).invoke();
                        } catch (Exception e) {
                            e.printStackTrace();
                            BaseApplication.Instance.postToast(R.string.open_fail, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    public static void startActivity(Context context, String title, String url) {
        // Shows the "..." button by default.
        startActivity(context, title, url, true);
    }

    public static void startActivity(Context context, String title, String url, boolean hasOperate) {
        Intent intent = createIntent(context, title, url, hasOperate);
        context.startActivity(intent);
    }

    /**
     * url must be non-null because contains is called on it. URLs containing "useCordova=1" open
     * LinkCordovaWebViewFragment inside NormalFragmentActivity; the same three extras are set on
     * either intent.
     */
    public static Intent createIntent(Context context, String title, String url, boolean hasOperate) {
        Intent intent = null;
        if (url.contains("useCordova=1"))
            intent = NormalFragmentActivity.makeIntent(context, LinkCordovaWebViewFragment.class);
        else
            intent = new Intent(context, LinkWebviewActivity.class);

        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("hasOperate", hasOperate);
        return intent;
    }

    @Override
    protected boolean onBackPressedIntercept() {
        // The base handling runs first; the finish listener is asked only when the base did not
        // consume the back press.
        boolean ret = super.onBackPressedIntercept();
        if (!ret) {
            if (onActivityFinishListener != null)
                ret = onActivityFinishListener.onBackPressed();
        }
        return ret;
    }

    @Override
    public void finish() {
        // The listener is notified after the base finish, for the close button and for any other
        // finish call.
        super.finish();
        if (onActivityFinishListener != null)
            onActivityFinishListener.onFinish();
    }
}
