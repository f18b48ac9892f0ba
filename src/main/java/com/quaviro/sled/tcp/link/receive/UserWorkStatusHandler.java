/*
 * Applies a pushed change in a user's work status and completes any pending status queries for
 * that user. handle decodes the first data content as JSON holding userId and workStatusName. If
 * the user exists locally and the stored status differs, it updates, saves and notifies the model.
 * It then collects every pending QueryUserWorkStatusSendPackage whose userId matches and marks
 * each as sent successfully once the walk of the pending list has finished.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.link.send.QueryUserWorkStatusSendPackage;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserWorkStatusHandler extends BaseHandler {

    public UserWorkStatusHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        // The package must carry at least one data content, otherwise indexing [0] throws. The
        // bytes are decoded with the platform default charset.
        String content = new String(pkg.getDataContents()[0].getData());
        JSONObject jsonObject = new JSONObject(content);
        final String userId = JsonUtil.getString(jsonObject, "userId");
        String workStatusName = JsonUtil.getString(jsonObject, "workStatusName");

        DUserModel userModel = DUserModel.getUserById(userId);

        // If the user is not cached locally, the model update is skipped, but matching pending
        // queries below are still completed.
        if(userModel != null && !StringUtil.isEqualsNoCaseEmptyOrNull(userModel.getWorkStatus(), workStatusName)) {
            userModel.setWorkStatus(workStatusName);
            userModel.save();
            userModel.notifyChange();
        }
        final List<QueryUserWorkStatusSendPackage> queryList = new ArrayList<QueryUserWorkStatusSendPackage>();
        client.foreachPkgList(new Method.Func1E<SendPackage, Boolean>() {
            @Override
            public Boolean invoke(SendPackage tmpPkg) throws Exception {
                if(tmpPkg instanceof QueryUserWorkStatusSendPackage) {
                    QueryUserWorkStatusSendPackage qPack = (QueryUserWorkStatusSendPackage)tmpPkg;
                    // Only queries for this exact userId are answered. Queries for other users
                    // stay pending.
                    if(userId.equals(qPack.getUserId()))
                        queryList.add(qPack);
                }
                return false;
            }
        });

        for(QueryUserWorkStatusSendPackage pkg : queryList){
            client.sendSuccess(pkg);
        }
    }
}
