// Stand-in for the meeting SDK's meeting screen, which the app subclasses (the SDK's meeting
// engine is native): the SDK's meeting activity is its internal ConfActivity.
package us.zoom.sdk;

import com.belrozo.videobox.ConfActivity;

public class MeetingActivity extends ConfActivity {
}
