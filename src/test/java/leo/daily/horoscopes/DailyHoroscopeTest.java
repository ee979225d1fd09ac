/*
 * Checks the daily screens against stubs/backend-data.json. leo() reads sign "4" from that file,
 * and each page's text, date and special line must match the same index of its "daily" array,
 * indexes 0 to 3 being the tabs in TABS order. Comments are posted through the API to a block and
 * section. They are then looked for by walking the page's comment views after a forced layout.
 * Pages are found by ViewPager's "android:switcher:" fragment tag, so a page must have been
 * created before it is read.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.DailyHoroscopeActivityRU;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.utils.RatePreferences;

@RunWith(RobolectricTestRunner.class)
public class DailyHoroscopeTest extends AppTestBase {

    /**
     * Reads the file on every call, relative to the working directory.
     */
    static JsonObject leo() throws Exception {
        try (FileReader in = new FileReader("stubs/backend-data.json")) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("signs").getAsJsonObject("4");
        }
    }

    static String post(int block, int section) throws Exception {
        String text = "note " + System.nanoTime();
        // Unlike CommentsTest.post, the result is not checked; the unique text is returned for the
        // caller to look for.
        ApiFacade.getInstance().getConfig().postComment(block, "4_" + section, "Тест", "01.01.2025 10:00", 0, text).execute();
        return text;
    }

    static View page(FragmentActivity a, int pager, int i) {
        // Tag is pager id plus position, e.g. "android:switcher:<id>:2" for page 2.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + i).getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the page's comments, lays the screen out and tells whether the page shows the text. */
    static boolean showsComment(Activity a, View page, String s) {
        waitFor(() -> page.findViewById(R.id.commentsPart).findViewById(R.id.shimmer_container).getVisibility() == View.GONE);
        View decor = a.getWindow().getDecorView();
        // A fixed 480x800 measure and layout makes the comment list lay out its rows, so their
        // TextViews exist for contains.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        return contains(page.findViewById(R.id.commentsPart), s);
    }

    /**
     * Depth-first search for a TextView whose whole text equals s.
     */
    static boolean contains(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), s)) return true;
            }
        }
        return false;
    }

    static void assertShares(Activity a, String pageText) {
        a.findViewById(R.id.ry_main_toptab_home).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Expected text is the page text's first line, a newline and the market link; a page
        // "A\nB" shares "A\n" plus the link.
        assertEquals(pageText.split("\n")[0] + "\n" + a.getString(R.string.http_market_link),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static final int[] TABS = {R.id.btn_daily_today, R.id.btn_daily_tomorrow, R.id.btn_daily_weekly, R.id.btn_daily_monthly};

    private static void assertDailyPage(FragmentActivity a, int i) throws Exception {
        ViewPager vp = a.findViewById(R.id.viewpager_daily);
        assertEquals(i, vp.getCurrentItem());
        // Exactly one tab is selected, the one for page i.
        for (int t = 0; t < 4; t++) assertEquals(t == i, a.findViewById(TABS[t]).isSelected());
        JsonObject day = leo().getAsJsonArray("daily").get(i).getAsJsonObject();
        View page = page(a, R.id.viewpager_daily, i);
        waitFor(() -> text(page, R.id.content).equals(day.get("horoscope").getAsString()));
        assertEquals(day.get("daily_date").getAsString(), text(page, R.id.tv_daily_date));
        // The month's daily_special is null: its row hides, as an empty one does.
        String special = day.get("daily_special").isJsonNull() ? "" : day.get("daily_special").getAsString();
        assertEquals(special.isEmpty() ? View.GONE : View.VISIBLE, page.findViewById(R.id.tv_daily_special).getVisibility());
        if (!special.isEmpty()) assertEquals(special, text(page, R.id.tv_daily_special));
    }

    @Test
    public void dailyPagesTabsCommentsAndShare() throws Exception {
        String note = post(1, 2);
        DailyHoroscopeActivity a = Robolectric.buildActivity(DailyHoroscopeActivity.class).setup().get();
        ViewPager vp = a.findViewById(R.id.viewpager_daily);
        int[] titles = {R.string.daily_today_title, R.string.daily_tomorrow_title, R.string.weekly_title, R.string.monthly_title};
        // Visits pages 1, 3, 0 and 2. Even steps (pages 1 and 0) tap the tab, and odd steps set
        // the page directly, so both paths are checked.
        int[] order = {1, 3, 0, 2};
        for (int k = 0; k < order.length; k++) {
            int i = order[k];
            if (k % 2 == 0) a.findViewById(TABS[i]).performClick();
            else vp.setCurrentItem(i);
            assertDailyPage(a, i);
            View page = page(a, R.id.viewpager_daily, i);
            assertEquals(a.getString(titles[i]), text(page, R.id.tv_dailyhorotype));
            // The note went to block 1, section 2, so only page 2 may show it.
            assertEquals(i == 2, showsComment(a, page, note));
        }
        // Page 2 is current here, as the last one visited, so its text is what gets shared.
        assertShares(a, leo().getAsJsonArray("daily").get(2).getAsJsonObject().get("horoscope").getAsString());
        a.findViewById(R.id.ly_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void ruTabExtraOpensMonthAndBackLeaves() throws Exception {
        // The "tab" extra 3 must open the month page with its tab selected.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DailyHoroscopeActivityRU.class).putExtra("tab", 3);
        DailyHoroscopeActivityRU a = Robolectric.buildActivity(DailyHoroscopeActivityRU.class, open).setup().get();
        assertDailyPage(a, 3);
        a.findViewById(R.id.ly_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void ruInterstitialOnlyAfter700s() {
        // 699 000 and 700 001 ms ago straddle the 700 s limit. Back finishes in both cases, but
        // only the older time gets the stored last-ad time replaced by a later one.
        for (long ago : new long[] {699_000, 700_001}) {
            DailyHoroscopeActivityRU a = Robolectric.buildActivity(DailyHoroscopeActivityRU.class).setup().get();
            long last = System.currentTimeMillis() - ago;
            RatePreferences.setLastTimeAd(a, last);
            a.onBackPressed();
            assertTrue(a.isFinishing());
            assertEquals(ago > 700_000, RatePreferences.getLastTimeAd(a) > last);
        }
    }
}
