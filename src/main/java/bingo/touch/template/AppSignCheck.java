/*
 * Hashes the first signing certificate of the app's own package with SHA-1, writes it as
 * colon-separated uppercase hex, and compares that with the expected value, ignoring case and
 * surrounding blanks.
 */
package bingo.touch.template;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 签名校验：应用签名证书的 SHA-1 与给定值一致时才通过
 */
public class AppSignCheck {
	private Context context;
	private String sha;

	public AppSignCheck(Context context, String sha) {
		this.context = context;
		this.sha = sha;
	}

	/** 取得签名证书的 SHA-1，形如 AB:CD:...，取不到时返回 null */
	public String getCertificateSHA1() {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Two hex digits per byte, so a 20-byte digest gives 59 characters: 40 digits and
				// 19 colons.
				hex.append(hex.length() > 0 ? ":" : "").append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean check() {
		String certificate = getCertificateSHA1();
		// A null certificate fails the check; sha itself must not be null, as it is trimmed.
		return certificate != null && certificate.equalsIgnoreCase(sha.trim());
	}
}
