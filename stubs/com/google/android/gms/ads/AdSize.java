// Stand-in for Google's Mobile Ads SDK, which is not served here: a banner size.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Width is ignored here; the SDK sizes the banner to it.
        return new AdSize();
    }
}
