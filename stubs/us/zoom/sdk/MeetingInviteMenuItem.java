// Stand-in for the meeting SDK's invite menu item (the SDK's meeting engine is native).
package us.zoom.sdk;

public class MeetingInviteMenuItem {
}
