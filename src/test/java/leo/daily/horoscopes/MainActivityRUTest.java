/*
 * Runs the shared home-screen checks from MainActivityTest on the RU activity set, and tests the
 * rate prompt shown on back. back() builds a new home screen each time and presses back. Prompt
 * state persists across these activities and is read against Robolectric's fake clock, so the
 * calls in ratePromptOnBack depend on their order and on each clock advance.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import leo.daily.horoscopes.activity.ArticleActivityRU;
import leo.daily.horoscopes.activity.DailyHoroscopeActivityRU;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivityRU;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivityRU;
import leo.daily.horoscopes.activity.MainActivityRU;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivityRU;
import leo.daily.horoscopes.activity.YouTubeActivityRU;
import leo.daily.horoscopes.utils.RatePreferences;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"leo.daily.horoscopes.activity", "leo.daily.horoscopes.rate"})
public class MainActivityRUTest extends AppTestBase {

    @Before
    public void device() {
        // Every data source reports a 3000 ms duration and no preparation delay, so the players
        // can be set up.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void homeScreen() {
        MainActivityTest.checkHome(Robolectric.buildActivity(MainActivityRU.class).setup().get(), ArticleActivityRU.class,
                NewHoroscopeZodiacActivityRU.class, DailyHoroscopeActivityRU.class, HoroscopeYearlyActivityRU.class,
                HoroscopeCompatibilityActivityRU.class, YouTubeActivityRU.class);
    }

    @Test
    public void playersReleasedOnDestroy() {
        MainActivityTest.releasesPlayers(MainActivityRU.class);
    }

    /** Presses back on a new home screen: it either shows the rate prompt or finishes. */
    private static MainActivityRU back() {
        MainActivityRU a = Robolectric.buildActivity(MainActivityRU.class).setup().get();
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one holds: the prompt is shown (rateBtn present) or the activity is finishing.
        assertEquals(a.findViewById(R.id.rateBtn) == null, a.isFinishing());
        return a;
    }

    @Test
    public void ratePromptOnBack() {
        MainActivityRU a = back();
        assertNotNull(a.findViewById(R.id.rateBtn));
        // "Later" hides the prompt, and a second back on the same screen then finishes.
        a.findViewById(R.id.laterBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.findViewById(R.id.rateBtn));
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // Just under three days after "later", back finishes with no prompt; two seconds more
        // brings the prompt back.
        ShadowSystemClock.advanceBy(Duration.ofDays(3).minusSeconds(1));
        assertTrue(back().isFinishing());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        a = back();
        assertFalse(a.isFinishing());
        // "Never" turns the prompt off: even four days on, back finishes.
        a.findViewById(R.id.neverBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.findViewById(R.id.rateBtn));
        ShadowSystemClock.advanceBy(Duration.ofDays(4));
        assertTrue(back().isFinishing());
    }

    @Test
    public void rateButtonOpensStore() {
        MainActivityRU a = back();
        a.findViewById(R.id.rateBtn).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(a.getString(R.string.http_market_link), intent.getDataString());
        // Rate opens the market link as a VIEW intent and also turns the dialog off.
        assertTrue(RatePreferences.isDialogOff(a));
    }
}
