// Stand-in for the meeting SDK's join parameters (the SDK's meeting engine is native).
package us.zoom.sdk;

public class JoinMeetingParams {
    public String meetingNo;
    public String displayName;
    public String password;
}
