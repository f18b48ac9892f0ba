/*
 * Base class for action handlers. ActionInvokerManager constructs a handler with a Context, calls
 * init with the parsed parameters and then calls tryInvoke. tryInvoke hands the subclass's invoke
 * to a LockValidator as its success callback, so the handler's work runs only after verification
 * passes. Cancel and failure have their own callbacks, which report to an ICallback extra or run a
 * fallback action. The manager reads invokeResult once tryInvoke returns.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.text.TextUtils;

import bingo.lightapp.ICallback;

import com.quaviro.sled.lockscreen.LockValidator;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActionInvoker {

	protected Context context;
	protected String actionName;
	protected Properties params;
	protected Object extra;
	protected ServiceModel bindServiceModel;
	/**
	 * Stays null unless a subclass calls setInvokeResult.
	 */
	public Object invokeResult;
	
	public BaseActionInvoker(Context context) {
		this.context = context;
	}
	
	/**
	 * Must run before tryInvoke, because tryInvoke and paramsToMap read params.
	 */
	public void init(String actionName,  Properties params, Object extra, ServiceModel bindServiceModel) {
		this.actionName = actionName;
		this.params = params;
		this.extra = extra;
		this.bindServiceModel = bindServiceModel;
	}

	protected void setInvokeResult(Object result){
		this.invokeResult = result;
	}

	public abstract void invoke() throws Throwable;
	
	public void tryInvoke() throws Exception{
		String verifyType = params.getProperty("verifyType");
		// needVerify=1 overrides verifyType. With verifyType=face and needVerify=1, the gesture
		// check is used.
		boolean needVerify = "1".equals(params.getProperty("needVerify", "0"));
		if(needVerify)
			verifyType = "gesture";
		
		boolean finishOnRespondWhenFace = "1".equals(params.getProperty("verifyType.finishOnRespond"));
		
		LockValidator lockValidator = new LockValidator(null, context, verifyType, paramsToMap());
		lockValidator.setFinishOnRespondWhenFace(finishOnRespondWhenFace);
		lockValidator.setSuccessCallback(new Method.ActionE() {
			
			@Override
			public void invoke() throws Exception {
				try {
					// Errors from the subclass's work are only printed and never reach the
					// manager.
					BaseActionInvoker.this.invoke();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		lockValidator.setCancelCallback(new Method.ActionE() {
			
			@Override
			public void invoke() throws Exception {
				// Cancelling is reported only when extra is an ICallback, which receives
				// {"verifyPassed": false}.
				if(extra instanceof ICallback) {
					try {
						JSONObject jsonObj = new JSONObject();
						jsonObj.put("verifyPassed", false);
						((ICallback) extra).success(jsonObj);
					} catch (JSONException e) {
						((ICallback) extra).error("");
						e.printStackTrace();
					}
				}
			}
		});
		
		lockValidator.setFailOnRespondCallback(new Method.ActionE() {
			
			@Override
			public void invoke() throws Exception {
				// This reads the field params. The local map declared below shadows that name only
				// inside the try block.
				String verifyFailAction = params.getProperty("verifyFailAction");
				if(TextUtils.isEmpty(verifyFailAction))
					return;
				
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("takeScreenShot", "0");
					// Both real tabs and the two-character sequence backslash-t become newlines,
					// so a one-line value can carry multi-line INI. The fallback action runs with
					// takeScreenShot defaulting to 0.
					verifyFailAction = verifyFailAction.replace("\t", "\n").replace("\\t", "\n");
					ModuleApiManager.getDiscoveryApi().invoke(BaseActionInvoker.this.context, verifyFailAction, params);
				}catch(Throwable e){
					e.printStackTrace();
				}
			}
		});
		lockValidator.verify();
	}
	
	public HashMap<String, String> paramsToMap(){
		HashMap<String, String> map = new HashMap<String, String>();
		// Keys and values are converted with toString into a plain string map for the
		// LockValidator.
		for (Map.Entry<Object, Object> entry : params.entrySet()) {
			map.put(entry.getKey().toString(), entry.getValue().toString());
		}
		return map;
	}

}
