// Stand-in for the meeting SDK's in-meeting video controller (the SDK's meeting engine is
// native): outside a meeting there is no video to unmute and no camera to switch.
package us.zoom.sdk;

public class InMeetingVideoController {
    public boolean canUnmuteMyVideo() {
        return false;
    }

    public boolean switchToNextCamera() {
        return false;
    }
}
