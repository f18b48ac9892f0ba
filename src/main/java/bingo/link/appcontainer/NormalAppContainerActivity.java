/*
 * Hosts one fragment whose class travels in the "class" extra: makeIntent stores the class, and
 * onCreate instantiates it through its no-argument constructor and places it in a FrameLayout
 * created in code.
 */
package bingo.link.appcontainer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.quaviro.sled.common.R;

import bingo.link.appcontainer.activity.BaseAppContainerActivity;

/**
 * 承载一个fragment（extra "class"）的程序容器活动，可为其中的页面启动活动并接收结果。
 */
public class NormalAppContainerActivity extends BaseAppContainerActivity {

    public static Intent makeIntent(Context context, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(context, NormalAppContainerActivity.class);
        // Class is Serializable, so the class object itself goes into the extra.
        intent.putExtra("class", fragmentClass);
        return intent;
    }

    protected Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout containerView = new FrameLayout(this);
        containerView.setId(R.id.normal_fragment_content_id);
        setContentView(containerView);
        try {
            Class<?> fragmentClass = (Class<?>) getIntent().getSerializableExtra("class");
            // A missing extra or a class without an accessible no-argument constructor ends
            // onCreate with a RuntimeException.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        // commitNow attaches the fragment before onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.normal_fragment_content_id, fragment)
                .commitNowAllowingStateLoss();
    }
}
