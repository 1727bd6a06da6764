// Stand-in for com.google.android.gms.ads.rewarded.RewardItem (Google Mobile Ads); a type only here.
package com.google.android.gms.ads.rewarded;

/**
 * Declares no methods here, unlike the SDK's getAmount and getType.
 */
public interface RewardItem {
}
