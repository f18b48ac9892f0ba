/*
 * Holds the build-time configuration as mutable static fields, grouped into nested classes by
 * area, plus helpers that read it and rewrite URLs with it. init walks the configuration
 * document's root element section by section. Each attribute reader takes the field's current
 * value as its default, so an absent section, an absent attribute or an unparsable value leaves
 * the field alone. Calling init again layers the new document over the old one. Loading the class
 * runs init once if the application instance already exists. After that, the setters may replace
 * server addresses, and checkReplaceUrl, tryReplaceUamHold and tryCompatUrlForSZGA rewrite URLs
 * from these fields.
 */
package com.quaviro.sled.atcompile;

import android.graphics.Color;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.model.ServerConfigModel;
import com.quaviro.sled.util.XmlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * The build-time configuration: the server addresses (the setters let a server config replace
 * them), the switches and the flag groups. init reads them from the configuration document
 * (XmlConfig); what the document leaves out keeps its current value.
 */
public class ATCompileUtil {
	public static String TAG = "android";
	/**
	 * tryCompatUrlForSZGA looks at this value; only SZGA makes it rewrite URLs.
	 */
	public static ATProject PROJECT = ATProject.DEFAULT;
	public static AuthType AUTH_TYPE = AuthType.DEFAULT;
	public static ForgetPwdType FORGET_PWD_TYPE = ForgetPwdType.MOBILE;

	//region server addresses
	public static String SSO_URL;
	/**
	 * Stays null until init or setUamUrl supplies it. Until then tryReplaceUamHold and
	 * tryCompatUrlForSZGA return every URL unchanged.
	 */
	public static String UAM_URL;
	public static String UAM_API_URL;
	public static String FILE_STORAGE_URL;
	/**
	 * setDiskUrl may replace this later, while ORIGINAL_DISK_URL keeps what init read.
	 */
	public static String DISK_URL;
	/** The disk address of the configuration, before an enterprise replaces DISK_URL. */
	public static String ORIGINAL_DISK_URL;
	public static String BLOG_URL;
	public static String EMB_URI;
	public static String EMB_HTTP_URI;
	public static String INSTRUMENT_URI;
	public static String UNITY_TODO_URL;
	public static String LOCATION_SHARE_URL;
	public static String INDEX_URI;
	public static String SPECIAL_URI;
	public static String APP_UPGRADE;
	public static String UPDATE_XML;
	/**
	 * init resets this to DEFAULT_SERVER_CONFIG_URL whenever a Server element is present, dropping
	 * any value assigned since the last init.
	 */
	public static String SERVER_CONFIG_URL;
	public static String DEFAULT_SERVER_CONFIG_URL;
	/** Pairs "from|to", comma separated: a URL starting with from is sent to to instead. */
	public static String REPLACE_URIS;
	/**
	 * Maps host to certificate text from the HttpsCers section. init builds a whole new map and
	 * then swaps it in, so a reader never sees a half-filled one. Without that section the old map
	 * stays.
	 */
	public static Map<String, String> HTTPS_CERS = new HashMap<String, String>();
	//endregion

	//region switches
	public static boolean MESSAGE_CENTER_ENABLED = true;
	public static boolean MICROBLOG_ENABLED = true;
	public static boolean DISK_ENABLED = true;
	public static boolean LOG_PRINT_ENABLED = true;
	public static boolean LOG_NETWORK_ERROR = false;
	public static boolean LOTUSE_ENABLED = false;
	public static boolean IS_FLYTEK_ENABLED = false;
	public static boolean IS_GZMTR_EXTERNAL = false;
	public static boolean IS_DISABLE_SCREENSHOTS = false;
	/** Set when the UI configuration must be read again. */
	public static boolean RELOAD_CONFIG = false;
	//endregion

	public static List<HashMap<String, String>> TAB_ITEMS = new ArrayList<HashMap<String, String>>();

