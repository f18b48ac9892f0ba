/*
 * Shows a small draggable overlay window with the in-call text while a voice call runs, and
 * reopens the call screen when tapped. onCreate inflates the view, wires the listeners, checks the
 * overlay permission and only then adds the window near the top-left corner. The touch listener
 * and the window code share wmParams and mWindowManager: each drag step changes wmParams and
 * pushes it back through updateViewLayout. onDestroy removes the view only if it is attached, and
 * the binder lets a bound client run the listener wiring again.
 */
package com.quaviro.sled.call.voice;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import b.com.linkstub.R;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.call.ChatCallHelper;
import com.quaviro.sled.util.UITools;

/**
 * 类描述：
 * 悬浮窗口
 */
public class FloatVoiceWindowService extends Service {

    /**
     * Assigned only in initWindow once the permission check passes; the touch listener changes its
     * x and y directly while dragging.
     */
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    private LayoutInflater inflater;
    private View floatingLayout;
    // 触摸后先保存的值
    private int mTouchStartX, mTouchStartY, mTouchCurrentX, mTouchCurrentY;

    /**
     * View-local coordinates taken on down and up, used only to tell a drag from a tap; the raw
     * screen coordinates above drive the movement.
     */
    private int mStartX, mStartY, mStopX, mStopY;//移动判定
    private boolean isMove;//移动判定

    @Override
    public IBinder onBind(Intent intent){
        // Each bind hands out a new MyBinder; it holds no state of its own.
        return new MyBinder();
    }

    @Override
    public void onCreate(){
        super.onCreate();
        initWindow();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The view is only attached if initWindow got past the permission check, so a service
        // created without overlay permission has nothing to remove.
        if(floatingLayout.getParent() != null) {
            mWindowManager.removeView(floatingLayout);
        }
    }

    private void initWindow(){
        mWindowManager = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
        inflater = LayoutInflater.from(getApplicationContext());
        // Inflated with no parent because the window manager, not a view group, hosts this layout.
        floatingLayout = inflater.inflate(R.layout.alert_float_voice_layout, null);
        TextView voiceText= floatingLayout.findViewById(R.id.voice_text_view);
        voiceText.setText(UITools.getString("voice_ing"));
        initLayout();
        // Without the overlay operation allowed, API 23 and later are sent to the system overlay
        // settings page for this package; older versions only get the toast.
        if(!ChatCallHelper.checkAlertWindowOp(BaseApplication.Instance))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
                // 跳转到悬浮窗权限设置页
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // Needed because the activity is started from a service context, which has no task
                // of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
            BaseApplication.Instance.postToast("请检查是否开启悬浮窗权限", Toast.LENGTH_LONG);
            // Returns without adding the window, so the service keeps running but shows nothing.
            return;
        }
        wmParams = createLayoutParams();
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner, so the window first
        // appears 70 px right and 210 px down.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 70;
        wmParams.y = 210;
        mWindowManager.addView(floatingLayout, wmParams);
    }

    private WindowManager.LayoutParams createLayoutParams(){
        wmParams = new WindowManager.LayoutParams();
        //设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 系统提示类型,重要
        }
        //设置Window flag
        wmParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // Not focusable and not touch-modal, so key input and touches outside the small window
        // still reach the app behind it.
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return wmParams;
    }

    private void initLayout(){
        floatingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data=new Intent(v.getContext(),ChatVoiceActivity.class);
                // NEW_TASK is required when starting an activity from a service; the call screen
                // is also kept out of recents.
                data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(data);
            }

        });
        floatingLayout.setOnTouchListener(new FloatingListener());
    }

    /**
     * Moves the window with the finger and consumes the final up event when the finger moved, so a
     * drag does not also count as a click.
     */
    private class FloatingListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isMove = false;
                    // 获取相对屏幕的坐标，即以屏幕左上角为原点
                    mTouchStartX = (int)motionEvent.getRawX();
                    mTouchStartY = (int)motionEvent.getRawY();
                    mStartX = (int)motionEvent.getX();
                    mStartY = (int)motionEvent.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mTouchCurrentX = (int)motionEvent.getRawX();
                    mTouchCurrentY = (int)motionEvent.getRawY();
                    // Adds only the change since the last event; for example, x at 70 with the
                    // finger moving from raw 300 to 320 gives 90, and the start becomes 320 so the
                    // next step adds only new movement.
                    wmParams.x += mTouchCurrentX - mTouchStartX;
                    wmParams.y += mTouchCurrentY - mTouchStartY;
                    // Clamped at 0 so the window cannot be dragged past the left or top edge.
                    if (wmParams.x < 0)
                        wmParams.x = 0;
                    if(wmParams.y < 0)
                        wmParams.y = 0;
                    mWindowManager.updateViewLayout(floatingLayout, wmParams);
                    mTouchStartX = mTouchCurrentX;
                    mTouchStartY = mTouchCurrentY;
                    break;
                case MotionEvent.ACTION_UP:
                    mStopX = (int)motionEvent.getX();
                    mStopY = (int)motionEvent.getY();
                    // A change of even one pixel between down and up in view-local coordinates
                    // counts as a move.
                    if (Math.abs(mStartX - mStopX) >= 1 || Math.abs(mStartY - mStopY) >= 1) {
                        isMove = true;
                    }
                    break;
            }

            // Returning true on the up event stops the view's own handling, so onClick does not
            // fire after a drag; down and move return false and leave click tracking to the view.
            return isMove;
        }
    }

    /**
     * Gives bound clients a way to re-run initLayout on the service's view.
     */
    public class MyBinder extends Binder {
        public void initLayout() {
            FloatVoiceWindowService.this.initLayout();
        }
    }
}
