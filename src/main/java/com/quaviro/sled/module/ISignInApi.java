/*
 * Entry points of the sign-in module: three make methods return Intents, and the start methods
 * launch sign-in, the list for everyone or one group, and a record's detail. startSignIn takes
 * recipients as separate user and group lists.
 */
package com.quaviro.sled.module;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.model.DUserModel;

import java.util.ArrayList;

public interface ISignInApi {
    Intent makeSignInIntent(Context context);

    Intent makeSignInListIntent(Context context);

    Intent makeSelectLocationIntent(Context context);

    /**
     * 签到，talkWithId为会话（可为空），完成后按需跳到签到列表，并通知指定的人与群
     */
    void startSignIn(Context context, String talkWithId, boolean pushToListOnComplete,
                     ArrayList<DUserModel> toUserList, ArrayList<String> toGroupIds);

    void startSignInList(Context context);

    void startSignInList(Context context, String groupId);

    void startSignInDetail(Context context, String checkinId);
}
