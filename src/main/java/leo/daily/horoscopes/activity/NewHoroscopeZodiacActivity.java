/*
 * Shows the description for a single sign, fetched asynchronously, between two banner ads, and
 * preloads an interstitial ad to show when the user leaves. onCreate builds a consent-dependent ad
 * request and loads both banners with it. It then starts the network fetch, whose callback fills
 * contentTV, and loads the interstitial into the interstitial field. A back press shows that
 * interstitial if it is ready, then finishes. Sharing sends the first paragraph of the loaded text
 * plus a store link.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetCompHoroDescResponce;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewHoroscopeZodiacActivity extends AbstractHoroActivity implements Const {

    private AdRequest adRequest;
    private InterstitialAd interstitial;

    private TextView contentTV;

    private int signNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_zodiac_horoscope);
        // Read from an integer resource and later passed to the description request.
        signNum = getResources().getInteger(R.integer.sign_id);
        if (getConsent() == 1) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        AdView mAdView = findViewById(R.id.adView1);
        mAdView.loadAd(adRequest);
        AdView mAdView2 = findViewById(R.id.adView2);
        // Both banners reuse the same request object.
        mAdView2.loadAd(adRequest);

        contentTV = findViewById(R.id.content);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "zrussian.ttf");
        TextView signName = findViewById(R.id.tv_horotype_sign);

        signName.setTypeface(typeFace);


        loadDesc();
        initNewInterstitial();
    }

    /**
     * Rebuilds adRequest with the same consent rule, then starts an asynchronous load. Until it
     * completes, interstitial stays null, and a failed load resets it to null.
     */
    public void initNewInterstitial() {
        if (getConsent() == 1) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        InterstitialAd.load(
                this,
                getString(R.string.admob_interstitial_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitial = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError e) {
                        interstitial = null;

                    }
                });
    }

    /**
     * If the ad has not loaded or failed, the screen simply finishes without showing one.
     */
    public void displayInterstitial() {
        if (interstitial != null) {
            interstitial.show(this);
        }

        finish();
    }

    private void loadDesc() {
        // The description comes from the API facade with the sign from the resource; the reply
        // arrives on a callback, so contentTV may still show its layout text for a while.
        ApiFacade.getInstance().getConfig().getHoroDesc(3, signNum, 0).
                enqueue(new Callback<GetCompHoroDescResponce>() {
                    @Override
                    public void onResponse(Call<GetCompHoroDescResponce> call,
                                           Response<GetCompHoroDescResponce> response) {
                        // A non-successful HTTP reply is ignored, and a network failure also
                        // leaves the text unchanged because onFailure does nothing.
                        if (response.isSuccessful()) {
                            GetCompHoroDescResponce responce = response.body();
                            handleDescReponceBodyData(responce);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetCompHoroDescResponce> call, Throwable t) {
                    }
                });
    }

    private void handleDescReponceBodyData(GetCompHoroDescResponce responce) {
        // A null body or null horoDesc leaves the current text in place.
        if (responce != null && responce.horoDesc != null) {
            contentTV.setText(responce.horoDesc);
        }
    }

    @Override
    public void onBackPressed() {
        displayInterstitial();
        super.onBackPressed();
    }

    @Override
    public void onShareBtnClick(View v) {
        // Shares the first paragraph of whatever the content view currently holds, so before the
        // fetch completes that is the layout's initial text.
        String message = TextParser.getFirstParagraph(
                ((TextView) findViewById(R.id.content)).getText().toString());

        // Adds the store link from string resources on its own line.
        message += "\n" + getResources().getString(R.string.http_market_link);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, message);
        share.setType("text/plain");
        startActivity(share);
    }

    public int getConsent() {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(sharedPref);
        // Defaults to 0 when no consent value has been stored, which selects the plain ad request.
        return prefMgr.getInt("consent", 0);
    }

    @Override
    protected int getBlockNumber() {
        return 3;
    }
}
