/*
 * Home screen. On the first launch it plays an intro sound once, then offers a play/pause toggle,
 * and every button that opens another screen pauses the sound first. The navigation drawer header
 * lets the user edit a stored name and opens wallpapers, a store page, a privacy page and the
 * ad-consent form. The consent status from the Google consent SDK switches Firebase Analytics
 * collection on or off; the form's close handler also saves it to "Horoscope_preference", where
 * HoroscopeYearlyActivityRU reads it back. Back either finishes or shows a rating fragment,
 * depending on RatePreferences flags and timing. A notification-permission request is posted 5 s
 * after creation, and onStart fills the article list for the sign set in resources.
 */
package leo.daily.horoscopes.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.MalformedURLException;
import java.net.URL;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.rate.RateFragmentStart;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.RatePreferences;
import leo.daily.horoscopes.view.ArticleView;

public class MainActivity extends BaseActivity {

    /**
     * The rating fragment added by showRateFragment. Once it is non-null it is never reset, so
     * every later Back press simply finishes.
     */
    private RateFragmentStart fragment;
    private AlertDialog dlg = null;
    private static String[] timeArr = new String[24];
    private MediaPlayer mP = new MediaPlayer();
    ImageView play;
    /**
     * Created on the main thread during construction, so posted tasks run on the UI thread;
     * onDestroy clears them.
     */
    private final Handler handler = new Handler();
    /**
     * The consent form most recently built; makeConsentForm assigns it too, so showConsentForm
     * shows that latest instance.
     */
    private ConsentForm form;
    private String sign_name;

    static {
        // Builds the hour labels, with a leading zero below 10, e.g. 7 gives "07:00" and 23 gives
        // "23:00".
        for (int i = 0; i < 24; ++i)
            timeArr[i] = (i < 10 ? "0" : "") + i + ":00";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "zrussian.ttf");
        TextView title = findViewById(R.id.main_title);
        title.setTypeface(typeface);

        NavigationView navigationView = findViewById(R.id.navigation);
        View headerView = navigationView.getHeaderView(0);
        final View nameLayout = headerView.findViewById(R.id.nameLayout);
        play = findViewById(R.id.playButton);
        // Releases and replaces the MediaPlayer from the field initializer. initMp and pauseMp
        // check mP for null before using it.
        mP.release();
        mP = MediaPlayer.create(this, R.raw.intro);
        // Called after play is assigned, because initMp may set its background.
        initMp();

        final String MY_PUBLISHER_ID = "pub-0000000000000000";


        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {MY_PUBLISHER_ID};
        // The update finishes asynchronously, so the listener below runs after onCreate has
        // returned.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());

                // The consent button and the analytics switching apply only when the SDK reports
                // the request as coming from the EEA or from an unknown location. Otherwise the
                // button keeps its layout visibility and analytics are left as they are.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    headerView.findViewById(R.id.consent).setVisibility(View.VISIBLE);

