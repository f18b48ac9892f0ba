package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface ILauncherApi {


    /**
     * 初始化基础资料
     */
    void syncData() throws Throwable;

    /**
     * 创建启动主界面意图
     * @param context
     * @return
     */
    Intent makeMainActivityIntent(Context context);

    /**
     * 判断一个界面是否为启动界面
     * @param activity
     * @return
     */
    boolean isWelcomeActivity(Activity activity);

    /**
     * 创建启动欢迎界面意图
     * @param context
     * @return
     */
    Intent makeWelcomeActivityIntent(Context context);
    Intent makeAppEntranceActivityIntent(Context context);
}
