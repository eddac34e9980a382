package jp.co.galnevia.ninpumemo.contentresolver;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Whitelist manager
 */
public class PkgCertWhitelists {
    private Map<String, String> mWhitelists = new HashMap<String, String>();

    /**
     * Insert a new item to whitelist
     * 
     * @param pkgName package name
     * @param hash hash of the key
     * @return true for succeeding / false for some restrictions
     */
    public boolean add(final String pkgName, final String hash) {
        if (pkgName == null) {
            return false;
        }

        if (hash == null) {
            return false;
        }

        // The stored form must match PkgCert.hash(): no spaces, exactly 64 characters, uppercase
        // and hex digits only.
        String nhash = hash.replaceAll(" ", "");
        if (nhash.length() != 64) {
            return false;
        }
        nhash = nhash.toUpperCase();
        // Stripping every hex run leaves only the invalid characters, so any leftover rejects the
        // hash.
        String s = nhash.replaceAll("[0-9A-F]+", "");
        if (s.length() != 0) {
            return false;
        }

        // Adding the same package again replaces its earlier hash.
        mWhitelists.put(pkgName, nhash);
        return true;
    }

    /**
     * Test the package
     * 
     * @param context
     * @param pkgName
     * @return true for passing the test / false for failing to pass the test
     */
    public boolean test(final Context context, final String pkgName) {
        // An unlisted package gives null here, which PkgCert.test treats as a denial.
        String hash = mWhitelists.get(pkgName);
        return PkgCert.test(context, pkgName, hash);
    }
}
