/*
 * Exercises the video list screens and the fullscreen player, using the "videos" array of the leo
 * fixture from DailyHoroscopeTest as the expected list. tapVideo is the path both list tests
 * share: it waits for the list fragment's adapter, checks every row against the fixture, clicks
 * one row and returns the intent that starts YouTubeFullscreen. The player test then stands in for
 * the network and the YouTube page, firing network callbacks and bridge events so the player has
 * to load the tapped video. The remaining test checks that the three horoscope buttons open the RU
 * screens.
 */
package leo.daily.horoscopes;

import static leo.daily.horoscopes.DailyHoroscopeTest.leo;
import static leo.daily.horoscopes.DailyHoroscopeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import leo.daily.horoscopes.activity.DailyHoroscopeActivityRU;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivityRU;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivityRU;
import leo.daily.horoscopes.activity.YouTubeActivity;
import leo.daily.horoscopes.activity.YouTubeActivityRU;
import leo.daily.horoscopes.activity.YouTubeFullscreen;

@RunWith(RobolectricTestRunner.class)
public class VideoTest extends AppTestBase {

    /** Waits for the sign's video list and checks each row's title and thumbnail; taps row `tap`. */
    private static Intent tapVideo(Activity a, int tap) throws Exception {
        // The list is a platform ListFragment, so it is found through the framework fragment
        // manager rather than an androidx one.
        ListFragment list = (ListFragment) a.getFragmentManager().findFragmentById(R.id.list_fragment);
        waitFor(() -> list.getListAdapter() != null);
        ListAdapter adapter = list.getListAdapter();
        ListView lv = list.getListView();
        JsonArray videos = leo().getAsJsonArray("videos");
        assertEquals(videos.size(), adapter.getCount());
        for (int i = 0; i < videos.size(); i++) {
            // With a null convertView the adapter builds a fresh row, which is checked without
            // being attached to the list.
            View row = adapter.getView(i, null, lv);
            String id = videos.get(i).getAsJsonObject().get("youtube_id").getAsString();
            assertEquals(videos.get(i).getAsJsonObject().get("youtube_title").getAsString(), text(row, R.id.text));
            Object load = row.findViewById(R.id.thumbnail).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
            assertTrue(String.valueOf(load).contains("https://img.youtube.com/vi/" + id + "/mqdefault.jpg"));
        }
        // The click carries the row's position and an id of 0. The started intent must carry that
        // row's youtube_id as "videoId".
        lv.performItemClick(adapter.getView(tap, null, lv), tap, 0);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(YouTubeFullscreen.class.getName(), play.getComponent().getClassName());
        assertEquals(videos.get(tap).getAsJsonObject().get("youtube_id").getAsString(), play.getStringExtra("videoId"));
        return play;
    }

    private static WebView webView(View v) {
        // Searches depth first and returns the first WebView in view order, or null when the tree
        // has none.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void videoTapPlaysItInFullscreen() throws Exception {
        YouTubeActivity a = Robolectric.buildActivity(YouTubeActivity.class).setup().get();
        Intent play = tapVideo(a, 1);
        String id = play.getStringExtra("videoId");
        YouTubeFullscreen player = Robolectric.buildActivity(YouTubeFullscreen.class, play).setup().get();
        // The player keeps the id in a static field, which must match the intent extra.
        assertEquals(id, YouTubeFullscreen.videoId);
        ConnectivityManager cm = player.getSystemService(ConnectivityManager.class);
        // Reports the active network as available to every registered callback, then idles the
        // main looper so that work posted by those callbacks runs.
        for (ConnectivityManager.NetworkCallback up : shadowOf(cm).getNetworkCallbacks()) up.onAvailable(cm.getActiveNetwork());
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = webView(player.findViewById(R.id.youtube_player_view));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("controls"));
        // The page would normally call this bridge. Sending the IFrame-API-ready event and then
        // the player-ready event by hand, in that order, plays that part.
        YouTubePlayerBridge page = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        page.sendYouTubeIFrameAPIReady();
        page.sendReady();
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper idles, the last URL loaded into the WebView must be the JavaScript call
        // that loads the tapped video.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("loadVideo('" + id + "'"));
        // Back is clicked on the list screen, not on the player.
        a.findViewById(R.id.ly_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void videoButtonsOpenRuHoroscopes() {
        int[] buttons = {R.id.button_daily, R.id.button_yearly, R.id.button_love};
        Class<?>[] screens = {DailyHoroscopeActivityRU.class, HoroscopeYearlyActivityRU.class, HoroscopeCompatibilityActivityRU.class};
        // buttons and screens are parallel arrays. A fresh activity is built on each pass because
        // each click is expected to finish it.
        for (int i = 0; i < 3; i++) {
            YouTubeActivity a = Robolectric.buildActivity(YouTubeActivity.class).setup().get();
            a.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void ruVideoListOpensPlayer() throws Exception {
        YouTubeActivityRU a = Robolectric.buildActivity(YouTubeActivityRU.class).setup().get();
        tapVideo(a, 0);
        a.findViewById(R.id.ly_back).performClick();
        assertTrue(a.isFinishing());
    }
}
