/*
 * Shows one article fetched from the server by the id in the launching intent, with a Yandex
 * Mobile Ads sticky banner and an interstitial whose display is throttled by a stored timestamp.
 * onCreate reads the extras, requests the article asynchronously, starts loading the interstitial
 * and loads the banner sized to the screen width. The response handler fills the title, text,
 * description, image and optional quote from the first returned element. Leaving by back goes
 * through displayInterstitial, which finishes the activity after possibly showing the ad, and
 * onDestroy releases the banner.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetArticleListResponse;
import leo.daily.horoscopes.model.ArticleTo;
import leo.daily.horoscopes.utils.RatePreferences;
import leo.daily.horoscopes.utils.TextParser;
import leo.daily.horoscopes.view.ArticleListElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleActivityRU extends BaseArticleAbstractActivity implements Const {

    private BannerAdView mBannerAdView = null;
    private InterstitialAdLoader mInterstitialAdLoader = null;
    /**
     * Null until the loader's callback delivers an ad; a failed load leaves it unchanged.
     */
    private InterstitialAd mInterstitialAd = null;

    public int position;
    public ArticleTo article;
    /**
     * Collects the elements taken from the response; loadDesc reads its entry at startIndex back
     * as the article shown.
     */
    private List<ArticleListElement> items = new ArrayList();
    private List articlelist;
    public int articleId;
    /**
     * Static, so the url from the most recent launch is shared by every instance of this class;
     * getSectionUrl hands it to the base class.
     */
    public static String articleUrl;
    private int signNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_ru);
        signNum = getResources().getInteger(R.integer.sign_id);
        if (getIntent().getExtras() != null) {
            // getIntExtra falls back to 0 when the id extra is missing; with no extras at all the
            // activity is asked to finish.
            articleId = getIntent().getIntExtra("id", 0);
            articleUrl = getIntent().getStringExtra("url");
        } else {
            finish();
        }
        // Requests only the first article (indices 0 to 1) for section 0, the sign resource and
        // the article id.
        loadDesc(0, 1, getBlockNumber(), signNum, getSectionNumber());

        // init AD
        initNewInterstitial();
        mBannerAdView = findViewById(R.id.banner_ad_view);
        mBannerAdView.setAdUnitId(getString(R.string.yandex_banner_1));
        // The sticky size takes its width, in density-independent units, from getAdSize.
        mBannerAdView.setAdSize(BannerAdSize.stickySize(this, getAdSize()));
        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerAdView.loadAd(adRequest);

    }

    /**
     * Returns the screen width in density-independent units minus 10; for example 1080 pixels at
     * density 2.75 gives 392 after truncating 392.7, so 382.
     */
    private int getAdSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
        if (display != null) {
            display.getMetrics(displayMetrics);
        }

        int screenWidthPoint = (int) (displayMetrics.widthPixels / displayMetrics.density);

        return screenWidthPoint - 10;
    }

    /**
     * Starts an asynchronous load for the interstitial unit id from resources; on success the
     * listener stores the ad, on failure nothing changes.
     */
    public void initNewInterstitial() {
        InterstitialAdLoader loader = new InterstitialAdLoader(this);
        loader.setAdLoadListener(new InterstitialAdLoadListener() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The ad was loaded successfully. Now you can display the interstitial ad.
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                // Ad failed to load with AdRequestError.
            }
        });
        AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder( getString(R.string.yandex_interstitial_id)).build();
        loader.loadAd(adRequestConfiguration);
    }

    /**
     * Shows an ad at most once per 700000 ms, about 11.7 minutes, measured from the time stored in
     * RatePreferences. Example: with the last time t, a call at t+600000 neither shows nor updates
     * the time, while one at t+800000 shows any loaded ad and stores the new time. The time is
     * stored even when no ad had loaded, and the activity finishes in every case.
     */
    public void displayInterstitial() {
        if ((System.currentTimeMillis() - RatePreferences.getLastTimeAd(this)) > 700000) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            }
            RatePreferences.setLastTimeAd(this, System.currentTimeMillis());
        }
        finish();
    }

    /**
     * Fetches the article list for the given section, sign and id, then adds the half-open range
     * [startIndex, endIndex) to items; with 0 and 1 only element 0 is added and displayed.
     */
    private void loadDesc(int startIndex, int endIndex, int section, int sign, int id) {
        ApiFacade.getInstance().getConfig().getArticleList(section, sign, id).enqueue(new Callback<GetArticleListResponse>() {
            @Override
            public void onResponse(Call<GetArticleListResponse> call, Response<GetArticleListResponse> response) {
                // An unsuccessful status, or a null or empty list, leaves the shimmer placeholder
                // visible and the article views empty.
                if (response.isSuccessful()) {
                    ArticleActivityRU.this.articlelist = response.body().articlelist;
                    if (ArticleActivityRU.this.articlelist != null && !ArticleActivityRU.this.articlelist.isEmpty()) {
                        // Hide the loading placeholder
                        findViewById(R.id.shimmer_container).setVisibility(View.GONE);
                        addData(ArticleActivityRU.this.articlelist.subList(startIndex, endIndex));
                        // Reading index startIndex returns the element just added only while items
                        // was empty before this call, as on the single call from onCreate.
                        ArticleActivityRU.this.article = (ArticleTo)ArticleActivityRU.this.items.get(startIndex);
                        ((TextView)ArticleActivityRU.this.findViewById(R.id.content)).setText(ArticleActivityRU.this.article.getArticleText());
                        ((TextView)ArticleActivityRU.this.findViewById(R.id.title)).setText(ArticleActivityRU.this.article.getArticleTitle());
                        ((TextView)ArticleActivityRU.this.findViewById(R.id.description)).setText(ArticleActivityRU.this.article.getArticleDesc());
                        Glide.with(ArticleActivityRU.this.getApplicationContext()).load(ArticleActivityRU.this.article.getArticleImg()).into((ImageView)ArticleActivityRU.this.findViewById(R.id.tv_img));
                        // The quote card is made visible only for a quote longer than three
                        // characters.
                        if (ArticleActivityRU.this.article.getArticleCitata() != null && ArticleActivityRU.this.article.getArticleCitata().length() > 3) {
                            ArticleActivityRU.this.findViewById(R.id.tv_card).setVisibility(View.VISIBLE);
                            ((TextView)ArticleActivityRU.this.findViewById(R.id.citata)).setText(ArticleActivityRU.this.article.getArticleCitata());
                        }

                    }
                }
            }

            // A failed request changes nothing on screen, so the placeholder stays visible.
            public void onFailure(Call<GetArticleListResponse> call, Throwable t) {
            }
        });
    }

    public void addData(List<ArticleListElement> data) {
        this.items.addAll(data);
    }

    /**
     * Runs the throttled interstitial and finishes before passing the key on to the default
     * handling.
     */
    public void onBackPressed() {
        displayInterstitial();
        super.onBackPressed();
    }

    /**
     * Shares the first paragraph of the displayed text, as TextParser extracts it, followed by a
     * line with the store link string, through a plain-text send intent.
     */
    public void onShareBtnClick(View view) {
        String textToShare = TextParser.getFirstParagraph(((TextView) findViewById(R.id.content)).getText().toString());
        textToShare = textToShare + "\n" + getResources().getString(R.string.http_market_link);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, textToShare);
        share.setType("text/plain");
        startActivity(share);
    }

    /**
     * Takes the same exit path as the back key, through displayInterstitial.
     */
    public void onBackBtnClick(View view) {
        displayInterstitial();
        finish();
    }

    /**
     * Block 0 goes to the comment and reply views and is sent as the section of the article
     * request.
     */
    @Override
    protected int getBlockNumber() {
        return 0;
    }

    @Override
    protected int getSectionNumber() {
        return articleId;
    }

    /**
     * Releases the banner view that onCreate loaded before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        mBannerAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected String getSectionUrl() {
        return articleUrl;
    }
}
