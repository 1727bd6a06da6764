// Stand-in for com.google.android.gms.ads.formats.NativeAd (Google Mobile Ads); only its Image type is used.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
    public abstract static class Image {
    }
}
