// Stand-in for the Yandex mobile ads SDK's MobileAds: initialization completes at once.
package com.yandex.mobile.ads.common;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, InitializationListener listener) {
        listener.onInitializationCompleted();
    }
}
