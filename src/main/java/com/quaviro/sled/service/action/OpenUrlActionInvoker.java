/*
 * Builds an Intent for the in-app web view from the action's params and starts it, optionally
 * behind a VPN connection and a face check. Title, URL and the operate flag go to
 * LinkWebviewActivity.createIntent. Close, source, inline message, image, header and orientation
 * options become extras. As with opening an app, coreAction decides whether the start waits for
 * the VPN client, the face-verify callback, both or neither.
 */
package com.quaviro.sled.service.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.IFaceVerifyApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class OpenUrlActionInvoker extends BaseActionInvoker {

	public OpenUrlActionInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Throwable {
		String title = params.getProperty("title");
		String url = params.getProperty("url");
		String hasOperateString = params.getProperty("hasOperate");
		String hasCloseString = params.getProperty("hasClose");

		Set<Object> keySet = params.keySet();
		HashMap<String, String> myParams = new HashMap<String, String>();
		if(keySet != null && keySet.iterator().hasNext()) {
			Iterator<Object> it = keySet.iterator();
			while(it.hasNext()) {
				String key = (String) it.next();
				if("title".equals(key) || "url".equals(key))
					continue;
				myParams.put(key, params.getProperty(key));
			}
		}

		// Both flags default to true, and only "0" or "false" turns one off. "no" or an empty
		// string leaves it on.
		boolean hasOperate = true;
		if("0".equals(hasOperateString) || "false".equals(hasOperateString))
			hasOperate = false;

		boolean hasClose = true;
		if("0".equals(hasCloseString) || "false".equals(hasCloseString))
			hasClose = false;
        final Intent intent = LinkWebviewActivity.createIntent(context, title, url, hasOperate);

		//来源信息
		try {
			// Source info is added only when talkWithType is present. A non-numeric type throws
			// inside the try and is printed. Because the type is parsed before any put, the Intent
			// then carries no source extras at all.
			if (this.params.containsKey("talkWithType")) {
				int talkWithType = Integer.parseInt(this.params.getProperty("talkWithType"));
				intent.putExtra("sourceType", talkWithType);
				intent.putExtra("sourceId", this.params.getProperty("talkWithId"));
				intent.putExtra("sourceName", this.params.getProperty("talkWithName"));
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		intent.putExtra("hasClose", hasClose);
		// When the action came from a message, that message's id travels as inlineMsgId.
		if(extra instanceof MessageModel)
			intent.putExtra("inlineMsgId", ((MessageModel)extra).getMsgId());


		// These extras are set only when their key exists, so an absent key adds no extra. A
		// present key with anything but "1" sends false.
		if(this.params.containsKey("isSupportOpenOriginalImage")){
			boolean isSupportOpenOriginalImage = "1".equals(this.params.getProperty("isSupportOpenOriginalImage"));
			intent.putExtra("isSupportOpenOriginalImage", isSupportOpenOriginalImage);
		}

		if(this.params.containsKey("use_default_headers")){
			boolean useDefaultHeaders = "1".equals(this.params.getProperty("use_default_headers"));
			intent.putExtra("use_default_headers", useDefaultHeaders);
		}

		// screenOrientation is passed on as the raw string, unchecked.
		if(this.params.containsKey("screenOrientation")){
			String screenOrientation = this.params.getProperty("screenOrientation");
			intent.putExtra("screenOrientation", screenOrientation);
		}

		boolean isCheckVPn = false;
		// Only a connectVPN value of exactly "1" requests the VPN; any other value or a missing
		// key opens the page without it.
		if(this.params.containsKey("connectVPN") && "1".equals(this.params.getProperty("connectVPN", "0"))){
			isCheckVPn = true;
		}

		final String security;
		if(this.params.containsKey("security")){
			security = params.getProperty("security");
		} else {
			security = "";
		}

        final String securityType = security;

        // The Intent is final so the face-verify callback can start it later. With security "face"
        // and an Activity context, the page opens only from that callback; otherwise it opens
        // directly.
        final Method.Action1<JSONObject> coreAction = new Method.Action1<JSONObject>() {
            @Override
            public void invoke(JSONObject jsonObject) {

                if ("face".equals(securityType) && context instanceof Activity) {

                    ModuleApiManager.getFaceVerifyApi().getFaceData((Activity) context,
							IFaceVerifyApi.UseFor.Security, null,
							new Method.Action2<Activity,JSONObject>() {

                        @Override
                        public void invoke(Activity activity, JSONObject jsonObject) {
                            context.startActivity(intent);
                        }
                    }, null, null);
                } else {
                   	 context.startActivity(intent);
                }

            }
        };

        // connectVpn is given coreAction to run. Without a VPN request, coreAction runs at once
        // with a null argument.
        if(isCheckVPn){
            ModuleApiManager.getVpnClientApi().connectVpn(isCheckVPn, this.context, coreAction);
        } else {
            coreAction.invoke(null);
        }
	}
}
