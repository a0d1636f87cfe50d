// Stand-in for the ad SDK's rewarded video ad (no network): loadAd makes it loaded at once; show()
// on a loaded ad plays as a video watched to its end (opened, started, completed, rewarded, closed,
// posted to the main thread) and leaves it unloaded; destroy unloads it for good: a destroyed
// instance loads no more ads.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Loading never fails here, so onRewardedVideoAdFailedToLoad is never called, unlike the SDK.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        if (destroyed) {
            return;
        }
        loaded = true;
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded || listener == null) {
            return;
        }
        loaded = false;
        final RewardedVideoAdListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoStarted();
                l.onRewardedVideoCompleted();
                // A fixed reward of 1 "video", where the SDK's reward comes from the ad unit's
                // settings.
                l.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "video";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                l.onRewardedVideoAdClosed();
            }
        });
    }

    public void destroy(Context context) {
        loaded = false;
        destroyed = true;
    }
}
