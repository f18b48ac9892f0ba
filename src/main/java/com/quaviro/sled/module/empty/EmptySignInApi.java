package com.quaviro.sled.module.empty;

import android.content.Context;
import android.content.Intent;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ISignInApi;
import java.util.ArrayList;

/**
 * Stands where the sign-in (check-in) module is left out: no screens to open.
 */
public class EmptySignInApi extends EmptyApi implements ISignInApi {

    @Override
    public String getModuleName() {
        return "SignIn";
    }

    @Override
    public Intent makeSignInIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeSignInListIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public Intent makeSelectLocationIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public void startSignIn(Context context, String talkWithId, boolean pushToListOnComplete, ArrayList<DUserModel> toUserList, ArrayList<String> toGroupIds) {
        doNothing();
    }

    @Override
    public void startSignInList(Context context) {
        doNothing();
    }

    @Override
    public void startSignInList(Context context, String groupId) {
        doNothing();
    }

    @Override
    public void startSignInDetail(Context context, String checkinId) {
        doNothing();
    }

}