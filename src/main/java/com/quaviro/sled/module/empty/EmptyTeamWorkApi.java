package com.quaviro.sled.module.empty;

import android.content.Context;
import com.quaviro.sled.module.ITeamWorkApi;
import java.util.ArrayList;

/**
 * Stands where the team-work module is left out.
 */
public class EmptyTeamWorkApi extends EmptyApi implements ITeamWorkApi {

    @Override
    public String getModuleName() {
        return "TeamWork";
    }

    @Override
    public void startMySelfWork(Context context) {
        doNothing();
    }

    @Override
    public void startMySelfWork(Context context, String title, ArrayList<String> unReadTaskIds) {
        doNothing();
    }

    @Override
    public void startForm(Context context, String title, String processId) {
        doNothing();
    }

}