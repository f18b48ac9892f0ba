package com.quaviro.sled.authentication;

import com.google.gson.annotations.SerializedName;

/**
 * A token answer of the SSO service. expiresIn is the lifetime in seconds as the server sends
 * it; expiresTime the moment (milliseconds) it ends, worked out on arrival.
 */
public class TokenModel {
	@SerializedName(value = "access_token", alternate = {"accessToken"})
	protected String accessToken;
	@SerializedName(value = "refresh_token", alternate = {"refreshToken"})
	protected String refreshToken;
	@SerializedName(value = "expires_in", alternate = {"expiresIn"})
	protected long expiresIn;
	protected long expiresTime;
	@SerializedName(value = "e_code", alternate = {"eCode", "ecode"})
	protected String eCode;
	@SerializedName(value = "cipher_token", alternate = {"cipherToken"})
	protected String cipherToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public String geteCode() {
		return eCode;
	}

	public String getCipherToken() {
		return cipherToken;
	}
}
