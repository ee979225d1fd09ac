/*
 * Robolectric checks of the default and RU zodiac characteristic screens. open starts a screen
 * through CommentsTest and waits until its content text begins with FIRST;
 * assertSharesFirstParagraph then presses share and reads the intent that was started. The first
 * test also posts a fresh comment, fetches the same list through ApiFacade and compares its first
 * ten with the rows on screen, then checks the reply bar and sharing.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import leo.daily.horoscopes.activity.AbstractHoroActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivityRU;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.model.CommentTo;

/**
 * The zodiac characteristic screens. Posts to block 3, sign 4, section 0.
 */
@RunWith(RobolectricTestRunner.class)
public class ZodiacActivityTest extends AppTestBase {

    private static final String FIRST = "Лев — пятый знак зодиака, им управляет Солнце. Львы щедры, великодушны и любят быть в центре событий.";

    /**
     * Waiting on a prefix rather than on the whole text lets the screen show more after FIRST, and
     * the later assertions need the loaded text.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        T a = CommentsTest.open(screen);
        waitFor(() -> ((TextView) a.findViewById(R.id.content)).getText().toString().startsWith(FIRST));
        return a;
    }

    private static void assertSharesFirstParagraph(AbstractHoroActivity a) {
        a.onShareBtnClick(null);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The expected share text is only the first paragraph, a newline and the market link
        // string, not the whole content.
        assertEquals(FIRST + "\n" + a.getString(R.string.http_market_link), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void zodiacShowsTextCommentsReplyBarAndShares() throws IOException {
        // System.nanoTime makes the content differ on each run, and the post means the list is not
        // empty.
        CommentsTest.post(3, "0", "Зодиак", 0, "zodiac " + System.nanoTime());
        NewHoroscopeZodiacActivity a = open(NewHoroscopeZodiacActivity.class);
        List<String> first = new ArrayList<>();
        // Only the first ten comments the API returns, in its order, are expected as rows.
        for (CommentTo c : ApiFacade.getInstance().getConfig().getComments(3, 4, 0).execute().body().comments)
            if (first.size() < 10) first.add(c.getCommentContent());
        assertEquals(first, CommentsTest.rows(a));

        View reply = a.findViewById(R.id.constraintLayout3);
        // The reply bar is hidden when the screen opens and shows only after scrolling to the
        // bottom.
        assertEquals(View.GONE, reply.getVisibility());
        CommentsTest.scrollToBottom(a);
        assertEquals(View.VISIBLE, reply.getVisibility());

        assertSharesFirstParagraph(a);
    }

    @Test
    public void ruZodiacShowsTextAndShares() {
        NewHoroscopeZodiacActivityRU a = open(NewHoroscopeZodiacActivityRU.class);
        assertSharesFirstParagraph(a);
    }
}
