/*
 * Implements the header bar shown above a Cordova web page, with a title, a close button and an
 * options button that opens an action sheet. Construction inflates the layout and attaches click
 * listeners, but those listeners use the fragment set by initWithCordovaWebViewFragment, so that
 * call must come before any tap. Extra clients registered on the fragment feed page titles into
 * the title view, dropping URL-like titles and ones with certain substrings, and clear the close
 * intercept whenever a new page starts. The options menu builds parallel lists of labels and
 * actions, gated by build flags and the message's read-only state.
 */
package com.quaviro.sled.webview.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.cordova.core.webview.AbstractWebChromeClient;
import com.quaviro.cordova.core.webview.AbstractWebViewClient;
import com.quaviro.cordova.core.webview.IWebView;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.HrefCollectionContent;
import com.quaviro.sled.model.message.ComplexMessageContent;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.messageCenterApi.ShareToModel;
import com.quaviro.sled.util.BingoUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.XmlConfig;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.webview.LinkCordovaWebViewFragment;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  web页头部 封装的view
 */
public class WebHeaderView extends FrameLayout {
    protected TextView titleView;
    protected View closeView;
    protected View optionView;

    //是否有关闭按钮
    protected boolean hasClose;
    //是否有更多按钮
    protected boolean hasOperate;
    /**
     * Holds only the last value passed to setTitle; page titles later write to titleView directly
     * without updating this field.
     */
    protected String title;

    /**
     * Supplies the URLs, message id and collection metadata used by the menu, and is the fragment
     * that the close button finishes.
     */
    protected LinkCordovaWebViewFragment cordovaWebViewFragment;

    //关闭点击事件拦截，返回true时不关闭页面；页面开始加载时清空
    protected Method.Func<Boolean> onCloseClickIntercept;

    /**
     * Each of the four constructors ends in initialize, so the child views exist as soon as the
     * header is built, whether it is created in code or inflated from XML.
     */
    public WebHeaderView(Context context) {
        super(context);
        initialize();
    }

    public WebHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public WebHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public WebHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout when it is hidden.
     */
    public void setHasOperate(boolean hasOperate) {
        this.hasOperate = hasOperate;
        optionView.setVisibility(hasOperate ? VISIBLE : INVISIBLE);
    }

    public void setHasClose(boolean hasClose) {
        this.hasClose = hasClose;
        closeView.setVisibility(hasClose ? VISIBLE : INVISIBLE);
    }

