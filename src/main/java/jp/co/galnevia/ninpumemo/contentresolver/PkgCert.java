/*
 * Checks whether an installed package is signed by exactly one certificate whose SHA-256 digest,
 * written as uppercase hex, equals an expected string. test removes spaces from the expected value
 * and compares it with the result of hash. hash chains the package lookup, computeSha256 and
 * byte2hex, and returns null on any failure, so the comparison then fails.
 */
package jp.co.galnevia.ninpumemo.contentresolver;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * パッケージ証明書チェック
 */
public class PkgCert {

	/**
	 * @return true は許可 / false はアクセスを許可しない
	 */
	public static boolean test(Context context, String pkgName, String hash) {
		if (hash == null) {
			return false;
		}
		// Only spaces are removed and case is not folded, so lowercase hex letters never equal the
		// uppercase output of byte2hex.
		hash = hash.replaceAll(" ", "");
		if (hash.equals(hash(context, pkgName))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * obtain the hash value of packageName's public key cert.
	 * 
	 * @param context
	 * @param pkgName
	 * @return
	 */
	public static String hash(final Context context, final String pkgName) {
		if (pkgName == null) {
			return null;
		}

		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(pkgName,
					PackageManager.GET_SIGNATURES);
			// Packages signed by zero or several certificates give null here, so they always fail
			// test.
			if (pinfo.signatures.length != 1)
				return null;
			byte[] hashBytes = computeSha256(pinfo.signatures[0].toByteArray());
			if (hashBytes == null) {
				return null;
			}
			String hexStr = byte2hex(hashBytes);
			return hexStr;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static byte[] computeSha256(final byte[] bs) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] ret = digest.digest(bs);
			return ret;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	private static String byte2hex(final byte[] bs) {
		if (bs == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		for (byte b : bs) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
