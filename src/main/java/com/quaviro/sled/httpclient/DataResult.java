package com.quaviro.sled.httpclient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON envelope of the older services: s (success), m (message), r (result). Parsed from
 * text, r keeps the JSON type it arrives as (object, array, string, number or boolean).
 */
public class DataResult<T> {
	protected boolean s;
	protected String m;
	protected T r;

	public DataResult() {
	}

	public DataResult(String json) throws JSONException {
		init(json);
	}

	public void init(String json) throws JSONException {
		init(new JSONObject(json));
	}

	@SuppressWarnings("unchecked")
	public void init(JSONObject jsonObject) {
		Object success = jsonObject.opt("s");
		if(success instanceof Boolean)
			s = (Boolean) success;
		else if(success instanceof Number)
			s = ((Number) success).intValue() != 0;
		else
			s = success != null && Boolean.parseBoolean(success.toString());
		m = jsonObject.isNull("m") ? null : jsonObject.optString("m");
		r = jsonObject.isNull("r") ? null : (T) jsonObject.opt("r");
	}

	public boolean isS() {
		return s;
	}

	public void setS(boolean s) {
		this.s = s;
	}

	public String getM() {
		return m;
	}

	public void setM(String m) {
		this.m = m;
	}

	public T getR() {
		return r;
	}

	public void setR(T r) {
		this.r = r;
	}
}
