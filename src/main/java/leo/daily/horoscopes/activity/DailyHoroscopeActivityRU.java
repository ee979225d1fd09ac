/*
 * Shows the same four-page horoscope pager as the AdMob screen, with tab labels, share and back
 * handling, but serves Yandex ads: a sticky banner and an interstitial on exit. onCreate starts
 * the interstitial load, binds the views and pager through initialize, and applies the "tab"
 * extra. It then sizes and loads the banner, whose view onDestroy releases. The interstitial is
 * limited by a timestamp stored through RatePreferences, so leaving the screen shows an ad only
 * when enough time has passed since the last recorded one. Tab clicks move the pager, and page
 * changes move the tab highlight.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import leo.daily.horoscopes.fragment.NewDaylyTodayFragmentRU;
import leo.daily.horoscopes.http.HttpRequestHelper;
import leo.daily.horoscopes.utils.RatePreferences;
import leo.daily.horoscopes.utils.TextParser;

public class DailyHoroscopeActivityRU extends FragmentActivity implements Const{

    String Tag = "DailyHoroscopeActivity";
    static final int VIEWPAGE_COUNT = 4;

    /**
     * These are the pager positions that button_clicked and setTabPosition map to and from the tab
     * labels. getCount must stay equal to their number.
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
     * Stays null until the loader's callback delivers an ad; a failed load leaves it null.
     */
    private InterstitialAd mInterstitialAd = null;

    private InterstitialAdLoader mInterstitialAdLoader = null;
    private ViewPagerAdapter adapterViewPager;

    private AdRequest adRequest;

    /**
     * Taken from the layout in onCreate and destroyed in onDestroy.
     */
    private BannerAdView mBannerAdView= null;
    private int m_HoroscopeType;

    public int currentFragment = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_horoscope_ru);
        initNewInterstitial();
        initialize();

        int nStartTab = getIntent().getIntExtra("tab",0);
        // Must follow initialize, which assigns vp_Daily. A missing extra opens today's page.
        vp_Daily.setCurrentItem(nStartTab);



        mBannerAdView = findViewById(R.id.banner_ad_view);
        mBannerAdView.setAdUnitId(getString(R.string.yandex_banner_1));
        // The sticky size is built from the screen width in dp that getAdSize computes.
        mBannerAdView.setAdSize(BannerAdSize.stickySize(this, getAdSize()));

        // This local request is separate from the adRequest field.
        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerAdView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent pixels and subtracts a 10 dp
     * margin. For example, 1080 px at density 2.75 gives 392.7, which is truncated to 392, so the
     * method returns 382.
     */
    private int getAdSize() {
        // Определим текущую ширину экрана в пикселях
        DisplayMetrics outMetrics = new DisplayMetrics();
        Context context = getApplicationContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        // If no window manager or display is available, outMetrics keeps the values it was
        // constructed with.
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
        if (display != null) {
            display.getMetrics(outMetrics);
        }


        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return adWidth - 10;
    }

    public void initNewInterstitial(){

        // The loader is a local variable; only the ad it delivers is kept, in mInterstitialAd.
        InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader(this);
        interstitialAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
            }
        });

        interstitialAdLoader.loadAd(new AdRequestConfiguration.Builder(getString(R.string.yandex_interstitial_id)).build());
    }

    public void displayInterstitial(){
        // Show the interstitial at most once per 700 seconds
        if (System.currentTimeMillis() - RatePreferences.getLastTimeAd(this) > 700000L) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            }
            // The timestamp is stored even when no ad was loaded, so the wait restarts either way.
            // With a last record at t, an exit at t+600 s skips the ad, while one at t+701 s shows
            // it if ready.
            RatePreferences.setLastTimeAd(this, System.currentTimeMillis());
        }
        // finish runs on every call, whether inside or outside the ad window.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Released before the superclass teardown; the view was assigned in onCreate.
        mBannerAdView.destroy();
        super.onDestroy();
    }

    protected void onResume(){
        super.onResume();
        // Runs on each resume. A missing connection only produces a toast.
        if(true != HttpRequestHelper.getInstance().checkNetworkAvailable(this)){
            Toast.makeText(DailyHoroscopeActivityRU.this, "Проверьте соединение с интернетом", Toast.LENGTH_LONG).show();
        }
    }

    public void initialize(){
        m_HoroscopeType = getResources().getInteger(R.integer.sign_id);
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

        // Page changes keep currentFragment and the label highlight in step through the listener
        // below.
        adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
        vp_Daily.setAdapter(adapterViewPager);
        vp_Daily.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentFragment = position;
                setTabPosition(currentFragment);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Highlights Today at start, because onPageSelected runs only when the page changes.
        setTabPosition(currentFragment);

    }

    /**
     * Shared by the tab labels, the back label and the share label, and dispatched on the clicked
     * view's id; any other id does nothing.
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
                    NewDaylyTodayFragmentRU fragNullPointCheck = (NewDaylyTodayFragmentRU)getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager_daily+":"+vp_Daily.getCurrentItem());

                    // A missing fragment under the pager tag makes getTextContent throw a
                    // NullPointerException. The catch swallows it, so strContent keeps its initial
                    // value for the share.
                    String strContent = "";
                    try{
                        strContent = fragNullPointCheck.getTextContent();
                    }catch (NullPointerException e)
                    {

                    }
                    // The share text is the visible page's first paragraph, followed on a new line
                    // by the store link resource.
                    String shereTxt = TextParser.getFirstParagraph(strContent) + "\n" + getResources().getString(R.string.http_market_link);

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
     * The fragment manager tags the pages it creates by position, and the share lookup in
     * button_clicked depends on that tag.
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
                    fr = new NewDaylyTodayFragmentRU();
                }
                break;
                case TOMORROW_DAILY:
                {
                    fr = new NewDaylyTodayFragmentRU();
                }break;
                case WEEKLY_DAILY:
                {
                    fr = new NewDaylyTodayFragmentRU();
                }break;
                case MONTHLY_DAILY:
                {
                    fr = new NewDaylyTodayFragmentRU();
                }break;
                default:{
                }

            }
            Bundle bundleArg = new Bundle();
            // The position stored under "test" is the only difference between the four pages.
            bundleArg.putInt("test", position);
            fr.setArguments(bundleArg);

            return fr;

        }



        @Override
        public int getCount() {
            return VIEWPAGE_COUNT;
        }

    }

    /**
     * For positions 0 to 3 exactly one label is selected; any other value changes nothing.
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
        // displayInterstitial finishes the activity before the default back handling runs.
        displayInterstitial();
        super.onBackPressed();
    }
}
