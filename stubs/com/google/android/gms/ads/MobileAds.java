// Stand-in for Google's Mobile Ads SDK, which is not served here: it reaches no server and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * This does nothing here; the SDK starts its services.
     */
    public static void initialize(Context context) {
    }
}
