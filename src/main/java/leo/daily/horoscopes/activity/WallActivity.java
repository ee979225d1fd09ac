/*
 * Offers three bundled raw images as the device wallpaper, together with two AdMob banners, a
 * share button and a home button. onCreate builds one AdRequest, adding the npa extra when the
 * stored consent value is 1, and loads it into both banners. Each wallpaper button sets its image
 * through WallpaperManager and then finishes the activity whether or not setting it succeeded.
 */
package leo.daily.horoscopes.activity;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.utils.PrefMgr;

public class WallActivity extends BaseActivity {


    private AdView mAdView1;
    private AdView mAdView2;
    /**
     * One request built in onCreate and shared by both banners.
     */
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall);

        Typeface tf=Typeface.createFromAsset(getAssets(),"zrussian.ttf");
        TextView mainTitle = findViewById(R.id.main_title);
        mainTitle.setTypeface(tf);

        // Consent 1 adds the npa network extra with value "1" for the AdMob adapter. Any other
        // value, including the default 0, sends a plain request.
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
        mAdView2 = findViewById(R.id.adView2);
        mAdView2.loadAd(adRequest);


        mAdView1 = findViewById(R.id.adView1);
        mAdView1.loadAd(adRequest);

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shares only the market link string, as plain text.
        findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = getResources().getString(R.string.http_market_link);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, message);
                intent.setType("text/plain");
                startActivity(intent);
            }
        });


        // Only IOException is caught here and nothing is shown to the user; the activity finishes
        // either way.
        findViewById(R.id.wall_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                try {
                    wallpaperManager.setResource(R.raw.wallpaper1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        // Catches any exception, shows a long error toast and still finishes.
        findViewById(R.id.wall_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                try {
                    wallpaperManager.setResource(R.raw.wallpaper);
                } catch (Exception e) {
                    Toast.makeText(WallActivity.this, "Ошибка", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                finish();
            }
        });
        // Same handling as wall_2, using the yearly image.
        findViewById(R.id.wall_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                try {
                    wallpaperManager.setResource(R.raw.yearly);
                } catch (Exception e) {
                    Toast.makeText(WallActivity.this, "Ошибка", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads "consent" from the private "Horoscope_preference" file through PrefMgr; 0 when unset,
     * which gives the plain ad request.
     */
    public int getConsent() {
        SharedPreferences sp = getApplicationContext()
                .getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(sp);
        return prefMgr.getInt("consent", 0);
    }
}
