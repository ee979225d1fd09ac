/*
 * Shows a list of videos for the app's sign, fetched from the server, with a Yandex sticky banner
 * at the bottom and a rate-limited Yandex interstitial when leaving. onCreate inflates a layout
 * that hosts VideoListFragment. That fragment requests the videos in its own onCreate and turns
 * each Youtube item into a VideoData in mList. It hands that same list to PageAdapter, so list
 * positions and mList indexes match. Tapping a row starts YouTubeFullscreen with the id under the
 * "videoId" extra. The back control and the back key go through displayInterstitial, which
 * finishes the activity; the daily, yearly and love buttons replace this screen with another one.
 */
package leo.daily.horoscopes.activity;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.YouTubeVideoDataResponse;
import leo.daily.horoscopes.http.response.Youtube;
import leo.daily.horoscopes.utils.RatePreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YouTubeActivityRU extends AppCompatActivity {
    private VideoListFragment listFragment;
    private View videoBox;
    private InterstitialAd mInterstitialAd = null;
    private InterstitialAdLoader mInterstitialAdLoader = null;
    private BannerAdView mBannerAdView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube_ru);

        // The cast needs the layout's list_fragment entry to be a VideoListFragment; the platform
        // fragment manager is used because that class extends android.app.ListFragment.
        listFragment = (VideoListFragment) getFragmentManager().findFragmentById(R.id.list_fragment);
        videoBox = findViewById(R.id.video_box);

// The back control shows the interstitial when the interval allows it, then closes this screen.
findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YouTubeActivityRU.this.displayInterstitial();
            }
        });
// Each navigation button starts its target and finishes this activity, so this screen is not left
// underneath it.
findViewById(R.id.button_daily).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(YouTubeActivityRU.this, DailyHoroscopeActivityRU.class);
                startActivity(intent);
                finish();
            }
        });
findViewById(R.id.button_yearly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(YouTubeActivityRU.this, HoroscopeYearlyActivityRU.class);
                startActivity(intent);
                finish();
            }
        });
findViewById(R.id.button_love).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(YouTubeActivityRU.this, HoroscopeCompatibilityActivityRU.class);
                startActivity(intent);
                finish();
            }
        });
        // The video box starts hidden; the fragment looks it up again in onActivityCreated.
        videoBox.setVisibility(View.INVISIBLE);

        // Loading starts at creation so an ad may be ready by the time the user leaves; a failed
        // load leaves mInterstitialAd null and is not retried here.
        initNewInterstitial();

        mBannerAdView = findViewById(R.id.banner_ad_view);
        mBannerAdView.setAdUnitId(getString(R.string.yandex_banner_1));
        // The sticky banner width comes from getAdSize, in density-independent pixels.
        mBannerAdView.setAdSize(BannerAdSize.stickySize(this, getAdSize()));

        final AdRequest adRequest = new AdRequest.Builder().build();
        mBannerAdView.loadAd(adRequest);


    }

    /**
     * Returns the screen width in dp minus 10. Example: 1080 px at density 2.625 gives 411.43,
     * truncated to 411, so 401 is returned. When no window manager or display is found, the
     * metrics are never filled in.
     */
    private int getAdSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        } else {
            display = null;
        }

        if (display != null) {
            display.getMetrics(displayMetrics);
        }

        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);

        return adWidth - 10;
    }

    /**
     * Starts one asynchronous interstitial load. On success the listener stores the ad in
     * mInterstitialAd, where displayInterstitial reads it; on failure nothing is stored. Each call
     * creates a new loader.
     */
    public void initNewInterstitial() {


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

        AdRequestConfiguration adRequestConfiguration =
                new AdRequestConfiguration.Builder(getString(R.string.yandex_interstitial_id)).build();
        interstitialAdLoader.loadAd(adRequestConfiguration);

    }

    /**
     * Shows the interstitial only if more than 700000 ms (about 11.7 minutes) have passed since
     * the time saved in RatePreferences, then finishes the activity in every case. The saved time
     * is refreshed whenever the interval has passed, even if no ad had loaded, so the next chance
     * comes a full interval later.
     */
    public void displayInterstitial() {
        if (System.currentTimeMillis() - RatePreferences.getLastTimeAd(this) > 700000) {

            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            }
            RatePreferences.setLastTimeAd(this, System.currentTimeMillis());
        }
        finish();


    }


    /**
     * displayInterstitial has already called finish(); the super call then runs the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        displayInterstitial();
        super.onBackPressed();

    }

    /**
     * One list row: the title shown as text, and the id used for the thumbnail and for the player.
     */
    private static final class VideoData {
        private final String text;
        private final String videoId;

        public VideoData(String text, String videoId) {
            this.text = text;
            this.videoId = videoId;
        }
    }

    /**
     * Holds the caller's list itself rather than a copy, so the fragment's mList and the adapter
     * see the same rows.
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated only when no recycled view is offered; otherwise the old row is
            // refilled, so every field must be set again here.
            VideoData entry = entries.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.video_list_item, parent, false);
            }

            ImageView thumbnail = convertView.findViewById(R.id.thumbnail);


            // The thumbnail address is built from the video id alone, using the medium-quality
            // image name; Glide replaces any earlier load into a recycled ImageView.
            String urlImage = "https://img.youtube.com/vi/" + entry.videoId + "/mqdefault.jpg";
            Glide.with(convertView).load(urlImage).into(thumbnail);


            TextView text = convertView.findViewById(R.id.text);
            text.setText(entry.text);
            return convertView;
        }
    }

    /**
     * Loads the video list and shows it in single-choice mode. mList is shared with the adapter
     * and read on click, so its order decides what each row opens.
     */
    public static final class VideoListFragment extends ListFragment {

        private PageAdapter adapter;
        private View videoBox;
        List<VideoData> mList = new ArrayList<>();


        /**
         * Queues an asynchronous Retrofit request with the sign id from resources; the callback
         * runs later, after onCreate has returned.
         */
        private void getVideoData() {

            Call<YouTubeVideoDataResponse> request = ApiFacade.getInstance().getConfig().getVideoData(4,
                    getResources().getInteger(R.integer.sign_id), 0);

            request.enqueue(new Callback<YouTubeVideoDataResponse>() {
                @Override
                public void onResponse(Call<YouTubeVideoDataResponse> call, Response<YouTubeVideoDataResponse> response) {
                    // A response that arrives after the fragment is detached is dropped and not
                    // requested again.
                    if (isAdded()) {

                        // A response without a body leaves the list empty, and onFailure does
                        // nothing, so a failed request shows an empty list with no retry.
                        if (response != null && response.body() != null) {


                            List<Youtube> videoData = response.body().getYouTubeArrayList();

                            for (Youtube item : videoData) {
                                mList.add(new VideoData(item.getTitle(), item.getId()));

                            }
                            // Items are appended to mList, so a second response would add to the
                            // earlier rows; a new adapter is set each time.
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


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The request starts before the fragment's view exists; the list adapter is set only
            // when the response arrives.
            getVideoData();

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // By this callback the activity's layout is in place, so the video box lookup can find
            // it.
            videoBox = getActivity().findViewById(R.id.video_box);
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);


        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The position indexes mList directly, which matches the adapter because both use the
            // same list.
            VideoData entry = mList.get(position);
            String videoId = entry.videoId;
            Intent intent = new Intent(v.getContext(), YouTubeFullscreen.class);
            // The "videoId" key must match the one YouTubeFullscreen reads.
            intent.putExtra("videoId", videoId);
            v.getContext().startActivity(intent);
        }
    }

}
