/*
 * Fills in form fields on a fixed set of third-party form domains with the logged-in user's
 * details. After each page finishes loading, it takes the script template of every configured
 * domain the URL's host belongs to. It replaces the ${key} placeholders with escaped values from
 * the user's model and runs the script in the page. The templates sit in a static map shared by
 * all instances and built on first use. The variables are built once per plugin instance, so they
 * show the user as of the first matching page.
 */
package com.quaviro.sled.webview.plugin;

import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.cordova.core.webview.AbstractWebViewClient;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.webview.WebviewUtil;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormFieldEnvPlugin extends IWebViewPlugin {
    /**
     * Domain to script template; created on the first call to getScriptInterceptMap and then
     * reused by every instance.
     */
    static Map<String, String> scriptInterceptMap;
    /**
     * Placeholder name to value; filled on the first matching page and never rebuilt for this
     * instance.
     */
    protected Map<String, String> scriptVariableMap;

    @Override
    public void onCreate(final Intent intent) {
        cordovaWebViewFragment.addSubWebViewClient(new AbstractWebViewClient() {
            @Override
            public void onPageFinished(IX5WebViewBase webView, String url) {
                super.onPageFinished(FormFieldEnvPlugin.this.webView, url);
                Map<String, String> scriptMap = getScriptInterceptMap();
                // More than one domain can match a URL; each match runs its own script.
                for (String domain: scriptMap.keySet()) {
                    if (WebviewUtil.isHostOfDomain(url, domain)) {
                        Map<String, String> variableMap = getScriptVariableMap();
                        String script = scriptMap.get(domain);
                        for (Map.Entry<String, String> entry: variableMap.entrySet()) {
                            String key = entry.getKey();
                            String val = entry.getValue();
                            // A null value leaves its ${key} text in the script unchanged;
                            // reflected fields are never null because they are stored as "", but
                            // eName can be.
                            if (val != null) {
                                // 转义后填入单引号包裹的JS字符串
                                String escaped = val.replace("\\", "\\\\").replace("'", "\\'")
                                        .replace("\r", "\\r").replace("\n", "\\n");
                                // String.replace is literal and replaces every occurrence of the
                                // placeholder.
                                script = script.replace("${" + key + "}", escaped);
                            }
                        }
                        FormFieldEnvPlugin.this.webView.evaluateJavascript(script, null);
                    }
                }
            }
        });
    }

    protected static Map<String, String> getScriptInterceptMap() {
        if (scriptInterceptMap == null) {
            scriptInterceptMap = new HashMap<>();
            // Each template sets inputs next to labels containing LinkUser, LinkUserPhone,
            // LinkUserOrg and LinkUserDept, then hides the LinkUser row; try/catch discards errors
            // such as jQuery ($) missing from the page.
            scriptInterceptMap.put("jsform3.com", "try{$('label:contains(\"LinkUser\")').next().find(':input').val('${name}(${loginId})');$('label:contains(\"LinkUserPhone\")').next().find(':input').val('${mobile}');$('label:contains(\"LinkUserOrg\")').next().find(':input').val('${eName}');$('label:contains(\"LinkUserDept\")').next().find(':input').val('${orgName}');$('label:contains(\"LinkUser\")').parent().hide();}catch(err){}");
            scriptInterceptMap.put("kezida.net", "try{$('label:contains(\"LinkUser\")').next().find(':input').val('${name}(${loginId})');$('label:contains(\"LinkUserPhone\")').next().find(':input').val('${mobile}');$('label:contains(\"LinkUserOrg\")').next().find(':input').val('${eName}');$('label:contains(\"LinkUserDept\")').next().find(':input').val('${orgName}');$('label:contains(\"LinkUser\")').parent().hide();}catch(err){}");
            scriptInterceptMap.put("www.jsform.com", "try{$('label:contains(\"LinkUser\")').next().find(':input').val('${name}(${loginId})');$('label:contains(\"LinkUserPhone\")').next().find(':input').val('${mobile}');$('label:contains(\"LinkUserOrg\")').next().find(':input').val('${eName}');$('label:contains(\"LinkUserDept\")').next().find(':input').val('${orgName}');$('label:contains(\"LinkUser\")').parent().hide();}catch(err){}");
            scriptInterceptMap.put("koudaigou.net", "try{$('label:contains(\"LinkUser\")').next().find(':input').val('${name}(${loginId})');$('label:contains(\"LinkUserPhone\")').next().find(':input').val('${mobile}');$('label:contains(\"LinkUserOrg\")').next().find(':input').val('${eName}');$('label:contains(\"LinkUserDept\")').next().find(':input').val('${orgName}');$('label:contains(\"LinkUser\")').parent().hide();}catch(err){}");
            scriptInterceptMap.put("yingkebao.top", "try{$('label:contains(\"LinkUser\")').next().find(':input').val('${name}(${loginId})');$('label:contains(\"LinkUserPhone\")').next().find(':input').val('${mobile}');$('label:contains(\"LinkUserOrg\")').next().find(':input').val('${eName}');$('label:contains(\"LinkUserDept\")').next().find(':input').val('${orgName}');$('label:contains(\"LinkUser\")').parent().hide();}catch(err){}");
        }
        return scriptInterceptMap;
    }

    protected Map<String, String> getScriptVariableMap() {
        if (scriptVariableMap == null) {
            scriptVariableMap = new HashMap<>();

            LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
            DUserModel userModel = loginInfo.getUserModel();
            // Each field listed for DUserModel becomes a variable under its Java field name, with
            // null stored as "".
            List<Field> fieldList = Reflector.Cache.getFieldList(DUserModel.class);
            for (Field field: fieldList) {
                try {
                    field.setAccessible(true);
                    Object val = field.get(userModel);
                    scriptVariableMap.put(field.getName(), val == null ? "" : val.toString());
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is skipped; the rest are still filled.
                    e.printStackTrace();
                }
            }

            // Put after the reflected fields, so it overrides any field named eName.
            scriptVariableMap.put("eName", userModel.getEShortName());

            // An empty loginId leaves any reflected loginId value in place; otherwise the
            // configured suffix is added once. Example: with suffix "@x", "abc" becomes "abc@x"
            // and "abc@x" stays as it is.
            String loginId = loginInfo.getLoginId();
            if (!TextUtils.isEmpty(loginId)) {
                if (!TextUtils.isEmpty(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX)
                        && !loginId.endsWith(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX)) {
                    loginId += ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX;
                }
                scriptVariableMap.put("loginId", loginId);
            }
        }

        return scriptVariableMap;
    }
}
