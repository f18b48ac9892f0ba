/*
 * Splash screen: a background thread waits about ten seconds and then opens either the replacement
 * login screen or the app entrance, chosen by CMBaseApplication.phoneNoLogin, and closes itself.
 * onCreate starts the thread and onDestroy interrupts it, so a destroyed splash never opens the
 * next screen.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.R;
import com.quaviro.sled.module.ModuleApiManager;

public class StartLoadingActivity extends Activity {

    /**
     * Any exception from startApp is printed and not rethrown, so the thread ends without crashing
     * the app.
     */
    protected Thread waitThread = new Thread(){
        @Override
        public void run() {
            super.run();

            try {
                startApp();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        private void startApp() {
            // 1000 sleeps of 10 ms give a wait of at least about 10 s. An interrupt (the activity
            // was destroyed) ends the wait without opening the next screen.
            for(int i = 0; i < 1000; i++){
                try{
                    sleep(10);
                }catch (Exception e){
                    return;
                }
            }

            Intent intent = null;
            // The flag set on the application decides which module builds the next screen's
            // intent.
            if(CMBaseApplication.phoneNoLogin){
                intent = ModuleApiManager.getAuthApi().makeReplaceLoginActivityIntent(StartLoadingActivity.this);
            }else {
                intent = ModuleApiManager.getLauncherApi().makeAppEntranceActivityIntent(StartLoadingActivity.this);
            }
            startActivity(intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        waitThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        waitThread.interrupt();
    }

    /**
     * FIT_XY stretches the welcome image to the view's full size, ignoring its aspect ratio.
     */
    public static View createLoadingView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable._welcome_bg);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
}
