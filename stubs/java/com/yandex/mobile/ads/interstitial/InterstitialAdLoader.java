// Stand-in for the Yandex mobile ads SDK's InterstitialAdLoader: every load fails, as no ad network is reachable.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

public class InterstitialAdLoader {
    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) {
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main Looper, like a real asynchronous load. */
    public void loadAd(AdRequestConfiguration configuration) {
        final InterstitialAdLoadListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onAdFailedToLoad(new AdRequestError("No ad network reachable"));
            }
        });
    }
}
