package com.quaviro.sled.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bingo.security.utils.MD5;
import bingo.touch.link.BingoTouchHelper2;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.settings.R;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UserSettingUtil;
import com.quaviro.sled.view.CheckedImageView2;
import com.quaviro.sled.view.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePwdFragment extends CMBaseFragment implements
		View.OnClickListener {

	private final static int UPDATE_SUCCESS_CODE = 11;
	private final static int UPDATE_FAIL_EXCEPTION_CODE = 12;
	private final static int UPDATE_FAIL_CODE = 10;

	protected View changePasswordDelView;
	protected View newPasswordDelView;
	protected View newPasswordAgainDelView;
	
	private SharedPrefManager spm;
	// 新密码，确认密码，密码
	private EditText newPwdEt, againPwdEt, pwdEt;

	private TextView memoView;
	// 提交按钮
	private View submitView;
	// 返回
	private ImageView backImg;

	private LoginInfo logInfo;
	private ProgressDialog mProgressDialog;
	private DUserModel curUserModel;

	
	private CheckedImageView2 newPwdCim, pwdCim, againPwdCim;
	
	private boolean isFirstForward;

	@Override
	protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_chanage_pwd_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		spm = SharedPrefManager.getInstance(getActivity());
		logInfo = ModuleApiManager.getAuthApi().getLoginInfo();
		curUserModel = logInfo.getUserModel();
	}

	@Override
	protected void initViews() {
		super.initViews();
		backImg = (ImageView) findViewById(R.id.back_img);
		submitView = findViewById(R.id.submit_view);
		newPwdEt = (EditText) findViewById(R.id.new_pwd_et);
		againPwdEt = (EditText) findViewById(R.id.again_pwd_et);
		pwdEt = (EditText) findViewById(R.id.pwd_et);
		memoView = (TextView) findViewById(R.id.memo);
		
		pwdCim = (CheckedImageView2) findViewById(R.id.pwd_change_password_visible_view);
		newPwdCim = (CheckedImageView2) findViewById(R.id.new_pwd_change_password_visible_view);
		againPwdCim = (CheckedImageView2) findViewById(R.id.again_pwd_change_password_visible_view);
		changePasswordDelView = findViewById(R.id.change_password_del_view);
		newPasswordDelView = findViewById(R.id.new_password_del_view);
		newPasswordAgainDelView = findViewById(R.id.new_password_again_del_view);
		
		isFirstForward = getIntent().getBooleanExtra("is_first_forward", false);
		
		if (ATCompileUtil.ATGlobal.MUST_RESET_FIRST_PWD) {
			boolean isFirstForward = this.isFirstForward;
		}
		if (isFirstForward) {
			Toast.makeText(getActivity(), R.string.for_app_security_change_init_pwd, Toast.LENGTH_SHORT).show();
		}
		memoView.setText(ATCompileUtil.ATMySelf.CHABFGE_PWD_MEMO);
		pwdEt.setTypeface(Typeface.SANS_SERIF);
		newPwdEt.setTypeface(Typeface.SANS_SERIF);
		againPwdEt.setTypeface(Typeface.SANS_SERIF);
	}
	
	private void updateCurUserJson() {
		try {
			if (CommonStatic.currUserJson != null) {
				CommonStatic.currUserJson.put("hasInitPassword", 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		backImg.setOnClickListener(this);
		submitView.setOnClickListener(this);
		
		ViewUtil.cimVisibility(pwdEt, pwdCim, changePasswordDelView);
		ViewUtil.cimVisibility(newPwdEt, newPwdCim, newPasswordDelView);
		ViewUtil.cimVisibility(againPwdEt, againPwdCim, newPasswordAgainDelView);
		
		ViewUtil.cimOnCheckedChangeListener(pwdEt, pwdCim);
		ViewUtil.cimOnCheckedChangeListener(newPwdEt, newPwdCim);
		ViewUtil.cimOnCheckedChangeListener(againPwdEt, againPwdCim);
	}

	private void bindProgressDialog(String message) {
		if (null == mProgressDialog)
			mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setTitle(getString2(R.string.please_wait));
		mProgressDialog.setMessage(message);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	/**
	 * 处理从设置页面拉过来的信息修改密码
	 */
	private void dealUpdatePwdFromSettings(String oldPwd, String newPwd,
			String againPwd) {

		if (TextUtils.isEmpty(oldPwd)) {
			Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.pwd_empty_please_input_again), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (TextUtils.isEmpty(newPwd)) {
			Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.set_new_password_please), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (TextUtils.isEmpty(againPwd)) {
			Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.set_password_again_please), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (!newPwd.equals(againPwd)) {
			Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.no_same_two_pwd_input_again), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		OObject<String> errorMsg = new OObject<String>();
		if (!LoginInfo.validPassword(newPwd, errorMsg)) {
			Toast.makeText(getActivity(), errorMsg.get(), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		pwdStr = newPwd;
		String newPwdmd5Str =BingoTouchHelper2.encryptChangePassword(newPwd);
		String oldPwdmd5Str =MD5.encrypt(oldPwd);

		bindProgressDialog(UITools.getLocaleTextResource(R.string.to_modify_the_password));
		updatePwdFromSettingsRequest(oldPwdmd5Str, newPwdmd5Str);
	}

	/**
	 * 处理从消息中心拉过来的信息修改密码
	 */
	private void dealUpdatePwdFromMsgCenter(String newPwd, String againPwd) {

		if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(againPwd)) {
			Toast.makeText(getActivity(), R.string.pwd_empty_please_input_again, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (newPwd.equals(againPwd)) {
			pwdStr = newPwd;
			bindProgressDialog(getString2(R.string.to_modify_the_password));
			updatePwdFromMsgCenterRequest(newPwd);
		} else {
			Toast.makeText(getActivity(), R.string.no_same_two_pwd_input_again, Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void updatePwdFromMsgCenterRequest(final String passWord) {
		new Thread() {
			@Override
			public void run() {
				try {
					String oldPwdmd5Str = MD5.encrypt(SharedPrefManager
							.getInstance(getActivity()).getLoginPwd());
					String newPwdmd5Str = MD5.encrypt(passWord);

					JSONObject resultJson = HttpRequestClient.updatePwdPost(
							oldPwdmd5Str, newPwdmd5Str);
					int result = 0;
					String message = "";
					try {
						if (resultJson != null) {
							resultJson = new JSONObject(
									resultJson.getString("resetpassword"));
							result = resultJson.getInt("s");
							if (result == 1) {
								message = resultJson.getString("r");
							} else {
								message = resultJson.getString("m");
							}
						} else {
							message = getString2(R.string.request_failed_try_again);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = message;
					if (result == 1) {
						msg.what = UPDATE_SUCCESS_CODE;
					} else {
						msg.what = UPDATE_FAIL_CODE;
					}
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(UPDATE_FAIL_EXCEPTION_CODE);
				}

			}
		}.start();
	}

	private void updatePwdFromSettingsRequest(final String oldPwd,
			final String newPwd) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject resultJson = HttpRequestClient.updatePwdPost(
							oldPwd, newPwd);
					int result = 0;
					String message = "";
					try {
						if (resultJson != null) {
							resultJson = new JSONObject(
									resultJson.getString("resetpassword"));
							result = resultJson.getInt("s");
							if (result == 1) {
								message = resultJson.getString("r");
								UserSettingUtil.setResetPassword(true);
							} else {
								message = resultJson.getString("m");
							}
						} else {
							message = getString2(R.string.request_failed_try_again);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = message;
					if (result == 1) {
						msg.what = UPDATE_SUCCESS_CODE;
					} else {
						msg.what = UPDATE_FAIL_CODE;

					}
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(UPDATE_FAIL_EXCEPTION_CODE);
				}

			}
		}.start();
	}

	private String pwdStr;
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_FAIL_CODE:
				mProgressDialog.dismiss();
				String fail = (String) msg.obj;
				Toast.makeText(getActivity(), fail, Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_SUCCESS_CODE:
				mProgressDialog.dismiss();
				String success = (String) msg.obj;
				Toast.makeText(getActivity(), success, Toast.LENGTH_SHORT)
						.show();
				updateCurUserJson();
				spm.setHasAppearSettingsPwdDialog(logInfo.getUserId(), true);
				logInfo.setPassWord(pwdStr);
				ModuleApiManager.getAuthApi().setLoginInfo(logInfo);
				ModuleApiManager.getAuthApi().setPassword(pwdStr);
				
				if (SettingPwdFragment.activity != null && !SettingPwdFragment.activity.isFinishing()) {
					SettingPwdFragment.activity.finish();
				}
				
				String action = "action_change_password_unbind_toast";
				CMBaseApplication.Instance.sendLocalBroadcast(new Intent(action));
				
				finish();
				break;
			case UPDATE_FAIL_EXCEPTION_CODE:
				mProgressDialog.dismiss();
				Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.change_pwd_failure), Toast.LENGTH_SHORT).show();
			}
		}

	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_img) {
			if (ATCompileUtil.ATGlobal.MUST_RESET_FIRST_PWD && isFirstForward) {
				onBackPressed();
			} else {
				spm.setHasAppearSettingsPwdDialog(logInfo.getUserId(), true);
				finish();
			}
		} else if (id == R.id.submit_view) {
			String newPwdStr = newPwdEt.getText().toString().trim();
			String againPwdStr = againPwdEt.getText().toString().trim();
			String oldPwdStr = pwdEt.getText().toString().trim();
			if (NetworkUtil.checkNetwork(getActivity())) {
				dealUpdatePwdFromSettings(oldPwdStr, newPwdStr, againPwdStr);
			} else {
				Toast.makeText(getActivity(), UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	
	
	@Override
	public boolean onBackPressedIntercept() {
		if (ATCompileUtil.ATGlobal.MUST_RESET_FIRST_PWD && isFirstForward) {
			Toast.makeText(getActivity(), R.string.for_app_security_change_init_pwd, Toast.LENGTH_SHORT).show();
			return true;
		} else {
			finish();
		}
		
		return super.onBackPressedIntercept();
	}
}
