/*
 * Shows one article fetched from the server by the id in the launching intent, with AdMob banners
 * and an interstitial shown on the way out. onCreate reads the extras, starts the asynchronous
 * article request through loadDesc, starts loading the interstitial, then builds an ad request
 * whose personalisation depends on the stored consent value and loads both banners with it. When
 * the response arrives, its first element fills the title, text, description, image and optional
 * quote views. Leaving by the back key or back button goes through displayInterstitial, which
 * shows a loaded interstitial and finishes the activity.
 */
package leo.daily.horoscopes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetArticleListResponse;
import leo.daily.horoscopes.model.ArticleTo;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;
import leo.daily.horoscopes.view.ArticleListElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleActivity extends BaseArticleAbstractActivity implements Const {

    /**
     * Rebuilt by initNewInterstitial and again in onCreate, so the banners load with the request
     * built last in onCreate.
     */
    private AdRequest adRequest;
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
    /**
     * Null until the load callback delivers an ad, and set back to null when loading fails.
     */
    private InterstitialAd interstitial;
    /**
     * Read from the sign_id integer resource and sent as the sign argument of the article request.
     */
    private int signNum;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        signNum = getResources().getInteger(R.integer.sign_id);
        // getIntExtra falls back to 0 when the id extra is missing; with no extras at all the
        // activity is asked to finish.
        if (getIntent().getExtras() != null) {
            articleId = getIntent().getIntExtra("id", 0);
            articleUrl = getIntent().getStringExtra("url");
        } else {
            finish();
        }
        // Passes startIndex 0, endIndex 1, section 0 from getBlockNumber, the sign and the article
        // id from getSectionNumber, so only the first returned article is shown.
        loadDesc(0, 1, getBlockNumber(), signNum, getSectionNumber());


        // init AD
        initNewInterstitial();
        // A stored consent of 1 adds the npa extra, which asks AdMob for non-personalised ads; any
        // other value, including the default 0, builds a plain request.
        if (getConsent() == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        AdView adView1 = findViewById(R.id.adView1);
        AdView adView2 = findViewById(R.id.adView2);
        adView1.loadAd(adRequest);
        // Both banners load with the same request object.
        adView2.loadAd(adRequest);

    }
    private AdSize getAdSize(Display display) {
        Display mDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics mOutMetrics = new DisplayMetrics();
        mDisplay.getMetrics(mOutMetrics);
        float density  = mOutMetrics.density;
        float adWidthPixels = display.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = mOutMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,adWidth);
    }

    /**
     * The load finishes later in the callback, so displayInterstitial can run before any ad is
     * available and then shows nothing.
     */
    public void initNewInterstitial() {
        if (getConsent() == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        InterstitialAd.load(this, getString(R.string.admob_interstitial_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The interstitial reference will be null until
                        // an ad is loaded.
                        ArticleActivity.this.interstitial = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        // Handle the error
                        ArticleActivity.this.interstitial = null;
                    }
                });
    }

    /**
     * Shows the ad only when one has loaded, and finishes the activity whether or not it was
     * shown.
     */
    public void displayInterstitial() {
        if (interstitial != null) {
            interstitial.show(ArticleActivity.this);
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
                    ArticleActivity.this.articlelist = response.body().articlelist;
                    if (ArticleActivity.this.articlelist != null && !ArticleActivity.this.articlelist.isEmpty()) {
                        // Hide the loading placeholder
                        findViewById(R.id.shimmer_container).setVisibility(View.GONE);
                        addData(ArticleActivity.this.articlelist.subList(startIndex, endIndex));
                        // Reading index startIndex returns the element just added only while items
                        // was empty before this call, as on the single call from onCreate.
                        ArticleActivity.this.article = (ArticleTo)ArticleActivity.this.items.get(startIndex);
                        ((TextView)ArticleActivity.this.findViewById(R.id.content)).setText(ArticleActivity.this.article.getArticleText());
                        ((TextView)ArticleActivity.this.findViewById(R.id.title)).setText(ArticleActivity.this.article.getArticleTitle());
                        ((TextView)ArticleActivity.this.findViewById(R.id.description)).setText(ArticleActivity.this.article.getArticleDesc());
                        Glide.with(ArticleActivity.this.getApplicationContext()).load(ArticleActivity.this.article.getArticleImg()).into((ImageView)ArticleActivity.this.findViewById(R.id.tv_img));
                        // The quote card is made visible only for a quote longer than three
                        // characters; a null or shorter quote leaves the card as the layout sets
                        // it.
                        if (ArticleActivity.this.article.getArticleCitata() != null && ArticleActivity.this.article.getArticleCitata().length() > 3) {
                            ArticleActivity.this.findViewById(R.id.tv_card).setVisibility(View.VISIBLE);
                            ((TextView)ArticleActivity.this.findViewById(R.id.citata)).setText(ArticleActivity.this.article.getArticleCitata());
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
     * Shows the interstitial and finishes before passing the key on to the default handling.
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
     * Reads the consent value from the Horoscope_preference store through PrefMgr on every call,
     * with 0 passed as the default.
     */
    public int getConsent() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("Horoscope_preference", MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(pref);
        return prefMgr.getInt("consent", 0);
    }

    /**
     * Block 0 is what the base class passes to the comment and reply views and what loadDesc sends
     * as the section.
     */
    @Override
    protected int getBlockNumber() {
        return 0;
    }

    /**
     * The article id from the intent doubles as the section number for the request and the comment
     * views.
     */
    @Override
    protected int getSectionNumber() {
        return articleId;
    }

    @Override
    protected String getSectionUrl() {
        return articleUrl;
    }
}
