// Stand-in for the meeting SDK's in-meeting service (the SDK's meeting engine is native).
package us.zoom.sdk;

public class InMeetingService {
    private final InMeetingVideoController videoController = new InMeetingVideoController();

    public InMeetingVideoController getInMeetingVideoController() {
        return videoController;
    }
}
