// Stand-in for the Google Mobile Ads SDK's AdView (not served by any registry here): a plain View that
// layouts can hold. It loads and shows no ad and does no networking.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
