// Stand-in for the Google Mobile Ads SDK's interstitial: it fetches no ad and tells its listener
// at once that the ad loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private AdListener listener;

    public InterstitialAd(Context context) {}
    /**
     * The unit ID is ignored. The SDK's InterstitialAd throws on loadAd when none is set.
     */
    public void setAdUnitId(String id) {}
    public void setAdListener(AdListener listener) { this.listener = listener; }
    /**
     * No load fails here, so onAdFailedToLoad never fires, unlike the SDK.
     */
    public void loadAd(AdRequest request) { if(listener != null) listener.onAdLoaded(); }
}
