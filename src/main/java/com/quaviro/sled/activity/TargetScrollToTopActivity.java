/*
 * Shows a screenshot of the previous screen and animates it scrolling up until a chosen target
 * view's on-screen position reaches the top, then hides it to reveal a fragment in the content
 * layout. A caller builds the intent with initWithTarget or initWithSearchBar, which also attaches
 * a click listener to the target. On click, the listener stores a screenshot in the static
 * screenshotBitmap, records the target's screen coordinates as "x" and "y" extras, and starts this
 * activity. onCreate takes the bitmap, runs scrollToTop after the first layout and creates the
 * fragment named by the "contentFragment" extra. finish plays the reverse animation before
 * closing.
 */
package com.quaviro.sled.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.ITargetScrollToTopFragment;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.sled.util.Method;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class TargetScrollToTopActivity extends CMBaseActivity {

    /**
     * Handoff slot between activities: written by the click listener in initWithTarget just before
     * startActivity and read in onCreate, so the bitmap never travels inside the intent.
     */
    public static Bitmap screenshotBitmap;
    protected ImageView screenshotView;
    protected ViewGroup contentLayout;
    protected Fragment fragment;
    /**
     * Copy taken in onCreate, so a later click that reassigns the static field does not change the
     * bitmap this instance shows and recycles.
     */
    private Bitmap mScreenshotBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.target_scroll_to_top_activity);
        mScreenshotBitmap = screenshotBitmap;
        // A null or already recycled bitmap is skipped, leaving the ImageView empty rather than
        // drawing a recycled bitmap.
        if(mScreenshotBitmap != null && !mScreenshotBitmap.isRecycled()) {
            screenshotView.setImageBitmap(mScreenshotBitmap);
        }

        // scrollToTop needs the view's measured screen position, so it waits for layout; the
        // listener removes itself first so the animation starts once even though global layout
        // fires repeatedly.
        screenshotView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                screenshotView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                scrollToTop();
            }
        });

        initContentFragment();
    }

    @Override
    protected void initViews() {
        super.initViews();
        screenshotView = (ImageView) findViewById(R.id.screenshot_view);
        contentLayout = (ViewGroup) findViewById(R.id.content_layout);
    }

    protected void initContentFragment() {
        try {
            // The extra holds a Class object, which is Serializable; newInstance needs a public
            // no-argument constructor, and any failure, including a missing extra, is only
            // printed, leaving the content layout empty.
            Class<? extends Fragment> contentFragmentClass = (Class<? extends Fragment>) getIntent().getSerializableExtra("contentFragment");
            fragment = contentFragmentClass.newInstance();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(contentLayout.getId(), fragment);
            ft.commitAllowingStateLoss();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the screenshot bitmaps once the activity is destroyed.
        Drawable oldDrawable = screenshotView.getDrawable();
        screenshotView.setImageBitmap(null);
        if (oldDrawable != null) {
            ((BitmapDrawable) oldDrawable).getBitmap().recycle();
        }
        if(mScreenshotBitmap != null && !mScreenshotBitmap.isRecycled()) {
            mScreenshotBitmap.recycle();
            mScreenshotBitmap = null;
        }
    }

    protected void scrollToTop() {
        Intent intent = getIntent();
        int x = intent.getIntExtra("x", 0);
        int y = intent.getIntExtra("y", 0);

        int[] currentPos = new int[2];
        screenshotView.getLocationOnScreen(currentPos);

        // Scroll distance is the target's screen y minus this view's screen y: a target at y=400
        // with the view's top at y=50 animates scrollY from 0 to 350 over 300 ms, so the target
        // row ends at the view's top edge.
        final ValueAnimator animator = ValueAnimator.ofInt(0, y - currentPos[1]).setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding the screenshot uncovers the fragment in contentLayout, and a fragment
                // implementing ITargetScrollToTopFragment is told the scroll has ended.
                screenshotView.setVisibility(View.INVISIBLE);
                if(fragment instanceof ITargetScrollToTopFragment) {
                    ITargetScrollToTopFragment scrollToTopFragment = (ITargetScrollToTopFragment) fragment;
                    scrollToTopFragment.onScrollEnd();
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int to = (Integer) valueAnimator.getAnimatedValue();
                screenshotView.scrollTo(0, to);
            }
        });
    }

    @Override
    public void finish() {
        // Reverses scrollToTop: the screenshot is shown again and scrolled from the same computed
        // offset back to 0 before the activity really closes.
        screenshotView.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        int x = intent.getIntExtra("x", 0);
        int y = intent.getIntExtra("y", 0);

        int[] currentPos = new int[2];
        screenshotView.getLocationOnScreen(currentPos);
        final ValueAnimator animator = ValueAnimator.ofInt(y - currentPos[1], 0).setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Calls the base-class finish, bypassing this override, which would otherwise
                // start the animation again; overridePendingTransition(0, 0) suppresses the window
                // transition.
                TargetScrollToTopActivity.super.finish();
                overridePendingTransition(0, 0);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int to = (Integer) valueAnimator.getAnimatedValue();
                screenshotView.scrollTo(0, to);
            }
        });
    }

    /**
     * Same as initWithTarget with no intent hook.
     */
    public static Intent initWithSearchBar(Context context, Class<? extends Fragment> fragmentClass, View searchBarView) {
        return initWithTarget(context, fragmentClass, searchBarView, null);
    }

    /**
     * Returns the intent at once, but the screenshot and the x/y extras are filled only when the
     * target is clicked; each click reuses and overwrites the same intent, and onIntent may add
     * extras just before launch.
     */
    public static Intent initWithTarget(Context context, final Class<? extends Fragment> fragmentClass, final View targetView, final Method.Action1<Intent> onIntent) {
        final Intent targetScrollToTopActivityIntent = new Intent(context, TargetScrollToTopActivity.class);
        targetScrollToTopActivityIntent.addFlags(0x00010000);
        targetScrollToTopActivityIntent.putExtra("contentFragment", fragmentClass);
        final View.OnClickListener goSearchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                targetView.getLocationOnScreen(location);
                // The screenshot comes from CMBaseApplication.currentActivity, not from
                // targetView's own context.
                screenshotBitmap = GraphicsHelper.takeScreenShot(CMBaseApplication.currentActivity);

                targetScrollToTopActivityIntent.putExtra("x", location[0]);
                targetScrollToTopActivityIntent.putExtra("y", location[1]);

                if(onIntent != null) {
                    onIntent.invoke(targetScrollToTopActivityIntent);
                }
                CMBaseApplication.currentActivity.startActivity(targetScrollToTopActivityIntent);
            }
        };

        // The click listener is set from a posted Runnable, so it is attached on a later pass of
        // the view's message queue, not during this call.
        targetView.post(new Runnable() {
            @Override
            public void run() {
                targetView.setOnClickListener(goSearchListener);
            }
        });

        return targetScrollToTopActivityIntent;
    }
}
