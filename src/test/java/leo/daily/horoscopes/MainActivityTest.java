/*
 * Tests the home screen, its drawer, intro audio, the notification permission request and ad
 * consent. checkHome and releasesPlayers are static so MainActivityRUTest reuses them with its own
 * classes. Private fields are read by reflection (mP, adRequest), and results come from
 * Robolectric shadows: started intents, permission requests, alert dialogs and player states.
 * Preferences, the fake clock and the latest dialog carry across activities within a test, so the
 * order of steps matters.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import leo.daily.horoscopes.activity.ArticleActivity;
import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivity;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivity;
import leo.daily.horoscopes.activity.MainActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivity;
import leo.daily.horoscopes.activity.WallActivity;
import leo.daily.horoscopes.activity.YouTubeActivity;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"leo.daily.horoscopes.activity", "leo.daily.horoscopes.rate"})
public class MainActivityTest extends AppTestBase {

    @Before
    public void device() {
        // Each data source reports 3000 ms and no preparation delay, so the intro players can be
        // set up.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    // Returns the class name of the next started intent's component, so the click must start an
    // intent with a component.
    static String started(Activity a, View button) {
        button.performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Runs the drawer's animation: it moves only while the window is drawn. */
    static void animate(Activity a) {
        // Drawing the decor view 20 times, 50 ms apart, gives the drawer about one second of
        // frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Checks the title font, the article list with a tap on an article, the buttons and the menu. */
    static void checkHome(Activity a, Class<?> article, Class<?>... screens) {
        TextView title = a.findViewById(R.id.main_title);
        // The title font's family, read through the legacy typeface shadow, must be zrussian.ttf.
        assertEquals("zrussian.ttf", ((ShadowLegacyTypeface) Shadow.extract(title.getTypeface())).getFontDescription().getFamilyName());
        RecyclerView list = a.findViewById(R.id.recycleArticle);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The stub backend gives three articles, and with the w360dp-h800dp qualifier all three
        // are laid out as children.
        assertEquals(3, list.getAdapter().getItemCount());
        // Every row is laid out, and the page scrolls down to the last one.
        assertEquals(3, list.getChildCount());
        assertEquals("Лев в любви", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        View last = list.getChildAt(2);
        ScrollView scroll = a.findViewById(R.id.scrollView);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        Rect shown = new Rect();
        // After scrolling to the bottom, the last row's visible rect must be its full height, i.e.
        // wholly on screen.
        assertTrue(last.getGlobalVisibleRect(shown) && shown.height() == last.getHeight());
        last.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(article.getName(), intent.getComponent().getClassName());
        // The tapped last row must open the given article class with id 3 and that article's url.
        assertEquals(3, intent.getIntExtra("id", 0));
        assertEquals("https://horo-api.example/articles/leo-stones", intent.getStringExtra("url"));
        int[] buttons = {R.id.button_sign, R.id.button_daily, R.id.button_yearly, R.id.button_love, R.id.button_video};
        // screens maps onto buttons by position: sign, daily, yearly, love, video.
        for (int i = 0; i < buttons.length; i++) assertEquals(screens[i].getName(), started(a, a.findViewById(buttons[i])));
        a.findViewById(R.id.menu).performClick();
        animate(a);
        // The drawer counts as open only after animate has run its frames.
        assertTrue(((DrawerLayout) a.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void homeScreen() {
        checkHome(Robolectric.buildActivity(MainActivity.class).setup().get(), ArticleActivity.class,
                NewHoroscopeZodiacActivity.class, DailyHoroscopeActivity.class, HoroscopeYearlyActivity.class,
                HoroscopeCompatibilityActivity.class, YouTubeActivity.class);
    }

    @Test
    public void drawer() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The name editor and the links live in the navigation view's first header.
        View header = ((NavigationView) a.findViewById(R.id.navigation)).getHeaderView(0);
        View editor = header.findViewById(R.id.nameLayout);
        EditText name = header.findViewById(R.id.nameET);
        a.findViewById(R.id.menu).performClick();
        animate(a);

        header.findViewById(R.id.changeNameBtn).performClick();
        // With no stored name the editor opens empty; saving stores user_name and hides the
        // editor.
        assertEquals("", name.getText().toString());
        name.setText("Анна");
        header.findViewById(R.id.changeBtn).performClick();
        assertEquals("Анна", a.getSharedPreferences("Horoscope_preference", 0).getString("user_name", null));
        assertEquals(View.GONE, editor.getVisibility());
        header.findViewById(R.id.changeNameBtn).performClick();
        // Reopening fills in the saved name.
        assertEquals("Анна", name.getText().toString());
        name.setText("");
        header.findViewById(R.id.changeBtn).performClick();
        // An empty name gets the error and the stored name stays.
        assertEquals("Напишите своё имя", name.getError().toString());
        assertEquals("Анна", a.getUserName());
        header.findViewById(R.id.cancelBtn).performClick();
        assertEquals(View.GONE, editor.getVisibility());

        assertEquals(WallActivity.class.getName(), started(a, header.findViewById(R.id.wallpapersBtn)));
        int[] links = {R.id.zadiacBtn, R.id.privacyBtn};
        // Matched with contains, so these are fragments of each link, in the order of links.
        String[] urls = {"https://play.google.com/store/apps/developer?id=", "privacy-policy"};
        for (int i = 0; i < links.length; i++) {
            header.findViewById(links[i]).performClick();
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.getDataString().contains(urls[i]));
        }

        header.findViewById(R.id.changeNameBtn).performClick();
        assertEquals(View.VISIBLE, editor.getVisibility());
        ((DrawerLayout) a.findViewById(R.id.drawerLayout)).closeDrawer(GravityCompat.START);
        animate(a);
        assertEquals(View.GONE, editor.getVisibility());
    }

    private static MediaPlayer player(MainActivity a) throws Exception {
        // mP is the activity's private player, read by reflection.
        Field f = MainActivity.class.getDeclaredField("mP");
        f.setAccessible(true);
        return (MediaPlayer) f.get(a);
    }

    private static int icon(Activity a) {
        // Resource id the play button's background was created from, showing which icon is up.
        return shadowOf(a.findViewById(R.id.playButton).getBackground()).getCreatedFromResId();
    }

    @Test
    public void intro() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = first.get();
        // The intro plays at first launch, and each tap on playButtonBG flips both playing state
        // and icon.
        assertTrue(player(a).isPlaying());
        assertEquals(R.drawable.icon_pause, icon(a));
        a.findViewById(R.id.playButtonBG).performClick();
        assertFalse(player(a).isPlaying());
        assertEquals(R.drawable.icon_play, icon(a));
        a.findViewById(R.id.playButtonBG).performClick();
        assertTrue(player(a).isPlaying());
        assertEquals(R.drawable.icon_pause, icon(a));
        // Pausing the activity stops the sound and shows the play icon; a second launch in this
        // test starts paused.
        first.pause();
        assertFalse(player(a).isPlaying());
        assertEquals(R.drawable.icon_play, icon(a));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(player(again).isPlaying());
        assertEquals(R.drawable.icon_play, icon(again));
    }

    /** Opens and closes a home screen: both players it made are released. */
    static void releasesPlayers(Class<? extends Activity> home) {
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener collects every player made across the full lifecycle; two are
        // expected, and each must end in END, i.e. released.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
        Robolectric.buildActivity(home).setup().pause().stop().destroy();
        assertEquals(2, players.size());
        for (MediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
    }

    @Test
    public void playersReleasedOnDestroy() {
        releasesPlayers(MainActivity.class);
    }

    private static boolean askedAfterLaunch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No request at 4.9 s after launch; by 5.1 s a request, if any, must have come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(a).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        if (shadowOf(a).getLastRequestedPermission() == null) return false;
        // The request must be for POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        return true;
    }

    @Test
    public void notificationPermission() {
        // A device's clock is far from the epoch, where the fake one starts.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        assertTrue(askedAfterLaunch());
        // Nine more minutes is too soon for a new request, one more (ten since the last request)
        // is enough. Once the permission is granted, none comes even after eleven.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(9));
        assertFalse(askedAfterLaunch());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        assertTrue(askedAfterLaunch());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        assertFalse(askedAfterLaunch());
    }

    private static Bundle npaExtras() throws Exception {
        // Builds a WallActivity and reads its private adRequest to get the AdMob network extras.
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        Field f = WallActivity.class.getDeclaredField("adRequest");
        f.setAccessible(true);
        return ((AdRequest) f.get(wall)).getNetworkExtrasBundle(AdMobAdapter.class);
    }

    @Test
    public void consent() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View entry = ((NavigationView) a.findViewById(R.id.navigation)).getHeaderView(0).findViewById(R.id.consent);
        // On first launch the consent entry is visible and a consent dialog is up.
        assertEquals(View.VISIBLE, entry.getVisibility());
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(form);
        // Item 1 stores consent 1 and gives ad requests the extra npa "1".
        shadowOf(form).clickOnItem(1);
        assertEquals(1, a.getSharedPreferences("Horoscope_preference", 0).getInt("consent", -1));
        assertEquals("1", npaExtras().getString("npa"));

        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the first form, so a launch with a stored choice opens none
        // by itself.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
        ((NavigationView) a.findViewById(R.id.navigation)).getHeaderView(0).findViewById(R.id.consent).performClick();
        // Choosing item 0 from the entry stores consent 0, and requests then carry no extras
        // bundle.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, a.getSharedPreferences("Horoscope_preference", 0).getInt("consent", -1));
        assertNull(npaExtras());
    }
}
