/*
 * Starts a check-in through the sign-in module API. It is a personal check-in, or one aimed at a
 * single chat partner or a group, depending on "targetType".
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.StringUtil;

import java.util.ArrayList;

public class StartCheckinActionInvoker extends BaseActionInvoker {

    public StartCheckinActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
        // This flag only reaches the personal check-in; targeted check-ins always pass false.
        boolean pushToListOnComplete = StringUtil.toBoolean(params.getProperty("pushToListOnComplete"));
        int targetType = -1;
        String currTalkWithId = "";
        //获取签到类型
        if(params.containsKey("targetType")) {
            // targetId is read only when targetType is present, and a non-numeric targetType
            // throws NumberFormatException.
            targetType = Integer.parseInt(params.getProperty("targetType"));
            currTalkWithId= params.getProperty("targetId");
        }
        if(targetType == -1) {
            //未指定类型：个人签到
            ModuleApiManager.getSignInApi().startSignIn(context, null, pushToListOnComplete, null,null);
        }else {
            ArrayList<DUserModel> toUserList = null;
            ArrayList<String> toGroupIds = null;
            if(targetType == 1) {
                //1.私聊签到
                toUserList = new ArrayList<>();
                DUserModel dUserModel = new DUserModel();
                dUserModel.setUserId(currTalkWithId);
                toUserList.add(dUserModel);
                // Type 1 sends a one-user list whose model carries only the user id, with no group
                // list.
                ModuleApiManager.getSignInApi().startSignIn(context, null, false, toUserList,toGroupIds);
            }else if(targetType == 2){
                //2.群聊签到
                toGroupIds = new ArrayList<>();
                toGroupIds.add(currTalkWithId);
                // Type 2 passes the group id both as the second argument and as the only group in
                // the list. Other values such as 3 start nothing.
                ModuleApiManager.getSignInApi().startSignIn(context, currTalkWithId, false, toUserList,toGroupIds);
            }
        }
    }
}