    /**
     * The layout is inflated directly into this FrameLayout before the child views are looked up,
     * and listeners are attached last because they need closeView and optionView.
     */
    protected void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.link_cordova_web_header_view, this);

        closeView = findViewById(R.id.close_view);
        optionView = findViewById(R.id.option_view);
        titleView = (TextView) findViewById(R.id.head_bar_title_view);

        initListeners();
    }

    /**
     * Registers extra chrome and view clients on the fragment, so the header reacts to title and
     * page-start events alongside the fragment's own clients.
     */
    public void initWithCordovaWebViewFragment(LinkCordovaWebViewFragment cordovaWebViewFragment) {
        this.cordovaWebViewFragment = cordovaWebViewFragment;

        final IWebView webView = cordovaWebViewFragment.webView;

        cordovaWebViewFragment.addSubWebChromeClient(new AbstractWebChromeClient() {
            @Override
            public void onReceivedTitle(IX5WebViewBase ix5WebViewBase, String title) {
                super.onReceivedTitle(ix5WebViewBase, title);
                if(!TextUtils.isEmpty(title) && (("http://" + title).equals(cordovaWebViewFragment.getCurrentUrl())
                        || ("https://" + title).equals(cordovaWebViewFragment.getCurrentUrl()))){
                    title = null;
                }
                // Titles containing either of these substrings are dropped as well.
                if (!TextUtils.isEmpty(title))
                {
                    if (title.contains("uam/publicMessage"))
                    {
                        title = null;
                    } else if (title.contains("text/html"))
                    {
                        title = null;
                    }
                }
                // A real title always replaces the text; without one, the first URL is shown only
                // while the view is still empty, so an earlier good title survives a later blank
                // one.
                if(!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }else if(TextUtils.isEmpty(titleView.getText().toString())){//无标题时用URL代替
                    titleView.setText(cordovaWebViewFragment.getFirstUrl());
                }
            }
        });

        cordovaWebViewFragment.addSubWebViewClient(new AbstractWebViewClient() {
            @Override
            public void onPageStarted(IX5WebViewBase ix5WebViewBase, String s, Bitmap bitmap) {
                super.onPageStarted(ix5WebViewBase, s, bitmap);
                // Each new page load drops the intercept, so an override installed by one page
                // stops blocking the close button after navigation unless the new page installs it
                // again.
                onCloseClickIntercept = null;
            }
        });
    }

    protected void initListeners() {
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intercept runs first; if it returns true the fragment stays open, and if it
                // is null or returns false the fragment finishes.
                if(onCloseClickIntercept != null && onCloseClickIntercept.invoke()) {
                    return;
                }
                cordovaWebViewFragment.finish();
            }
        });

        optionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every menu action uses the fragment's first URL and the title text as captured
                // at the moment the options button is tapped.
                final String url = cordovaWebViewFragment.firstUrl;
                final String title = titleView.getText().toString();

                final ActionSheet actionSheet = new ActionSheet(getContext());

                // Each label is added together with its action, keeping both lists in step so the
                // position picked in the sheet indexes the matching action.
                final List<String> texts = new ArrayList<>();
                final List<Method.ActionE> actions = new ArrayList<>();

                // Chat sharing needs the message-center build flag and a message that is not
                // read-only; an empty title falls back to the URL for both the title and the
                // brief.
                if (ATCompileUtil.MESSAGE_CENTER_ENABLED && !DMessageModel.isMsgReadOnly(cordovaWebViewFragment.inlineMsgId)) {
                    texts.add(UITools.getString(R.string.share_to_chat));
                    actions.add(new Method.ActionE() {
                        @Override
                        public void invoke() {
                            String shareTitle = title;
                            if (TextUtils.isEmpty(shareTitle))
                                shareTitle = url;
                            ShareToModel shareToModel = new ShareToModel();
                            shareToModel.setUrl(url);
                            shareToModel.setRawUrl(cordovaWebViewFragment.getFirstUrl());
                            shareToModel.setTitle(shareTitle);
                            shareToModel.setMessageId(cordovaWebViewFragment.inlineMsgId);
                            shareToModel.setBrief(UITools.getLocaleTextResource(R.string.share_an_article) + shareTitle);
                            ModuleApiManager.getMsgCenterApi().shareLinkToChat(getContext(), shareToModel);
                        }
                    });
                }

                // Blog sharing adds an image only when the page came from a stored message with
                // complex content, with the image looked up by the raw URL.
                if (ATCompileUtil.MICROBLOG_ENABLED && !DMessageModel.isMsgReadOnly(cordovaWebViewFragment.inlineMsgId)) {
                    texts.add(UITools.getString(R.string.share_to_blog));
                    actions.add(new Method.ActionE() {
                        @Override
                        public void invoke() {
                            ShareToModel shareToModel = new ShareToModel();
                            shareToModel.setRawUrl(url);
                            shareToModel.setTitle(title);
                            shareToModel.setUrl(url);
                            if (!TextUtils.isEmpty(cordovaWebViewFragment.inlineMsgId)) {
                                DMessageModel dMessageModel = DMessageModel.getById(cordovaWebViewFragment.inlineMsgId);
                                if (dMessageModel != null) {
                                    MessageContent messageContent = dMessageModel.getMessageContent();
                                    if (messageContent instanceof ComplexMessageContent) {

                                        shareToModel.setImage(((ComplexMessageContent) messageContent).getContentImg(shareToModel.getRawUrl()));
                                    }
                                }
                            }
                            ModuleApiManager.getMicroblogApi().startSharedToWbActivity(getContext(), shareToModel);
                        }
                    });
                }

                //追加配置文件中的扩展菜单项
                if (!DMessageModel.isMsgReadOnly(cordovaWebViewFragment.inlineMsgId))
                    try {
                        // Extra items come from the XML config, each with a text key and
                        // actionParams; its action passes the title and URL as default parameters
                        // to the discovery module. An error while reading the config is printed,
                        // and the rest of the menu is still shown.
                        List<HashMap<String, String>> items = ATCompileUtil.getMapList("//Config/WebviewOptions/item", XmlConfig.getDocument());
                        for (final HashMap<String, String> extMap : items) {
                            String text = ATCompileUtil.getString(extMap.get("text"));
                            final String actionParams = extMap.get("actionParams");

                            texts.add(text);
                            actions.add(new Method.ActionE(){

                                @Override
                                public void invoke() throws Exception {
                                    Map<String, String> defaultParams = new HashMap<String,String>();
                                    defaultParams.put("title", title);
                                    defaultParams.put("url", url);
                                    ModuleApiManager.getDiscoveryApi().invoke(getContext(), actionParams, defaultParams);
                                }
                            });
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                // Opening in another browser, copying the link and, when the fragment allows
                // collecting, adding to the collection are offered only for messages that are not
                // read-only.
                if (!DMessageModel.isMsgReadOnly(cordovaWebViewFragment.inlineMsgId)) {
                    texts.add(UITools.getString(R.string.other_browser_open));
                    actions.add(new Method.ActionE() {
                        @Override
                        public void invoke() {
                            BingoUtil.openUrlWithOtherApp(getContext(), url);
                        }
                    });
                    texts.add(UITools.getString(R.string.copy_link));
                    actions.add(new Method.ActionE() {
                        @Override
                        public void invoke() {
                            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(url + " ");
                            Toast.makeText(getContext(), UITools.getLocaleTextResource(R.string.copy_success), Toast.LENGTH_SHORT).show();
                        }
                    });
                    if(cordovaWebViewFragment.isCollectEnable) {
                        texts.add(UITools.getString(R.string.add_to_collection));
                        actions.add(new Method.ActionE() {
                            @Override
                            public void invoke() {
                                // 上报收藏
                                UnityCollectionModel unityCollectionModel = new UnityCollectionModel();
                                unityCollectionModel.setSourceType(cordovaWebViewFragment.sourceType);
                                unityCollectionModel.setSourceId(cordovaWebViewFragment.sourceId);
                                unityCollectionModel.setSourceName(cordovaWebViewFragment.sourceName);
                                unityCollectionModel.setSourceDisplayName(cordovaWebViewFragment.sourceDisplayName);
                                // The content type is set before getCollectionContent is called,
                                // and its result is then cast to HrefCollectionContent to hold the
                                // title and URL.
                                unityCollectionModel.setContentType(5);
                                HrefCollectionContent hrefCollectionContent = (HrefCollectionContent)unityCollectionModel.getCollectionContent();
                                hrefCollectionContent.setBrief(title);
                                hrefCollectionContent.setUrl(url);
                                UamApiService.addUnityCollection(unityCollectionModel);
                            }
                        });

                    }
                }

                // Refresh is always the last item and is offered even for read-only messages.
                texts.add(UITools.getString(R.string.refresh_web));
                actions.add(new Method.ActionE() {
                    @Override
                    public void invoke() {
                        cordovaWebViewFragment.webView.reload();
                    }
                });

                // The sheet is hidden before the chosen action runs, and any exception from the
                // action is printed and reported with an open-failure toast.
                actionSheet.show(texts.toArray(new String[0]), new Method.Action1<Integer>() {
                    @Override
                    public void invoke(Integer pos) {
                        try {
                            actionSheet.hide();
                            actions.get(pos).invoke();
                        } catch (Exception e) {
                            e.printStackTrace();
                            BaseApplication.Instance.postToast(R.string.open_fail, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces any previous intercept, and passing null restores normal closing; the next page
     * start clears it in any case.
     */
    public void setOnCloseClickIntercept(Method.Func<Boolean> onCloseClickIntercept) {
        this.onCloseClickIntercept = onCloseClickIntercept;
    }
}
