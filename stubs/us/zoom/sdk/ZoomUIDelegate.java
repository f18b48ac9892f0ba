// Stand-in for the meeting SDK's meeting UI delegate (the SDK's meeting engine is native).
package us.zoom.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public interface ZoomUIDelegate {
    /** True when the app handled the tap itself. */
    boolean onClickInviteButton(Context context, List<MeetingInviteMenuItem> inviteMenuList);

    void afterMeetingMinimized(Activity activity);
}
