// Stand-in for the Yandex mobile ads SDK's banner AdRequest: carries nothing here.
package com.yandex.mobile.ads.common;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
