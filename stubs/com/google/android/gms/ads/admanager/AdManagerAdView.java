// Stand-in for Google's Mobile Ads SDK, which is not served here: a banner view that stays empty.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class AdManagerAdView extends FrameLayout {
    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    /**
     * This requests nothing here, unlike the SDK.
     */
    public void loadAd(AdManagerAdRequest request) {
    }
}
