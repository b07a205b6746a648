// Stand-in for Google Mobile Ads (play-services-ads 19), which no registry here serves. There is
// no ad server: every request answers "no fill" on the main thread, so the app's failure paths run.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {

    private String adUnitId;
    private boolean loading;
    private AdListener adListener = new AdListener() {
    };

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        Log.i("Ads", "interstitial " + adUnitId + " " + request + ": no fill");
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            adListener.onAdFailedToLoad(PublisherAdView.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        // Always false, unlike the library, which turns true once an ad loads.
        return false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
    }
}
