// Stand-in for Google's Mobile Ads SDK, which is not served here: why an ad did not come.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
