// Stand-in for Google's Mobile Ads SDK, which is not served here: an ad request with nothing in it.
package com.google.android.gms.ads.admanager;

public class AdManagerAdRequest {
    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
