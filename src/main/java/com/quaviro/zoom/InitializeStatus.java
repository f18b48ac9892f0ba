/*
 * Holds one-shot video and audio presets for the meeting screen, with null meaning no preset.
 */
package com.quaviro.zoom;

public class InitializeStatus
{
	/**
	 * LinkMeetingActivity keeps this same object by reference and nulls its fields once they are
	 * applied, so each preset set here takes effect once.
	 */
	public static InitializeStatus prepareInstance;

	Boolean isMuteVideo;
	Boolean isSwitchCamera;
	Boolean isSwitchAudioSource;

	public Boolean getMuteVideo() {
		return isMuteVideo;
	}

	public void setMuteVideo(Boolean muteVideo) {
		this.isMuteVideo = muteVideo;
	}

	public Boolean getSwitchCamera() {
		return isSwitchCamera;
	}

	public void setSwitchCamera(Boolean switchCamera) {
		this.isSwitchCamera = switchCamera;
	}

	public Boolean getSwitchAudioSource() {
		return isSwitchAudioSource;
	}

	public void setSwitchAudioSource(Boolean switchAudioSource) {
		this.isSwitchAudioSource = switchAudioSource;
	}
}
