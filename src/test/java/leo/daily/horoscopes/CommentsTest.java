/*
 * Drives the comment list and reply bar against the backend reached through ApiFacade. Static
 * helpers post comments for sign 4 and find them again by text. Other helpers open a screen and
 * wait until its shimmer placeholder is gone, then read the RecyclerView rows back as texts, with
 * AD marking ad rows. Tests post first and then open a screen, so new comments are in the first
 * load, and texts carry System.nanoTime() so a run finds its own rows among earlier ones. row, all
 * and menu go through rows, which idles the looper, so pending work settles before each read.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import leo.daily.horoscopes.activity.ArticleActivity;
import leo.daily.horoscopes.activity.NewAriesCommentRateActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivity;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.model.CommentTo;

/**
 * Comments and the reply bar. Posts to block 3 (zodiac) and block 10 (comment screen), sign 4,
 * section 0, and to article 3's url (block 0).
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends AppTestBase {

    /**
     * Marker put in row lists for a row without a tv_comment_content view; it differs from every
     * text the tests post.
     */
    static final String AD = "<ad>";

    /**
     * Posts through the API and asserts resultCode 0. The section key is "4_" plus section, so "0"
     * gives "4_0". Root 0 makes a top-level comment, while a comment id makes a reply to it.
     */
    static void post(int block, String section, String name, int root, String text) throws IOException {
        assertEquals(0, ApiFacade.getInstance().getConfig().postComment(block, "4_" + section, name, "01.05.2026 10:00", root, text).execute().body().resultCode);
    }

    /**
     * Lists comments for the block, sign 4 and section, and returns the first whose content equals
     * text exactly, or null when none does.
     */
    static CommentTo stored(int block, String section, String text) throws IOException {
        for (CommentTo c : ApiFacade.getInstance().getConfig().getCommentsArticle(block, 4, section).execute().body().comments)
            if (c.getCommentContent().equals(text)) return c;
        return null;
    }

    static <T extends Activity> T open(Class<T> screen) {
        T a = Robolectric.buildActivity(screen).setup().get();
        // A screen counts as opened only once loaded holds, so rows read afterwards come from the
        // finished first load.
        waitFor(() -> loaded(a));
        return a;
    }

    static boolean loaded(Activity a) {
        // Only GONE counts as loaded; a shimmer that is still visible or merely invisible does
        // not.
        return a.findViewById(R.id.commentsPart).findViewById(R.id.shimmer_container).getVisibility() == View.GONE;
    }

    /** The rows' comment texts in list order, AD for an ad row. */
    static List<String> rows(Activity a) {
        // Idles 500 ms of main-looper time first so pending loads and binds finish before the
        // adapter is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Every adapter position must have a bound holder here, since its itemView is read
            // without a check. Rows lacking tv_comment_content come out as AD.
            TextView t = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_comment_content);
            out.add(t == null ? AD : t.getText().toString());
        }
        return out;
    }

    static View row(Activity a, String text) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Maps text to its index in rows, then to the laid-out view. An absent text gives index
        // -1, so callers pass texts that are already shown.
        return rv.getLayoutManager().findViewByPosition(rows(a).indexOf(text));
    }

    static void scrollToBottom(Activity a) {
        ScrollView sv = a.findViewById(R.id.scrollView);
        // Scrolls by the full content height, then calls dispatchOnScrollChanged by reflection so
        // listeners on the view tree observer are told of the scroll.
        sv.scrollTo(0, sv.getChildAt(0).getHeight());
        ReflectionHelpers.callInstanceMethod(sv.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    /** Scrolls until no more rows come. */
    static List<String> all(Activity a) {
        List<String> r = rows(a);
        // n starts at -1 so the first check always passes, and the loop stops once a scroll adds
        // no rows. For example, sizes 10, 20, 30 and then 30 mean three scrolls, the last adding
        // nothing.
        for (int n = -1; n != r.size(); r = rows(a)) {
            n = r.size();
            scrollToBottom(a);
        }
        return r;
    }

    @Test
    public void pagesTenAtATimeWithAdRowsAfterTwentyAndForty() throws IOException {
        long n = System.nanoTime();
        // The shared nanoTime stamp tells this run's 45 comments apart; the counts below still
        // include any older comments on block 3.
        for (int i = 0; i < 45; i++) post(3, "0", "Page", 0, "page " + n + " " + i);
        NewHoroscopeZodiacActivity a = open(NewHoroscopeZodiacActivity.class);
        List<String> r = rows(a);
        // The first load shows 10 rows and no ad; one scroll brings the list to 20 entries with an
        // ad at index 10.
        assertEquals(10, r.size());
        assertFalse(r.contains(AD));
        scrollToBottom(a);
        r = rows(a);
        assertEquals(20, r.size());
        assertEquals(AD, r.get(10));
        r = all(a);
        // With at least 45 comments, ad rows must sit at indexes 10, 20 and 40 and nowhere else.
        // The article below, with 25 new comments, must get ads at 10 and 20 only.
        assertEquals(List.of(10, 20, 40), adRows(r));

        // Article comments go to block 0 with the article url as section.
        for (int i = 0; i < 25; i++) post(0, ArticleActivityTest.URL3, "Page", 0, "page " + n + " " + i);
        assertEquals(List.of(10, 20), adRows(all(ArticleActivityTest.open(ArticleActivity.class, 3, ArticleActivityTest.URL3))));
    }

    /**
     * Indexes of the AD entries, in list order.
     */
    private static List<Integer> adRows(List<String> r) {
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < r.size(); i++) if (r.get(i).equals(AD)) ads.add(i);
        return ads;
    }

    @Test
    public void commentScreenShowsCommentsAndBanner() throws IOException {
        String text = "aries " + System.nanoTime();
        post(10, "0", "Овен", 0, text);
        NewAriesCommentRateActivity a = open(NewAriesCommentRateActivity.class);
        assertTrue(rows(a).contains(text));
        // The banner view's private "request" field is read by reflection; non-null means the
        // banner was given a request.
        assertNotNull(ReflectionHelpers.getField(a.findViewById(R.id.adView1), "request"));
    }

    @Test
    public void likeCountsOnce() throws Exception {
        String text = "like " + System.nanoTime();
        post(10, "0", "Liker", 0, text);
        NewAriesCommentRateActivity a = open(NewAriesCommentRateActivity.class);
        row(a, text).findViewById(R.id.likeBtn).performClick();
        // The count must read 1 before the second tap, so the second tap lands on a comment
        // already liked.
        waitFor(() -> ((TextView) row(a, text).findViewById(R.id.likesCount)).getText().toString().equals("1"));
        row(a, text).findViewById(R.id.likeBtn).performClick();
        // The sleep and rows give work from the second tap time to finish before the stored rating
        // is read. Rating 1 means the repeat tap did not add a like.
        Thread.sleep(300);
        rows(a);
        assertEquals(1, stored(10, "0", text).rating);
    }

    @Test
    public void replyToReplyAnswersTheRootComment() throws IOException {
        long n = System.nanoTime();
        RuntimeEnvironment.getApplication().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE).edit().putString("user_name", "Лев").commit();
        post(10, "0", "Root" + n, 0, "root " + n);
        CommentTo root = stored(10, "0", "root " + n);
        post(10, "0", "Answer" + n, root.getCommentId(), "answer " + n);
        NewAriesCommentRateActivity a = open(NewAriesCommentRateActivity.class);
        // Reply is tapped on the answer, not on the root.
        row(a, "answer " + n).findViewById(R.id.replyBtn).performClick();
        View reply = a.findViewById(R.id.constraintLayout3);
        assertEquals(View.VISIBLE, reply.getVisibility());
        // The label names the root's author, not the answer's, and the new comment must be stored
        // with the root's id as rootId.
        assertEquals("Ответ для Root" + n, ((TextView) reply.findViewById(R.id.replyTo)).getText().toString());
        ((EditText) reply.findViewById(R.id.commentET)).setText("second answer " + n);
        reply.findViewById(R.id.sendBtn).performClick();
        // The toast is the sign the post went through; the stored rootId is read only after it.
        waitFor(() -> "Комментарий отправлен".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(root.getCommentId(), stored(10, "0", "second answer " + n).rootId);
    }

    @Test
    public void replyBarPostsWithStoredNameToThisScreenOnly() throws IOException {
        String name = "Poster" + System.nanoTime(), text = "posted " + name;
        RuntimeEnvironment.getApplication().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE).edit().putString("user_name", name).commit();
        NewAriesCommentRateActivity a = open(NewAriesCommentRateActivity.class);
        EditText et = a.findViewById(R.id.commentET);
        // Text of spaces only counts as empty: it gets the error, and the real text is sent after.
        et.setText("  ");
        a.findViewById(R.id.sendBtn).performClick();
        assertEquals("Напишите комментарий", et.getError().toString());
        et.setText(text);
        a.findViewById(R.id.sendBtn).performClick();
        waitFor(() -> "Комментарий отправлен".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh activity reloads from the backend, so this proves the comment was stored once,
        // under the stored name, on block 10 and not on the zodiac screen.
        NewAriesCommentRateActivity b = open(NewAriesCommentRateActivity.class);
        assertEquals(1, Collections.frequency(rows(b), text));
        assertEquals(name, ((TextView) row(b, text).findViewById(R.id.tv_comment_user)).getText().toString());
        assertFalse(all(open(NewHoroscopeZodiacActivity.class)).contains(text));
    }

    @Test
    public void menuMailsSharesBlocksAndUnblocks() throws IOException {
        long n = System.nanoTime();
        String spam = "spam " + n, other = "other " + n;
        post(10, "0", "Spammer" + n, 0, spam);
        post(10, "0", "Other" + n, 0, other);
        NewAriesCommentRateActivity a = open(NewAriesCommentRateActivity.class);
        // Menu items 1 and 2 each open a chooser wrapping a mailto SENDTO intent. Item 0 shares
        // the text plus the market link.
        for (int item = 1; item <= 2; item++) {
            Intent chooser = menu(a, spam, item);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:feedback@mail.example", mail.getDataString());
        }
        Intent share = menu(a, spam, 0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(spam + "\n" + a.getString(R.string.http_market_link), share.getStringExtra(Intent.EXTRA_TEXT));

        // Items 3 and 4 each remove the chosen row from the list at once.
        menu(a, other, 3);
        menu(a, spam, 4);
        List<String> r = rows(a);
        assertFalse(r.contains(spam) || r.contains(other));

        // Reopened, both comments come back as blocked rows. Unblocking other holds across a new
        // activity, while spam stays blocked.
        NewAriesCommentRateActivity b = open(NewAriesCommentRateActivity.class);
        assertTrue(blocked(b, spam) && blocked(b, other));
        row(b, other).findViewById(R.id.unblock).performClick();
        assertFalse(blocked(b, other));
        NewAriesCommentRateActivity c = open(NewAriesCommentRateActivity.class);
        assertTrue(blocked(c, spam));
        assertFalse(blocked(c, other));
    }

    @Test
    public void recycledRowShowsItsOwnComment() throws IOException {
        long n = System.nanoTime();
        String blocked = "blocked " + n, plain = "plain " + n, reply = "reply " + n;
        post(3, "0", "Blocked" + n, 0, blocked);
        post(3, "0", "Plain" + n, 0, plain);
        post(3, "0", "Reply" + n, stored(3, "0", plain).getCommentId(), reply);
        NewHoroscopeZodiacActivity a = open(NewHoroscopeZodiacActivity.class);
        // Loading every page gives the comment to block a row for the menu.
        all(a);
        menu(a, blocked, 3);
        NewHoroscopeZodiacActivity b = open(NewHoroscopeZodiacActivity.class);
        List<String> r = all(b);
        RecyclerView rv = b.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = rv.getAdapter();
        // One holder is bound in turn to the blocked comment, the reply (liked) and the plain one.
        RecyclerView.ViewHolder h = adapter.createViewHolder(rv, adapter.getItemViewType(r.indexOf(plain)));
        adapter.bindViewHolder(h, r.indexOf(blocked));
        assertEquals(View.VISIBLE, h.itemView.findViewById(R.id.unblock).getVisibility());
        adapter.bindViewHolder(h, r.indexOf(reply));
        h.itemView.findViewById(R.id.likeBtn).performClick();
        // The click went through a holder outside the list, so the wait reads the reply's real
        // row.
        waitFor(() -> ((TextView) row(b, reply).findViewById(R.id.likesCount)).getText().toString().equals("1"));
        adapter.bindViewHolder(h, r.indexOf(plain));
        View v = h.itemView;
        // After rebinding to the plain comment, the holder must show no trace of the earlier
        // binds. tv_top is shown and unblock is hidden. The left margin is 0 and like is enabled,
        // though the reply was liked on this holder.
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_top).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.unblock).getVisibility());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).leftMargin);
        assertTrue(v.findViewById(R.id.likeBtn).isEnabled());
    }

    /**
     * Opens the row's Warning popup and clicks position item, also passed as the id. It settles
     * the list with rows and returns the next started activity, or null when the item started
     * none.
     */
    private static Intent menu(Activity a, String text, int item) {
        row(a, text).findViewById(R.id.Warning).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, item, item);
        rows(a);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Blocked means both conditions: unblock visible and tv_top gone.
     */
    private static boolean blocked(Activity a, String text) {
        View r = row(a, text);
        return r.findViewById(R.id.unblock).getVisibility() == View.VISIBLE && r.findViewById(R.id.tv_top).getVisibility() == View.GONE;
    }
}
