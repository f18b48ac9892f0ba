/*
 * Keeps one process-wide static instance per feature API interface, and feature modules swap in
 * their real implementations through the setters when their setup runs. Most fields start as an
 * Empty-prefixed default, while the safe client, VPN client, face verify and check APIs start null
 * and are filled on first access. The first use of the class runs the static block: it configures
 * the SSO singleton, resolves the safe client early, runs AppInit and then attaches an OkHttp
 * builder. Plugin APIs are chosen by reading a JSON asset that names a class, creating that class
 * by reflection and falling back to the Empty implementation on any failure. getModules builds the
 * module list from a raw JSON config plus ServiceLoader entries, and those modules call back into
 * the setters here.
 */
package com.quaviro.sled.module;

import android.text.TextUtils;

import com.quaviro.sled.AppInit;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.module.empty.EmptyAppApi;
import com.quaviro.sled.module.empty.EmptyAuthApi;
import com.quaviro.sled.module.empty.EmptyBusinessCenterApi;
import com.quaviro.sled.module.empty.EmptyCalendarApi;
import com.quaviro.sled.module.empty.EmptyCheckApi;
import com.quaviro.sled.module.empty.EmptyContactApi;
import com.quaviro.sled.module.empty.EmptyDiscoveryApi;
import com.quaviro.sled.module.empty.EmptyDisk2Api;
import com.quaviro.sled.module.empty.EmptyDiskApi;
import com.quaviro.sled.module.empty.EmptyEMailApi;
import com.quaviro.sled.module.empty.EmptyFaceVerifyApi;
import com.quaviro.sled.module.empty.EmptyLauncherApi;
import com.quaviro.sled.module.empty.EmptyMessageCenterApi;
import com.quaviro.sled.module.empty.EmptyMicroblogApi;
import com.quaviro.sled.module.empty.EmptyScheduleApi;
import com.quaviro.sled.module.empty.EmptySettingApi;
import com.quaviro.sled.module.empty.EmptySignInApi;
import com.quaviro.sled.module.empty.EmptyStatisticsApi;
import com.quaviro.sled.module.empty.EmptyStepCounter;
import com.quaviro.sled.module.empty.EmptyTeamWorkApi;
import com.quaviro.sled.module.messageCenterApi.IMessageCenterApi;
import com.quaviro.sled.module.safeClient.EmptySafeClientApi;
import com.quaviro.sled.module.safeClient.ISafeClientApi;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sso.SsoConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleApiManager {
	private static final String TAG = "ModuleApiManager";
	/**
	 * Most fields are plain static slots with no locking; a setter simply replaces the value that
	 * every later getter call returns.
	 */
	protected static IAuthApi authApi = new EmptyAuthApi();
	protected static IContactApi contactApi = new EmptyContactApi();
	protected static IDiskApi diskApi = new EmptyDiskApi(); //个人云盘
    protected static IDisk2Api disk2Api = new EmptyDisk2Api(); //群共享
	protected static IEMailApi emailApi = new EmptyEMailApi(); //邮件
    protected static IEMailApi alwaysEnableEmailApi = new EmptyEMailApi();
	protected static IMessageCenterApi msgCenterApi = new EmptyMessageCenterApi();
	protected static ISettingApi settingApi = new EmptySettingApi();
	protected static IMicroblogApi microblogApi = new EmptyMicroblogApi();
	protected static ICalendarApi calendarApi = new EmptyCalendarApi();
	protected static IAppApi appApi = new EmptyAppApi();
	protected static ISignInApi signInApi = new EmptySignInApi();
	protected static ITeamWorkApi teamWorkApi = new EmptyTeamWorkApi();
    protected static IDiscoveryApi discoveryApi = new EmptyDiscoveryApi();
    protected static IScheduleApi scheduleApi = new EmptyScheduleApi();
    protected static IBusinessCenterApi businessCenterApi = new EmptyBusinessCenterApi();
    protected static ILauncherApi launcherApi = new EmptyLauncherApi();
    protected static IStatisticsApi statisticsApi = new EmptyStatisticsApi();
	/**
	 * Stays null only until the first getSafeClientApi call, and the static block makes that call,
	 * so the field is filled by the time class initialization finishes.
	 */
	protected static ISafeClientApi safeClientApi = null;
	protected static ISafeClientApi vpnClientApi = null;
	protected static IFaceVerifyApi faceVerifyApi = null;
	/**
	 * Remains null until setCheckApi is called, because getCheckApi never stores its fallback.
	 */
	protected static ICheckApi checkApi = null;
	protected static IStepCounter stepCounter = new EmptyStepCounter();

	static {
		// Runs once, on first use of the class: the SSO singleton gets its context, base URL and
		// client credentials before the safe client plugin is resolved and before AppInit.init
		// runs.
		SsoConfig ssoConfig = SsoConfig.Companion.getInstance();
		ssoConfig.setContext(CMBaseApplication.Instance);
		ssoConfig.setBaseUrl(ATCompileUtil.SSO_URL);
		ssoConfig.setClientId("YOUR_CLIENT_ID");
		ssoConfig.setClientSecret("YOUR_CLIENT_SECRET");

		//提前init
		getSafeClientApi();

		AppInit.init(CMBaseApplication.Instance);

		// The HTTP client builder is attached last, after AppInit.init has run with the
		// application instance.
		SsoConfig.Companion.getInstance().setOkHttpClientBuilder(CMOkHttpClientFactory.getInstance().createOkHttpClientBuilder());
	}

    public static IScheduleApi getScheduleApi() {
        return scheduleApi;
    }

    public static void setScheduleApi(IScheduleApi scheduleApi) {
        ModuleApiManager.scheduleApi = scheduleApi;
    }

    public static IBusinessCenterApi getBusinessCenterApi() {
        return businessCenterApi;
    }

    public static void setBusinessCenterApi(IBusinessCenterApi businessCenterApi) {
        ModuleApiManager.businessCenterApi = businessCenterApi;
    }

	public static void setCheckApi(ICheckApi checkApi) {
		ModuleApiManager.checkApi = checkApi;
	}

	public static ICheckApi getCheckApi() {
		// Each call without a registered API returns a new EmptyCheckApi, so callers must not rely
		// on getting the same object twice.
		if ( checkApi  == null ) {
            return  new EmptyCheckApi();
        }
		return checkApi;
	}

	public static IAuthApi getAuthApi() {
		return authApi;
	}
	
	public static void setAuthApi(IAuthApi authApi) {
		// The first real API installed wins and later calls are silently ignored; replacement
		// happens only while the slot is null or holds exactly EmptyAuthApi, and getClass().equals
		// means a subclass of EmptyAuthApi counts as real.
		if(ModuleApiManager.authApi == null || ModuleApiManager.authApi.getClass().equals(EmptyAuthApi.class)){
			ModuleApiManager.authApi = authApi;
		}
	}

	public static IContactApi getContactApi() {
		return contactApi;
	}

	public static void setContactApi(IContactApi contactApi) {
		ModuleApiManager.contactApi = contactApi;
	}

	public static IDiskApi getDiskApi() {
		return diskApi;
	}

	public static void setDiskApi(IDiskApi diskApi) {
		ModuleApiManager.diskApi = diskApi;
	}

    public static IDisk2Api getDisk2Api() {
        return disk2Api;
    }

    public static void setDisk2Api(IDisk2Api disk2Api) {
        ModuleApiManager.disk2Api = disk2Api;
    }

    public static IEMailApi getEmailApi() {
		return emailApi;
	}

	public static void setEmailApi(IEMailApi emailApi) {
		ModuleApiManager.emailApi = emailApi;
	}

    public static IEMailApi getAlwaysEnableEmailApi() {
        return alwaysEnableEmailApi;
    }

    public static void setAlwaysEnableEmailApi(IEMailApi alwaysEnableEmailApi) {
        ModuleApiManager.alwaysEnableEmailApi = alwaysEnableEmailApi;
    }

    public static IMessageCenterApi getMsgCenterApi() {
		return msgCenterApi;
	}

	public static void setMsgCenterApi(IMessageCenterApi msgCenterApi) {
		ModuleApiManager.msgCenterApi = msgCenterApi;
	}

	public static ISettingApi getSettingApi() {
		return settingApi;
	}

	public static void setSettingApi(ISettingApi settingApi) {
		ModuleApiManager.settingApi = settingApi;
	}

	public static IMicroblogApi getMicroblogApi() {
		return microblogApi;
	}

	public static void setMicroblogApi(IMicroblogApi microblogApi) {
		ModuleApiManager.microblogApi = microblogApi;
	}

	public static ICalendarApi getCalendarApi() {
		return calendarApi;
	}

	public static void setCalendarApi(ICalendarApi calendarApi) {
		ModuleApiManager.calendarApi = calendarApi;
	}

	public static IAppApi getAppApi() { return appApi;}

	public static void setAppApi(IAppApi appApi) {
		ModuleApiManager.appApi = appApi;
	}

	public static ISignInApi getSignInApi() { return signInApi;}

	public static void setSignInApi(ISignInApi signInApi) {
		ModuleApiManager.signInApi = signInApi;
	}

	public static ITeamWorkApi getTeamWorkApi() {
		return teamWorkApi;
	}

	public static void setTeamWorkApi(ITeamWorkApi teamWorkApi) {
		ModuleApiManager.teamWorkApi = teamWorkApi;
	}

	public static IDiscoveryApi getDiscoveryApi() {
		return discoveryApi;
	}

	public static void setDiscoveryApi(IDiscoveryApi discoveryApi) {
		ModuleApiManager.discoveryApi = discoveryApi;
	}

    public static ILauncherApi getLauncherApi() {
        return launcherApi;
    }

    public static void setLauncherApi(ILauncherApi launcherApi) {
        ModuleApiManager.launcherApi = launcherApi;
    }

	public static void setStatisticsApi(IStatisticsApi api) {
		ModuleApiManager.statisticsApi = api;
	}

	public static IStatisticsApi getStatisticsApi(){
		return statisticsApi;
	}

	public static ISafeClientApi getVpnClientApi() {
		// The outer check skips locking once the client is set, and the inner check stops a thread
		// that waited on the lock from reading the asset a second time.
		if(vpnClientApi == null){
			synchronized (ModuleApiManager.class) {
				if (vpnClientApi == null) {
					JSONObject json = FileUtil.readAssetsFile("vpnplugin/vpn_client_plugin.json");
					try {
						// A missing "module" key gives an empty string from optString,
						// Class.forName then throws, and the catch installs EmptySafeClientApi; a
						// missing "config" object ends in the same fallback.
						JSONObject configJSONObject = json.getJSONObject("config");
						String api = configJSONObject.optString("module");

						// The named class needs a public no-argument constructor and must
						// implement ISafeClientApi, otherwise newInstance or the cast throws.
						vpnClientApi = (ISafeClientApi) Class.forName(api).newInstance();
					} catch (Exception e) {
						vpnClientApi = new EmptySafeClientApi();//new 一个空的，
					}
				}
			}
		}
		return vpnClientApi;
	}

	public static ISafeClientApi getSafeClientApi() {
		LogPrint.debug(TAG,"---------getSafeClientApi-----------");
		// The result is cached after the first call, so later calls skip the asset read and the
		// logging that follows.
		if (safeClientApi != null) {
			return safeClientApi;
		}
		// The empty client is stored before parsing, so every failure path still leaves a non-null
		// client for setSafeClientName below.
		safeClientApi = new EmptySafeClientApi();
		InputStream in = null;
		String safeClientName = null;
		try{
			in = BaseApplication.Instance.getResources().getAssets().open("safeplugin/safe_client_plugin.json");
			// The asset is read in 1024-byte chunks, and each chunk is decoded on its own with the
			// platform default charset.
			byte[] buff = new byte[1024];
			int l = 0;
			StringBuilder sb = new StringBuilder();
			while((l=in.read(buff))!=-1){
				sb.append(new String(buff,0,l));
			}
			JSONObject json = new JSONObject(sb.toString());
			JSONObject configJSONObject = json.getJSONObject("config");
			String api = configJSONObject.optString("module");

			safeClientName = configJSONObject.optString("name");

			LogPrint.debug(TAG,"getSafeClientApi-:" + api);
			LogPrint.debug(TAG,"safeClientName:"+ safeClientName);
			// An empty module name keeps EmptySafeClientApi, and the inner try means a bad class
			// name still lets the configured name be applied below.
			if (!TextUtils.isEmpty(api)) {

				try {
					LogPrint.debug(TAG,"Class.forName(api).newInstance();:"+api);
					safeClientApi = (ISafeClientApi) Class.forName(api).newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			try{
				if(in!=null){
					in.close();
				}
			}
			catch (Exception e ){}
		}

		// The name is applied to whichever client was chosen: it is null if the asset could not be
		// read, or an empty string if the "name" key is absent.
		safeClientApi.setSafeClientName(safeClientName);
		LogPrint.debug(TAG,safeClientApi.getClass().getSimpleName());
		LogPrint.debug(TAG,safeClientApi.getSafeClientName());
		return safeClientApi;
	}

	public static IFaceVerifyApi getFaceVerifyApi() {
		// Uses the same double-checked pattern as getVpnClientApi and reads the safe client asset,
		// but takes the face-specific keys from it.
		if (faceVerifyApi == null) {
			synchronized (ModuleApiManager.class) {
				if (faceVerifyApi == null) {
					try {
						JSONObject json = FileUtil.readAssetsFile("safeplugin/safe_client_plugin.json");
						JSONObject configJSONObject = json.getJSONObject("config");

						String api = configJSONObject.optString("faceVerifyModule");

						String server = configJSONObject.optString("faceServer");
						String id = configJSONObject.optString("faceAppId");
						String secret = configJSONObject.optString("faceAppSer");
						String licence = configJSONObject.optString("faceLicence");

						faceVerifyApi = (IFaceVerifyApi) Class.forName(api).newInstance();
						// The server, id, secret and licence values are passed on only when the
						// configured class is EmptyFaceVerifyApi; any other class receives none of
						// them.
						if (faceVerifyApi instanceof EmptyFaceVerifyApi) {
							((EmptyFaceVerifyApi) faceVerifyApi).setFaceAppId(id);
							((EmptyFaceVerifyApi) faceVerifyApi).setFaceAppSer(secret);
							((EmptyFaceVerifyApi) faceVerifyApi).setFaceLicence(licence);
							((EmptyFaceVerifyApi) faceVerifyApi).setFaceServer(server);
						}
					} catch (Exception e) {
						e.printStackTrace();
						e.printStackTrace();
						// The fallback gets none of the configured face values.
						faceVerifyApi = new EmptyFaceVerifyApi();
					}
				}
			}
		}
		return faceVerifyApi;
	}

	/**
	 * 得到所有Module，包含配置的和通过ServiceLoader方式加载的
	 */
	public static List<IModule> getModules(){
		// A null result here makes getJSONArray throw inside the try, which leaves only
		// CommonModule plus the ServiceLoader modules.
		JSONObject json = FileUtil.readRawFile(R.raw.link_raw_module_api_config);
		List<IModule> modules = new ArrayList<IModule>();
		// CommonModule is always first, so it comes before every configured or discovered module.
		modules.add(new CommonModule());
		try{
			JSONArray modulesJSON = json.getJSONArray("modules");
			if(modulesJSON != null && modulesJSON.length() > 0){
				for(int i = 0; i < modulesJSON.length(); i++){
					JSONObject moduleJSON = modulesJSON.getJSONObject(i);
					// A missing or non-boolean key throws and ends the whole loop; modules added
					// so far are kept and later entries are skipped.
					boolean initInApp = moduleJSON.getBoolean("initInApp");
					if(initInApp){
						String moduleClassName = moduleJSON.getString("module");
						String emptyModuleClassName = moduleJSON.getString("emptyModule");
						IModule initModule;
						// Both class names are read before this choice, so an entry without
						// "emptyModule" aborts the loop even when it is enabled.
						if(moduleJSON.getBoolean("enable"))
							initModule = (IModule) Class.forName(moduleClassName).newInstance();
						else
							initModule = (IModule) Class.forName(emptyModuleClassName).newInstance();
						LogPrint.debug(TAG, "initModule:"+initModule.getClass().getSimpleName());
						modules.add(initModule);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// Discovered modules are appended after the configured ones, and failures here propagate,
		// unlike config failures, which are only logged.
		ServiceLoader<IModule> loadedModules = ServiceLoader.load(IModule.class, IModule.class.getClassLoader());
		try {
			for (IModule module : loadedModules) {
				modules.add(module);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// RuntimeExceptions are rethrown unchanged; anything else, such as a
			// ServiceConfigurationError, is wrapped so that callers see an unchecked exception.
			if (e instanceof RuntimeException) {
				throw e;
			}
			throw new RuntimeException(e);
		}
		return modules;
	}

	public static IStepCounter getStepCounter() {
		// Each call reads the asset and builds a new instance; this local shadows the static
		// field, which is neither read nor written here.
		IStepCounter stepCounter;
		try {
			JSONObject json = FileUtil.readAssetsFile("extPlugin/step_counter_plugin.json");
			// Here "module" is read from the top level of the JSON, unlike the plugin files above,
			// where it sits under "config".
			String module = json.optString("module");
			stepCounter =  (IStepCounter) Class.forName(module).newInstance();
		} catch (Exception e) {
			stepCounter = new EmptyStepCounter();
		}
		return stepCounter;
	}

}
