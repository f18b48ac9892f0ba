package com.quaviro.sled.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.DEnterpriseModel;

import java.io.InputStream;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The configuration documents: the app setting that ships in the assets, and the individual
 * configuration an enterprise may have, which then stands in its place.
 */
public class XmlConfig {
	public static final String APP_SETTING_PATH = "config/AppSetting.xml";
	protected static Document appSettingDocument;
	/** The document in use; null means the app setting. */
	protected static Document document;

	public static synchronized Document getAppSettingDocument4j() {
		if(appSettingDocument == null) {
			InputStream in = null;
			try {
				in = BaseApplication.Instance.getAssets().open(APP_SETTING_PATH);
				appSettingDocument = new SAXReader().read(in);
			} catch (Exception e) {
				throw new RuntimeException("cannot read " + APP_SETTING_PATH, e);
			} finally {
				try { if(in != null) in.close(); } catch (Exception ex) {}
			}
		}
		return appSettingDocument;
	}

	public static Document getDocument() {
		return document != null ? document : getAppSettingDocument4j();
	}

	public static Element getConfig() {
		return getDocument().getRootElement();
	}

	/**
	 * The section of the configuration for one screen (Login, Contact ...), or null.
	 */
	public static Element getMenuNode(String name) {
		return getConfig().element(name);
	}

	/**
	 * The individual configuration of the enterprise, which becomes the document in use; an
	 * enterprise without one (or an unreadable one) uses the app setting.
	 */
	public static Document loadDocument(String eCode) {
		Document result = null;
		if(!TextUtils.isEmpty(eCode)) {
			try {
				DEnterpriseModel enterprise = DEnterpriseModel.getEnterpriseByECode(eCode);
				Object indiviConfig = enterprise == null ? null : enterprise.getIndiviConfig();
				if(indiviConfig != null && !TextUtils.isEmpty(indiviConfig.toString()))
					result = new SAXReader().read(new StringReader(indiviConfig.toString()));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		document = result;
		return getDocument();
	}

	protected static String currentECode() {
		return SharedPrefManager.getInstance(BaseApplication.Instance).getECode();
	}

	/**
	 * Applies the individual configuration of the user's enterprise.
	 */
	public static void tryLoadIndiviConfig() {
		ATCompileUtil.init(getAppSettingDocument4j());
		Document indivi = loadDocument(currentECode());
		if(indivi != appSettingDocument)
			ATCompileUtil.init(indivi);
	}

	/**
	 * Applies the configuration in use, reading the enterprise's one first when none is loaded.
	 */
	public static void tryLoadConfig() {
		if(document == null)
			loadDocument(currentECode());
		ATCompileUtil.init(getAppSettingDocument4j());
		if(document != null)
			ATCompileUtil.init(document);
	}

	/**
	 * Reads the configuration again and tells the user when the UI configuration changed.
	 */
	public static void tryReloadUiConfigAndToast(Activity activity) {
		Document before = document;
		String beforeText = before == null ? null : before.asXML();
		tryLoadIndiviConfig();
		String afterText = document == null ? null : document.asXML();
		boolean changed = beforeText == null ? afterText != null : !beforeText.equals(afterText);
		ATCompileUtil.RELOAD_CONFIG = false;
		if(changed && activity != null)
			BaseApplication.Instance.postToast(ATCompileUtil.getString("update_ui_config"), Toast.LENGTH_LONG);
	}
}
