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

/**
 * Base of the sign screens: once the layout is set, binds its comments and reply bar to the
 * screen's block and sign, section 0.
 */
public abstract class AbstractHoroActivity extends BaseActivity {

    protected abstract int getBlockNumber();

    protected int getHoroSign() {
        return getResources().getInteger(R.integer.sign_id);
    }

    @Override
    public void initialize() {
        super.initialize();
        final ScrollView scView = findViewById(R.id.scrollView);
        final CommentsView commentsView = findViewById(R.id.commentsPart);
        final ReplyView replyView = findViewById(R.id.constraintLayout3);
        commentsView.init(getBlockNumber(), getHoroSign(), 0, scView);
        replyView.init(getHoroSign(), getBlockNumber(), 0);
        commentsView.setOnReplyCallback(new CommentsViewAdapter.OnReplyCallback() {
            @Override
            public void onAction(CommentTo comment) {
                replyView.setReplyMode(comment.getPostedName(), comment.getCommentId());
            }
        });
        scView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The reply bar shows once the comments rise above the scroll view's bottom edge.
                int[] location = new int[2];
                Rect rect = new Rect();
                scView.getHitRect(rect);
                commentsView.getLocationOnScreen(location);
                if (location[1] < rect.bottom) {
                    replyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void onBackBtnClick(View view) {
        onBackPressed();
    }

    /**
     * Shares the store link; screens with a text share its first paragraph too.
     */
    public void onShareBtnClick(View view) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.http_market_link));
        share.setType("text/plain");
        startActivity(share);
    }
}
