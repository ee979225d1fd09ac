/*
 * Shows a list of this app's sign videos, fetched from the server, as thumbnails with titles, and
 * opens the tapped one in YouTubeFullscreen by its video id. The activity finds a
 * VideoListFragment declared in its layout. The fragment starts the request in its own onCreate,
 * appends each returned entry to mList and wraps that same list in a PageAdapter, so list
 * positions and mList indexes match. The activity also loads an AdMob banner and an interstitial,
 * both with a consent-dependent request. Back navigation, the back view and three buttons leading
 * to the daily, yearly and compatibility screens all finish it.
 */
package leo.daily.horoscopes.activity;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.YouTubeVideoDataResponse;
import leo.daily.horoscopes.http.response.Youtube;
import leo.daily.horoscopes.utils.PrefMgr;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YouTubeActivity extends AppCompatActivity {

    /**
     * Set by the load callback and cleared on load failure; displayInterstitial shows it only when
     * it is not null.
     */
    private InterstitialAd interstitial;
    /**
     * Built in initNewInterstitial, then rebuilt the same way in onCreate for the banner.
     */
    private AdRequest adRequest;
    private InterstitialAd mInterstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        // Uses the platform fragment manager because VideoListFragment extends
        // android.app.ListFragment.
        listFragment = (VideoListFragment) getFragmentManager().findFragmentById(R.id.list_fragment);
        videoBox = findViewById(R.id.video_box);

        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a loaded interstitial, then finishes the activity.
                displayInterstitial();
            }
        });

        // Each section button opens its screen and finishes this one, so it does not stay in the
        // back stack.
        findViewById(R.id.button_daily).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YouTubeActivity.this, DailyHoroscopeActivityRU.class);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.button_yearly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YouTubeActivity.this, HoroscopeYearlyActivityRU.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.button_love).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YouTubeActivity.this, HoroscopeCompatibilityActivityRU.class);
                startActivity(intent);
                finish();
            }
        });

        // The video box is hidden from the start.
        videoBox.setVisibility(View.INVISIBLE);

        initNewInterstitial();

        // Same consent rule as initNewInterstitial: value 1 adds the npa extra "1", anything else
        // sends a plain request.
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

        AdView mAdView1 = findViewById(R.id.adView1);
        mAdView1.loadAd(adRequest);
    }

    /**
     * Example: 1080 pixels at density 3.0 gives 360 dp, so the method returns 350.
     */
    private int getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager =
                (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
        if (display != null) {
            display.getMetrics(displayMetrics);
        }
        // Calculate the screen width in device-independent pixels (dp) from the number of pixels
        // on the screen per unit.
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        int adWidth = (int) (widthPixels / density);
        // Fit the ad in the screen's width, minus some padding.
        return adWidth - 10;
    }

    /**
     * Loading is asynchronous, so interstitial can still be null when the user leaves soon after
     * start.
     */
    public void initNewInterstitial() {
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
                        // The interstitial reference stays null until an ad is loaded.
                        interstitial = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitial = null;
                    }
                });


    }

    /**
     * No time limit applies here; a loaded ad is shown on every call, and the activity finishes in
     * both cases.
     */
    public void displayInterstitial() {
        // If an ad is loaded, show the interstitial, otherwise show nothing.
        if (interstitial != null) {
            interstitial.show(this);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        displayInterstitial();
        super.onBackPressed();
    }

    /**
     * Both are assigned in onCreate from the layout.
     */
    private VideoListFragment listFragment;
    private View videoBox;

    /**
     * List fragment containing video thumbnails.
     */
    public static final class VideoListFragment extends ListFragment {

        /**
         * Replaced by a new adapter over mList on each successful response.
         */
        private PageAdapter adapter;
        /**
         * Taken from the host activity in onActivityCreated.
         */
        private View videoBox;
        /**
         * Backing list that the adapter holds by reference and that onListItemClick reads, so both
         * see the same entries in the same order.
         */
        List<VideoData> mList = new ArrayList<VideoData>();

        /**
         * Requests block 4 for the sign in R.integer.sign_id, with 0 as the third argument.
         * Returned entries are appended to mList in server order and a new adapter is set.
         * Failures are ignored and leave the list as it was.
         */
        private void getVideoData() {

            ApiFacade
                    .getInstance()
                    .getConfig()
                    .getVideoData(4, getResources().getInteger(R.integer.sign_id), 0)
                    .enqueue(new Callback<YouTubeVideoDataResponse>() {
                        @Override
                        public void onResponse(Call<YouTubeVideoDataResponse> call, Response<YouTubeVideoDataResponse> response) {
                            // Responses that arrive after the fragment is detached are dropped.
                            if (isAdded()) {
                                // Retrofit gives a null body for an error response, so such
                                // responses are skipped here along with a null response.
                                if (response != null && response.body() != null) {
                                    for (Youtube youtube : response.body().getYouTubeArrayList()) {
                                        mList.add(new VideoData(youtube.getTitle(), youtube.getId()));
                                    }

                                    adapter = new PageAdapter(getActivity(), mList);
                                    setListAdapter(adapter);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<YouTubeVideoDataResponse> call, Throwable t) {

                        }
                    });
        }

        /**
         * The request starts when the fragment is created, before its views exist; the result is
         * applied later in the callback.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getVideoData();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            videoBox = getActivity().findViewById(R.id.video_box);
            // Single choice mode lets the list mark one tapped row.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // position indexes mList directly, which is valid because the adapter shows this same
            // list in the same order.
            String videoId = mList.get(position).videoId;

            Intent intent = new Intent(v.getContext(), YouTubeFullscreen.class);
            // The id travels to YouTubeFullscreen under the "videoId" extra.
            intent.putExtra("videoId", videoId);
            v.getContext().startActivity(intent);
        }
    }

    /**
     * Keeps the list reference it is given rather than a copy, so it shows whatever mList holds.
     */
    private static final class PageAdapter extends BaseAdapter {

        private final List<VideoData> entries;
        private final LayoutInflater inflater;

        public PageAdapter(Context context, List<VideoData> entries) {
            this.entries = entries;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public VideoData getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id argument of onListItemClick carries nothing;
            // clicks use the position instead.
            return 0;
        }

        /**
         * Reuses convertView when the list recycles a row and otherwise inflates video_list_item.
         * The thumbnail then loads asynchronously through Glide.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoData entry = entries.get(position);
            View view;

            if (convertView == null) {
                view = inflater.inflate(R.layout.video_list_item, parent, false);
            } else {
                view = convertView;
            }

            ImageView thumbnailView = view.findViewById(R.id.thumbnail);
            // The video id is inserted into the fixed YouTube image path, requesting its mqdefault
            // image.
            String thumbnailUrl = "https://img.youtube.com/vi/" + entry.videoId + "/mqdefault.jpg";
            Glide.with(view).load(thumbnailUrl).into(thumbnailView);

            ((TextView) view.findViewById(R.id.text)).setText(entry.text);

            return view;
        }

    }

    /**
     * Class to keep track of the information associated with each video entry in this app.
     */
    private static final class VideoData {

        /**
         * Title shown in the row.
         */
        private final String text;
        /**
         * Id used both for the thumbnail path and for the fullscreen player extra.
         */
        private final String videoId;


        public VideoData(String text, String videoId) {
            this.text = text;
            this.videoId = videoId;
        }

    }

    /**
     * Reads "consent" from the private "Horoscope_preference" file through PrefMgr, and returns 0
     * when unset, which gives the plain ad request.
     */
    public int getConsent() {
        SharedPreferences sp = getApplicationContext()
                .getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(sp);
        return prefMgr.getInt("consent", 0);
    }
}
