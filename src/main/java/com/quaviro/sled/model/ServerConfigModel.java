/*
 * Holds the base addresses of the app's remote services as strings, where a field may pack several
 * comma-separated addresses. Some getters run the stored string through split and then getRandom,
 * so each call may return a different member of that list. The other getters return the stored
 * string unchanged. verify and verifyHttp check that stored strings parse as HTTP URLs and skip
 * blank ones. No getter remembers its pick, so a caller that needs the same address twice must
 * keep the first result.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.util.StringUtil;

import java.io.Serializable;
import java.util.Random;

import okhttp3.HttpUrl;

import org.apache.commons.lang.ArrayUtils;

public class ServerConfigModel implements Serializable {
	protected String androidCheckUri;
	protected String androidDownloadUri;
	protected String blogUri;
	protected String ssoUri;
	protected String uamUri;
	protected String storeUri;
	protected String toDoUri;
	protected String uamApiUri;
	protected String locationUri;
	protected String appApiUri;
	protected String diskUri;
	protected String specialUri;
	protected String chattingUri;
	protected String configUri;
	protected String homepageUri;
	protected String comwidgetsUri;
	protected String instrumentUri;
	protected String indexUri;
	protected String rtcUri;
	protected String logsUri;
	protected String usiUri;
	protected String tcsUri;
	protected String customUri;
	protected String umtApiUri;
	protected String embHttpUri;
	protected String embTcpUri;
	protected String embWebSocketUri;
	protected String replaceUris;

	/**
	 * Checks each listed field as one whole string, not per comma-separated entry, and stops at
	 * the first bad one by letting the CustomException propagate. chattingUri, usiUri, tcsUri,
	 * customUri, umtApiUri, the emb fields and replaceUris are not checked here.
	 */
	public void verify() throws Exception {
		verifyHttp(androidCheckUri);
		verifyHttp(androidDownloadUri);
		verifyHttp(blogUri);
		verifyHttp(ssoUri);
		verifyHttp(uamUri);
		verifyHttp(uamApiUri);
		verifyHttp(storeUri);
		verifyHttp(toDoUri);
		verifyHttp(locationUri);
		verifyHttp(appApiUri);
		verifyHttp(diskUri);
		verifyHttp(specialUri);
		verifyHttp(configUri);
		verifyHttp(homepageUri);
		verifyHttp(comwidgetsUri);
		verifyHttp(instrumentUri);
		verifyHttp(indexUri);
		verifyHttp(rtcUri);
		verifyHttp(logsUri);
	}

	/**
	 * Turns verifyHttp into a boolean: null or blank input counts as valid and gives true, while
	 * text that HttpUrl.parse rejects prints the stack trace and gives false.
	 */
	public static boolean tryVerifyHttp(String url) {
		try {
			ServerConfigModel.verifyHttp(url);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void verifyHttp(String url) throws Exception {
		// Null, empty or whitespace-only values pass without parsing, so an unset address never
		// fails verification.
		if (StringUtil.isNullOrWhiteSpace(url))
			return;
		// HttpUrl.parse returns null instead of throwing when the text is not an http or https
		// URL, so this null check is the only failure path.
		HttpUrl httpUrl = HttpUrl.parse(url);
		if (httpUrl == null) {
			throw new CustomException("检查配置服务，无效的地址: " + url);
		}
	}

	public String getAndroidCheckUri() {
		return getRandom(getAndroidCheckUriList());
	}

	public String[] getAndroidCheckUriList() {
		return split(androidCheckUri);
	}

	public void setAndroidCheckUri(String androidCheckUri) {
		this.androidCheckUri = androidCheckUri;
	}

	public String getAndroidDownloadUri() {
		return getRandom(getAndroidDownloadUriList());
	}

	public String[] getAndroidDownloadUriList() {
		return split(androidDownloadUri);
	}

	public void setAndroidDownloadUri(String androidDownloadUri) {
		this.androidDownloadUri = androidDownloadUri;
	}

	public String getBlogUri() {
		return getRandom(getBlogUriList());
	}

	public String[] getBlogUriList() {
		return split(blogUri);
	}

	public void setBlogUri(String blogUri) {
		this.blogUri = blogUri;
	}

	public String getSsoUri() {
		return getRandom(getSsoUriList());
	}

	public String[] getSsoUriList() {
		return split(ssoUri);
	}

	public void setSsoUri(String ssoUri) {
		this.ssoUri = ssoUri;
	}

	public String getEmbTcpUri() {
		return getRandom(getEmbTcpUriList());
	}

	public String[] getEmbTcpUriList() {
		return split(embTcpUri);
	}

	public void setEmbTcpUri(String embTcpUri) {
		this.embTcpUri = embTcpUri;
	}

	public String getUamUri() {
		return getRandom(getUamUriList());
	}

	public String[] getUamUriList() {
		return split(uamUri);
	}

	public void setUamUri(String uamUri) {
		this.uamUri = uamUri;
	}

	public String getEmbWebSocketUri() {
		// Unlike getEmbTcpUri, this returns the raw stored text without splitting or a random
		// pick.
		return embWebSocketUri;
	}

	public void setEmbWebSocketUri(String embWebSocketUri) {
		this.embWebSocketUri = embWebSocketUri;
	}

	public String getStoreUri() {
		return getRandom(getStoreUriList());
	}

	public String[] getStoreUriList() {
		return split(storeUri);
	}

	public void setStoreUri(String storeUri) {
		this.storeUri = storeUri;
	}

	public String getToDoUri() {
		return getRandom(getToDoUriList());
	}

	public String[] getToDoUriList() {
		return split(toDoUri);
	}

	public void setToDoUri(String toDoUri) {
		this.toDoUri = toDoUri;
	}

	public String getUamApiUri() {
		return getRandom(getUamApiUriList());
	}

	public String[] getUamApiUriList() {
		return split(uamApiUri);
	}

	public void setUamApiUri(String uamApiUri) {
		this.uamApiUri = uamApiUri;
	}

	public String getLocationShareUri() {
		// Shares the locationUri field with getLocationUri and setLocationUri; this pair splits
		// and randomizes, while the other returns the raw string.
		return getRandom(getLocationShareUriList());
	}

	public String[] getLocationShareUriList() {
		return split(locationUri);
	}

	public void setLocationShareUri(String locationShareUri) {
		this.locationUri = locationShareUri;
	}

	public String getAppApiUri() {
		return getRandom(getAppApiUriList());
	}

	public String[] getAppApiUriList() {
		return split(appApiUri);
	}

	public void setAppApiUri(String appApiUri) {
		this.appApiUri = appApiUri;
	}

	public String getDiskUri() {
		return getRandom(getDiskUriList());
	}

	public String[] getDiskUriList() {
		return split(diskUri);
	}

	public void setDiskUri(String diskUri) {
		this.diskUri = diskUri;
	}

	public String getSpecialUri() {
		return getRandom(getSpecialUriList());
	}

	public String[] getSpecialUriList() {
		return split(specialUri);
	}

	public void setSpecialUri(String specialUri) {
		this.specialUri = specialUri;
	}

	public String getChattingUri() {
		// This getter and the ones below return the stored string as is, so a comma-separated
		// value comes back whole.
		return this.chattingUri;
	}

	public void setChattingUri(String chattingUri) {
		this.chattingUri = chattingUri;
	}

	public String getConfigUri() {
		return configUri;
	}

	public void setConfigUri(String configUri) {
		this.configUri = configUri;
	}

	public String getHomepageUri() {
		return this.homepageUri;
	}

	public void setHomepageUri(String homepageUri) {
		this.homepageUri = homepageUri;
	}

	public String getComwidgetsUri() {
		return this.comwidgetsUri;
	}

	public void setComwidgetsUri(String comwidgetsUri) {
		this.comwidgetsUri = comwidgetsUri;
	}

	public String getInstrumentUri() {
		return instrumentUri;
	}

	public void setInstrumentUri(String instrumentUri) {
		this.instrumentUri = instrumentUri;
	}

	public String getIndexUri() {
		return indexUri;
	}

	public void setIndexUri(String indexUri) {
		this.indexUri = indexUri;
	}

	public String getRtcUri() {
		return this.rtcUri;
	}

	public void setRtcUri(String rtcUri) {
		this.rtcUri = rtcUri;
	}

	public String getLogsUri() {
		return logsUri;
	}

	public void setLogsUri(String logsUri) {
		this.logsUri = logsUri;
	}

	public String getUsiUri() {
		return usiUri;
	}

	public void setUsiUri(String usiUri) {
		this.usiUri = usiUri;
	}

	public String getTcsUri() {
		return tcsUri;
	}

	public void setTcsUri(String tcsUri) {
		this.tcsUri = tcsUri;
	}

	public String getCustomUri() {
		return this.customUri;
	}

	public void setCustomUri(String customUri) {
		this.customUri = customUri;
	}

	public String getUmtApiUri() {
		return umtApiUri;
	}

	public void setUmtApiUri(String umtApiUri) {
		this.umtApiUri = umtApiUri;
	}

	public String getEmbHttpUri() {
		return embHttpUri;
	}

	public void setEmbHttpUri(String embHttpUri) {
		this.embHttpUri = embHttpUri;
	}

	public String getLocationUri() {
		return this.locationUri;
	}

	public void setLocationUri(String locationUri) {
		this.locationUri = locationUri;
	}

	public String getReplaceUris() {
		return replaceUris;
	}

	public void setReplaceUris(String replaceUris) {
		this.replaceUris = replaceUris;
	}

	//region static

	public static String getRandom(String[] uris) {
		// A null or zero-length array gives null, and a one-element array gives its sole element
		// without creating a Random. Otherwise a new Random chooses an index uniformly; for
		// example, length 3 gives index 0, 1 or 2.
		if (ArrayUtils.isEmpty(uris))
			return null;
		if (uris.length == 1)
			return uris[0];
		Random r = new Random();
		return uris[r.nextInt(uris.length)];
	}

	public static String[] split(String urlsString) {
		// TextUtils.isEmpty covers both null and "" and returns an empty array, which getRandom
		// turns into null.
		if (TextUtils.isEmpty(urlsString))
			return new String[0];
		// String.split drops trailing empty pieces but keeps inner ones, so "a, ,b," trims to
		// ["a", "", "b"]. Whitespace-only input such as " " gives a single "" entry.
		String[] ss = urlsString.split(",");
		for (int i = 0; i < ss.length; i++) {
			ss[i] = ss[i].trim();
		}
		return ss;
	}
}