                    headerView.findViewById(R.id.consent).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            form = makeConsentForm(MainActivity.this);
                            form.load();
                        }
                    });


                    // The status here only toggles analytics or opens the form; nothing is written
                    // to preferences on this path, only in the form's close handler.
                    switch (consentStatus) {

                        case PERSONALIZED:

                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                            break;
                        case NON_PERSONALIZED:
                            FirebaseAnalytics firebaseAnalytics2 = FirebaseAnalytics.getInstance(getApplicationContext());
                            firebaseAnalytics2.setAnalyticsCollectionEnabled(false);
                            break;
                        case UNKNOWN:
                            form = makeConsentForm(MainActivity.this);
                            form.load();
                            break;

                    }

                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });


        final EditText nameET = headerView.findViewById(R.id.nameET);

        headerView.findViewById(R.id.changeBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty name is rejected with an error on the field, and the panel
                        // stays open; a valid name is saved and the panel is hidden.
                        if (nameET.getText().toString().isEmpty()) {
                            nameET.setError("Напишите своё имя");
                        } else {
                            saveName(nameET.getText().toString());
                            Toast.makeText(mApplicationContext, "Имя успешно изменено", Toast.LENGTH_LONG).show();
                            nameLayout.setVisibility(View.GONE);
                        }
                    }
                }
        );
        headerView.findViewById(R.id.cancelBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        nameLayout.setVisibility(View.GONE);
                    }
                }
        );
        headerView.findViewById(R.id.changeNameBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the name panel. On opening, it prefills the field with the
                        // stored name, or "" if none is saved.
                        if (nameLayout.getVisibility() == View.VISIBLE) {
                            nameLayout.setVisibility(View.GONE);
                        } else {
                            nameLayout.setVisibility(View.VISIBLE);
                            nameET.setText(getUserName());
                        }
                    }
                }
        );
        headerView.findViewById(R.id.wallpapersBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pauseMp();
                        Intent toWall = new Intent(MainActivity.this, WallActivity.class);
                        startActivity(toWall);
                    }
                }
        );
        headerView.findViewById(R.id.zadiacBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pauseMp();
                        String mark = "https://play.google.com/store/apps/developer?id=" +
                                "ExampleDeveloper";
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse(mark));
                        startActivity(marketIntent);
                    }
                }
        );
        headerView.findViewById(R.id.privacyBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        pauseMp();
                        String mark = "https://apps.example/privacy-policy-apps.html";
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse(mark));
                        startActivity(marketIntent);
                    }
                }
        );

        final DrawerLayout mDrawerLayout = findViewById(R.id.drawerLayout);

        // The toggle is built around a Toolbar created here rather than one from the layout; it is
        // used for its drawer callbacks. Closing the drawer hides the name panel.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,  mDrawerLayout, new Toolbar(mApplicationContext),
                R.string.test_content,
                R.string.test_content)
        {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                nameLayout.setVisibility(View.GONE);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        mDrawerToggle.syncState();

        findViewById(R.id.playButtonBG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mP is null after onDestroy, so a late click does nothing. The icon shows the
                // action now available: pause while playing, play while paused.
                if (mP == null) return;
                if (mP.isPlaying()) {
                    mP.pause();
                    play.setBackgroundResource(R.drawable.icon_play);
                } else {
                    mP.start();
                    play.setBackgroundResource(R.drawable.icon_pause);
                }
            }
        });

        // Each screen button pauses the intro sound before starting its activity, so playback does
        // not carry over.
        findViewById(R.id.button_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent intent = new Intent(MainActivity.this, NewHoroscopeZodiacActivity.class);

                startActivity(intent);
            }
        });
        findViewById(R.id.button_daily).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent intent = new Intent(MainActivity.this, DailyHoroscopeActivity.class);

                startActivity(intent);
            }
        });
        findViewById(R.id.button_yearly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent intent = new Intent(MainActivity.this, HoroscopeYearlyActivity.class);

                startActivity(intent);
            }
        });
        findViewById(R.id.button_love).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent intent = new Intent(MainActivity.this, HoroscopeCompatibilityActivity.class);

                startActivity(intent);
            }
        });
        findViewById(R.id.button_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent intent = new Intent(MainActivity.this, YouTubeActivity.class);

                startActivity(intent);
            }
        });
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        // Starts the Mobile Ads SDK; the completion callback is empty, so nothing waits on it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The permission request runs 5000 ms after creation unless onDestroy removes it first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                askPerm();
            }
        }, 5000);
    }

    /**
     * Does nothing below API level 33, where the permission does not exist. While the permission
     * is denied, it asks at most once per 600000 ms (10 min). The time is recorded when the
     * request is made, whatever the user answers.
     */
    private void askPerm(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        ) return;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_DENIED){
            // ask again at most once every 10 minutes
            if (System.currentTimeMillis() - RatePreferences.getLastNTFC(MainActivity.this) > 10*60*1000) {
                   ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            1);
                RatePreferences.setLastNTFC(MainActivity.this, System.currentTimeMillis());
            }
        }
    }

    @Override
    public void initialize() {
        super.initialize();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Drops the pending askPerm, then releases the player and nulls it so that the null checks
        // in the listeners, pauseMp and initMp skip it.
        handler.removeCallbacksAndMessages(null);
        if (mP != null) mP.release();
        mP = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes a visible rating fragment when the screen is left; the field keeps its
        // reference, so the next Back press finishes directly.
        pauseMp();
        if (fragment != null && !fragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * If the rating fragment was already shown, Back finishes. Otherwise it finishes when the
     * dialog is turned off; shows the fragment if it was never shown; and also shows it when more
     * than 72 h (259200000 ms) have passed since the last showing, e.g. 100 h shows it and 10 h
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (fragment == null) {
            pauseMp();
            long time = System.currentTimeMillis();
            if (RatePreferences.isDialogOff(this)) {
                finish();
            } else {
                if (!RatePreferences.isFirstlyShowed(this)) {
                    showRateFragment();
                } else if (time - RatePreferences.getLastTimeShowed(this) > 72 * 60 * 60 * 1000) {//3 суток
                    showRateFragment();
                } else
                    finish();
            }
        } else finish();

    }


    /**
     * Acts only while playing, and switches the icon back to play.
     */
    private void pauseMp() {
        if (mP != null && mP.isPlaying()) {
            mP.pause();
            play.setBackgroundResource(R.drawable.icon_play);
        }
    }


    /**
     * Starts playback only if no intro has ever been played, recording that at once so later
     * launches skip it. MediaPlayer.create returns null on failure, and then this falls through to
     * the play icon.
     */
    private void initMp() {
        if (mP != null && !RatePreferences.isFirstlyPlaid(this)) {
            mP.start();
            RatePreferences.firstlyPlaid(this);
        } else {
            play.setBackgroundResource(R.drawable.icon_play);
        }
    }


    /**
     * Each call adds a fresh RateFragmentStart into the rating container and stores it in
     * fragment.
     */
    private void showRateFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        fragment = new RateFragmentStart();
        ft.add(R.id.container_fragment_rate, fragment);
        ft.commit();
    }


    /**
     * "Horoscope_preference" is the shared private file that also holds "consent".
     */
    public void saveName(String name) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(pref);

        prefMgr.put("user_name", name);
    }

    /**
     * Codes used by the consent form's close handler: 0 for personalized, 1 for non-personalized.
     */
    public void saveConsent(int consent) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(pref);

        prefMgr.put("consent", consent);
    }

    public String getUserName() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(pref);
        return prefMgr.getString("user_name", "");
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent returns the newest one rather than the one that
        // started the activity.
        setIntent(intent);
    }

    private void showConsentForm() {
        form.show();
    }

    /**
     * A malformed URL is caught and leaves privacyUrl null. Callers only need to call load(): the
     * loaded callback shows the form itself. The form offers both personalized and
     * non-personalized options.
     */
    private ConsentForm makeConsentForm(Context context) {

        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://apps.example/apps.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        showConsentForm();
                        // Consent form loaded successfully.
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Saves the choice and switches analytics to match. UNKNOWN leaves both
                        // the stored consent and the analytics setting unchanged.
                        switch (consentStatus) {
                            case PERSONALIZED:
                                // Requests personalized ads.
                                saveConsent(0);
                                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                                break;
                            case NON_PERSONALIZED:
                                // Requests non-personalized ads.
                                saveConsent(1);
                                FirebaseAnalytics firebaseAnalytics2 = FirebaseAnalytics.getInstance(getApplicationContext());
                                firebaseAnalytics2.setAnalyticsCollectionEnabled(false);
                                break;
                            case UNKNOWN:
                                break;
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ArticleView recyclerView = findViewById(R.id.recycleArticle);

        // Re-initialised on every start with the block number, the sign id, 0, and the scroll
        // view.
        recyclerView.init(getBlockNumber(), getHoroSign(), 0, findViewById(R.id.scrollView));
    }

    /**
     * The sign id comes from an integer resource. Subclasses can override this, and
     * getBlockNumber, to change what onStart loads.
     */
    protected int getHoroSign() {
        return getResources().getInteger(R.integer.sign_id);
    }

    /**
     * Maps ids 0 to 11 in zodiac order; any other value leaves sign_name as it was.
     */
    private void setSignName(int sign_id) {
        if (sign_id == 0) {
            sign_name = "aries";
        }
        if (sign_id == 1) {
            sign_name = "taurus";
        }
        if (sign_id == 2) {
            sign_name = "gemini";
        }
        if (sign_id == 3) {
            sign_name = "cancer";
        }
        if (sign_id == 4) {
            sign_name = "leo";
        }
        if (sign_id == 5) {
            sign_name = "virgo";
        }
        if (sign_id == 6) {
            sign_name = "libra";
        }
        if (sign_id == 7) {
            sign_name = "scorpio";
        }
        if (sign_id == 8) {
            sign_name = "sagittarius";
        }
        if (sign_id == 9) {
            sign_name = "capricorn";
        }
        if (sign_id == 10) {
            sign_name = "aquarius";
        }
        if (sign_id == 11) {
            sign_name = "pisces";
        }
    }
    protected int getBlockNumber() {
        return 0;
    }

}
