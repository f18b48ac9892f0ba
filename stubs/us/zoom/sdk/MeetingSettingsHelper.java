// Stand-in for the meeting SDK's meeting settings (the SDK's meeting engine is native): kept
// for the next meeting.
package us.zoom.sdk;

public class MeetingSettingsHelper {
    private boolean autoConnectVoIP;
    private boolean muteMyMicrophone;
    private boolean forceAutoStartMyVideo;
    private boolean turnOffMyVideo;

    public void setAutoConnectVoIPWhenJoinMeeting(boolean enable) {
        autoConnectVoIP = enable;
    }

    public void setMuteMyMicrophoneWhenJoinMeeting(boolean mute) {
        muteMyMicrophone = mute;
    }

    public void enableForceAutoStartMyVideoWhenJoinMeeting(boolean enable) {
        forceAutoStartMyVideo = enable;
    }

    public void setTurnOffMyVideoWhenJoinMeeting(boolean turnOff) {
        turnOffMyVideo = turnOff;
    }
}
