/*
 * Hosts a swipeable set of twelve compatibility pages, each a NewHoroscopeCompatibilityFragment
 * given its index through the "test" argument, with a row of tab views kept in step with the
 * current page. initialize wires the back button, the share button and every even-indexed tab
 * child to one shared click listener, then builds the pager. onCreate must call it before moving
 * to the intent's "tab" page, because initialize assigns the pager field. An interstitial is
 * loaded up front, with the stored consent flag choosing the request, and leaving by back press or
 * the back button runs displayInterstitial. Sharing takes the first paragraph of the current
 * page's text and sends it with a market link as plain text.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.fragment.NewHoroscopeCompatibilityFragment;
import leo.daily.horoscopes.http.HttpRequestHelper;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

public class HoroscopeCompatibilityActivity extends FragmentActivity implements Const {


    /**
     * Number of pages the adapter reports, so positions run from 0 to 11.
     */
    static final int VIEWPAGE_COUNT = 12;

    private ViewPager vp_Daily;
    private ViewPagerAdapter adapterViewPager;
    private LinearLayout ly_bar;
    /**
     * Index of the page whose tab is highlighted; the page listener reads it to clear the old tab
     * before overwriting it.
     */
    public int currentFragment = 0;

    /**
     * Null until a load succeeds, and reset to null when loading fails, so displayInterstitial
     * only shows an ad that has arrived.
     */
    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compatibility_horoscope);

	    // Starts the ad load at once so it has time to finish before the user leaves.
	    initNewInterstitial();

        initialize();
        // Defaults to page 0 when the intent has no "tab" extra; moving to a different page fires
        // onPageSelected, which moves the tab highlight.
        int nTab = getIntent().getIntExtra("tab", 0);
	    vp_Daily.setCurrentItem(nTab);

    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        // Runs on every resume, so the long toast reappears each time the user returns while
        // offline; nothing else is blocked.
        if (!httpRequestHelper.checkNetworkAvailable(HoroscopeCompatibilityActivity.this)) {

            Toast.makeText(HoroscopeCompatibilityActivity.this, "Проверьте соединение с интернетом", Toast.LENGTH_LONG).show();
        }
    }

    public void initialize(){
        findViewById(R.id.ly_back).setOnClickListener(button_clicked);
        findViewById(R.id.ry_main_toptab_home).setOnClickListener(button_clicked);

        ly_bar = findViewById(R.id.ly_bar);
        // Only children at even indices are wired as tabs, so page n corresponds to bar child 2n;
        // the same factor of two is used in onPageSelected, setTabPosition and the default click
        // case.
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
                // Clears the previous tab using the old index before currentFragment is replaced;
                // reversing these steps would leave the old tab highlighted.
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
        // Highlights tab 0 at start, because no page-change event fires for the initial page.
        setTabPosition(currentFragment);
    }

	public void initNewInterstitial() {
			//npa
			if (getConsent() == 1) {
				Bundle extras = new Bundle();
				extras.putString("npa", "1");
				adRequest = new AdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.build();
			} else {
				adRequest = new AdRequest.Builder()
						.build();
			}

		InterstitialAd.load(this, getString(R.string.admob_interstitial_id), adRequest,
				new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                Log.i("interstitial:", loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

	/**
	 * Shows the loaded interstitial if there is one, then finishes the activity whether or not an
	 * ad was ready.
	 */
	public void displayInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(HoroscopeCompatibilityActivity.this);

        }
        finish();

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

            // A new fragment is made per position; FragmentPagerAdapter calls this only when no
            // fragment is already stored under that position's tag.
            Fragment fragment = new NewHoroscopeCompatibilityFragment();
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
                    // FragmentPagerAdapter tags each page fragment "android:switcher:<pager
                    // id>:<position>", so this finds the fragment on the current page.
                    Fragment fragment=  getSupportFragmentManager().findFragmentByTag("android:switcher:"+ R.id.viewpager_daily +":"+ vp_Daily.getCurrentItem());
	                NewHoroscopeCompatibilityFragment h_fragment = ((NewHoroscopeCompatibilityFragment) fragment);
                    String tmp = "";
                    // If no fragment has that tag, the cast yields null and getTextContent throws
                    // NullPointerException, which is caught so the first paragraph is taken from
                    // an empty string.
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
                    // Maps the tapped tab back to its page by halving its index in the bar; for
                    // example, child 6 selects page 3.
                    vp_Daily.setCurrentItem(ly_bar.indexOfChild(view)/2);
                    break;
                }
            }
        }
    };

    private void setTabPosition(int position){
    	// getChildAt returns null for an index outside the bar, so positions with no matching tab
    	// are skipped.
    	View view = ly_bar.getChildAt(position*2);
        if(view !=null){
            view.setSelected(true);
        }
    }

    @Override
    public void onBackPressed(){
        // displayInterstitial already finishes the activity before the default back handling runs.
        displayInterstitial();
        super.onBackPressed();
    }


	/**
	 * Reads the "consent" int from the "Horoscope_preference" store through PrefMgr, passing 0 as
	 * the default.
	 */
	public int getConsent() {

		SharedPreferences prefs = getApplicationContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
		PrefMgr pref = new PrefMgr(prefs);
		return pref.getInt("consent", 0);
	}
}
