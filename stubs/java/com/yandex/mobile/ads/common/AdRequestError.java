// Stand-in for the Yandex mobile ads SDK's AdRequestError: the reason an ad did not load.
package com.yandex.mobile.ads.common;

public class AdRequestError {
    private final String description;

    public AdRequestError(String description) {
        this.description = description;
    }
}
