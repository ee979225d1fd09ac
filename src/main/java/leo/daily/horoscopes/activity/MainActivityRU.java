/*
 * Runs the Russian-language home screen, which plays an intro sound once, offers a drawer for
 * editing the stored user name and opening other screens, and nudges toward a rating prompt on
 * exit. onCreate wires every click listener and starts the single MediaPlayer held in mP. pauseMp,
 * onPause and onDestroy all act on that shared player, and each navigation button pauses it before
 * starting another activity. A handler posts the notification-permission request five seconds
 * after creation, and onDestroy clears that pending post. The rate prompt is a fragment kept in
 * fragment, whose presence decides how a back press is handled.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.rate.RateFragmentStart;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.RatePreferences;
import leo.daily.horoscopes.view.ArticleViewRU;

import timber.log.Timber;

public class MainActivityRU extends BaseActivity {

    private static final String YANDEX_MOBILE_ADS_TAG = "YandexMobileAds";

    /**
     * Set only by showRateFragment; onPause removes the fragment from the screen but keeps this
     * reference, so after a pause a later back press takes the plain finish branch.
     */
    private RateFragmentStart fragment;

    private AlertDialog dlg = null;
    /**
     * This player is released and replaced in onCreate by MediaPlayer.create. That call returns
     * null if the player cannot be created, which is why pauseMp and initMp check for null.
     */
    private MediaPlayer mP = new MediaPlayer();
    ImageView play;
    /**
     * Handler bound to the main thread's looper; it carries only the delayed askPerm post, which
     * onDestroy cancels.
     */
    private final Handler handler = new Handler();
    /**
     * Hour labels built once per class load, from "00:00" up to "23:00".
     */
    private static String[] timeArr = new String[24];

    static {
        for (int i = 0; i < 24; ++i) {
            // Single-digit hours get a leading zero: i = 5 gives "05:00", while i = 14 gives
            // "14:00".
            timeArr[i] = (i < 10 ? "0" : "") + i + ":00";
        }
    }
    private String sign_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ru);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "zrussian.ttf");
        TextView title = findViewById(R.id.main_title);
        title.setTypeface(typeface);
        NavigationView navigationView = findViewById(R.id.navigation);
        View headerView = navigationView.getHeaderView(0);
        View nameLayout = headerView.findViewById(R.id.nameLayout);
        play = findViewById(R.id.playButton);
        // The placeholder player from the field initializer is released before being replaced, so
        // it does not keep holding resources.
        mP.release();
        mP = MediaPlayer.create(this, R.raw.intro);
        // Must follow the assignment above and the lookup of play, since initMp reads both.
        initMp();
        EditText nameET = headerView.findViewById(R.id.nameET);
        headerView.findViewById(R.id.changeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a truly empty field is rejected; a name made of spaces is not empty and is
                // saved as typed.
                if (nameET.getText().toString().isEmpty()) {
                    nameET.setError("Напишите своё имя");
                } else {
                    // The name goes into the "Horoscope_preference" file, which getUserName reads
                    // back when the editor is reopened.
                    saveName( nameET.getText().toString());
                    Toast.makeText(mApplicationContext, "Имя успешно изменено", Toast.LENGTH_LONG).show();
                    nameLayout.setVisibility(View.GONE);
                }
            }
        });
        headerView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameLayout.setVisibility(View.GONE);
            }
        });
        headerView.findViewById(R.id.changeNameBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the name editor; when opening, it is refilled with the saved name, or ""
                // if none has been saved.
                if (nameLayout.getVisibility() == View.VISIBLE){
                    nameLayout.setVisibility(View.GONE);
                } else {
                    nameLayout.setVisibility(View.VISIBLE);
                    nameET.setText(getUserName());
                }
            }
        });
        headerView.findViewById(R.id.wallpapersBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intro is paused before leaving, so it does not keep playing behind the next
                // screen.
                pauseMp();
                Intent intentpost= new Intent(MainActivityRU.this, WallActivity.class);
                startActivity(intentpost);
            }
        });
        headerView.findViewById(R.id.zadiacBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                startActivity(intent);
            }
        });
        headerView.findViewById(R.id.privacyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://stars-app.example/privacy-policy-apps.html"));
                startActivity(intent);
            }
        });

        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        // The toggle is used only as a drawer listener, so closing the drawer collapses the name
        // editor and it opens collapsed next time.
        ActionBarDrawerToggle actionBarDrawerToggle =
                new ActionBarDrawerToggle(this, drawerLayout, new Toolbar(mApplicationContext),
                        R.string.test_content, R.string.test_content) {

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        nameLayout.setVisibility(View.GONE);

                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                    }
                };


        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        // Play/pause toggle; the null guard covers a failed MediaPlayer.create and the time after
        // onDestroy.
        findViewById(R.id.playButtonBG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mP == null) return;
                // The button icon shows the action the next tap will take: pause while playing,
                // play while paused.
                if (mP.isPlaying()) {
                    mP.pause();
                    play.setBackgroundResource(R.drawable.icon_play);
                } else {
                    mP.start();
                    play.setBackgroundResource(R.drawable.icon_pause);
                }
            }
        });

        findViewById(R.id.button_sign).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pauseMp();
                Intent intentpost= new Intent(MainActivityRU.this, NewHoroscopeZodiacActivityRU.class);
                startActivity(intentpost);
            }
        });
        findViewById(R.id.button_daily).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pauseMp();
                Intent intentpost= new Intent(MainActivityRU.this, DailyHoroscopeActivityRU.class);
                startActivity(intentpost);
            }
        });
        findViewById(R.id.button_yearly).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pauseMp();
                Intent intentpost= new Intent(MainActivityRU.this, HoroscopeYearlyActivityRU.class);
                startActivity(intentpost);
            }
        });
        findViewById(R.id.button_love).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pauseMp();
                Intent intentpost= new Intent(MainActivityRU.this, HoroscopeCompatibilityActivityRU.class);
                startActivity(intentpost);
            }
        });

        findViewById(R.id.button_video).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pauseMp();
                Intent intentpost= new Intent(MainActivityRU.this, YouTubeActivityRU.class);
                startActivity(intentpost);
            }
        });

        // Looked up again here rather than reusing drawerLayout, and opened from the start edge.
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final DrawerLayout drawer = findViewById(R.id.drawerLayout);
                drawer.openDrawer(GravityCompat.START);

            }
        });

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                Timber.d("YandexMobileAds SDK initialized");
            }
        });
        // Delays the permission request by 5000 ms after creation; onDestroy removes this post if
        // the activity goes away sooner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                askPerm();
            }
        }, 5000);

    }

    /**
     * The request runs only on API 33 and above and only while the permission is denied, so
     * earlier versions and already-granted cases do nothing.
     */
    private void askPerm() {
        // Ask for the notification permission at most once every 10 minutes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            // The window is 600000 ms; the timestamp is saved right after the request, so a second
            // call within that window is skipped.
            if (System.currentTimeMillis() - RatePreferences.getLastNTFC(this) > 10 * 60 * 1000) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                RatePreferences.setLastNTFC(this, System.currentTimeMillis());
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
        // Drops the pending askPerm post so it cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (mP != null) mP.release();
        // Setting the field to null makes pauseMp and the play toggle skip the released player.
        mP = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here keeps the intro from playing while the activity is not in the foreground.
        pauseMp();

        // A rate fragment still visible when the screen is left is removed rather than shown again
        // on return.
        if (fragment != null && !fragment.isHidden()) {
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // With no rate fragment yet, the back press either finishes or shows the prompt; once the
        // prompt exists, a further back press finishes.
        if (fragment == null) {
            pauseMp();
            long current = System.currentTimeMillis();
            // If the dialog has been switched off, the app exits without prompting.
            if (RatePreferences.isDialogOff(this)) {
                finish();
            } else {
                if (!RatePreferences.isFirstlyShowed(this)) {
                    showRateFragment();
                } else {
                    // Three days is 259200000 ms; for example, a prompt last shown two days ago
                    // leads to finish instead.
                    if (current - RatePreferences.getLastTimeShowed(this) > 1000l * 3600 * 24 * 3) {
                        showRateFragment();
                    } else {
                        finish();
                    }
                }
            }
        } else {
            finish();
        }
    }



    /**
     * Pauses only a live, playing player and resets the icon; otherwise nothing changes.
     */
    private void pauseMp(){
        if (mP != null) {
            if (mP.isPlaying()) {
                mP.pause();
                play.setBackgroundResource(R.drawable.icon_play);
            }
        }
    }

    /**
     * Autoplays the intro only the first time the app is ever opened, then records that and the
     * current time. Later launches, or a player that could not be created, just show the play
     * icon.
     */
    private void initMp() {
        if (mP != null && !RatePreferences.isFirstlyPlaid(this)) {
            mP.start();
            RatePreferences.firstlyPlaid(this);
            RatePreferences.setLastTimeAd(this, System.currentTimeMillis());
        } else {
            play.setBackgroundResource(R.drawable.icon_play);
        }
    }


    /**
     * Adds a new RateFragmentStart to the rate container and keeps it in fragment, which
     * onBackPressed and onPause then check.
     */
    private void showRateFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = new RateFragmentStart();
        transaction.add(R.id.container_fragment_rate, fragment);
        transaction.commit();
    }

    public void saveName(String name){
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(sharedPref);
        prefMgr.put("user_name", name);
    }

    /**
     * Returns "" when no name has been stored yet.
     */
    public String getUserName(){
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(sharedPref);
        return prefMgr.getString("user_name","");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the article view is re-initialised each time the screen returns
        // to the foreground.
        ScrollView descScrollView = findViewById(R.id.scrollView);
        ArticleViewRU articleView = findViewById(R.id.recycleArticle);
        // Passes the block number and sign id from the two overridable methods below, plus the
        // scroll view the article view works with.
        articleView.init(getBlockNumber(), getHoroSign(), 0, descScrollView);
    }

    protected int getHoroSign() {
        // The sign id comes from an integer resource, so it is fixed per build rather than chosen
        // at runtime.
        return getResources().getInteger(R.integer.sign_id);
    }

    /**
     * Maps ids 0 to 11 to English sign names in order; any other id leaves sign_name as it was.
     */
    private void setSignName(int signId) {
        if (signId == 0) {
            sign_name = "aries";
        }
        if (signId == 1) {
            sign_name = "taurus";
        }
        if (signId == 2) {
            sign_name = "gemini";
        }
        if (signId == 3) {
            sign_name = "cancer";
        }
        if (signId == 4) {
            sign_name = "leo";
        }
        if (signId == 5) {
            sign_name = "virgo";
        }
        if (signId == 6) {
            sign_name = "libra";
        }
        if (signId == 7) {
            sign_name = "scorpio";
        }
        if (signId == 8) {
            sign_name = "sagittarius";
        }
        if (signId == 9) {
            sign_name = "capricorn";
        }
        if (signId == 10) {
            sign_name = "aquarius";
        }
        if (signId == 11) {
            sign_name = "pisces";
        }
    }

    /**
     * Block 0 is what onStart passes to the article view; subclasses can override it.
     */
    protected int getBlockNumber() {
        return 0;
    }

}
