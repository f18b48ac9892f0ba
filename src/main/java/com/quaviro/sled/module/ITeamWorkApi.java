/*
 * Declares the team-work entry points: the user's own work screen, with or without a title and
 * unread to-do IDs, and a process form.
 */
package com.quaviro.sled.module;

import android.content.Context;

import java.util.ArrayList;

public interface ITeamWorkApi {
    void startMySelfWork(Context context);

    /**
     * 打开我的工作，unReadTaskIds为未读的待办
     */
    void startMySelfWork(Context context, String title, ArrayList<String> unReadTaskIds);

    /**
     * 打开流程表单
     */
    void startForm(Context context, String title, String processId);
}
