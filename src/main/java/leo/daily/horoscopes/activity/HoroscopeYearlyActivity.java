/*
 * Shows five yearly pages, each a NewHoroscopeYearlyFragment given its index as the "test"
 * argument, with a tab row kept in step with the current page. onCreate first calls initialize,
 * which wires the back button, the share button and the even-indexed tab children to one click
 * listener and assigns the pager. It then moves to the intent's "tab" page, and only after that
 * starts loading an interstitial. The consent value stored in preferences decides whether the ad
 * request asks for non-personalized ads. Leaving by back press or the back button goes through
 * displayInterstitial, and sharing sends the current page's first paragraph with a market link.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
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
import leo.daily.horoscopes.fragment.AbstractSectionFragment;
import leo.daily.horoscopes.fragment.NewHoroscopeYearlyFragment;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

public class HoroscopeYearlyActivity extends FragmentActivity implements Const {

    /**
     * Number of yearly pages, so positions run from 0 to 4.
     */
    static final int VIEWPAGE_COUNT = 5;

    private ViewPager vp_Yearly;
    private ViewPagerAdapter adapterViewPager;
    private LinearLayout ly_bar;
    /**
     * Page index whose tab is highlighted; the page listener clears that tab before overwriting
     * the value.
     */
    public int currentFragment = 0;
    private AdRequest adRequest;
    /**
     * Null until a load succeeds, and set back to null when a load fails.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yearly_horoscope);
	    initialize();
        // Must follow initialize, which assigns vp_Yearly; with no "tab" extra the pager stays on
        // page 0.
        int nTab = getIntent().getIntExtra("tab", 0);
        vp_Yearly.setCurrentItem(nTab);
	    initNewInterstitial();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void initialize(){

        findViewById(R.id.ly_back).setOnClickListener(button_clicked);
        findViewById(R.id.ry_main_toptab_home).setOnClickListener(button_clicked);

        ly_bar = findViewById(R.id.ly_bar);
        // Only even-indexed children of the bar act as tabs, so page n maps to child 2n; the
        // listener, setTabPosition and the default click case rely on the same factor.
        for(int i = 0; i < ly_bar.getChildCount(); i++){
            if(i%2 == 0){
                ly_bar.getChildAt(i).setOnClickListener(button_clicked);
            }
        }

        vp_Yearly = findViewById(R.id.viewpager_yearly);
        adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
        vp_Yearly.setAdapter(adapterViewPager);
        vp_Yearly.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Clears the old highlight with the old index before currentFragment takes the new
                // position.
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

        // Highlights the first tab, since no page-change event fires for the starting page.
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
					public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						// The mInterstitialAd reference will be null until
						// an ad is loaded.
						mInterstitialAd = interstitialAd;
					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						// Handle the error
						Log.i("interstitial:", loadAdError.getMessage());
						mInterstitialAd = null;
					}
				});
    }

	/**
	 * Shows the ad only if one has loaded, and finishes the activity either way.
	 */
	public void displayInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(HoroscopeYearlyActivity.this);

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

            // FragmentPagerAdapter calls this only for positions that have no fragment stored
            // under their tag.
            Fragment fragment = new NewHoroscopeYearlyFragment();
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
                    // Finds the visible page through the "android:switcher:<pager id>:<position>"
                    // tag that FragmentPagerAdapter gives its fragments, then treats it as
                    // AbstractSectionFragment to read its text.
                    Fragment fragment=  getSupportFragmentManager().findFragmentByTag("android:switcher:"+ R.id.viewpager_yearly +":"+ vp_Yearly.getCurrentItem());
	                AbstractSectionFragment h_fragment = ((AbstractSectionFragment) fragment);
                    String tmp = "";
                    try {
                        // A missing fragment leaves the reference null, so the call throws
                        // NullPointerException; the catch keeps tmp as an empty string.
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
                    // Halves the tapped child's index to find its page; for example, child 8 opens
                    // page 4.
                    vp_Yearly.setCurrentItem(ly_bar.indexOfChild(view)/2);
                    break;
                }
            }
        }
    };

    private void setTabPosition(int position){
    	// getChildAt returns null past the end of the bar, so such positions are ignored.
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
	 * Reads the "consent" int from the "Horoscope_preference" store through PrefMgr, defaulting to
	 * 0.
	 */
	public int getConsent() {

		SharedPreferences prefs = getApplicationContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
		PrefMgr pref = new PrefMgr(prefs);
		return pref.getInt("consent", 0);
	}
}
