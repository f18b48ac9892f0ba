/*
 * Sets up authentication. If the app manifest's meta-data names an "auth_extra_class", that class
 * is created through its public no-argument constructor and stored in AuthExtraHolder. The
 * registered AuthApi then takes its login activity class from that extra when present. On a server
 * config change, the auth and SSO services are re-initialised and DUserModel is given a way to
 * read the logged-in user.
 */
package com.quaviro.sled.module;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.authentication.extra.AuthExtraHolder;
import com.quaviro.sled.authentication.extra.IAuthExtra;
import com.quaviro.sled.http.AuthService;
import com.quaviro.sled.http.SsoService;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.util.Method;

import java.lang.reflect.Constructor;

public class AuthModule extends IModule {
	protected IAuthExtra authExtra;

	@Override
	public void setup() {
		// Any failure, such as an unknown class or a class that is not an IAuthExtra, is only
		// printed, so setup still registers an AuthApi.
		try {
			ApplicationInfo info = BaseApplication.Instance.getPackageManager().getApplicationInfo(AppGlobal.packageName, PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.containsKey("auth_extra_class")) {
				String authExtraClassString = info.metaData.getString("auth_extra_class");
				Class<?> authExtraClass = Class.forName(authExtraClassString);
				Constructor<?> constructor = authExtraClass.getConstructor();
				constructor.setAccessible(true);
				IAuthExtra authExtra = (IAuthExtra) constructor.newInstance();
				AuthExtraHolder.getInstance().setAuthExtra(authExtra);
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}

		// The extra is read back from the holder even when the manifest set nothing, so one placed
		// there by other code is also used.
		authExtra = AuthExtraHolder.getInstance().getAuthExtra();
		ModuleApiManager.setAuthApi(new AuthApi() {
			@Override
			public Class<?> getLoginActivityClass() {
				if(authExtra == null){
					return super.getLoginActivityClass();
				}
				return authExtra.getLoginActivityClass();
			}
		});
	}

	@Override
	public void logout() {

	}

	@Override
	public void onServerConfigChanged() {
		//修改认证模块相关api配置
		AuthService.init();
		SsoService.init();

		// The function returns null while nobody is logged in; otherwise it returns the user model
		// from the current LoginInfo.
		DUserModel.setLoginUserFunc(new Method.Func<DUserModel>() {
			@Override
			public DUserModel invoke() {
				//获取当前登陆账号
				if(!ModuleApiManager.getAuthApi().isLogin()){
					return null;
				}
				return ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
			}
		});

	}
}
