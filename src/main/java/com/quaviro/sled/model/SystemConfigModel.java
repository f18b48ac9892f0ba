/*
 * Stores system settings as code/name/value rows in the ActiveAndroid table SystemConfig and
 * offers typed static readers over them. Every reader goes through getByCode, either directly or
 * through getValue. On first use getByCode loads all rows into the shared static cacheList and
 * then scans that list for the code. Only reset clears the cache, so after the table changes,
 * reset must run or later reads keep seeing the old rows. Flag readers count only the exact string
 * "1" as true, and each numeric reader chooses its own fallback for missing, empty or unparseable
 * values.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

@Table(name = "SystemConfig")
public class SystemConfigModel extends Model implements Serializable {
	/**
	 * These strings are matched against the code column; the int constants below are values that
	 * some of these settings hold.
	 */
	public static final String ADDRESS_BOOK_IS_SHOW_DISABLEDUSER = "ADDRESS_BOOK_IS_SHOW_DISABLEDUSER";
    //企业内部用户聊天是否按照最高可查看消息进行拦截
    public static final String ENTERPRISE_INSIDE_CHAT_IS_RESTRICTED_SECRETLEVEL = "ENTERPRISE_INSIDE_CHAT_IS_RESTRICTED_SECRETLEVEL";
    //是否显示APP推荐模块
    public static final String TERMINAL_IS_SHOW_APP_RECOMMEND_MODULE = "TERMINAL_IS_SHOW_APP_RECOMMEND_MODULE";

	public static final String CLIENT_SYNC_FREQUENCY = "CLIENT_SYNC_FREQUENCY";

	public static final String USER_PASSWORD_COMPLEXITY_LEVEL = "USER_PASSWORD_COMPLEXITY_LEVEL";
	public static final String ADDRESS_BOOK_ORDER_RULE = "ADDRESS_BOOK_ORDER_RULE";
	public static final String IS_SETTING_CHATWINDOW_WATERMARK = "IS_SETTING_CHATWINDOW_WATERMARK";
	public static final String IS_SETTING_CONTRACTWINDOW_WATERMARK = "IS_SETTING_CONTRACTWINDOW_WATERMARK";
	public static final String IS_SETTING_BLOGWINDOW_WATERMARK = "IS_SETTING_BLOGWINDOW_WATERMARK";
	public static final String IS_SETTING_LIGHT_APP_WATERMARK = "IS_SETTING_LIGHT_APP_WATERMARK";
	public static final String IS_SETTING_GROUPBULLETIN_WATERMARK = "IS_SETTING_GROUPBULLETIN_WATERMARK";
	public static final String TENCENT_MEETING_IS_ENABLED = "TENCENT_MEETING_IS_ENABLED";
	public static final String IS_ENALBE_GROUP_ORG_REVOKE_MESSAGE = "IS_ENALBE_GROUP_ORG_REVOKE_MESSAGE";

	public static final String IS_ENABLE_WORK = "IS_ENABLE_WORK";

	//需要认证的域名地址配置
	public static final String DOMAIN_REQUIRE_AUTH_CONFIGURATION = "DOMAIN_REQUIRE_AUTH_CONFIGURATION";

	public static final String BLOG_TOPIC_UNCONTROL = "BLOG_TOPIC_UNCONTROL";

	public static final String EMAIL_ADDRESS_PREFIX_SETTING = "EMAIL_ADDRESS_PREFIX_SETTING";

	public static final String IS_ENABLE_GROUP_SILENT = "IS_ENABLE_GROUP_SILENT"; //是否启用群禁言

	public static final String ANYCHAT_IS_ENABLED = "ANYCHAT_IS_ENABLED"; //是否启用AnyChat

	public static final String RECORD_LOCATION_DURATION = "RECORD_LOCATION_DURATION"; //用户位置是否记录

	public static final String ORG_CHAT_USER_COUNT_LIMIT = "ORG_CHAT_USER_COUNT_LIMIT"; //组织群用户数量上限

	public static final String SAFETY_WARNING_FREQUENCY = "SAFETY_WARNING_FREQUENCY"; //安全警告发送频率

	public static final String SAFETY_WARNING_ACTION_PARAMS = "SAFETY_WARNING_ACTION_PARAMS"; //安全警告应用唤起协议

	public static final String CLEARED_MESSAGE_CAN_BE_OBTAIN = "CLEARED_MESSAGE_CAN_BE_OBTAIN"; //是否控制清空消息记录（历史记录是否可获得）

	public static final String VIDEO_SERVER_MODE = "VIDEO_SERVER_MODE"; //视频服务器模式

	public static final String VIDEO_SERVER_AGORA_KEY = "VIDEO_SERVER_AGORA_KEY"; // ARGORA_KEY

	public static final String IS_ENABLE_SAFE_MODE = "IS_ENABLE_SAFE_MODE";

	public static final String LOGIN_IS_ENABLE_SMS_VERIFY = "LOGIN_IS_ENABLE_SMS_VERIFY"; //是否启用短信登录校验

	public static final String TRANSLATION_ENABLE_SWITCH = "TRANSLATION_ENABLE_SWITCH"; //是否启用机器翻译

	public static final String STORE_MESSAGE_FILE_SIZE_UPLOAD_LIMIT = "STORE_MESSAGE_FILE_SIZE_UPLOAD_LIMIT"; //消息文件上传大小限制

	public static final String STORE_CLIENT_SIGN_ENABLED = "STORE_CLIENT_SIGN_ENABLED"; //是否开启应用发布前本地校验签名

	public static final String TERMINAL_LOCATION_REPORT_INTERVAL = "TERMINAL_LOCATION_REPORT_INTERVAL"; //终端上报坐标时间间隔

	public static final String TERMINAL_LOCATION_REPORT_BLACKLIST = "TERMINAL_LOCATION_REPORT_BLACKLIST"; //终端上报坐标黑名单

	/**
	 * Possible results of getUserPasswordComplexityLevel; nothing limits a stored number to the
	 * range 1..3.
	 */
	public static final int USER_PASSWORD_COMPLEXITY_LEVEL_LOW = 1;
	public static final int USER_PASSWORD_COMPLEXITY_LEVEL_MIDDLE = 2;
	public static final int USER_PASSWORD_COMPLEXITY_LEVEL_HEIGHT = 3;
	public static final int ADDRESS_BOOK_ORDER_RULE_USER_FIRST = 1;
	public static final int ADDRESS_BOOK_ORDER_RULE_ORGANIZATION_FIRST = 2;

	//撤回消息超时时间
	public static final String CODE_CANCEL_MESSAGE_TIME_OUT = "CANCEL_MESSAGE_TIME_OUT";

	/**
	 * Results of getUserDataSyncMode; 1 is also what it returns when the row is missing.
	 */
	public static int AS_NEEDED_USER_DATA_SYNC_MODE = 1;
	public static int AS_FULL_USER_DATA_SYNC_MODE = 2;

	/**
	 * code is the key that getByCode compares against, and value holds the raw text that every
	 * reader parses. No reader here reads name.
	 */
	@Key
	@Column(name = "code")
	protected String code;
	@Column(name = "name")
	protected String name;
	@Column(name = "value")
	protected String value;

	public static boolean isShowDisableUser() {
		// Only an exact "1" counts as true, so "true" or " 1" read as false. A missing or empty
		// value uses the default given in the call, here "0". The flag methods below follow this
		// pattern and differ only in their default.
		return "1".equals(getValue(ADDRESS_BOOK_IS_SHOW_DISABLEDUSER, "0"));
	}

	public static boolean isShowChatWatermark() {
		return "1".equals(getValue(IS_SETTING_CHATWINDOW_WATERMARK, "0"));
	}

	public static boolean isShowContactWatermark() {
		return "1".equals(getValue(IS_SETTING_CONTRACTWINDOW_WATERMARK, "0"));
	}

	public static boolean isShowBlogWatermark() {
		return "1".equals(getValue(IS_SETTING_BLOGWINDOW_WATERMARK, "0"));
	}

	public static boolean isShowLightAppWatermark() {
		return "1".equals(getValue(IS_SETTING_LIGHT_APP_WATERMARK, "0"));
	}

	public static boolean isShowGroupBulletinWatermark() {
		return "1".equals(getValue(IS_SETTING_GROUPBULLETIN_WATERMARK, "0"));
	}

	public static boolean isBlogTopicUnControl() {
		// The default here is "1", so with no row this returns true, unlike the watermark flags
		// above.
		return "1".equals(getValue(BLOG_TOPIC_UNCONTROL, "1"));
	}

	public static boolean isTencentMeetingEnabled() {
		return "1".equals(getValue(TENCENT_MEETING_IS_ENABLED, "0"));
	}

	/**
	 * 客户端用户数据同步频率
	 */
	public static int getClientSyncPrequency() {
		// Starts at 24 so that a parse failure, which is caught below, keeps that value. A stored
		// "0" or "-5" is also replaced by 24, while "12" gives 12.
		int val = 24;
		try {
			val = Integer.parseInt(getValue(CLIENT_SYNC_FREQUENCY, "24"));
			if (val <= 0)
				val = 24;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * 用户密码复杂度等级
	 */
	public static int getUserPasswordComplexityLevel() {
		try {
			// A non-numeric value falls back to LOW (1), while a number outside 1..3, such as "7",
			// is returned unchanged.
			return Integer.parseInt(getValue(USER_PASSWORD_COMPLEXITY_LEVEL, "1"));
		} catch (Exception e) {
			e.printStackTrace();
			return USER_PASSWORD_COMPLEXITY_LEVEL_LOW;
		}
	}

	/**
	 * 是否修改用户密码复杂度等级
	 */
	public static boolean isSyncUserPasswordComplexityLevel() {
		// The default "10086" is compared afterwards to detect a missing or empty value. Any other
		// text, numeric or not, gives true, and a stored value of exactly "10086" gives false.
		String levelStr = SystemConfigModel.getValue(USER_PASSWORD_COMPLEXITY_LEVEL, "10086");
		// 表示未设置过该属性，不同步修改
		if ("10086".equals(levelStr)) {
			return false;
		}
		return true;
	}
	/**
	 * 是否群用户主动撤回消息
	 * 0 ：不能撤回
	 * 1 ：可以自由撤回
	 */
	public static boolean isEnalbeGroupOrgRevokeMessage() {
		return "1".equals(getValue(IS_ENALBE_GROUP_ORG_REVOKE_MESSAGE, "1"));
	}

	/**
	 * 获得配置的value
	 */
	public static String getValue(String code) {
		return getValue(code, null);
	}

	/**
	 * 获得配置的value
	 */
	public static String getValue(String code, String defaultValue) {
		// Both a missing row and a row whose value is null or "" give defaultValue, which the
		// one-argument overload passes as null.
		SystemConfigModel systemConfigModel = getByCode(code);
		String returnValue = null;
		if (systemConfigModel != null)
			returnValue = systemConfigModel.getValue();
		if (TextUtils.isEmpty(returnValue))
			returnValue = defaultValue;
		return returnValue;
	}

	/**
	 * 查询SystemConfig
	 */
	protected static List<SystemConfigModel> cacheList;

	public static SystemConfigModel getByCode(String code) {
		// The first call loads every row, and later calls reuse that list until reset sets it back
		// to null. code must not be null because code.equals is called on it. If several rows
		// share a code, the first one in query order is returned.
		if (cacheList == null)
			cacheList = new Select().from(SystemConfigModel.class).execute();
		for (SystemConfigModel systemConfigModel : cacheList) {
			if (code.equals(systemConfigModel.getCode()))
				return systemConfigModel;
		}
		return null;
	}

	/**
	 * 获取用户数据同步模式
	 */
	public static int getUserDataSyncMode() {
		// Looks up its row by a literal code. A missing row gives 1, but a row whose value is
		// empty or non-numeric makes Integer.parseInt throw to the caller, because no default
		// applies here. getContactOrderRule behaves the same way.
		SystemConfigModel systemConfigModel = SystemConfigModel
				.getByCode("TERMINAL_USER_DATA_SYNC_MODE");
		if (systemConfigModel == null) {
			return AS_NEEDED_USER_DATA_SYNC_MODE;
		} else {
			return Integer.parseInt(systemConfigModel.getValue());
		}
	}

	/**
	 * 通讯录排序规则
	 */
	public static int getContactOrderRule() {
		SystemConfigModel systemConfigModel = SystemConfigModel.getByCode(ADDRESS_BOOK_ORDER_RULE);
		if (systemConfigModel == null) {
			return ADDRESS_BOOK_ORDER_RULE_USER_FIRST;
		} else {
			return Integer.parseInt(systemConfigModel.getValue());
		}
	}

	public static boolean isShowAppRecommend() {
		return "1".equals(getValue(TERMINAL_IS_SHOW_APP_RECOMMEND_MODULE, "1"));
	}

	public static boolean isChatByRestrictedSecretlevel() {
		return "1".equals(getValue(ENTERPRISE_INSIDE_CHAT_IS_RESTRICTED_SECRETLEVEL, "0"));
	}

	public static boolean isEnableTabWork() {
		return "1".equals(getValue(IS_ENABLE_WORK, "0"));
	}

	public static String[] getDomainRequireAuthUrls() {
		String domainRequireAuthUrlString = getValue(DOMAIN_REQUIRE_AUTH_CONFIGURATION, null);
		if (TextUtils.isEmpty(domainRequireAuthUrlString))
			return null;
		// Splits on either an ASCII ';' or a full-width '；' and does not trim, so
		// "a.com;b.com；c.com" gives three entries. Returns null, not an empty array, when unset.
		return domainRequireAuthUrlString.split(";|；");
	}

	public static String getEmailAddressPrefixSetting() {
		return getValue(EMAIL_ADDRESS_PREFIX_SETTING, null);
	}

	/**
	 * 是否启动视频服务器
	 */
	public static boolean isVideoServerEnabled() {
		int videoServerMode = getVideoServerMode();
		// Only modes 1 and 2 count as enabled; 0, which is the fallback for missing or bad values,
		// and every other number do not.
		return videoServerMode == 1 || videoServerMode == 2;
	}

	/**
	 * 视频服务器类型
	 */
	public static int getVideoServerMode() {
		int val = 0;
		try {
			val = Integer.parseInt(getValue(VIDEO_SERVER_MODE, "0"));
			// Negative values are raised to 0, and a parse failure keeps the initial 0.
			if (val < 0)
				val = 0;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * 用户上传地理位置时间间隔, 0表示关闭
	 */
	public static long getRecordLocationDuration() {
		long val = 0;
		try {
			val = Long.parseLong(getValue(RECORD_LOCATION_DURATION, "0"));
			if (val < 0)
				val = 0;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return val;
	}

	public static boolean isRecordLocationDurationEnable() {
		// Any positive interval counts as enabled; 0 stands for off, and 0 is also the result for
		// missing, negative or unparseable values.
		return getRecordLocationDuration() > 0;
	}

	/**
	 * anychat是否启用
	 */
	public static boolean isAnyChatEnable() {
		return "1".equals(getValue(ANYCHAT_IS_ENABLED, "1"));
	}

	public static String getVideoServerAgoraKey() {
		return getValue(VIDEO_SERVER_AGORA_KEY);
	}

	/**
	 * 是否启用群禁言
	 */
	public static boolean isEnableGroupSilent() {
		return "1".equals(getValue(IS_ENABLE_GROUP_SILENT, "1"));
	}

	public static int getOrgChatUserCountLimit() {
		int val = 0;
		try {
			val = Integer.parseInt(getValue(ORG_CHAT_USER_COUNT_LIMIT, "500"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// A parse failure leaves val at 0, and this check turns it into 500, as it does for a
		// stored "0" or a negative number.
		if (val <= 0)
			val = 500;
		return val;
	}

	public static String getSafetyWarningActionParams() {
		return getValue(SAFETY_WARNING_ACTION_PARAMS);
	}

	public static int getSafetyWarningFrequency() {
		int val = 0;
		try {
			val = Integer.parseInt(getValue(SAFETY_WARNING_FREQUENCY, "0"));
			if (val < 0)
				val = 0;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return val;
	}

	public static boolean isSendCmdDeleteConversation() {
		// This flag is inverted: it is true only when the stored value is exactly "0". A missing
		// row defaults to "1" and gives false.
		return "0".equals(getValue(CLEARED_MESSAGE_CAN_BE_OBTAIN, "1"));
	}

	public static boolean isEnableSafeMode() {
		return "1".equals(getValue(IS_ENABLE_SAFE_MODE, "0"));
	}

	public static boolean isEnableLoginSmsVerify() {
		return "1".equals(getValue(LOGIN_IS_ENABLE_SMS_VERIFY, "0"));
	}

	public static boolean isTranslationEnable() {
		return "1".equals(getValue(TRANSLATION_ENABLE_SWITCH, "0"));
	}

	//获取规定文件上传限制大小
	public static double storeMessageFileSizeUploadLimit() {
		// There is no catch here, so a non-numeric stored value throws NumberFormatException to
		// the caller. A missing value gives 0.0, and terminalLocationReportInterval works the same
		// way.
		return Double.parseDouble(getValue(STORE_MESSAGE_FILE_SIZE_UPLOAD_LIMIT, "0"));
	}

	//获取是否开启应用发布前本地校验签名
	public static boolean isStoreClientSignEnabled() {
		return "1".equals(getValue(STORE_CLIENT_SIGN_ENABLED, "0"));
	}

	//获取用户上报坐标时间间隔
	public static double terminalLocationReportInterval() {
		return Double.parseDouble(getValue(TERMINAL_LOCATION_REPORT_INTERVAL, "0"));
	}

	//获取用户上报坐标黑名单
	public static String terminalLocationReportBlackList() {
		// The "" default means this never returns null, unlike getEmailAddressPrefixSetting and
		// getVideoServerAgoraKey.
		return getValue(TERMINAL_LOCATION_REPORT_BLACKLIST, "");
	}

	public static void reset() {
		// Drops the cache so that the next getByCode reloads every row from the table.
		cacheList = null;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
