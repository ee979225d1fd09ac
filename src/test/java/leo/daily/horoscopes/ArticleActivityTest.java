/*
 * Robolectric tests of ArticleActivity and ArticleActivityRU against the stub backend that
 * AppTestBase starts. open builds a screen with the id and url extras that ArticleView sends and
 * waits until comments and title have loaded. The tests then check the text fields, post a comment
 * and reload to find it, check the share text and back, and check that the interstitial stamp is
 * refreshed only once 700 seconds have passed.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import leo.daily.horoscopes.activity.ArticleActivity;
import leo.daily.horoscopes.activity.ArticleActivityRU;
import leo.daily.horoscopes.utils.RatePreferences;

/**
 * The article screens, opened as the article list opens them. Posts to article 1's url.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest extends AppTestBase {

    /**
     * Each url is both the extra and the section under which the article's comments are posted, as
     * sign_url.
     */
    static final String URL1 = "https://horo-api.example/articles/leo-love";
    static final String URL2 = "https://horo-api.example/articles/leo-career";
    static final String URL3 = "https://horo-api.example/articles/leo-stones";

    /**
     * Waits on comments and a non-empty title together, since both fill in only when the server's
     * replies run on the main looper.
     */
    static <T extends Activity> T open(Class<T> screen, int id, String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id).putExtra("url", url);
        T a = Robolectric.buildActivity(screen, i).setup().get();
        waitFor(() -> CommentsTest.loaded(a) && text(a, R.id.title).length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void articleShowsTextQuoteCommentsReplyBarAndShares() {
        // nanoTime makes the text unique, so a comment left by an earlier run against the same
        // server cannot pass the check.
        String comment = "article " + System.nanoTime();
        // commit writes at once, so the name is in place before ReplyView reads it; without a name
        // the post stops at the name error.
        RuntimeEnvironment.getApplication().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE).edit().putString("user_name", "Читатель").commit();
        ArticleActivity a = open(ArticleActivity.class, 1, URL1);
        assertEquals("Лев в любви", text(a, R.id.title));
        assertEquals("Каким бывает Лев в отношениях и чего он ждёт от партнёра.", text(a, R.id.description));
        assertTrue(text(a, R.id.content).startsWith("Лев влюбляется ярко и открыто."));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_card).getVisibility());
        assertEquals("Любовь Льва — это щедрость без границ.", text(a, R.id.citata));

        ((EditText) a.findViewById(R.id.commentET)).setText(comment);
        a.findViewById(R.id.sendBtn).performClick();
        waitFor(() -> "Комментарий отправлен".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh screen reloads the list from the server, so the check sees what was stored, not
        // local state.
        assertTrue(CommentsTest.rows(open(ArticleActivity.class, 1, URL1)).contains(comment));

        a.onShareBtnClick(null);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The expected share text is the content's first paragraph, a line break, then the store
        // link.
        assertEquals("Лев влюбляется ярко и открыто. Он не скрывает чувств и любит красивые жесты.\n"
                + a.getString(R.string.http_market_link), share.getStringExtra(Intent.EXTRA_TEXT));
        a.onBackPressed();
        assertTrue(a.isFinishing());

        ArticleActivity b = open(ArticleActivity.class, 2, URL2);
        assertEquals("Лев и карьера", text(b, R.id.title));
        // Article 2 has no quote, so the quote card is hidden, and no comments, so the comments
        // title shows the empty-list text.
        assertEquals(View.GONE, b.findViewById(R.id.tv_card).getVisibility());
        assertEquals("Нет комментариев.", text(b, R.id.comm_title));
    }

    @Test
    public void ruArticleSharesAndShowsInterstitialAtMostOnceIn700s() {
        Context app = RuntimeEnvironment.getApplication();
        ArticleActivityRU a = open(ArticleActivityRU.class, 3, URL3);
        assertEquals("Камни и талисманы Льва", text(a, R.id.title));
        a.onShareBtnClick(null);
        assertEquals("Главные камни Льва — янтарь, рубин и хризолит. Они усиливают природную энергию знака.\n"
                + a.getString(R.string.http_market_link), shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // 690 s ago is inside the 700 s window, so back must show no interstitial and leave the
        // stamp unchanged.
        long recent = System.currentTimeMillis() - 690000;
        RatePreferences.setLastTimeAd(app, recent);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(recent, RatePreferences.getLastTimeAd(app));
        // 710 s ago is outside the window; back on a new screen shows the interstitial and stamps
        // the current time, which is at least old + 710000.
        long old = System.currentTimeMillis() - 710000;
        RatePreferences.setLastTimeAd(app, old);
        open(ArticleActivityRU.class, 3, URL3).onBackPressed();
        assertTrue(RatePreferences.getLastTimeAd(app) >= old + 710000);
    }
}
