/*
 * A service that shows a small, draggable overlay window with a call participant's video and the
 * local preview. It builds the window on creation, but adds it to the screen only if overlay
 * permission is granted. Each start command names a user ID in the current session, and that
 * user's video is rendered through the session's surface methods. Bound clients can trigger the
 * same rendering through the binder. Tapping the window opens ChatVideoActivity, while dragging
 * moves the window without triggering the tap.
 */
package com.quaviro.sled.call.video;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import b.com.linkstub.R;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.call.ChatCallHelper;
import com.quaviro.sled.call.RealTimeChatSessionAbstract;
import com.quaviro.sled.call.UserInfo;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

public class FloatVideoWindowService extends Service {

	private WindowManager mWindowManager;
	private View cameraUnableView;
	private WindowManager.LayoutParams wmParams;
	private View floatingLayout;
	private ViewGroup otherSurfaceLayout;
	private ViewGroup selfSurfaceLayout;
	private LayoutInflater inflater;
	/**
	 * Minimum movement in pixels that turns a touch into a drag. It is set in onCreate.
	 */
	private int touchSlop = 0;
	/**
	 * Raw screen coordinates. The Start and Stop values hold the down and up points, and
	 * TouchStart is updated after each move step.
	 */
	private int mStartX, mTouchStartX, mTouchCurrentX, mStartY, mTouchStartY, mTouchCurrentY, mStopX, mStopY;
	/**
	 * Reset on each ACTION_DOWN and returned from the touch listener, so a drag consumes the
	 * release and blocks the click.
	 */
	private boolean isMove;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns a new binder on every bind.
		return new MyBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initWindow();

