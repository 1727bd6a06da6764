// Stand-in for com.google.android.gms.ads.VideoController (Google Mobile Ads); a type only here.
package com.google.android.gms.ads;

public final class VideoController {
}
