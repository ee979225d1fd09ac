/*
 * Base fragment for a section page without banners. It reads the sign id from resources and the
 * section type from the arguments, and gives both to CommentsView and ReplyView together with the
 * subclass's block number. A scroll listener reveals the reply box once the comments are on screen
 * or the page is scrolled to the end. getSignRusName turns a sign id into its display name.
 */
package leo.daily.horoscopes.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.model.CommentTo;
import leo.daily.horoscopes.view.CommentsView;
import leo.daily.horoscopes.view.CommentsViewAdapter;
import leo.daily.horoscopes.view.ReplyView;

public abstract class AbstractSectionFragmentRU extends Fragment {

    /**
     * Текст гороскопа
     */
    protected TextView contentTV;

    protected int sectionType;

    protected int signNum;
    protected ShimmerFrameLayout ShimerLayout;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        signNum = getResources().getInteger(R.integer.sign_id);
        // A missing "test" argument gives section type 0; getArguments() itself must not be null.
        sectionType = getArguments().getInt("test", 0);

        contentTV = view.findViewById(R.id.content);

        ShimerLayout = view.findViewById(R.id.shimmer_container);
        ReplyView replyView = view.findViewById(R.id.constraintLayout3);
        CommentsView commentsView = view.findViewById(R.id.commentsPart);
        commentsView.init(getBlockNumber(), signNum, sectionType, view.findViewById(R.id.scrollView));
        // Both views receive the same sign, block number and section type.
        replyView.init(signNum, getBlockNumber(), sectionType);
        commentsView.setOnReplyCallback(new CommentsViewAdapter.OnReplyCallback() {
            @Override
            public void onAction(CommentTo comment) {
                // Switches the reply box to answer the tapped comment, passing its author name and
                // comment id.
                replyView.setReplyMode(comment.getPostedName(), comment.getCommentId());
            }
        });

        ScrollView scView = view.findViewById(R.id.scrollView);

        scView.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {

                int[] location = new int[2];
                commentsView.getLocationOnScreen(location);
                Rect scrollBounds = new Rect();
                scView.getHitRect(scrollBounds);

                // Zero once the last child's bottom equals height plus scrollY, that is when fully
                // scrolled. Example: 2500 - (1000 + 1500) = 0.
                int endOfScroll = scView.getChildAt(scView.getChildCount() - 1).getBottom() - (scView.getHeight() + scView.getScrollY());
                // Visibility is only ever turned on here, so once shown the reply box stays
                // visible.
                if (location[1] < scrollBounds.bottom || endOfScroll == 0) {
                    replyView.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    /**
     * Subclasses return the block number used for both the comments and the replies.
     */
    abstract int getBlockNumber();

    /** The listener sits on the window's observer, which outlives this view. */
    @Override
    public void onDestroyView() {
        requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDestroyView();
    }

    /**
     * Получить содержимое секции
     * default - ""
     *
     * @return String - текст секции
     */
    public String getTextContent() {
        return contentTV != null ? contentTV.getText().toString() : "";
    }

    /**
     * Возвращает название знака на русском
     */
    protected String getSignRusName() {
        return getSignRusName(signNum);
    }

    /**
     * Ids outside 0 to 11 throw IllegalArgumentException, so signNum must come from a sign_id
     * resource in that range.
     */
    public static String getSignRusName(int signId) {

        switch (signId) {
            case 0:
                return Const.Horoscope.ARIES.getDisplayName();
            case 1:
                return Const.Horoscope.TAURUS.getDisplayName();
            case 2:
                return Const.Horoscope.GEMINI.getDisplayName();
            case 3:
                return Const.Horoscope.CANCER.getDisplayName();
            case 4:
                return Const.Horoscope.LEO.getDisplayName();
            case 5:
                return Const.Horoscope.VIRGO.getDisplayName();
            case 6:
                return Const.Horoscope.LIBRA.getDisplayName();
            case 7:
                return Const.Horoscope.SCORPIO.getDisplayName();
            case 8:
                return Const.Horoscope.SAGITTARIUS.getDisplayName();
            case 9:
                return Const.Horoscope.CAPRICORN.getDisplayName();
            case 10:
                return Const.Horoscope.AQUARIUS.getDisplayName();
            case 11:
                return Const.Horoscope.PISCES.getDisplayName();
            default:
                throw new IllegalArgumentException();
        }
    }


}
