/*
 * Extends the SDK meeting screen so preset video settings are applied once the user's video can be
 * unmuted, and offers hooks for the conference-ready and audio-ready events. On create it reads
 * the shared InitializeStatus, gets the parent's private video status sink by reflection, and
 * installs a wrapper that calls the original sink before applying the presets. awaitUntil polls a
 * condition on the UI handler until it holds or a deadline passes.
 */
package com.quaviro.zoom;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.util.Method;
import com.belrozo.videobox.confapp.component.ZMConfComponentMgr;
import com.belrozo.videobox.confapp.component.sink.video.IVideoStatusSink;

import us.zoom.sdk.MeetingActivity;
import us.zoom.sdk.ZoomSDK;

public class LinkMeetingActivity extends MeetingActivity
{
	public LinkMeetingActivity(){super();}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initializeStatus = InitializeStatus.prepareInstance;

		// The parent's sink is read by reflection so the wrapper installed next can keep
		// forwarding every callback to it.
		IVideoStatusSink superVideoStatusSink = (IVideoStatusSink)Reflector.get(this, "mVideoStatusSink");

		ZMConfComponentMgr.getInstance().setmVideoStatusSink(new VideoStatusSinkWrapper(superVideoStatusSink) {
			@Override
			public void onMyVideoStatusChanged() {
				super.onMyVideoStatusChanged();

				if(initializeStatus != null) {
					if(ZoomSDK.getInstance().getInMeetingService().getInMeetingVideoController().canUnmuteMyVideo()) {
						// Video is unmuted only when the preset is explicitly false; a true or
						// null preset leaves it alone, and the camera switch happens only together
						// with that unmute.
						if(Boolean.FALSE.equals(initializeStatus.isMuteVideo)) {
							muteVideo(false);
							if(Boolean.TRUE.equals(initializeStatus.isSwitchCamera)) {
								ZoomSDK.getInstance().getInMeetingService().getInMeetingVideoController().switchToNextCamera();
							}
						}
						// The video presets are cleared only after unmuting became possible, so
						// earlier status changes leave them in place for a later try.
						initializeStatus.isMuteVideo = null;
						initializeStatus.isSwitchCamera = null;
					}

					if(Boolean.TRUE.equals(initializeStatus.isSwitchAudioSource)) {

					}
					// The audio-source preset is cleared on the first status change, even if video
					// could not yet be unmuted.
					initializeStatus.isSwitchAudioSource = null;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Leaves the meeting through onClickLeave; super.onBackPressed is never called.
		onClickLeave();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStartShare()
	{
		super.onStartShare();
	}

	@Override
	protected void onStopShare()
	{
		super.onStopShare();
	}

	@Override
	protected Bitmap getShareBitmap()
	{
		return super.getShareBitmap();
	}

	@Override
	public boolean onConfStatusChanged(int event)
	{
		boolean result = super.onConfStatusChanged(event);

		// 13: 会议已就绪
		if(event == 13) {
			// Subclasses override onConfReady; the parent's result is returned unchanged.
			onConfReady();
		}

		return result;
	}

	protected void onConfReady() { }

	@Override
	public boolean onConfStatusChanged2(int event, long result)
	{
		boolean superResult = super.onConfStatusChanged2(event, result);

		// 5: 音频已就绪
		if(event == 5) {
			onAudioReady();
		}

		return superResult;
	}

	protected void onAudioReady() { }

	/**
	 * timeout is an absolute deadline compared with System.currentTimeMillis, not a duration, and
	 * waitTime is the delay between checks. A null from onceMethod counts as not done. Example:
	 * waitTime 200 and timeout now+1000 gives about six checks, then timeoutMethod runs once.
	 */
	protected void awaitUntil(Method.Func<Boolean> onceMethod, Method.Action timeoutMethod, long waitTime, long timeout)
	{
		if(Boolean.TRUE.equals(onceMethod.invoke()))
			return;

		if(System.currentTimeMillis() < timeout) {
			BaseApplication.uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					awaitUntil(onceMethod, timeoutMethod, waitTime, timeout);
				}
			}, waitTime);
		} else {
			timeoutMethod.invoke();
		}
	}

	/**
	 * Forwards every IVideoStatusSink call to inner, so a subclass can override one method and
	 * call super to keep the original behaviour.
	 */
	protected static class VideoStatusSinkWrapper implements IVideoStatusSink
	{
		protected IVideoStatusSink inner;

		public VideoStatusSinkWrapper(IVideoStatusSink inner)
		{
			this.inner = inner;
		}

		@Override
		public boolean onVideoViewTouchEvent(MotionEvent motionEvent) {
			return inner.onVideoViewTouchEvent(motionEvent);
		}

		@Override
		public void onVideoViewSingleTapConfirmed(MotionEvent motionEvent) {
			inner.onVideoViewSingleTapConfirmed(motionEvent);
		}

		@Override
		public void onVideoMute() {
			inner.onVideoMute();
		}

		@Override
		public void onVideoEnableOrDisable() {
			inner.onVideoEnableOrDisable();
		}

		@Override
		public void onCameraStatusEvent() {
			inner.onCameraStatusEvent();
		}

		@Override
		public void onMyVideoStatusChanged() {
			inner.onMyVideoStatusChanged();
		}
	}

	/**
	 * Set from InitializeStatus.prepareInstance in onCreate; when null, no presets are applied.
	 */
	public InitializeStatus initializeStatus;
}
