/*
 * Shows one zodiac sign's horoscope text, fetched from the server as block 3, under a Yandex
 * sticky banner, with a Yandex interstitial offered when the user leaves. onCreate takes the sign
 * id from an integer resource and starts the asynchronous description request. It then starts
 * loading the interstitial and loads the banner at the width getAdSize computes. The loader's
 * callback stores the ad in a field that displayInterstitial reads later. Back navigation calls
 * displayInterstitial, which shows that ad at most once per 700 seconds, using a timestamp kept in
 * RatePreferences, and then finishes the activity.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetCompHoroDescResponce;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.RatePreferences;
import leo.daily.horoscopes.utils.TextParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewHoroscopeZodiacActivityRU extends AbstractHoroActivity implements Const {

    /**
     * Sign id sent with the description request; it is read from R.integer.sign_id, so it comes
     * from resources rather than from the launching intent.
     */
    private int signNum;
    private TextView contentTV;
    /**
     * Stays null until the loader callback delivers an ad; displayInterstitial checks for null
     * before showing it.
     */
    private InterstitialAd mInterstitialAd = null;
    private InterstitialAdLoader mInterstitialAdLoader = null;
    private BannerAdView mBannerAdView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_zodiac_horoscope_ru);

        signNum = getResources().getInteger(R.integer.sign_id);
        contentTV = findViewById(R.id.content);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "zrussian.ttf");
        TextView signName = findViewById(R.id.tv_horotype_sign);
        signName.setTypeface(typeFace);

        // The request is asynchronous, so the content view keeps its layout text until a
        // successful response replaces it.
        loadDesc();

        initNewInterstitial();
        mBannerAdView = findViewById(R.id.banner_ad_view);
        mBannerAdView.setAdUnitId(getString(R.string.yandex_banner_1));
        // The sticky banner width is in dp, taken from getAdSize for the current screen.
        mBannerAdView.setAdSize(BannerAdSize.stickySize(this, getAdSize()));
        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerAdView.loadAd(adRequest);

    }

    /**
     * Example: 1080 pixels at density 2.625 gives 411.4, truncated to 411, so the method returns
     * 401 dp.
     */
    private int getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager =
                (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
        if (display != null) {
            display.getMetrics(displayMetrics);
        }
        // Calculate the screen width in device-independent pixels (dp) from the number of pixels
        // on the screen per unit.
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        int adWidth = (int) (widthPixels / density);
        // Fit the ad in the screen's width, minus some padding.
        return adWidth - 10;
    }

    /**
     * The loader exists only inside this method; its listener writes a loaded ad into
     * mInterstitialAd and ignores failures, which leaves the field null.
     */
    public void initNewInterstitial() {
        InterstitialAdLoader loader = new InterstitialAdLoader(this);
        loader.setAdLoadListener(new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The ad was loaded successfully. Now you can show the loaded ad.
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) {
            }
        });
        final AdRequestConfiguration adRequestConfiguration =
                new AdRequestConfiguration.Builder(getString(R.string.yandex_interstitial_id)).build();
        loader.loadAd(adRequestConfiguration);
    }

    public void displayInterstitial() {
        // Show the interstitial at most once per interval, if one is loaded.
        long timePast = System.currentTimeMillis() - RatePreferences.getLastTimeAd(this);
        // 700 × 1000 = 700,000 ms, about 11.7 minutes since the last stored ad time.
        if (timePast > 700 * 1000) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            }
            // The stored time is reset whenever the interval has passed, even if no ad was loaded,
            // so a missing ad still starts a new wait.
            RatePreferences.setLastTimeAd(this, System.currentTimeMillis());
        }
        // The activity finishes whether or not an ad was shown.
        finish();
    }

    /**
     * Block 3 is the same number getBlockNumber returns; the third argument is sent as 0. Only a
     * successful HTTP response reaches the handler, and failures leave the text unchanged.
     */
    private void loadDesc() {
        int block = 3;

        ApiFacade
                .getInstance()
                .getConfig()
                .getHoroDesc(block, signNum, 0)
                .enqueue(new Callback<GetCompHoroDescResponce>() {
                    @Override
                    public void onResponse(Call<GetCompHoroDescResponce> call, Response<GetCompHoroDescResponce> response) {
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

    /**
     * A null body or a null horoDesc is ignored, so the text already shown stays in place.
     */
    private void handleDescReponceBodyData(GetCompHoroDescResponce responce) {
        if (responce != null && responce.horoDesc != null) {
            contentTV.setText(responce.horoDesc);
        }
    }

    @Override
    public void onBackPressed() {
        displayInterstitial();
        super.onBackPressed();
    }

    /**
     * Shares the first paragraph of the displayed text, as TextParser.getFirstParagraph extracts
     * it, then a newline and the market link string, through a plain-text ACTION_SEND intent.
     */
    @Override
    public void onShareBtnClick(View v) {
        TextView textView = findViewById(R.id.content);

        String message = TextParser.getFirstParagraph(textView.getText().toString()) + "\n" + getResources().getString(R.string.http_market_link);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * Reads the int stored under "consent" in the private "Horoscope_preference" file through
     * PrefMgr, and returns 0 when nothing is stored.
     */
    public int getConsent() {
        SharedPreferences sp = getApplicationContext()
                .getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(sp);
        return prefMgr.getInt("consent", 0);
    }

    /**
     * Block 3, the same block loadDesc requests from the server.
     */
    @Override
    protected int getBlockNumber() {
        return 3;
    }

}
