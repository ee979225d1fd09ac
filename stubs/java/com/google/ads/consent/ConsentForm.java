// Stand-in for Google's consent library's ConsentForm: a plain dialog offering the ad options asked for.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    private final Builder b;

    private ConsentForm(Builder b) {
        this.b = b;
    }

    /**
     * This stub reports the form as loaded at once, with nothing fetched; the library loads its
     * web form asynchronously before calling onConsentFormLoaded.
     */
    public void load() {
        if (b.listener != null) {
            b.listener.onConsentFormLoaded();
        }
    }

    /** A choice is stored for ConsentInformation and handed to onConsentFormClosed. */
    public void show() {
        final List<ConsentStatus> options = new ArrayList<>();
        List<String> items = new ArrayList<>();
        if (b.personalized) {
            options.add(ConsentStatus.PERSONALIZED);
            items.add("Персонализированная реклама");
        }
        if (b.nonPersonalized) {
            options.add(ConsentStatus.NON_PERSONALIZED);
            items.add("Неперсонализированная реклама");
        }
        new AlertDialog.Builder(b.context)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConsentStatus status = options.get(which);
                        ConsentInformation.getInstance(b.context).setStatus(status);
                        if (b.listener != null) {
                            b.listener.onConsentFormClosed(status, false);
                        }
                    }
                })
                .show();
        if (b.listener != null) {
            b.listener.onConsentFormOpened();
        }
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;

        /**
         * privacyPolicyUrl is ignored here; the library shows this link in its form.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
