/*
 * Development entry activity: it takes its title from the "title" extra when one is given, then
 * places a new LinkDevelopMainFragment into a FrameLayout created in code.
 */
package bingo.touch.link.dev;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.quaviro.sled.common.R;

import bingo.link.appcontainer.activity.BaseAppContainerActivity;
import bingo.link.appcontainer.dev.LinkDevelopMainFragment;

/**
 * 轻应用调试入口（extra "title"为标题）。
 */
public class BTDevelopActivity extends BaseAppContainerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) setTitle(title);
        FrameLayout containerView = new FrameLayout(this);
        containerView.setId(R.id.normal_fragment_content_id);
        setContentView(containerView);
        // replace swaps out any fragment restored into the container, and commitNow attaches the
        // new one before onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.normal_fragment_content_id, new LinkDevelopMainFragment())
                .commitNowAllowingStateLoss();
    }
}
