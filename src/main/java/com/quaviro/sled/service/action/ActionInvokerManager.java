/*
 * Runs an action described as INI text by dispatching it to a handler class. The static map ties
 * each section name to a BaseActionInvoker subclass. invoke trims the text, drops a leading byte
 * order mark and checks that it opens with a bracketed header. It then parses the text, takes one
 * section, fills in default and nested "param" values, builds the handler through its Context
 * constructor and runs init followed by tryInvoke between optional listener hooks. Names missing
 * from the map are offered to the event bus as a ServiceActionEvent. If nothing handles them, the
 * user sees a toast and an ActionUnsupportedException is thrown.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.ServiceActionEvent;
import com.quaviro.sled.exception.ActionUnsupportedException;
import com.quaviro.sled.module.IDiscoveryApi;
import com.quaviro.sled.util.IniReader;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ActionInvokerManager {

	/**
	 * Keys are the exact, case-sensitive section names of the action text. Every class stored here
	 * needs a public constructor taking a Context, because invoke builds it with
	 * getConstructor(Context.class). Several names share one class, and that class tells them
	 * apart through the actionName passed to init.
	 */
	public static Map<String,Class<?>> ACTION_INVOKER_MAP = new HashMap<String,Class<?>>();
	
	static{
		// BlogDetailActionInvoker serves both BlogMessage and HotBlogRecommend and branches on
		// actionName.
		ACTION_INVOKER_MAP.put("BlogMessage", BlogDetailActionInvoker.class);
		ACTION_INVOKER_MAP.put("HotBlogRecommend", BlogDetailActionInvoker.class);
		ACTION_INVOKER_MAP.put("StartChat", StartChatActionInvoker.class);
		ACTION_INVOKER_MAP.put("OpenUrl", OpenUrlActionInvoker.class);
		ACTION_INVOKER_MAP.put("StartCheckin", StartCheckinActionInvoker.class);
		ACTION_INVOKER_MAP.put("OpenApp", OpenAppActionInvoker.class);
		ACTION_INVOKER_MAP.put("OpenProcess", OpenProcessActionInvoker.class);
		ACTION_INVOKER_MAP.put("AffairTodo", AffairTodoActionInvoker.class);
	    ACTION_INVOKER_MAP.put("Message",MessageActionInvoker.class);
		ACTION_INVOKER_MAP.put("Data",DataInvoker.class);
		// BingoTouch and OpenRemoteApp resolve to the same invoker class.
		ACTION_INVOKER_MAP.put("BingoTouch",OpenRemoteAppActionInvoker.class);
		
		ACTION_INVOKER_MAP.put("StartEmail",StartEmailActionInvoker.class);
		
		
		ACTION_INVOKER_MAP.put("SendSms",SendSmsActionInvoker.class);
		ACTION_INVOKER_MAP.put("OpenChat",OpenChatActionInvoker.class);	
		ACTION_INVOKER_MAP.put("OpenBuiltIn",BuiltInActionInvoker.class);
		ACTION_INVOKER_MAP.put("OpenSubMenu",SubMenuActionInvoker.class);
		ACTION_INVOKER_MAP.put("RequestAnswer", RequestAnswerActionInvoker.class);
		
		ACTION_INVOKER_MAP.put("StartUserCard", StartUserCardActionInvoker.class);
		ACTION_INVOKER_MAP.put("StartBulletinVoice", StartBulletinVoiceActionInvoker.class);
		// Both OpenBulitinApp and OpenBuiltinApp resolve to OpenBuiltinAppActionInvoker, so either
		// spelling in action text is dispatched the same way.
		ACTION_INVOKER_MAP.put("OpenBulitinApp", OpenBuiltinAppActionInvoker.class);
		ACTION_INVOKER_MAP.put("OpenBuiltinApp", OpenBuiltinAppActionInvoker.class);
		ACTION_INVOKER_MAP.put("VideoRecordStart", VideoRecordStartActionInvoker.class);
		ACTION_INVOKER_MAP.put("Share", ShareActionInvoker.class);
		
		ACTION_INVOKER_MAP.put("Broadcast",BroadcastActionInvoker.class);
		ACTION_INVOKER_MAP.put("StartAddFriend", StartAddFriendActionInvoker.class);
		// FriendApply and FriendApprove both open FriendApplyListActionInvoker.
		ACTION_INVOKER_MAP.put("FriendApply", FriendApplyListActionInvoker.class);
		ACTION_INVOKER_MAP.put("FriendApprove", FriendApplyListActionInvoker.class);
		ACTION_INVOKER_MAP.put("EnterpriseInvite", EnterpriseInviteActionInvoker.class);
		ACTION_INVOKER_MAP.put("GroupInvite", GroupInviteActionInvoker.class);
		ACTION_INVOKER_MAP.put("UnityTodo",UnityTodoActionInvoker.class);
		ACTION_INVOKER_MAP.put("LinkIDE",LinkIDEActionInvoker.class);
		
		ACTION_INVOKER_MAP.put("ReceiveCallInviteMsg",ReceiveCallInviteMsgInvoker.class);
		
		ACTION_INVOKER_MAP.put("FileTransfer",FileTransferInvoker.class);
		ACTION_INVOKER_MAP.put("OpenRemoteApp",OpenRemoteAppActionInvoker.class);
		ACTION_INVOKER_MAP.put("RequestUrl", HttpActionInvoker.class);
		
		
		ACTION_INVOKER_MAP.put("OpenBulletin", OpenBulletinActionInvoker.class);
		
		ACTION_INVOKER_MAP.put("OpenZoom", OpenZoomActionInvoker.class);
		
		ACTION_INVOKER_MAP.put("GroupApply", GroupApplyActionInvoker.class);
		
		ACTION_INVOKER_MAP.put("OpenNativePage",OpenNativePageActionInvoker.class);
		
		
		ACTION_INVOKER_MAP.put("StartWeMeet", StartWeMeetActionInvoker.class);
		ACTION_INVOKER_MAP.put("JoinWeMeet", JoinWeMeetActionInvoker.class);
	}
	
	
	
	/**
	 * 
	 * 
	 * @param context
	 * @param actionName  动作名称
	 * @param actionParams  动作参数，ini 格式，参数之间需要使用\n分隔
	 * @param defaultParams  动作默认参数，当ActionParams中不包含这些默认参数时，会补上
	 * @param extra    除基本参数之外的附加参数，用于特殊的某些类型的动作
	 * @return
	 * @throws Exception
	 */
	public static Object invoke(Context context, String actionName,String actionParams,Map<String, String> defaultParams,Object extra) throws Exception{
		// Turns the name into the section header, so actionName "OpenUrl" with actionParams
		// "url=a" becomes "[OpenUrl]\nurl=a".
		IDiscoveryApi.ActionInvokeContext actionInvokeContext = new IDiscoveryApi.ActionInvokeContext();
		actionInvokeContext.setActionParamString("[" + actionName + "]\n" + actionParams);
		actionInvokeContext.setDefaultParams(defaultParams);
		actionInvokeContext.setExtra(extra);
		return invoke(context, actionInvokeContext);
	}


	/**
	 * Here the text must already carry its own header. The listener can veto the run through
	 * onInvokeBefore.
	 */
	public static Object invoke(Context context, String actionParamString,Map<String, String> defaultParams,Object extra, IDiscoveryApi.onActionInvokeListener listener) throws Exception {
		IDiscoveryApi.ActionInvokeContext actionInvokeContext = new IDiscoveryApi.ActionInvokeContext();
		actionInvokeContext.setActionParamString(actionParamString);
		actionInvokeContext.setDefaultParams(defaultParams);
		actionInvokeContext.setExtra(extra);
		actionInvokeContext.setListener(listener);
		return invoke(context, actionInvokeContext);
	}

	public static Object invoke(Context context, IDiscoveryApi.ActionInvokeContext actionInvokeContext) throws Exception {
        // Trimming happens before the empty check, so text made only of whitespace is rejected as
        // empty.
        String actionParamString = actionInvokeContext.getActionParamString().trim();
		
		LogPrint.debug(actionParamString);

	    if(TextUtils.isEmpty(actionParamString))
		{
	    	throw new ActionUnsupportedException("actionParams empty!");
		}

	    // trim leaves U+FEFF in place because it only strips characters up to U+0020, so the byte
	    // order mark is removed here. Any whitespace after it stays.
	    if(actionParamString.startsWith("\ufeff") ){
	         actionParamString = actionParamString.substring(1);
         }
		
		 try {
			
			 if(actionParamString.indexOf("]")==-1){
				 throw new ActionUnsupportedException("actionParams match error!");
		     }
			 
			 
		       // Takes everything up to and including the first ']'. For "[OpenUrl]\nurl=a]" that
		       // is "[OpenUrl]".
		       String handleActionString = actionParamString.substring(0, actionParamString.indexOf("]")+1);
			 
		      // The header must span the whole substring with no line break inside. "x[OpenUrl]"
		      // and "[Open\nUrl]" both fail.
		      boolean isMatchActionString = isMatch(handleActionString);
			 
			  if(!isMatchActionString){
				 throw new ActionUnsupportedException("actionParams match error!");
			   }
			 
			 
			 
			} catch (Exception e) {
				// Every failure in this block, including the two exceptions thrown above, ends up
				// as the same "match error" exception.
				throw new ActionUnsupportedException("actionParams match error!");
			}

		IniReader iniReader = new IniReader(actionParamString);

		// only the first section is handled
		Iterator<Map.Entry<String, Properties>> iterator = iniReader.getSections().entrySet().iterator();
		// Text that yields no sections falls through and returns null without running anything.
		if (iterator.hasNext()) {
			Map.Entry<String, Properties> sectionEntry = iterator.next();
			String actionName = sectionEntry.getKey();
			Properties params = sectionEntry.getValue();

			// Defaults only fill keys that are missing, and null values are skipped. With params
			// {url=a} and defaults {url=b, takeScreenShot=0}, url stays a and takeScreenShot=0 is
			// added.
			if (actionInvokeContext.getDefaultParams() != null) {
				for (Map.Entry<String, String> entry : actionInvokeContext.getDefaultParams().entrySet()) {
					String key = entry.getKey();
					if (!params.containsKey(key) && entry.getValue() != null) {
						params.setProperty(entry.getKey(), entry.getValue());
					}
				}
			}

			if (ACTION_INVOKER_MAP.containsKey(actionName)) {
				try {
                // The "param" value is itself INI text. Keys from all of its sections are copied
                // in with put, which overwrites, so they win over both the original keys and the
                // defaults. A parse failure is only printed, and dispatch goes on with whatever
                // was merged so far.
                if (params.containsKey("param")) {
                String appParamString = params.getProperty("param");
                iniReader = new IniReader(appParamString);
                for (Map.Entry<String, Properties> paramSectionEntry : iniReader.getSections().entrySet()) {
                for (Map.Entry<Object, Object> entry : paramSectionEntry.getValue().entrySet()) {
                params.put(entry.getKey().toString(), entry.getValue().toString());
             }
           }
         }
        }catch(Exception e){
        	e.printStackTrace();
        }
				Class<?> invokerClass =  ACTION_INVOKER_MAP.get(actionName);
				// A class without a public Context constructor raises NoSuchMethodException, and
				// that exception reaches the caller.
				Constructor<?> constructor = invokerClass.getConstructor(Context.class);
				BaseActionInvoker actionInvoker = (BaseActionInvoker) constructor.newInstance(context);
				actionInvoker.init(actionName, params, actionInvokeContext.getExtra(), actionInvokeContext.getBindServiceModel());

				// Returning true from onInvokeBefore skips the action and returns null. In that
				// case onInvokeAfter is not called.
				if (actionInvokeContext.getListener() != null && actionInvokeContext.getListener().onInvokeBefore(actionName, params)) {
					return null;
				}

				try {
					// Exceptions from tryInvoke are only printed. onInvokeAfter still runs from
					// the finally block.
					actionInvoker.tryInvoke();
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					if (actionInvokeContext.getListener() != null) {
						actionInvokeContext.getListener().onInvokeAfter(actionName, params);
					}
				}

				// Returns whatever invokeResult holds when tryInvoke returns. It is null unless
				// the invoker set it.
				return actionInvoker.invokeResult;
			}else{
				boolean handled;
				try{
					// Unknown names go to event-bus subscribers. The action counts as handled only
					// when a subscriber leaves the result as Boolean TRUE, and any Throwable
					// raised here is rethrown wrapped in a RuntimeException.
					ServiceActionEvent actionEvent = new ServiceActionEvent();
					actionEvent.setContext(context);
					actionEvent.setActionName(actionName);
					actionEvent.setParams(params);
					actionEvent.setExtra(actionInvokeContext.getExtra());
					actionEvent.handle(BGEventBus.getInstance().getEventBus());
					handled = Boolean.TRUE.equals(actionEvent.getResult());
				}catch(Throwable e){
					e.printStackTrace();
					throw new RuntimeException(e);
				}

				if(!handled){
					// The toast comes before the exception, so the user is told even when the
					// caller swallows the error.
					BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.action_unsupport_update_to_open), 0);
					throw new ActionUnsupportedException("can not find actionName! >>>>>>>>> actionParamString : "+actionParamString);
				}
				return null;
			}


		}

		
		return null;
	}
	
	
	public static boolean isMatch(String actionParams){
		// matches needs the whole string to be '[' followed by any characters other than line
		// terminators and then ']'. "[OpenUrl]" passes, while "[OpenUrl]\n" does not.
		return actionParams.matches("\\[.*\\]");
	}
	
	/**
	 * Looks only at the invoker map, so names handled solely through the event bus report false.
	 */
	public static boolean isActionExist(String action){
		return ACTION_INVOKER_MAP.containsKey(action);
	}

	
	/**
	 * Returns true if any section, not only the first, names a mapped action.
	 * BuiltInActionBusiness uses this to decide whether a scanned string is action text.
	 */
	public static boolean isAction(String actionParams) throws Exception {
		IniReader iniReader = new IniReader(actionParams);
		for (Map.Entry<String, Properties> sectionEntry : iniReader.getSections().entrySet()) {
			String actionName = sectionEntry.getKey();
			if(ACTION_INVOKER_MAP.containsKey(actionName)){
				return true;
			}
		}
		
		return false;
	}

    /**
     * Rebuilds the action text and adds the stored eCode to each OpenApp section, and to each
     * OpenBuiltIn section whose key is OpenApp, when that section has no eCode and the stored
     * value is non-empty. The sections and keys come from a HashMap and Properties, so their order
     * in the output can differ from the input, and values are written without escaping. On any
     * Throwable the input comes back unchanged.
     */
    public static String tryAddECodeForOpenApp(String actionParams){
		
		try {
			IniReader iniReader = new IniReader(actionParams);
			
			HashMap<String, Properties> sectionsMap = new HashMap<String, Properties>();
			
			for (Map.Entry<String, Properties> sectionEntry : iniReader.getSections().entrySet()) {
				String actionName = sectionEntry.getKey();
				Properties properties = sectionEntry.getValue();
				
				Properties sectionProperties = new Properties(); 
				boolean isOpenApp = false;
				boolean addECode = false;
				if ("OpenApp".equals(actionName)) {
					isOpenApp = true;
					
				}
				for (Object obj : properties.keySet()) {
					String key = (String)obj;
					String val = properties.getProperty(key);
					if("key".equals(key)){
						if("OpenApp".equals(val)){
							if("OpenBuiltIn".equals(actionName)){
								isOpenApp = true;
								
							}
						}
					}
					// addECode means "this section already has an eCode", and it stops an existing
					// value from being replaced.
					if(!addECode){
						if("eCode".equals(key)){
							addECode = true;
							
						}
					}
					sectionProperties.setProperty(key, val);
				}
				
				if(isOpenApp && !addECode){
					String eCode = SharedPrefManager.getInstance(CMBaseApplication.Instance).getECode();
					if(!TextUtils.isEmpty(eCode)){
						sectionProperties.setProperty("eCode", eCode);
					}
					
				}
				
				sectionsMap.put(actionName, sectionProperties);
				
			}
			
			StringBuilder sb = new StringBuilder();
			
			// HashMap iteration order is unspecified, so the order of sections in the output is
			// not fixed.
			for(Map.Entry<String, Properties> entry : sectionsMap.entrySet()){
				String actionName = entry.getKey();
				Properties propertie = entry.getValue();
				sb.append("["+actionName+"]");
				sb.append("\n");
				
				for (Object obj : propertie.keySet()) {
					String key = (String)obj;
					String val = propertie.getProperty(key);
					sb.append(key+"="+val);
					sb.append("\n");
				}
				
			}
			
			
			String newActionString = sb.toString();
			
			return newActionString;
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return actionParams;
		
	
	}
	
	

}
