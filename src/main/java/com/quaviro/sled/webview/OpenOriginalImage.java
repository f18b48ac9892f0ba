/*
 * Lets users tap images in a web page to open them in the app's native picture browser.
 * registerImageListener injects script that gives each img a click handler unless it already has
 * one. On a tap, the handler gathers the page's visible image URLs and calls window.link.openImage
 * with them and the tapped image's position. onImageClick receives that call, turns the URLs into
 * FileModel entries and starts the browser activity positioned on the tapped image.
 */
package com.quaviro.sled.webview;

import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.cordova.core.webview.IWebView;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.model.FileModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.StringUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Map;

public class OpenOriginalImage {

    protected LinkCordovaWebViewFragment cordovaWebViewFragment;

    public OpenOriginalImage(LinkCordovaWebViewFragment cordovaWebViewFragment) {
        this.cordovaWebViewFragment = cordovaWebViewFragment;
    }

    /**
     * 注入图片点击事件监听
     * @param webView
     */
    public void registerImageListener(IWebView webView) {
        // Visibility is judged only by an inline style.display of "none" on the image or any
        // ancestor, so images hidden by stylesheets still count. The !img.onclick test skips
        // images that already have a handler, which also stops a rerun from adding a second one.
        // The DOMNodeInserted listener reruns the pass only when an inserted node's outerHTML
        // contains "<img". Text nodes have no outerHTML and return early.
        String js = "var addClickForImgFunc = function(imgs) {\n" +
                "\tvar imgs = document.getElementsByTagName('img');\n" +
                "\tfor (var i = 0,len = imgs.length; i < len; i++) {\n" +
                "\t\tvar img = imgs[i];\n" +
                "\t\tif (!img.onclick) {\n" +
                "\t\t\t(function () {\n" +
                "\t\t\t\timg.onclick = function () {\n" +
                "\t\t\t\t\tvar imgs = [];\n" +
                "\t\t\t\t\tvar imgsTmp = document.getElementsByTagName('img');\n" +
                "\t\t\t\t\tfor (var i = 0, len = imgsTmp.length; i < len; i++) {\n" +
                "\t\t\t\t\t\tvar img = imgsTmp[i];\n" +
                "\t\t\t\t\t\tvar parent = img;\n" +
                "\t\t\t\t\t\tvar isVisible=true;\n" +
                "\t\t\t\t\t\twhile(parent){\n" +
                "\t\t\t\t\t\t\tif(parent.style.display=='none'){\n" +
                "\t\t\t\t\t\t\t\tisVisible=false;\n" +
                "\t\t\t\t\t\t\t\tbreak;\n" +
                "\t\t\t\t\t\t\t}\n" +
                "\t\t\t\t\t\t\tparent = parent.parentElement;\n" +
                "\t\t\t\t\t\t}\n" +
                "\t\t\t\t\t\tif(isVisible){\n" +
                "\t\t\t\t\t\t\timgs.push(img);\n" +
                "\t\t\t\t\t\t}\n" +
                "\t\t\t\t\t}\n" +
                "\t\t\t\t\tvar imgUrls = [];\n" +
                "\t\t\t\t\tvar index = 0;\n" +
                "\t\t\t\t\tfor (var i = 0, len = imgs.length; i < len; i++) {\n" +
                "\t\t\t\t\t\tvar img = imgs[i];\n" +
                "\t\t\t\t\t\tif (img == this) {\n" +
                "\t\t\t\t\t\t\tindex = i;\n" +
                "\t\t\t\t\t\t}\n" +
                "\t\t\t\t\t\timgUrls.push(img.src);\n" +
                "\t\t\t\t\t}\n" +
                "\t\t\t\t\twindow.link.openImage(imgUrls, index);\n" +
                "\t\t\t\t\treturn true;\n" +
                "\t\t\t\t};\n" +
                "\t\t\t})();\n" +
                "\t\t}\n" +
                "\t}\n" +
                "}\n" +
                "document.addEventListener(\"DOMNodeInserted\",function(e) {\n" +
                "\tif(!e.target.outerHTML)\n" +
                "\t\treturn;\n" +
                "\tif(e.target.outerHTML.indexOf(\"<img\") != -1){\n" +
                "\t\taddClickForImgFunc();\n" +
                "\t}\n" +
                "});\n" +
                "addClickForImgFunc();";

        // Each call evaluates the script again and so registers one more insertion listener.
        webView.evaluateJavascript(js, null);
    }

    /**
     * 对应原js调用：window.link.openImage(imgUrls, index);
     * @param imgUrls
     * @param index
     */
    public void onImageClick(String[] imgUrls, int index) {
        // Any of these throws and lands in the catch, so nothing opens: an index outside imgUrls,
        // an unparsable URL, a URL with no host, or a null intent.
        try {
            String clickUrl = imgUrls[index];

            int realIndex = 0;
            ArrayList<FileModel> datas = new ArrayList<>();
            for (int i = 0, len = imgUrls.length; i < len; i++) {
                String imgUrl = imgUrls[i];
                // Matching is by URL text. If the tapped URL occurs more than once, the last
                // non-blank copy becomes the start position.
                boolean current = !TextUtils.isEmpty(clickUrl) && clickUrl.equals(imgUrl);
                // Blank entries are dropped, which shifts positions. For ["a", "", "b"] with index
                // 2, "b" ends up at position 1 in datas and realIndex becomes 1.
                if (!StringUtil.isNullOrWhiteSpace(imgUrl)) {
                    if (HttpRequest.isStartWithHTTP(imgUrl)) {
                        URI uri = URI.create(imgUrl);
                        URI uamUrl = URI.create(ATCompileUtil.UAM_URL);
                        // Only URLs on the same host as ATCompileUtil.UAM_URL have their "size"
                        // query parameter removed. For example, ".../file?id=7&size=s" is rebuilt
                        // from its raw URL with only id=7 left.
                        if (uri.getHost().equals(uamUrl.getHost())) {
                            String rawURL = RequestContext.getRawUrl(imgUrl);
                            Map<String, String> urlParams = RequestContext.getUrlParams(imgUrl);
                            if (urlParams != null && urlParams.containsKey("size")) {
                                urlParams.remove("size");
                                imgUrl = RequestContext.makeQueryUrl(rawURL, urlParams);
                            }
                        }
                    }

                    if (current) {
                        // It is read before the add, so it equals the position the tapped image
                        // will take in datas.
                        realIndex = datas.size();
                    }
                    FileModel fileModel = cordovaWebViewFragment.createFileModel(imgUrl);
                    datas.add(fileModel);
                }
            }
            // The picture browser opens in view mode at realIndex and carries the fragment's
            // sourceType and sourceId.
            Intent intent = ModuleApiManager.getDiskApi().getPicBrowserIntent(cordovaWebViewFragment.getActivity(), datas);
            intent.putExtra("isView", true);
            intent.putExtra("currIndex", realIndex);
            intent.putExtra("sourceType", cordovaWebViewFragment.sourceType);
            intent.putExtra("sourceId", cordovaWebViewFragment.sourceId);
            cordovaWebViewFragment.getContext().startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
