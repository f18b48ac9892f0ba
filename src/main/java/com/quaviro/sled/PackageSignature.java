package com.quaviro.sled;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * The certificate the installed app is signed with.
 */
public class PackageSignature {

	public static class SignatureInfo {
		protected String shaHex;

		public SignatureInfo(String shaHex) {
			this.shaHex = shaHex;
		}

		/** SHA-1 of the certificate, lowercase hex without separators. */
		public String getShaHex() {
			return shaHex;
		}
	}

	/**
	 * The first signing certificate of the app, or null when the package carries none that can be
	 * read.
	 */
	public static SignatureInfo getSignatureInfo(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if(signatures == null || signatures.length == 0)
				return null;
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
			StringBuilder hex = new StringBuilder();
			for(byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return new SignatureInfo(hex.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
