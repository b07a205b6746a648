// Stand-in for the Melsadex in-read ad SDK, which no registry here serves.
package tv.melsadex.sdk.android;

public interface MelsadexListener {
    void onAdDisplayed();

    void onAdLoaded(float ratio);

    void closeAd();

    void onAdFailedToLoad(AdFailedReason reason);

    void onError(String error);
}
