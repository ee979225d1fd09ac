// Stand-in for the Yandex mobile ads SDK's InterstitialAd: never loaded here, so show does nothing.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

public class InterstitialAd {
    public void show(Activity activity) {
    }
}
