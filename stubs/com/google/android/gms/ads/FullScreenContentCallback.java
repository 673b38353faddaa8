// Stand-in for Google's Mobile Ads SDK, which is not served here: never called, as no ad is shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
}
