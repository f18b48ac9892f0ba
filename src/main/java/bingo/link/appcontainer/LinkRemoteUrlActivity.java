/*
 * Hosts a remote URL page in a full-screen activity. It reads the "url" string and the serialized
 * "params" map from the launching intent and hands both to a LinkRemoteUrlFragment through init
 * before attaching that fragment. The fragment is committed synchronously into a FrameLayout built
 * in code.
 */
package bingo.link.appcontainer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bingo.link.appcontainer.activity.BaseAppContainerActivity;

import com.quaviro.sled.common.R;

import java.util.HashMap;

public class LinkRemoteUrlActivity extends BaseAppContainerActivity {

    protected String url;
    protected HashMap params;

    protected LinkRemoteUrlFragment urlFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.normal_fragment_content_id);
        setContentView(frameLayout);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // When the intent has no "params" extra, getSerializableExtra returns null, and that null
        // is passed to the fragment unchanged.
        params = (HashMap) intent.getSerializableExtra("params");
        urlFragment = new LinkRemoteUrlFragment();
        urlFragment.init(url, params);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.normal_fragment_content_id, urlFragment);
        // Committing now attaches the fragment before onCreate returns.
        ft.commitNowAllowingStateLoss();
    }
}
