// Stand-in for the ad SDK's reward item (no network).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
