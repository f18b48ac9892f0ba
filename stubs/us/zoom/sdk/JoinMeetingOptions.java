// Stand-in for the meeting SDK's join options (the SDK's meeting engine is native).
package us.zoom.sdk;

public class JoinMeetingOptions extends StartMeetingOptions {
}
