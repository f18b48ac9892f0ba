/*
 * Base for the real-time call SDK bridge, with no-op init, login and logout hooks. startThirdApp
 * returns false and isEnable returns true by default. getRealTimeChatAppImpl loads one
 * implementation class by name, caches it in appImpl, and falls back to an anonymous instance of
 * this base if loading fails, so it never returns null.
 */
package com.quaviro.sled.call;

import com.quaviro.sled.activity.BaseActivity;

public abstract class RealTimeChatAppAbstract {
    /**
     * Names are resolved with Class.forName at run time, so a class that can't be found only leads
     * to the fallback.
     */
    protected static final String AGORA_CHAT_APP_CLS = "com.quaviro.sled.call.agora.AgoraChatApp";
    protected static final String HUAWEI_CHAT_APP_CLS = "com.quaviro.sled.call.huawei.HuaweiChatApp";
    protected static final String KEDA_CHAT_APP_CLS = "com.quaviro.sled.call.keda.KedaChatApp";
    protected static final String ANY_CHAT_APP_CLS = "com.quaviro.sled.call.anychat.AnyChatApp";
    static RealTimeChatAppAbstract appImpl;

    /**
     * 当APP初始化的时候需要初始化的方法
     * 并非登陆
     */
    public void staticInit() {}



    /**
     * 当APP登陆后需要执行的
     */
    public void onAppLogin() {
    }
    /**
     * 当APP登出后需要执行的
     */
    public void onAppLogout() {
    }

    /**
     * Default reports that no third-party app was started.
     */
    public boolean startThirdApp(BaseActivity context,String companyId, int type, String talkWithId,String talkWithName){
        return false;

    }

    public boolean isEnable(int type,String talkWithId){
        return true;
    }

    public static RealTimeChatAppAbstract getRealTimeChatAppImpl(){
        if(appImpl == null){
            try {
                Class<?> chatImplCls = null;
                // the SDK type is fixed at build time
                if ("agora".toLowerCase().equals("anychat")) {
                    chatImplCls = Class.forName(ANY_CHAT_APP_CLS);
                } else if ("agora".toLowerCase().equals("keda")) {
                    chatImplCls = Class.forName(KEDA_CHAT_APP_CLS);
                } else if ("agora".toLowerCase().equals("huawei")) {
                    chatImplCls = Class.forName(HUAWEI_CHAT_APP_CLS);
                } else {
                    chatImplCls = Class.forName(AGORA_CHAT_APP_CLS);
                }
                // Needs a public no-argument constructor. Any failure is logged and leaves appImpl
                // null for the fallback.
                appImpl = (RealTimeChatAppAbstract) chatImplCls.getConstructor().newInstance();
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        // The fallback is cached as well, so later calls don't retry the reflective load.
        if(appImpl == null){
            appImpl = new RealTimeChatAppAbstract() {
            };
        }
        return appImpl;
    }
}
