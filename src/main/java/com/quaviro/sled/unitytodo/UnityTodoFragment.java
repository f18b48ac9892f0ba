package com.quaviro.sled.unitytodo;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.atcompile.ATCompileUtil;

/**
 * 旧版统一待办页面：打开统一待办服务的页面，启动参数（intent的字符串extra）作为查询参数带上。
 */
public class UnityTodoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // passing it to another app.
        webView.setWebViewClient(new WebViewClient());
        if (ATCompileUtil.UNITY_TODO_URL != null) {
            Uri.Builder builder = Uri.parse(ATCompileUtil.UNITY_TODO_URL).buildUpon();
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    // appendQueryParameter encodes both the key and the value, so an extra a = "x
                    // y" becomes a=x%20y.
                    if (value instanceof String) builder.appendQueryParameter(key, (String) value);
                }
            }
            webView.loadUrl(builder.build().toString());
        }
        return webView;
    }
}
