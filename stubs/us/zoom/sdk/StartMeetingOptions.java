// Stand-in for the meeting SDK's meeting options (the SDK's meeting engine is native).
package us.zoom.sdk;

public class StartMeetingOptions {
    public boolean no_audio;
    public boolean no_video;
}
