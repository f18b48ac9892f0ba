/*
 * Extends the developer menu with an Adaptive Card entry and a hidden Zoom test entry, and sends
 * the remote URL entry to Link's own history screen. initViews must run before initListeners,
 * because the listeners use the views it looks up.
 */
package bingo.link.appcontainer.dev;

import android.content.Intent;
import android.view.View;

import bingo.link.appcontainer.LinkAppContainerInit;
import bingo.link.appcontainer.NormalAppContainerActivity;

import com.quaviro.app.develop.DevelopMainFragment;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;

import java.lang.reflect.Field;

public class LinkDevelopMainFragment extends DevelopMainFragment {

    static {

        // Runs when the class loads, so the container setup happens before any instance is built.
        LinkAppContainerInit.checkInit();
    }

    protected View adaptiveCardLayout;
    protected View zoomTestLayout;

    @Override
    protected void initViews() {
        super.initViews();

        adaptiveCardLayout = rootView.findViewById(R.id.adaptive_card_layout);
        zoomTestLayout = rootView.findViewById(R.id.zoom_test_layout);
        // Hidden by default; the click handler below only fires if the view is made visible.
        zoomTestLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        openRemoteUrlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = NormalAppContainerActivity.makeIntent(getContext(), LinkDevelopRemoteUrlHistoryMainFragment.class);
                getContext().startActivity(intent);
            }
        });
        adaptiveCardLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = NormalAppContainerActivity.makeIntent(getContext(), LinkDevelopRemoteUrlAdaptiveCardMainFragment.class);
                getContext().startActivity(intent);
            }
        });
        zoomTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The activity is looked up by name, so a build without it lands in the catch
                    // block and the click only logs.
                    Class activityCls = Class.forName("com.quaviro.zoom.LinkInitAuthSDKActivity");
                    Field field = activityCls.getField("LINK_USER_NAME");
                    // The field is static, hence the null target; it is given the logged-in user's
                    // name before the activity starts.
                    field.set(null, ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
                    Intent intent = new Intent(getContext(), activityCls);
                    getContext().startActivity(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
