// Stand-in for the Google Mobile Ads SDK's MobileAds (not served by any registry here): initialization
// does no networking and reports completion at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("MobileAds", "initialize (stand-in: no ads are loaded)");
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus());
        }
    }
}
