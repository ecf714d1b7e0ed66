// Stand-in for the Google Mobile Ads SDK's banner: a plain view that fetches no ad and tells its
// listener at once that the ad loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
    private AdListener listener;

    public AdView(Context context) { super(context); }
    /**
     * Size and unit ID are ignored, so loadAd never throws here. The SDK's AdView needs both set
     * before loadAd and throws IllegalStateException without them.
     */
    public void setAdSize(AdSize size) {}
    public void setAdUnitId(String id) {}
    public void setAdListener(AdListener listener) { this.listener = listener; }
    public void loadAd(AdRequest request) { if(listener != null) listener.onAdLoaded(); }
}
