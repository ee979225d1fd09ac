/*
 * Adds the comments section and reply bar to article screens, keyed by the subclass's block number
 * and section url and the sign resource. onStart, which runs after the subclass's onCreate has set
 * the layout, binds both views to the article, routes reply taps from the comment list into the
 * reply bar, and registers a scroll listener that reveals the bar; onStop removes it. Subclass
 * layouts must contain the scrollView, commentsPart and constraintLayout3 views.
 */
package leo.daily.horoscopes.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.model.CommentTo;
import leo.daily.horoscopes.view.CommentsView;
import leo.daily.horoscopes.view.CommentsViewAdapter;
import leo.daily.horoscopes.view.ReplyView;

public abstract class BaseArticleAbstractActivity extends BaseActivity {

    protected abstract int getBlockNumber();
    protected abstract int getSectionNumber();
    protected abstract String getSectionUrl();

    /**
     * Kept so that onStop can remove the same listener instance that onStart added.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    @Override
    protected void onStart() {
        super.onStart();
        ReplyView replyView = findViewById(R.id.constraintLayout3);
        CommentsView commentsView = findViewById(R.id.commentsPart);
        commentsView.initArticle(this.getBlockNumber(), this.getHoroSign(), this.getSectionUrl(), this.findViewById(R.id.scrollView));
        replyView.initArticle(this.getHoroSign(), this.getBlockNumber(), 0, this.getSectionUrl());
        commentsView.setOnReplyCallback(new CommentsViewAdapter.OnReplyCallback() {
            @Override
            public void onAction(CommentTo comment) {
                // Switches the reply bar to answering the tapped comment, using its poster name
                // and id.
                replyView.setReplyMode(comment.getPostedName(), comment.getCommentId());
            }
        });
        final ScrollView scView = findViewById(R.id.scrollView);
        scView.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Show the reply bar once the comments section scrolls into view
                int[] location = new int[2];
                Rect rect = new Rect();
                scView.getHitRect(rect);
                commentsView.getLocationOnScreen(location);
                // Compares the on-screen top of the comments with the bottom of the scroll view's
                // hit rectangle: with a bottom of 1800, comments at 2000 keep the bar hidden and
                // scrolling them to 1700 shows it; nothing here hides it again.
                if (location[1] < rect.bottom) {
                    replyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /** Removes the listener that onStart added, so a return to the screen adds only one again. */
    @Override
    protected void onStop() {
        super.onStop();
        findViewById(R.id.scrollView).getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    /**
     * Same sign_id resource the article screens send with their article request.
     */
    protected int getHoroSign() {
        return getResources().getInteger(R.integer.sign_id);
    }

    /**
     * Default handlers; both article activities declare their own versions.
     */
    public void onBackBtnClick(View view) {
        finish();
    }

    public void onShareBtnClick(View view) {
        String textToShare = getResources().getString(R.string.http_market_link);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, textToShare);
        share.setType("text/plain");
        startActivity(share);
    }
}