		ViewConfiguration configuration = ViewConfiguration.get(this);
		touchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		floatingLayout.setVisibility(View.INVISIBLE);
		// Removes the window only if it was attached, because initWindow skips adding it when
		// permission is missing.
		if (floatingLayout.getParent() != null) {
			mWindowManager.removeView(floatingLayout);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStartCommand(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Renders nothing unless the intent has a non-empty "userId" extra, a session is active, and
	 * that user is in the session.
	 */
	protected void onStartCommand(Intent intent) {
		if(intent == null) {
			return;
		}
		RealTimeChatSessionAbstract realTimeChatSession = RealTimeChatSessionAbstract.currentRealTimeChatSession;
		if(realTimeChatSession == null) {
			return;
		}
		String userId = intent.getStringExtra("userId");
		if(TextUtils.isEmpty(userId)) {
			return;
		}
		UserInfo userInfo = realTimeChatSession.getUserInfoByUserId(userId);
		if(userInfo == null) {
			return;
		}
		initLayout(realTimeChatSession, userInfo);
	}

	private void initWindow() {
		mWindowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		inflater = LayoutInflater.from(getApplicationContext());
		floatingLayout = inflater.inflate(R.layout.alert_float_video_layout, null);
		TextView textView = (TextView) floatingLayout.findViewById(R.id.turn_off_the_camera_text_view);
		textView.setText(UITools.getString("turn_off_the_camera"));
		cameraUnableView = floatingLayout.findViewById(R.id.camera_unable_view);
		otherSurfaceLayout = (ViewGroup)floatingLayout.findViewById(R.id.other_surface_layout);
		selfSurfaceLayout = (ViewGroup)floatingLayout.findViewById(R.id.self_surface_layout);
		floatingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), ChatVideoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			}
		});

		floatingLayout.setOnTouchListener(new FloatingListener());

		// Without permission, it opens the overlay settings screen on Android M and later, shows a
		// toast and returns. The view then stays unattached and wmParams stays null.
		if (!ChatCallHelper.checkAlertWindowOp(BaseApplication.Instance)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
			}
			BaseApplication.Instance.postToast("请检查是否开启悬浮窗权限", Toast.LENGTH_LONG);
			return;
		}

		// createLayoutParams also assigns the wmParams field itself.
		wmParams = createLayoutParams();

		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// The initial offset is 70 px from the left and 210 px from the top, because gravity
		// anchors the window to the top-left.
		wmParams.x = 70;
		wmParams.y = 210;
		mWindowManager.addView(floatingLayout, wmParams);
	}

	private class FloatingListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isMove = false;
					mStartX = mTouchStartX = (int) event.getRawX();
					mStartY = mTouchStartY = (int) event.getRawY();
					break;

				case MotionEvent.ACTION_MOVE:
					mTouchCurrentX = (int) event.getRawX();
					mTouchCurrentY = (int) event.getRawY();
					// Moves by the change since the previous move event. For example, a finger
					// going from x 100 to 130 shifts the window right by 30.
					wmParams.x += mTouchCurrentX - mTouchStartX;
					wmParams.y += mTouchCurrentY - mTouchStartY;

					//限制只能划出了左上角顶点
					if(wmParams.x < 0){
						wmParams.x = 0;
					}
					if(wmParams.y < 0){
						wmParams.y = 0;
					}

					// Pushes the new position to the already-attached overlay.
					mWindowManager.updateViewLayout(floatingLayout, wmParams);

					// Updating the reference point keeps the next delta incremental instead of
					// cumulative.
					mTouchStartX = mTouchCurrentX;
					mTouchStartY = mTouchCurrentY;

					Log.d("TEST", "x:" + wmParams.x + ",y:" + wmParams.y);
					break;

				case MotionEvent.ACTION_UP:
					mStopX = (int) event.getRawX();
					mStopY = (int) event.getRawY();
					// Compares the total displacement from the down point. With a slop of 8, a 5
					// px wiggle still counts as a tap and opens the activity.
					if (Math.abs(mStartX - mStopX) >= touchSlop
							|| Math.abs(mStartY - mStopY) >= touchSlop) {
						isMove = true;
					}
					break;
				default:
					break;
			}
			// False on down, so the view keeps receiving events for click handling. True on a
			// dragged release, so the click does not fire.
			return isMove;
		}
	}

	private WindowManager.LayoutParams createLayoutParams() {
		wmParams = new WindowManager.LayoutParams();

		// Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows, while
		// older versions use TYPE_SYSTEM_ALERT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}

		// The window never takes key focus, lets touches outside it reach the apps behind, and
		// keeps the screen on while it is shown.
		wmParams.flags =
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		return wmParams;
	}

	/**
	 * The remote view is always created and placed on top. It is bound to video only when the
	 * user's camera is on, and otherwise its container is hidden.
	 */
	private void initLayout(RealTimeChatSessionAbstract realTimeChatSession, UserInfo userInfo) {
		View   otherSurfaceView = realTimeChatSession.createVideoSurfaceView(getApplicationContext(), userInfo);
		realTimeChatSession.setVideoViewZOrder(otherSurfaceView, true);
		if(userInfo.isCameraOpen()) {
			otherSurfaceLayout.setVisibility(View.VISIBLE);
			realTimeChatSession.bindVideo(otherSurfaceView, userInfo);
		} else {
			otherSurfaceLayout.setVisibility(View.INVISIBLE);
		}
		otherSurfaceLayout.removeAllViews();
		otherSurfaceLayout.addView(otherSurfaceView);

		// The local preview is added only when the shown user is not the logged-in user, which
		// avoids two self views.
		if(!userInfo.getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
			View selfSurfaceView = realTimeChatSession.createVideoSurfaceView(getApplicationContext(), userInfo);
			realTimeChatSession.bindSelfVideo(selfSurfaceView);
			selfSurfaceLayout.removeAllViews();
			selfSurfaceLayout.addView(selfSurfaceView);
		}
	}

	/**
	 * Lets a bound component redraw the window for any session and user directly, without going
	 * through the intent checks in onStartCommand.
	 */
	public class MyBinder extends Binder {

		public void initLayout(RealTimeChatSessionAbstract realTimeChatSession, UserInfo userInfo) {
			FloatVideoWindowService.this.initLayout(realTimeChatSession, userInfo);
		}
	}

}
