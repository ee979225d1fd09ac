/*
 * Checks the five-page yearly pager and the twelve-page compatibility pager, in both languages,
 * using helpers shared with DailyHoroscopeTest. The open helper moves to a page by tab click or by
 * swipe, then checks that the pager and the tab bar agree. A comment posted beforehand must appear
 * on one page only: page 3 after post(2, 3) and page 7 after post(5, 7). Sharing must send the
 * text of the page left open last. The RU screens are launched with a "tab" extra and must start
 * on that page.
 */
package leo.daily.horoscopes;

import static leo.daily.horoscopes.DailyHoroscopeTest.assertShares;
import static leo.daily.horoscopes.DailyHoroscopeTest.leo;
import static leo.daily.horoscopes.DailyHoroscopeTest.page;
import static leo.daily.horoscopes.DailyHoroscopeTest.post;
import static leo.daily.horoscopes.DailyHoroscopeTest.showsComment;
import static leo.daily.horoscopes.DailyHoroscopeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivity;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivityRU;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivity;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivityRU;

@RunWith(RobolectricTestRunner.class)
public class YearlyAndCompatibilityTest extends AppTestBase {

    /**
     * Content strings indexed by yearly page, 0 to 4.
     */
    private static final int[] YEARLY = {R.string.yearly_general_content, R.string.yearly_love_content,
            R.string.yearly_work_content, R.string.yearly_money_content, R.string.yearly_health_content};
    /**
     * Sign names in page order; compatibility page i must be titled with SIGNS[i].
     */
    private static final String[] SIGNS = {"Овен", "Телец", "Близнецы", "Рак", "Лев", "Дева", "Весы", "Скорпион",
            "Стрелец", "Козерог", "Водолей", "Рыбы"};

    /** Opens page i by its tab or a swipe (null: already open) and checks that only its tab is highlighted. */
    private static View open(FragmentActivity a, int pager, int i, Boolean byTab, int count) {
        LinearLayout bar = a.findViewById(R.id.ly_bar);
        ViewPager vp = a.findViewById(pager);
        // byTab is compared by identity, which works because autoboxed booleans are the cached
        // Boolean.TRUE and Boolean.FALSE. Tabs sit at even child positions of the bar, so page 3
        // is child 6.
        if (byTab == Boolean.TRUE) bar.getChildAt(2 * i).performClick();
        else if (byTab != null) vp.setCurrentItem(i);
        assertEquals(i, vp.getCurrentItem());
        // Exactly one tab may be selected, and it must be the one for page i.
        for (int t = 0; t < count; t++) assertEquals(t == i, bar.getChildAt(2 * t).isSelected());
        return page(a, pager, i);
    }

    /**
     * The "tab" extra names the page the screen should start on.
     */
    private static <T extends FragmentActivity> T launch(Class<T> screen, int tab) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("tab", tab)).setup().get();
    }

    private static void assertLeaves(FragmentActivity a) {
        a.findViewById(R.id.ly_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void yearlyPagesTabsCommentsAndShare() throws Exception {
        String note = post(2, 3);
        HoroscopeYearlyActivity a = Robolectric.buildActivity(HoroscopeYearlyActivity.class).setup().get();
        // Visits each page once, out of sequence, alternating tab clicks (even k) and swipes (odd
        // k): 3 by tab, 1 by swipe, 4 by tab, 0 by swipe, 2 by tab. Page 2 is left open, so the
        // share must carry YEARLY[2].
        int[] order = {3, 1, 4, 0, 2};
        for (int k = 0; k < order.length; k++) {
            int i = order[k];
            View page = open(a, R.id.viewpager_yearly, i, k % 2 == 0, 5);
            assertEquals(a.getString(YEARLY[i]), text(page, R.id.content));
            assertEquals(i == 3, showsComment(a, page, note));
        }
        assertShares(a, a.getString(YEARLY[2]));
        assertLeaves(a);
    }

    @Test
    public void yearlyRuOpensTabFromExtra() {
        HoroscopeYearlyActivityRU a = launch(HoroscopeYearlyActivityRU.class, 4);
        // A null byTab leaves the pager alone, so this only checks that the extra already selected
        // page 4.
        View page = open(a, R.id.viewpager_yearly, 4, null, 5);
        assertEquals(a.getString(YEARLY[4]), text(page, R.id.content));
        assertLeaves(a);
    }

    @Test
    public void compatibilityPagesTabsCommentsAndShare() throws Exception {
        String note = post(5, 7);
        JsonArray texts = leo().getAsJsonArray("compatibility");
        HoroscopeCompatibilityActivity a = Robolectric.buildActivity(HoroscopeCompatibilityActivity.class).setup().get();
        for (int k = 0; k < 12; k++) {
            // 5 and 12 share no factor, so k from 0 to 11 visits every page once: 7, 0, 5, 10, 3,
            // 8, 1, 6, 11, 4, 9, 2. The walk ends on page 2, which is why the share expects
            // texts.get(2).
            int i = (7 + 5 * k) % 12;
            View page = open(a, R.id.viewpager_daily, i, k % 2 == 0, 12);
            assertEquals("Лев + " + SIGNS[i], text(page, R.id.tv_horotype_sign));
            // The content arrives after the page is shown, so the test waits until it equals the
            // fixture's text for that page.
            waitFor(() -> text(page, R.id.content).equals(texts.get(i).getAsString()));
            assertEquals(i == 7, showsComment(a, page, note));
        }
        assertShares(a, texts.get(2).getAsString());
        assertLeaves(a);
    }

    @Test
    public void compatibilityRuOpensTabFromExtra() throws Exception {
        HoroscopeCompatibilityActivityRU a = launch(HoroscopeCompatibilityActivityRU.class, 1);
        View page = open(a, R.id.viewpager_daily, 1, null, 12);
        assertEquals("Лев + Телец", text(page, R.id.tv_horotype_sign));
        String expected = leo().getAsJsonArray("compatibility").get(1).getAsString();
        waitFor(() -> text(page, R.id.content).equals(expected));
        assertLeaves(a);
    }
}
