// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google Mobile Ads); a type only here.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
