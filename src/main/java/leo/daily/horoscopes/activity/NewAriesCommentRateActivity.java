/*
 * Shows a rating and comment screen with one banner ad. The ad request adds the AdMob "npa" = "1"
 * extra, which asks for non-personalised ads, only when the stored consent value is 1. The sign id
 * and block number 10 are supplied to the parent class through overrides.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.utils.PrefMgr;

public class NewAriesCommentRateActivity extends AbstractHoroActivity implements Const {

    private AdView mAdView;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_ariescomment_rate);

        // Any consent value other than 1, including the default 0 when nothing is stored, builds a
        // plain request.
        if (getConsent() == 1) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        mAdView = findViewById(R.id.adView1);
        mAdView.loadAd(adRequest);
    }

    @Override
    protected int getHoroSign() {
        return getResources().getInteger(R.integer.sign_id);
    }

    public int getConsent() {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(sharedPref);
        // Returns 0 when no "consent" value has been saved.
        return prefMgr.getInt("consent", 0);
    }

    @Override
    protected int getBlockNumber() {
        return 10;
    }
}
