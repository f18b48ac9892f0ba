/*
 * Shows a picture from a file path in a PictureHandleFragment and passes the fragment's clip to a
 * listener supplied by the caller when the user taps OK. The listener cannot travel in the intent,
 * so startPictureHandleActivity pushes it onto a static stack and onCreate takes it back; the
 * retained non-configuration instance keeps it across configuration changes. The bitmap is decoded
 * only after the fragment view is laid out, sampled down to the size of that view.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.PictureHandleFragment;
import com.quaviro.sled.util.BitmapUtils;
import com.quaviro.sled.util.CompatibleUtil;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.Method;

import java.util.Stack;

public class PictureHandleActivity extends com.quaviro.sled.activity.CMBaseActivity {

    /**
     * Listeners are paired with activities in LIFO order. Each start pushes one and each onCreate
     * pops one, unless a recreated activity keeps the listener it already had.
     */
    public static Stack<Method.Action2<Activity, Bitmap>> onHandledListenerStack = new Stack<Method.Action2<Activity, Bitmap>>();
    protected String filePath; // 单选
    protected Method.Action2<Activity, Bitmap> onHandledListener;

    protected View backView;
    protected View okView;

    protected PictureHandleFragment pictureHandleFragment;

    public static void startPictureHandleActivity(Context context, String filePath, Method.Action2<Activity, Bitmap> onSelectedListener){
        // add on a Stack appends to the top, so the pop in onCreate returns this listener.
        onHandledListenerStack.add(onSelectedListener);
        Intent intent = new Intent(context, PictureHandleActivity.class);
        intent.putExtra("filePath", filePath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // setViews below uses pictureHandleFragment, which initViews finds in this layout.
        setContentView(R.layout.picture_handle_person_activity);
        setViews();
        // The retained object is whatever onRetainCustomNonConfigurationInstance returned, which
        // is the listener or null, so the unchecked cast matches.
        Object retained = getLastCustomNonConfigurationInstance();
        if(retained != null)
            onHandledListener = (Method.Action2<Activity, Bitmap>) retained;
        else if(onHandledListenerStack.size() > 0)
            onHandledListener = onHandledListenerStack.pop();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return onHandledListener;
    }

    protected void initData() {
        filePath = getIntent().getStringExtra("filePath");
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = this.findViewById(R.id.back_view);
        okView = this.findViewById(R.id.ok_view);
        pictureHandleFragment = (PictureHandleFragment) getSupportFragmentManager().findFragmentById(R.id.picture_handle_fragment);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the activity, and the activity is not finished here, so
                // closing it is left to the listener.
                if(onHandledListener != null)
                    onHandledListener.invoke(getActivity(), pictureHandleFragment.getClip());
            }
        });


    }

    protected void setViews(){
        pictureHandleFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                // Removing the listener on its first call makes decoding happen once, when the
                // view has its laid-out width and height.
                CompatibleUtil.removeOnGlobalLayoutListener(pictureHandleFragment.getView().getViewTreeObserver(), this);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the image bounds; the sample size worked out from
                // those bounds and the view size lets the second decode load a smaller bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                options.inSampleSize = GraphicsHelper.calculateInSampleSize(options,
                        pictureHandleFragment.getView().getWidth(), pictureHandleFragment.getView().getHeight());
                options.inJustDecodeBounds = false;

                Bitmap bm = BitmapUtils.decodeFileWithRotation(filePath, options);

                pictureHandleFragment.setBitmap(bm);
            }
        });
    }
}
