// Stand-in for the Yandex mobile ads SDK's BannerAdView: a plain view that keeps its settings and shows no ad.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends View {
    private String adUnitId;
    private BannerAdSize adSize;
    private AdRequest request;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    /** No ad network is reachable here: the request is only kept. */
    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /** Drops the kept request; the view loads nothing more. */
    public void destroy() {
        request = null;
    }
}
