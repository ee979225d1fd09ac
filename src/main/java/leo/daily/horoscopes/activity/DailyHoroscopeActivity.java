/*
 * Shows a four-page swipeable horoscope screen for today, tomorrow, week and month, with a row of
 * tab labels kept in step with the pager, a share button and an AdMob interstitial on exit.
 * onCreate starts loading the interstitial first. initialize then binds the views, the click
 * listener and the pager adapter, and only after that can the starting tab from the "tab" intent
 * extra be applied. Tab clicks move the pager, and the pager's page-selected callback moves the
 * tab highlight. Leaving through the back label or the back key goes through displayInterstitial,
 * which shows the ad if one finished loading and then finishes the activity.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import leo.daily.horoscopes.fragment.NewDaylyTodayFragment;
import leo.daily.horoscopes.http.HttpRequestHelper;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

public class DailyHoroscopeActivity extends FragmentActivity implements Const {

    String Tag = "DailyHoroscopeActivity";
    /**
     * getCount returns this value, so the pager asks getItem only for positions 0 to 3, which
     * match the four position constants below.
     */
    static final int VIEWPAGE_COUNT = 4;

    /**
     * These values are the pager positions, which the tab buttons select.
     */
    static final int TODAY_DAILY = 0;
    static final int TOMORROW_DAILY = 1;
    static final int WEEKLY_DAILY = 2;
    static final int MONTHLY_DAILY = 3;

    private ViewPager vp_Daily;
    private TextView tv_daily_today;
    private TextView tv_daily_tomorrow;
    private TextView tv_daily_weekly;
    private TextView tv_daily_monthly;

    /**
     * Null until the load callback delivers an ad, and reset to null on a failed load, so
     * displayInterstitial checks it before showing.
     */
    private InterstitialAd mInterstitialAd;
    private ViewPagerAdapter adapterViewPager;

    private AdRequest adRequest;

    private int m_HoroscopeType;

    /**
     * Mirrors the pager's selected page. onPageSelected sets it, and the initial setTabPosition
     * call reads it while it is still 0.
     */
    public int currentFragment = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_horoscope_activities);
        initNewInterstitial();
        initialize();
        // A missing extra falls back to 0, today's page, and ViewPager clamps values outside the
        // adapter's 0 to 3 range. This must run after initialize, which assigns vp_Daily.
        int nStartTab = getIntent().getIntExtra("tab",0);
        vp_Daily.setCurrentItem(nStartTab);
    }
    protected void onResume(){
        super.onResume();
        // Checked on every resume, not only at creation. A missing connection only raises a toast;
        // the screen still loads.
        if(true != HttpRequestHelper.getInstance().checkNetworkAvailable(this)){
            Toast.makeText(DailyHoroscopeActivity.this, "Проверьте соединение с интернетом", Toast.LENGTH_LONG).show();
        }
    }

    public void initialize(){
        m_HoroscopeType = getResources().getInteger(R.integer.sign_id);
        // The back label and the share label both go through the shared button_clicked listener,
        // which tells them apart by view id.
        findViewById(R.id.ly_back).setOnClickListener(button_clicked);
        findViewById(R.id.ry_main_toptab_home).setOnClickListener(button_clicked);


        tv_daily_today = findViewById(R.id.btn_daily_today);
        tv_daily_today.setOnClickListener(button_clicked);
        tv_daily_tomorrow = findViewById(R.id.btn_daily_tomorrow);
        tv_daily_tomorrow.setOnClickListener(button_clicked);
        tv_daily_weekly = findViewById(R.id.btn_daily_weekly);
        tv_daily_weekly.setOnClickListener(button_clicked);
        tv_daily_monthly = findViewById(R.id.btn_daily_monthly);
        tv_daily_monthly.setOnClickListener(button_clicked);

        vp_Daily = findViewById(R.id.viewpager_daily);

        adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
        vp_Daily.setAdapter(adapterViewPager);
        vp_Daily.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The tab highlight follows every page change, whether from a swipe, a tab click
                // or the start tab from the intent.
                currentFragment = position;
                setTabPosition(currentFragment);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener fires only when the page changes, so this call is what highlights the Today
        // label on first display.
        setTabPosition(currentFragment);

    }

    /**
     * One listener serves the four tab labels, the back label and the share label, dispatched on
     * the clicked view's id; any other id does nothing.
     */
    View.OnClickListener button_clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.btn_daily_today:
                    vp_Daily.setCurrentItem(TODAY_DAILY);
                    break;
                case R.id.btn_daily_tomorrow:
                    vp_Daily.setCurrentItem(TOMORROW_DAILY);
                    break;
                case R.id.btn_daily_weekly:
                    vp_Daily.setCurrentItem(WEEKLY_DAILY);
                    break;
                case R.id.btn_daily_monthly:
                    vp_Daily.setCurrentItem(MONTHLY_DAILY);
                    break;
                case R.id.ly_back:
                    displayInterstitial();
                    break;
                case R.id.ry_main_toptab_home:
                    // FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>"
                    NewDaylyTodayFragment fragNullPointCheck = (NewDaylyTodayFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager_daily+":"+vp_Daily.getCurrentItem());

                    // If no fragment is found under that tag, the cast yields null and
                    // getTextContent throws a NullPointerException, which the catch swallows so
                    // strContent keeps its initial value and the share still proceeds.
                    String strContent = "";
                    try{
                        strContent = fragNullPointCheck.getTextContent();
                    }catch (NullPointerException e)
                    {

                    }
                    // The shared text is the first paragraph of the visible page, followed on a
                    // new line by the store link string resource.
                    String shereTxt = TextParser.getFirstParagraph(strContent) + "\n" + getResources().getString(R.string.http_market_link);

                    // An implicit ACTION_SEND of type text/plain lets the user pick any app that
                    // accepts plain text.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shereTxt);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);


                    break;
            }
       }
    };


    /**
     * FragmentPagerAdapter keeps the fragments it creates in the fragment manager, tagged by
     * position, which the share lookup in button_clicked relies on.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fr = null;

            switch(position){
                case TODAY_DAILY:
                {
                    fr = new NewDaylyTodayFragment();
                }
                break;
                case TOMORROW_DAILY:
                {
                    fr = new NewDaylyTodayFragment();
                }break;
                case WEEKLY_DAILY:
                {
                    fr = new NewDaylyTodayFragment();
                }break;
                case MONTHLY_DAILY:
                {
                    fr = new NewDaylyTodayFragment();
                }break;
                default:{
                }

            }
            // The "test" argument carries the page position and is the only thing that differs
            // between the four fragments created here.
            Bundle bundleArg = new Bundle();
            bundleArg.putInt("test", position);
            fr.setArguments(bundleArg);

            return fr;

        }



        @Override
        public int getCount() {
            return VIEWPAGE_COUNT;
        }

    }
    public void initNewInterstitial(){
        // When the stored consent value is 1, the request carries the AdMob "npa"=1 network extra,
        // which asks for non-personalized ads. Any other value builds a plain request.
        int isConsent = getConsent();
        if(isConsent == 1){
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }else{
            adRequest = new AdRequest.Builder().build();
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
                        // The failure is only logged and no reload is started, so this activity
                        // instance goes without an interstitial.
                        Log.i("interstitial:", loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });


    }

    /**
     * finish runs whether or not an ad was loaded, so every path that calls this leaves the screen
     * here.
     */
    public void displayInterstitial(){
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }

        finish();
    }

    /**
     * For positions 0 to 3 exactly one of the four labels ends up selected; any other value leaves
     * the current states untouched.
     */
    private void setTabPosition(int nPosition){
        switch(nPosition){
            case TODAY_DAILY:
                tv_daily_today.setSelected(true);
                tv_daily_tomorrow.setSelected(false);
                tv_daily_weekly.setSelected(false);
                tv_daily_monthly.setSelected(false);
                break;
            case TOMORROW_DAILY:
                tv_daily_today.setSelected(false);
                tv_daily_tomorrow.setSelected(true);
                tv_daily_weekly.setSelected(false);
                tv_daily_monthly.setSelected(false);
                break;
            case WEEKLY_DAILY:
                tv_daily_today.setSelected(false);
                tv_daily_tomorrow.setSelected(false);
                tv_daily_weekly.setSelected(true);
                tv_daily_monthly.setSelected(false);
                break;
            case MONTHLY_DAILY:
                tv_daily_today.setSelected(false);
                tv_daily_tomorrow.setSelected(false);
                tv_daily_weekly.setSelected(false);
                tv_daily_monthly.setSelected(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // displayInterstitial has already called finish before the default back handling runs.
        displayInterstitial();
        super.onBackPressed();
    }

    /**
     * Reads the "consent" int from the private "Horoscope_preference" file through PrefMgr,
     * passing 0 as the fallback.
     */
    public int getConsent() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(sharedPreferences);
        return prefMgr.getInt("consent",0);
    }

}
