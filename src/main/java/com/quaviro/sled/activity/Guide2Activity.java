package com.quaviro.sled.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.module.ModuleApiManager;

/**
 * The guide shown to a new install or version; its button goes on to the home screen when a
 * session is saved, else to sign-in. Extras (an app to open) are passed on.
 */
public class Guide2Activity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		TextView title = new TextView(this);
		title.setText(ATCompileUtil.getString("_app_name"));
		title.setTextSize(24);
		root.addView(title);
		Button start = new Button(this);
		start.setText(ATCompileUtil.getString("start_use"));
		start.setOnClickListener(v -> goNext());
		root.addView(start);
		setContentView(root);
	}

	protected void goNext() {
		IAuthApi authApi = ModuleApiManager.getAuthApi();
		Intent intent = authApi.isLogin()
				? ModuleApiManager.getLauncherApi().makeMainActivityIntent(this)
				: new Intent(this, authApi.getLoginActivityClass());
		if(getIntent().getExtras() != null)
			intent.putExtras(getIntent().getExtras());
		startActivity(intent);
		finish();
	}
}
