package com.zalveren.dantranh.guzhengsymbol.utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the one interstitial ad of the process: created by the launcher, shown by the game screens,
 * each of which makes its own AdsManager.
 */
public class AdsManager {
    /**
     * The field is static, so every AdsManager shares one ad. Calls to createAds after the first
     * do nothing.
     */
    private static InterstitialAd interstitialAd;

    public void createAds(Context context) {
        if (interstitialAd != null) {
            return;
        }
        // The application context lets the ad outlive the activity that created it.
        interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one closes, so one is ready for the next show.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public InterstitialAd getAds() {
        return interstitialAd;
    }
}
