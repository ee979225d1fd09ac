/*
 * Shows five yearly-horoscope pages in a ViewPager, with a sticky banner ad at the bottom and an
 * interstitial ad shown when the user leaves. The tabs are the even-indexed children of the ly_bar
 * layout. onCreate wires the views through initialize, then moves to the page given by the "tab"
 * intent extra, starts loading the interstitial and loads the banner. The tab bar and the pager
 * stay in step through currentFragment: a page change deselects the old tab and selects the new
 * one, and a tab tap moves the pager. Both the back control and the Back key go through
 * displayInterstitial, which shows the ad at most once per 700000 ms and then finishes the
 * activity.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import leo.daily.horoscopes.fragment.AbstractSectionFragmentRU;
import leo.daily.horoscopes.fragment.NewHoroscopeYearlyFragmentRU;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.RatePreferences;
import leo.daily.horoscopes.utils.TextParser;

public class HoroscopeYearlyActivityRU extends FragmentActivity implements Const {

    private ViewPagerAdapter adapterViewPager;

    private InterstitialAd mInterstitialAd = null;
    private InterstitialAdLoader mInterstitialAdLoader = null;

    /**
     * Page count returned by ViewPagerAdapter; with tabs at every second child of ly_bar, page p
     * maps to child p*2.
     */
    static final int VIEWPAGE_COUNT = 5;

    private ViewPager vp_Yearly;

    private LinearLayout ly_bar;

    /**
     * Index of the page whose tab is currently selected. onPageSelected reads it before
     * overwriting it, so it can deselect the previous tab.
     */
    public int currentFragment = 0;

    private BannerAdView mBannerAdView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yearly_horoscope_ru);
        initialize();

        int nTab = getIntent().getIntExtra("tab", 0);
        // Runs after initialize has set the adapter; a non-zero extra changes the page, so
        // onPageSelected also moves the tab highlight.
        vp_Yearly.setCurrentItem(nTab);
        initNewInterstitial();

        mBannerAdView = findViewById(R.id.banner_ad_view);
        mBannerAdView.setAdUnitId(getString(R.string.yandex_banner_1));
        // The sticky size takes a width in dp, computed by getAdSize.
        mBannerAdView.setAdSize(BannerAdSize.stickySize(this, getAdSize()));

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mBannerAdView.loadAd(adRequest);
    }

    /**
     * Turns the screen width from pixels into dp by dividing by density, then subtracts 10 dp,
     * e.g. 1080 px at density 2.75 gives 392.7, cast to 392, minus 10 = 382.
     */
    private int getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }

        if (display != null) {
            display.getMetrics(displayMetrics);
        }

        float density = displayMetrics.density;

        float adWidthPixels = displayMetrics.widthPixels;

        return ((int) (adWidthPixels / density)) - 10;
    }

    /**
     * The loader is local; only the success callback keeps a result, storing the ad in
     * mInterstitialAd. A failed load leaves the field null, and displayInterstitial then skips
     * showing.
     */
    public void initNewInterstitial() {

        // Создание экземпляра класса загрузчика рекламы.
        InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader(this);
        interstitialAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // The ad was loaded successfully. Now you can show loaded ad.
                HoroscopeYearlyActivityRU.this.mInterstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) {
            }
        });

        // Формирование запроса с идентификатором рекламного блока.
        AdRequestConfiguration adRequestConfiguration =
                new AdRequestConfiguration.Builder(getString(R.string.yandex_interstitial_id)).build();

        // Запуск загрузки объявления.
        interstitialAdLoader.loadAd(adRequestConfiguration);
    }

    /**
     * Shows the interstitial only when more than 700000 ms have passed since the time stored by
     * RatePreferences, e.g. 600000 ms after the last one nothing is shown. The timestamp is
     * written even when no ad has loaded, so the wait restarts either way, and the activity always
     * finishes.
     */
    public void displayInterstitial() {

        long currentTime = System.currentTimeMillis();
        long timePast = currentTime - RatePreferences.getLastTimeAd(this);

        if (timePast > 700000) {

            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            }
            RatePreferences.setLastTimeAd(this, System.currentTimeMillis());
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the activity's own teardown.
        mBannerAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initialize() {
        findViewById(R.id.ly_back).setOnClickListener(button_clicked);
        findViewById(R.id.ry_main_toptab_home).setOnClickListener(button_clicked);

        ly_bar = findViewById(R.id.ly_bar);
        // Only even-indexed children are tabs and get the listener; odd children get no click
        // handling.
        for (int i = 0; i < ly_bar.getChildCount(); i++) {
            if (i % 2 == 0)
                ly_bar.getChildAt(i).setOnClickListener(button_clicked);
        }

        vp_Yearly = findViewById(R.id.viewpager_yearly);
        adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
        vp_Yearly.setAdapter(adapterViewPager);
        vp_Yearly.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Uses the old currentFragment to clear the previous tab's selected state before
                // the new index is stored.
                ly_bar.getChildAt(currentFragment * 2).setSelected(false);
                currentFragment = position;
                setTabPosition(currentFragment);
            }
        });
        // Selects the first tab at start, since currentFragment begins at 0.
        setTabPosition(currentFragment);
    }

    private void setTabPosition(int position) {
        // ViewGroup.getChildAt returns null for an out-of-range index, hence the null check.
        View view = ly_bar.getChildAt(position * 2);
        if (view != null) {
            view.setSelected(true);
        }
    }

    View.OnClickListener button_clicked = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ly_back:
                    displayInterstitial();
                    break;
                case R.id.ry_main_toptab_home:

                    // FragmentPagerAdapter tags each page it adds as "android:switcher:<pager
                    // id>:<position>", so this finds the fragment of the visible page. If that
                    // page was never created, f is null and the call below throws; the catch keeps
                    // text as "".
                    Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_yearly + ":" + vp_Yearly.getCurrentItem());
                    String text = "";
                    try {
                        text = ((AbstractSectionFragmentRU) f).getTextContent();
                    } catch (NullPointerException e) {
                    }
                    String share_message = TextParser.getFirstParagraph(text) +
                            "\n" + getResources().getString(R.string.http_market_link);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, share_message);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                    break;
                default:
                    // Any other tab child moves the pager to its index halved, e.g. child 4 opens
                    // page 2.
                    vp_Yearly.setCurrentItem(ly_bar.indexOfChild(v) / 2);
                    break;
            }
        }
    };

    /**
     * FragmentPagerAdapter calls getItem only when no fragment with the page's tag exists yet.
     * Each new fragment receives its position under the key "test".
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return VIEWPAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = new NewHoroscopeYearlyFragmentRU();
            Bundle bundle = new Bundle();
            bundle.putInt("test", position);
            fragment.setArguments(bundle);
            return fragment;

        }
    }

    @Override
    public void onBackPressed() {
        // displayInterstitial has already called finish() before the default Back handling runs.
        displayInterstitial();
        super.onBackPressed();
    }

    /**
     * Reads the value MainActivity.saveConsent writes to the same preferences file: 0 for
     * personalized and 1 for non-personalized, with 0 as the default when nothing is stored.
     */
    public int getConsent() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(pref);

        return prefMgr.getInt("consent", 0);
    }

}
