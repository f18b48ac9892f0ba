package com.quaviro.sled.authentication;

import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.SharedPrefManager;

/**
 * The signed-in user: ids, the password of this session, admin flag and permissions, and the
 * user's record (read once, again on reloadUserModel).
 */
public class LoginInfo {
	public static final int MIN_PASSWORD_LENGTH = 6;
	protected static boolean isLogin;

	protected String userId;
	protected String loginId;
	protected String passWord;
	protected boolean admin;
	protected String permissionInfoString;
	protected PermissionInfo permissionInfo;
	protected DUserModel userModel;

	public static boolean isLogin() {
		return isLogin;
	}

	public static void setIsLogin(boolean login) {
		isLogin = login;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
		this.userModel = null;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassWord() {
		return passWord;
	}

	/**
	 * The password to sign in again with: this session's, else the saved one.
	 */
	public String getPassWordOrSaved() {
		if(!TextUtils.isEmpty(passWord))
			return passWord;
		return SharedPrefManager.getInstance(BaseApplication.Instance).getLoginPwd();
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public void setPermissionInfoString(String permissionInfoString) {
		this.permissionInfoString = permissionInfoString;
		this.permissionInfo = null;
	}

	public PermissionInfo getPermissionInfo() {
		if(permissionInfo == null)
			permissionInfo = PermissionInfo.parse(permissionInfoString);
		return permissionInfo;
	}

	public DUserModel getUserModel() {
		if(userModel == null && userId != null)
			userModel = DUserModel.getUserById(userId);
		return userModel;
	}

	public DUserModel reloadUserModel() {
		userModel = null;
		return getUserModel();
	}

	protected static DUserModel loginUser() {
		if(!ModuleApiManager.getAuthApi().isLogin())
			return null;
		return ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
	}

	/**
	 * Whether the enterprise is the signed-in user's.
	 */
	public static boolean isSameCompany(String eCode) {
		DUserModel self = loginUser();
		return self != null && self.getECode() != null && self.getECode().equalsIgnoreCase(eCode);
	}

	/**
	 * Same enterprise, or the signed-in user himself.
	 */
	public static boolean isSameCompany(String eCode, String userId) {
		if(isSameCompany(eCode))
			return true;
		DUserModel self = loginUser();
		return self != null && self.getUserId() != null && self.getUserId().equals(userId);
	}

	public static boolean isSameCompanyOrIsFriend(DUserModel user) {
		return user != null && (isSameCompany(user.getECode(), user.getUserId()) || user.isFriend());
	}

	/**
	 * A new password must not be blank and must have at least MIN_PASSWORD_LENGTH characters;
	 * errorMsg says what is wrong.
	 */
	public static boolean validPassword(String password, OObject<String> errorMsg) {
		if(TextUtils.isEmpty(password) || password.trim().isEmpty()) {
			errorMsg.set(BaseApplication.Instance.getString(R.string.password_cannot_be_empty));
			return false;
		}
		if(password.length() < MIN_PASSWORD_LENGTH) {
			errorMsg.set(BaseApplication.Instance.getString(R.string.password_length_at_least, MIN_PASSWORD_LENGTH));
			return false;
		}
		return true;
	}
}
