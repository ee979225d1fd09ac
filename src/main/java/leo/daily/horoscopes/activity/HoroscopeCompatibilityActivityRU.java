/*
 * Shows twelve compatibility pages, each a NewHoroscopeCompatibilityFragmentRU given its index
 * through the "test" argument, with a tab row that follows the current page and a sticky banner
 * sized to the screen width. onCreate loads an interstitial through the Yandex Mobile Ads loader,
 * then calls initialize, which assigns the pager and must run before the pager moves to the
 * intent's "tab" page. Leaving by back press or the back button goes through displayInterstitial.
 * That method shows an ad only after a stored interval kept in RatePreferences has passed, and
 * then finishes the activity. The share button sends the current page's first paragraph with a
 * market link as plain text.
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
import android.widget.Toast;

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
import leo.daily.horoscopes.fragment.NewHoroscopeCompatibilityFragmentRU;
import leo.daily.horoscopes.http.HttpRequestHelper;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.RatePreferences;
import leo.daily.horoscopes.utils.TextParser;

public class HoroscopeCompatibilityActivityRU extends FragmentActivity implements Const {


    /**
     * Page count the adapter reports; valid positions are 0 to 11.
     */
    static final int VIEWPAGE_COUNT = 12;

    private ViewPager vp_Daily;
    private ViewPagerAdapter adapterViewPager;
    private LinearLayout ly_bar;
    /**
     * Page index of the highlighted tab, read by the page listener to clear the old highlight
     * before it is replaced.
     */
    public int currentFragment = 0;

    /**
     * Null until the loader's callback delivers an ad; a failed load leaves it unchanged.
     */
    private InterstitialAd mInterstitialAd = null;
    private InterstitialAdLoader mInterstitialAdLoader = null;
    /**
     * Assigned in onCreate and released in onDestroy.
     */
    private BannerAdView mBannerAdView = null;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compatibility_horoscope_ru);

        initNewInterstitial();
        initialize();
        int nTab = getIntent().getIntExtra("tab", 0);
        // Without a "tab" extra the pager stays on page 0; moving to another page triggers
        // onPageSelected, which moves the tab highlight.
        vp_Daily.setCurrentItem(nTab);

        mBannerAdView = findViewById(R.id.banner_ad_view);

        mBannerAdView.setAdUnitId(getString(R.string.yandex_banner_1));
        // The width from getAdSize is in density-independent units and is passed to
        // BannerAdSize.stickySize together with this context.
        int adSize = getAdSize();
        mBannerAdView.setAdSize(BannerAdSize.stickySize(this, adSize));
        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerAdView.loadAd(adRequest);

    }


    private int getAdSize() {

        // Starts from empty metrics and fills them only if the window manager and its default
        // display are both available.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
        if (display != null) {
            display.getMetrics(displayMetrics);
        }

        float density = displayMetrics.density;
        float adWidthPixels = displayMetrics.widthPixels;
        // Converts pixels to density-independent units; for example, 1080 pixels at density 2.75
        // gives 392.7, which truncates to 392, and the method returns 382 after subtracting 10.
        int adWidth = (int) (adWidthPixels / density);

        return adWidth - 10;

    }

    public void initNewInterstitial() {

	    // The loader is a local variable; its listener stores the loaded ad in mInterstitialAd for
	    // displayInterstitial.
	    InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader(this);
        interstitialAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                 mInterstitialAd = interstitialAd;
            }

            // A failed load is ignored, so mInterstitialAd keeps what it held, which is null if no
            // ad ever loaded.
            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {

            }
        });
        interstitialAdLoader.loadAd(new AdRequestConfiguration.Builder(getString(R.string.yandex_interstitial_id)).build());

    }

    public void displayInterstitial() {
		long cur_time = System.currentTimeMillis();
		// Shows an ad only when the gap between now and the time stored by RatePreferences exceeds
		// 700000. For example, a stored time 600000 earlier fails the test, so no ad is shown and
		// the stored time is not touched.
		if (cur_time - RatePreferences.getLastTimeAd(this) > 700000L) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(HoroscopeCompatibilityActivityRU.this);

            }
            // The timestamp is refreshed once the interval has passed even if no ad had loaded,
            // which restarts the wait.
            RatePreferences.setLastTimeAd(this,System.currentTimeMillis());
        }
	    // Finishes the activity on every path, whether or not an ad was shown.
	    finish();
    }
    @Override
    protected void onDestroy() {
        // Releases the banner view set up in onCreate before the activity goes away.
        mBannerAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        // Checked on every resume, so the long toast reappears each time the user returns without
        // a network.
        if (!httpRequestHelper.checkNetworkAvailable(HoroscopeCompatibilityActivityRU.this)) {

            Toast.makeText(HoroscopeCompatibilityActivityRU.this, "Проверьте соединение с интернетом", Toast.LENGTH_LONG).show();
        }
    }

    public void initialize(){
        findViewById(R.id.ly_back).setOnClickListener(button_clicked);
        findViewById(R.id.ry_main_toptab_home).setOnClickListener(button_clicked);

        ly_bar = findViewById(R.id.ly_bar);
        // Only even-indexed bar children act as tabs, so page n matches child 2n; onPageSelected,
        // setTabPosition and the default click case use the same factor.
        for(int i = 0; i < ly_bar.getChildCount(); i++){
            if(i%2 == 0){
                ly_bar.getChildAt(i).setOnClickListener(button_clicked);
            }
        }

        vp_Daily = findViewById(R.id.viewpager_daily);
        adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
        vp_Daily.setAdapter(adapterViewPager);
        vp_Daily.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Clears the old tab with the old index before currentFragment changes; the other
                // order would leave the old tab highlighted.
                ly_bar.getChildAt(currentFragment*2).setSelected(false);
                currentFragment = position;
                setTabPosition(currentFragment);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Highlights tab 0 at start, since no page-change event fires for the initial page.
        setTabPosition(currentFragment);
    }



    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        // Returns total number of pages
        @Override
        public int getCount() {
            return VIEWPAGE_COUNT;
        }
        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {

            // Called only when FragmentPagerAdapter has no fragment stored for that position's
            // tag; the position goes in as "test".
            Fragment fragment = new NewHoroscopeCompatibilityFragmentRU();
            Bundle args = new Bundle();
            args.putInt("test", position);
            fragment.setArguments(args);

            return fragment;
        }
    }

    View.OnClickListener button_clicked = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.ry_main_toptab_home:{
                    // FragmentPagerAdapter tags page fragments "android:switcher:<pager
                    // id>:<position>", so this finds the fragment now on screen.
                    Fragment fragment=  getSupportFragmentManager().findFragmentByTag("android:switcher:"+ R.id.viewpager_daily +":"+ vp_Daily.getCurrentItem());
	                NewHoroscopeCompatibilityFragmentRU h_fragment = ((NewHoroscopeCompatibilityFragmentRU) fragment);
                    String tmp = "";
                    // A missing fragment makes the cast null and getTextContent throws
                    // NullPointerException; the exception is caught, so the first paragraph is
                    // taken from an empty string.
                    try {
                        tmp = h_fragment.getTextContent();
                    } catch (NullPointerException e) {

                    }
                    String share_message = TextParser.getFirstParagraph(tmp) + "\n" + getResources().getString(R.string.http_market_link);
                    Intent i2 = new Intent();
                    i2.setAction(Intent.ACTION_SEND);
                    i2.putExtra(Intent.EXTRA_TEXT, share_message);
                    i2.setType("text/plain");

                    startActivity(i2);
                    break;
                }
                case R.id.ly_back:{

	                displayInterstitial();
                    break; }

                default:{
                    // Halves the tapped child's index to get its page; for example, child 4 opens
                    // page 2.
                    vp_Daily.setCurrentItem(ly_bar.indexOfChild(view)/2);
                    break;
                }
            }
        }
    };

    private void setTabPosition(int position){
    	// Out-of-range positions give a null child and are skipped.
    	View view = ly_bar.getChildAt(position*2);
        if(view !=null){
            view.setSelected(true);
        }
    }

    @Override
    public void onBackPressed(){
        // displayInterstitial already calls finish before the default back handling runs.
        displayInterstitial();
        super.onBackPressed();
    }


	/**
	 * Reads the "consent" int from the "Horoscope_preference" store through PrefMgr, with 0 as the
	 * default.
	 */
	public int getConsent() {

		SharedPreferences prefs = getApplicationContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
		PrefMgr pref = new PrefMgr(prefs);
		int save = pref.getInt("consent", 0);
		return save;
	}
}