	static {
		// A class touched before the application reads the configuration still gets its values.
		if(BaseApplication.Instance != null) {
			// Any failure to read or parse the document is caught and printed. An exception
			// escaping a static initializer would make the class fail to load; here the fields
			// keep their declared defaults instead.
			try {
				init(XmlConfig.getAppSettingDocument4j());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public enum ATProject { DEFAULT, GUIZHOU, SZGA }

	public enum AuthType { DEFAULT, WITHOUT_UP }

	public enum ForgetPwdType { MOBILE, EMAIL }

	public enum LoginEncryptType { NONE, SM2 }

	public enum UserPhotoStretchMode { DEFAULT, AUTO_FILL }

	public enum AppServiceApiType { LINK, V2 }

	public enum AppInstallType { DEFAULT, EXTRA }

	public enum QuickServiceGridShowMode {
		/**
		 * getType returns the int given here, 0 to 2 in declaration order. init picks the constant
		 * by its name, not by this number.
		 */
		SHOW(0), HIDE(1), HIDE_BUT_EDIT_PAGE_SHOW_HOME(2);

		private final int type;

		QuickServiceGridShowMode(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	/**
	 * Every field here except IS_VALID_KEY_STORE is read from the Global element.
	 */
	public static class ATGlobal {
		/** The signing check of BaseActivity; the configuration cannot turn it off. */
		public static final boolean IS_VALID_KEY_STORE = true;
		public static boolean HAS_GUIDE = false;
		public static boolean HAS_COVER = false;
		public static boolean HAS_DEVICE_SECURITY = false;
		public static boolean HAS_INVITATION_USER = false;
		public static boolean IS_ALLOW_SAVE_FILE = true;
		public static boolean IS_CONTINGENCY_MODE_ENABLE = false;
		public static boolean IS_DISABLE_COPY = false;
		public static boolean IS_SUPPORT_OPEN_ORIGINAL_IMAGE = true;
		public static boolean IS_USE_WEBVIEW_DEFAULT_HEADERS = false;
		public static boolean IS_VALID_PERMISSION = true;
		public static boolean MUST_RELOGIN = false;
		public static boolean MUST_RESET_FIRST_PWD = false;
		public static boolean STATUS_BAR_COLOR_ENABLED = true;
		public static int LINK_SAFE_LEVEL = 0;
		public static String WEB_VIEW_ENGINE = "system";
		public static String FILE_ROOT_DIRECTORY = "sled";
	}

	public static class ATColor {
		/**
		 * In init this changes only together with a VERSION increment, so comparing a saved
		 * VERSION shows whether the theme color moved.
		 */
		public static int COMMON_BG = Color.parseColor("#1E88E5");
		/** Raised on each theme change, so screens know to repaint. */
		public static int VERSION = 0;
	}

	/**
	 * Every field here is read from the Login element, including the two keys inside
	 * resetPassword.
	 */
	public static class ATLogin {
		public static String SSO_CLIENT_ID = "";
		public static String SSO_CLIENT_SECRET = "";
		public static String LOGIN_NAME_SUFFIX = "";
		public static LoginEncryptType LOGIN_ENCRYPT_TYPE = LoginEncryptType.NONE;
		/** The SSO server's SM2 public key (hex), for LoginEncryptType.SM2. */
		public static String SM2_PUBLIC_KEY = "";
		public static boolean HAS_FORGET_PWD = true;
		public static String FORGET_PWD_ACTION_PARAMS = "";
		public static boolean IS_ALLOW_SAVE_PWD = true;
		public static int COPYRIGHT_COLOR = Color.GRAY;
		public static int LOGIN_EDIT_TEXT_BG = Color.WHITE;
		public static int LOGIN_EDIT_TEXT_FG = Color.DKGRAY;
		public static int SYNC_TEXT_COLOR = Color.GRAY;
		public static boolean hasServiceProvision = false;
		public static String serviceProvisionUrl = "";
		/**
		 * init never replaces this object and writes its two keys in place, so a reference taken
		 * earlier sees later values.
		 */
		public static ResetPassword resetPassword = new ResetPassword();
	}

	/**
	 * The user-setting keys under which the first-login password reset is kept; empty keys turn
	 * the reset off.
	 */
	public static class ResetPassword {
		/**
		 * Null until a Login element carries resetDataKey, and likewise for the next field; init
		 * writes both directly.
		 */
		protected String resetDataKey;
		protected String showOnlyOnceDataKey;

		public String getResetDataKey() {
			return resetDataKey;
		}

		public String getShowOnlyOnceDataKey() {
			return showOnlyOnceDataKey;
		}
	}

	public static class ATMessageCenter {
		public static int CHAT_SELF_TEXT_COLOR = Color.WHITE;
		public static int CHAT_OTHER_TEXT_COLOR = Color.DKGRAY;
		public static int CHAT_COMMON_TITLE_COLOR = Color.DKGRAY;
		public static int CHAT_COMMON_DESC_COLOR = Color.GRAY;
		public static boolean IS_NEED_RECEIPT_FOR_ALL_MSG = false;
		public static boolean IS_SHOW_REC_RECEIPT_WHEN_OTHER_NODE = true;
		public static String MESSAGE_ENCRYPTOR = "";
		/**
		 * Read by constant name from the quickServiceGridShowMode attribute; an unknown name keeps
		 * SHOW.
		 */
		public static QuickServiceGridShowMode QUICK_SERVICE_GRID_SHOW_MODE = QuickServiceGridShowMode.SHOW;
	}

	public static class ATMicroBlog {
		public static boolean MESSAGE_WITH_CASUAL = false;
	}

	public static class ATMySelf {
		/** 0: no lock screen, 1: gesture, 2: face. */
		public static int lockScreenType = 0;
		public static boolean isForcedToEnableFingerprint = false;
		public static String CHABFGE_PWD_MEMO = "";
	}

	public static class ATContact {
		public static boolean HAS_ACCOUNT = true;
		public static boolean HAS_ORGANIZATION = true;
		/**
		 * Stays 500 when the attribute is missing or is not a whole number.
		 */
		public static int MAX_GROUP_USER_COUNT = 500;
		public static boolean ShortcutHasUnreadCount = false;
		public static UserPhotoStretchMode USER_PHOTO_STRETCH_MODE = UserPhotoStretchMode.DEFAULT;
	}

	public static class ATApp {
		public static AppServiceApiType APP_SERVICE_API_TYPE = AppServiceApiType.LINK;
		public static AppInstallType INSTALL_TYPE = AppInstallType.DEFAULT;
		public static boolean TASK_AFFINITY_ENABLE = false;
		/**
		 * BUILT_IN_APPS and SYSTEM_PUSH each become a new list, one attribute map per child
		 * element, only when their child element exists. Otherwise the earlier list stays.
		 */
		public static List<HashMap<String, String>> BUILT_IN_APPS = new ArrayList<HashMap<String, String>>();
		public static List<HashMap<String, String>> SYSTEM_PUSH = new ArrayList<HashMap<String, String>>();
	}

	/**
	 * Reads the configuration document; a null document changes nothing.
	 */
	public static void init(Document document) {
		if(document == null)
			return;
		// Root attributes are read first. Each section below is found by element name and skipped
		// when absent.
		Element root = document.getRootElement();
		TAG = str(root, "tag", TAG);
		// The attribute must match a constant name exactly, so project="szga" keeps the current
		// PROJECT.
		PROJECT = enumValue(ATProject.class, root.attributeValue("project"), PROJECT);
		AUTH_TYPE = enumValue(AuthType.class, root.attributeValue("authType"), AUTH_TYPE);
		FORGET_PWD_TYPE = enumValue(ForgetPwdType.class, root.attributeValue("forgetPwdType"), FORGET_PWD_TYPE);

		Element e = root.element("Server");
		if(e != null) {
			SSO_URL = str(e, "sso", SSO_URL);
			UAM_URL = str(e, "uam", UAM_URL);
			UAM_API_URL = str(e, "uamApi", UAM_API_URL);
			FILE_STORAGE_URL = str(e, "store", FILE_STORAGE_URL);
			DISK_URL = str(e, "disk", DISK_URL);
			// Copied after DISK_URL is read, so both hold the configured disk address. With no
			// disk attribute, both take DISK_URL's current value.
			ORIGINAL_DISK_URL = DISK_URL;
			BLOG_URL = str(e, "blog", BLOG_URL);
			EMB_URI = str(e, "emb", EMB_URI);
			EMB_HTTP_URI = str(e, "embHttp", EMB_HTTP_URI);
			INSTRUMENT_URI = str(e, "instrument", INSTRUMENT_URI);
			UNITY_TODO_URL = str(e, "unityTodo", UNITY_TODO_URL);
			LOCATION_SHARE_URL = str(e, "locationShare", LOCATION_SHARE_URL);
			INDEX_URI = str(e, "index", INDEX_URI);
			SPECIAL_URI = str(e, "special", SPECIAL_URI);
			APP_UPGRADE = str(e, "appUpgrade", APP_UPGRADE);
			UPDATE_XML = str(e, "updateXml", UPDATE_XML);
			DEFAULT_SERVER_CONFIG_URL = str(e, "serverConfig", DEFAULT_SERVER_CONFIG_URL);
			SERVER_CONFIG_URL = DEFAULT_SERVER_CONFIG_URL;
			REPLACE_URIS = str(e, "replaceUris", REPLACE_URIS);
		}

		e = root.element("Switch");
		if(e != null) {
			MESSAGE_CENTER_ENABLED = bool(e, "messageCenter", MESSAGE_CENTER_ENABLED);
			MICROBLOG_ENABLED = bool(e, "microblog", MICROBLOG_ENABLED);
			DISK_ENABLED = bool(e, "disk", DISK_ENABLED);
			LOG_PRINT_ENABLED = bool(e, "logPrint", LOG_PRINT_ENABLED);
			LOG_NETWORK_ERROR = bool(e, "logNetworkError", LOG_NETWORK_ERROR);
			LOTUSE_ENABLED = bool(e, "lotuse", LOTUSE_ENABLED);
			IS_FLYTEK_ENABLED = bool(e, "flytek", IS_FLYTEK_ENABLED);
			IS_GZMTR_EXTERNAL = bool(e, "gzmtrExternal", IS_GZMTR_EXTERNAL);
			IS_DISABLE_SCREENSHOTS = bool(e, "disableScreenshots", IS_DISABLE_SCREENSHOTS);
		}

		e = root.element("Global");
		if(e != null) {
			ATGlobal.HAS_GUIDE = bool(e, "hasGuide", ATGlobal.HAS_GUIDE);
			ATGlobal.HAS_COVER = bool(e, "hasCover", ATGlobal.HAS_COVER);
			ATGlobal.HAS_DEVICE_SECURITY = bool(e, "hasDeviceSecurity", ATGlobal.HAS_DEVICE_SECURITY);
			ATGlobal.HAS_INVITATION_USER = bool(e, "hasInvitationUser", ATGlobal.HAS_INVITATION_USER);
			ATGlobal.IS_ALLOW_SAVE_FILE = bool(e, "allowSaveFile", ATGlobal.IS_ALLOW_SAVE_FILE);
			ATGlobal.IS_CONTINGENCY_MODE_ENABLE = bool(e, "contingencyMode", ATGlobal.IS_CONTINGENCY_MODE_ENABLE);
			ATGlobal.IS_DISABLE_COPY = bool(e, "disableCopy", ATGlobal.IS_DISABLE_COPY);
			ATGlobal.IS_SUPPORT_OPEN_ORIGINAL_IMAGE = bool(e, "supportOpenOriginalImage", ATGlobal.IS_SUPPORT_OPEN_ORIGINAL_IMAGE);
			ATGlobal.IS_USE_WEBVIEW_DEFAULT_HEADERS = bool(e, "useWebviewDefaultHeaders", ATGlobal.IS_USE_WEBVIEW_DEFAULT_HEADERS);
			ATGlobal.IS_VALID_PERMISSION = bool(e, "validPermission", ATGlobal.IS_VALID_PERMISSION);
			ATGlobal.MUST_RELOGIN = bool(e, "mustRelogin", ATGlobal.MUST_RELOGIN);
			ATGlobal.MUST_RESET_FIRST_PWD = bool(e, "mustResetFirstPwd", ATGlobal.MUST_RESET_FIRST_PWD);
			ATGlobal.STATUS_BAR_COLOR_ENABLED = bool(e, "statusBarColor", ATGlobal.STATUS_BAR_COLOR_ENABLED);
			// linkSafeLevel="x" keeps the current level, because integer falls back when parsing
			// fails.
			ATGlobal.LINK_SAFE_LEVEL = integer(e, "linkSafeLevel", ATGlobal.LINK_SAFE_LEVEL);
			ATGlobal.WEB_VIEW_ENGINE = str(e, "webViewEngine", ATGlobal.WEB_VIEW_ENGINE);
			ATGlobal.FILE_ROOT_DIRECTORY = str(e, "fileRootDirectory", ATGlobal.FILE_ROOT_DIRECTORY);
		}

		e = root.element("Color");
		if(e != null) {
			// color returns COMMON_BG itself when the attribute is absent or unparsable, so the
			// test below is false then. For example, "#1E88E5" against the default leaves VERSION
			// at 0, while "#FF0000" sets the color and raises VERSION to 1.
			int commonBg = color(e, "commonBg", ATColor.COMMON_BG);
			if(commonBg != ATColor.COMMON_BG) {
				ATColor.COMMON_BG = commonBg;
				ATColor.VERSION++;
			}
		}

		e = root.element("Login");
		if(e != null) {
			ATLogin.SSO_CLIENT_ID = str(e, "ssoClientId", ATLogin.SSO_CLIENT_ID);
			ATLogin.SSO_CLIENT_SECRET = str(e, "ssoClientSecret", ATLogin.SSO_CLIENT_SECRET);
			ATLogin.LOGIN_NAME_SUFFIX = str(e, "loginNameSuffix", ATLogin.LOGIN_NAME_SUFFIX);
			// encryptType goes through enumValue like the root attributes, so "sm2" in lower case
			// keeps NONE.
			ATLogin.LOGIN_ENCRYPT_TYPE = enumValue(LoginEncryptType.class, e.attributeValue("encryptType"), ATLogin.LOGIN_ENCRYPT_TYPE);
			ATLogin.SM2_PUBLIC_KEY = str(e, "sm2PublicKey", ATLogin.SM2_PUBLIC_KEY);
			ATLogin.HAS_FORGET_PWD = bool(e, "hasForgetPwd", ATLogin.HAS_FORGET_PWD);
			ATLogin.FORGET_PWD_ACTION_PARAMS = str(e, "forgetPwdActionParams", ATLogin.FORGET_PWD_ACTION_PARAMS);
			ATLogin.IS_ALLOW_SAVE_PWD = bool(e, "allowSavePwd", ATLogin.IS_ALLOW_SAVE_PWD);
			ATLogin.COPYRIGHT_COLOR = color(e, "copyrightColor", ATLogin.COPYRIGHT_COLOR);
			ATLogin.LOGIN_EDIT_TEXT_BG = color(e, "editTextBg", ATLogin.LOGIN_EDIT_TEXT_BG);
			ATLogin.LOGIN_EDIT_TEXT_FG = color(e, "editTextFg", ATLogin.LOGIN_EDIT_TEXT_FG);
			ATLogin.SYNC_TEXT_COLOR = color(e, "syncTextColor", ATLogin.SYNC_TEXT_COLOR);
			ATLogin.hasServiceProvision = bool(e, "hasServiceProvision", ATLogin.hasServiceProvision);
			ATLogin.serviceProvisionUrl = str(e, "serviceProvisionUrl", ATLogin.serviceProvisionUrl);
			ATLogin.resetPassword.resetDataKey = str(e, "resetDataKey", ATLogin.resetPassword.resetDataKey);
			ATLogin.resetPassword.showOnlyOnceDataKey = str(e, "showOnlyOnceDataKey", ATLogin.resetPassword.showOnlyOnceDataKey);
		}

		e = root.element("MessageCenter");
		if(e != null) {
			ATMessageCenter.CHAT_SELF_TEXT_COLOR = color(e, "chatSelfTextColor", ATMessageCenter.CHAT_SELF_TEXT_COLOR);
			ATMessageCenter.CHAT_OTHER_TEXT_COLOR = color(e, "chatOtherTextColor", ATMessageCenter.CHAT_OTHER_TEXT_COLOR);
			ATMessageCenter.CHAT_COMMON_TITLE_COLOR = color(e, "chatCommonTitleColor", ATMessageCenter.CHAT_COMMON_TITLE_COLOR);
			ATMessageCenter.CHAT_COMMON_DESC_COLOR = color(e, "chatCommonDescColor", ATMessageCenter.CHAT_COMMON_DESC_COLOR);
			ATMessageCenter.IS_NEED_RECEIPT_FOR_ALL_MSG = bool(e, "needReceiptForAllMsg", ATMessageCenter.IS_NEED_RECEIPT_FOR_ALL_MSG);
			ATMessageCenter.IS_SHOW_REC_RECEIPT_WHEN_OTHER_NODE = bool(e, "showRecReceiptWhenOtherNode", ATMessageCenter.IS_SHOW_REC_RECEIPT_WHEN_OTHER_NODE);
			ATMessageCenter.MESSAGE_ENCRYPTOR = str(e, "messageEncryptor", ATMessageCenter.MESSAGE_ENCRYPTOR);
			ATMessageCenter.QUICK_SERVICE_GRID_SHOW_MODE = enumValue(QuickServiceGridShowMode.class,
					e.attributeValue("quickServiceGridShowMode"), ATMessageCenter.QUICK_SERVICE_GRID_SHOW_MODE);
		}

		e = root.element("MicroBlog");
		if(e != null)
			ATMicroBlog.MESSAGE_WITH_CASUAL = bool(e, "messageWithCasual", ATMicroBlog.MESSAGE_WITH_CASUAL);

		e = root.element("MySelf");
		if(e != null) {
			ATMySelf.lockScreenType = integer(e, "lockScreenType", ATMySelf.lockScreenType);
			ATMySelf.isForcedToEnableFingerprint = bool(e, "forcedToEnableFingerprint", ATMySelf.isForcedToEnableFingerprint);
			ATMySelf.CHABFGE_PWD_MEMO = str(e, "changePwdMemo", ATMySelf.CHABFGE_PWD_MEMO);
		}

		e = root.element("Contact");
		if(e != null) {
			ATContact.HAS_ACCOUNT = bool(e, "hasAccount", ATContact.HAS_ACCOUNT);
			ATContact.HAS_ORGANIZATION = bool(e, "hasOrganization", ATContact.HAS_ORGANIZATION);
			ATContact.MAX_GROUP_USER_COUNT = integer(e, "maxGroupUserCount", ATContact.MAX_GROUP_USER_COUNT);
			ATContact.ShortcutHasUnreadCount = bool(e, "shortcutHasUnreadCount", ATContact.ShortcutHasUnreadCount);
			ATContact.USER_PHOTO_STRETCH_MODE = enumValue(UserPhotoStretchMode.class,
					e.attributeValue("userPhotoStretchMode"), ATContact.USER_PHOTO_STRETCH_MODE);
		}

		e = root.element("App");
		if(e != null) {
			ATApp.APP_SERVICE_API_TYPE = enumValue(AppServiceApiType.class, e.attributeValue("serviceApiType"), ATApp.APP_SERVICE_API_TYPE);
			ATApp.INSTALL_TYPE = enumValue(AppInstallType.class, e.attributeValue("installType"), ATApp.INSTALL_TYPE);
			ATApp.TASK_AFFINITY_ENABLE = bool(e, "taskAffinityEnable", ATApp.TASK_AFFINITY_ENABLE);
			// An empty BuiltInApps element yields an empty list. That differs from an absent one,
			// which keeps the earlier list; the same holds for SystemPush.
			if(e.element("BuiltInApps") != null)
				ATApp.BUILT_IN_APPS = toMapList(e.element("BuiltInApps").elements());
			if(e.element("SystemPush") != null)
				ATApp.SYSTEM_PUSH = toMapList(e.element("SystemPush").elements());
		}

		e = root.element("HttpsCers");
		if(e != null) {
			Map<String, String> cers = new HashMap<String, String>();
			// A host that appears in several entries keeps the cer of the last one.
			for(HashMap<String, String> item : toMapList(e.elements()))
				cers.put(item.get("host"), item.get("cer"));
			HTTPS_CERS = cers;
		}

		e = root.element("Tabs");
		// The whole tab list is replaced, not merged, whenever a Tabs element exists.
		if(e != null)
			TAB_ITEMS = toMapList(e.elements());
	}

	/**
	 * The attributes of every node the XPath selects, one map per node.
	 */
	public static List<HashMap<String, String>> getMapList(String xpath, Document document) {
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		// A null document yields an empty list, never null.
		if(document == null)
			return result;
		List<Node> nodes = document.selectNodes(xpath);
		List<Element> elements = new ArrayList<Element>();
		for(Node node : nodes) {
			// Only elements carry attributes to copy, so text or attribute nodes the XPath matches
			// are dropped.
			if(node instanceof Element)
				elements.add((Element) node);
		}
		return toMapList(elements);
	}

	/**
	 * Keeps document order. An element without attributes yields an empty map, and child elements
	 * and text are ignored.
	 */
	protected static List<HashMap<String, String>> toMapList(List<Element> elements) {
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		for(Element element : elements) {
			HashMap<String, String> map = new HashMap<String, String>();
			for(Attribute attribute : element.attributes())
				map.put(attribute.getName(), attribute.getValue());
			result.add(map);
		}
		return result;
	}

	/**
	 * A configuration text names a string resource (with or without a leading underscore); text
	 * that names none is shown as it is.
	 */
	public static String getString(String text) {
		// Empty text, or no application instance to look resources up in, returns the text as
		// given.
		if(TextUtils.isEmpty(text) || BaseApplication.Instance == null)
			return text;
		String packageName = BaseApplication.Instance.getPackageName();
		int id = BaseApplication.Instance.getResources().getIdentifier(text, "string", packageName);
		// getIdentifier returns 0 when no resource has that name. For "_title", "_title" is tried
		// first, then "title"; if neither exists, "_title" itself is returned.
		if(id == 0 && text.startsWith("_"))
			id = BaseApplication.Instance.getResources().getIdentifier(text.substring(1), "string", packageName);
		return id == 0 ? text : BaseApplication.Instance.getString(id);
	}

	/**
	 * Sends a URL that starts with a replaced address (REPLACE_URIS) to its replacement.
	 */
	public static String checkReplaceUrl(String url) {
		// A null or empty REPLACE_URIS, as after setReplaceUris(null), leaves every URL as it is.
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(REPLACE_URIS))
			return url;
		for(String pair : ServerConfigModel.split(REPLACE_URIS)) {
			int index = pair.indexOf('|');
			// index 0 means an empty from, which every URL would start with, and -1 means there is
			// no separator; both kinds of pair are skipped.
			if(index <= 0)
				continue;
			String from = pair.substring(0, index).trim();
			String to = pair.substring(index + 1).trim();
			// The first matching pair wins, so order matters. With pair A|B before AB|C, the URL
			// "ABx" becomes "BBx".
			if(url.startsWith(from))
				return to + url.substring(from.length());
		}
		return url;
	}

	/**
	 * Fills the UAM address placeholder a configured URL may hold.
	 */
	public static String tryReplaceUamHold(String url) {
		if(TextUtils.isEmpty(url) || UAM_URL == null)
			return url;
		// One trailing slash is dropped so a placeholder followed by "/" gives no double slash.
		// UAM_URL "U/" turns "${UamUrl}/p" into "U/p", and every occurrence of the placeholder is
		// replaced.
		String uam = UAM_URL.endsWith("/") ? UAM_URL.substring(0, UAM_URL.length() - 1) : UAM_URL;
		return url.replace("${UamUrl}", uam);
	}

	/**
	 * The SZGA project reaches its servers through the special address: there, a URL on the UAM
	 * host is sent to SPECIAL_URI. Other projects keep the URL.
	 */
	public static String tryCompatUrlForSZGA(String url) {
		// Every one of these must hold; otherwise the URL comes back unchanged.
		if(PROJECT != ATProject.SZGA || TextUtils.isEmpty(url) || TextUtils.isEmpty(SPECIAL_URI) || TextUtils.isEmpty(UAM_URL))
			return url;
		// The prefix test uses UAM_URL exactly as stored, trailing slash included. With UAM_URL
		// "U" and SPECIAL_URI "S", "U/p" becomes "S/p".
		if(url.startsWith(UAM_URL))
			return SPECIAL_URI + url.substring(UAM_URL.length());
		return url;
	}

	//region setters (a server config replaces the compiled addresses; an empty value keeps them)
	public static void setSsoUrl(String url) { if(!TextUtils.isEmpty(url)) SSO_URL = url; }

	/**
	 * A new UAM_URL also changes what tryReplaceUamHold inserts and what tryCompatUrlForSZGA
	 * matches.
	 */
	public static void setUamUrl(String url) { if(!TextUtils.isEmpty(url)) UAM_URL = url; }

	public static void setUamApiUrl(String url) { if(!TextUtils.isEmpty(url)) UAM_API_URL = url; }

	public static void setFileStorageUrl(String url) { if(!TextUtils.isEmpty(url)) FILE_STORAGE_URL = url; }

	/**
	 * ORIGINAL_DISK_URL is not touched here, so it keeps the address init read.
	 */
	public static void setDiskUrl(String url) { if(!TextUtils.isEmpty(url)) DISK_URL = url; }

	public static void setBlogUrl(String url) { if(!TextUtils.isEmpty(url)) BLOG_URL = url; }

	public static void setEmbUri(String uri) { if(!TextUtils.isEmpty(uri)) EMB_URI = uri; }

	public static void setEmbHttpUri(String uri) { if(!TextUtils.isEmpty(uri)) EMB_HTTP_URI = uri; }

	public static void setInstrumentUri(String uri) { if(!TextUtils.isEmpty(uri)) INSTRUMENT_URI = uri; }

	public static void setUnityTodoUrl(String url) { if(!TextUtils.isEmpty(url)) UNITY_TODO_URL = url; }

	public static void setLocationShareUrl(String url) { if(!TextUtils.isEmpty(url)) LOCATION_SHARE_URL = url; }

	public static void setIndexUri(String uri) { if(!TextUtils.isEmpty(uri)) INDEX_URI = uri; }

	public static void setSpecialUri(String uri) { if(!TextUtils.isEmpty(uri)) SPECIAL_URI = uri; }

	/**
	 * setCheckUpdateUrl writes UPDATE_XML, and setAppDownloadUrl below writes APP_UPGRADE.
	 */
	public static void setCheckUpdateUrl(String url) { if(!TextUtils.isEmpty(url)) UPDATE_XML = url; }

	public static void setAppDownloadUrl(String url) { if(!TextUtils.isEmpty(url)) APP_UPGRADE = url; }

	/**
	 * Unlike the setters above, this takes any value, so null or empty turns off checkReplaceUrl's
	 * rewriting.
	 */
	public static void setReplaceUris(String uris) { REPLACE_URIS = uris; }
	//endregion

	//region attribute readers
	protected static String str(Element e, String name, String defaultValue) {
		String value = e.attributeValue(name);
		// A present value is trimmed. An attribute that is present but blank yields an empty
		// string rather than the default, unlike the other readers, which fall back on empty.
		return value == null ? defaultValue : value.trim();
	}

	protected static boolean bool(Element e, String name, boolean defaultValue) {
		String value = e.attributeValue(name);
		// Boolean.parseBoolean is true only for "true" in any letter case, so "yes" or "1" gives
		// false, not the default.
		return TextUtils.isEmpty(value) ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	protected static int integer(Element e, String name, int defaultValue) {
		String value = e.attributeValue(name);
		try {
			// Text that is not a number or is out of int range, such as "12a", makes parseInt
			// throw, and the default is kept.
			return TextUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	protected static int color(Element e, String name, int defaultValue) {
		String value = e.attributeValue(name);
		try {
			// Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and its known color names. Anything
			// else throws IllegalArgumentException and keeps the default.
			return TextUtils.isEmpty(value) ? defaultValue : Color.parseColor(value.trim());
		} catch (IllegalArgumentException ex) {
			return defaultValue;
		}
	}

	protected static <T extends Enum<T>> T enumValue(Class<T> type, String value, T defaultValue) {
		if(TextUtils.isEmpty(value))
			return defaultValue;
		try {
			// The name must match exactly and case-sensitively after trimming: " SM2 " works,
			// while "sm2" keeps the default.
			return Enum.valueOf(type, value.trim());
		} catch (IllegalArgumentException ex) {
			return defaultValue;
		}
	}
	//endregion
}
