/*
 * Implements ILauncherApi for the launcher module. The main, welcome and entrance intents each
 * open TestFragment through NormalFragmentActivity, and syncData has an empty body.
 * isWelcomeActivity is false for any activity.
 */
package com.quaviro.sled.module.empty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.module.ILauncherApi;

public class EmptyLauncherApi extends EmptyApi implements ILauncherApi{

    @Override
    public void syncData() {

    }

    @Override
    public String getModuleName() {
        return "Launcher";
    }

    @Override
    public Intent makeMainActivityIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeWelcomeActivityIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeAppEntranceActivityIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    /**
     * Answers false even for an activity opened from makeWelcomeActivityIntent, so callers never
     * see a welcome screen.
     */
    @Override
    public boolean isWelcomeActivity(Activity activity) {
        return false;
    }
}
