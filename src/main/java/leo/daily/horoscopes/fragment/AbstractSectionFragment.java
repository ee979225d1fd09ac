/*
 * Base fragment for a horoscope section page. It adds two AdMob anchored adaptive banners, reads
 * the sign id from resources and the section type from the arguments, and wires the comments list
 * to the reply box. Subclasses supply getBlockNumber, which both CommentsView and ReplyView
 * receive. A scroll listener reveals the reply box once the comments come into view or the page is
 * scrolled to the end. getConsent decides whether the banner requests ask for non-personalised
 * ads.
 */
package leo.daily.horoscopes.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.model.CommentTo;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.view.CommentsView;
import leo.daily.horoscopes.view.CommentsViewAdapter;
import leo.daily.horoscopes.view.ReplyView;

public abstract class AbstractSectionFragment extends Fragment {

    /**
     * Текст гороскопа
     */
    protected TextView contentTV;

    /**
     * Read from the "test" argument in onViewCreated; 0 when that argument is absent.
     */
    protected int sectionType;

    /**
     * Set from the sign_id integer resource; getSignRusName accepts only 0 to 11.
     */
    protected int signNum;
    protected ShimmerFrameLayout ShimerLayout;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private AdView adView;
    private AdRequest adRequest;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adaptive anchored
        FrameLayout adContainerView = view.findViewById(R.id.ad_view_container1);
        if (getContext() != null) {
            adView = new AdView(getContext());
        }
        // adView is reassigned for the second banner, so loadBanner has to run before that, while
        // adView still points at this one.
        adView.setAdUnitId(getString(R.string.banner_ad_smart));
        adContainerView.addView(adView);

        loadBanner();

        FrameLayout adContainerView2 = view.findViewById(R.id.ad_view_container2);
        if (getContext() != null) {
            adView = new AdView(getContext());
        }
        adView.setAdUnitId(getString(R.string.banner_ad_large));
        adContainerView2.addView(adView);

        loadBanner();

        signNum = getResources().getInteger(R.integer.sign_id);
        // getArguments() must not be null here, so the fragment has to be created with an argument
        // bundle.
        sectionType = getArguments().getInt("test", 0);

        contentTV = view.findViewById(R.id.content);

        ShimerLayout = view.findViewById(R.id.shimmer_container);
        ReplyView replyView = view.findViewById(R.id.constraintLayout3);
        CommentsView commentsView = view.findViewById(R.id.commentsPart);
        commentsView.init(getBlockNumber(), signNum, sectionType, view.findViewById(R.id.scrollView));
        replyView.init(signNum, getBlockNumber(), sectionType);
        // Tapping reply on a comment switches the reply box to answer that author and comment id.
        commentsView.setOnReplyCallback(new CommentsViewAdapter.OnReplyCallback() {
            @Override
            public void onAction(CommentTo comment) {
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

                // Distance in px between the last child's bottom and the visible bottom. Example:
                // child bottom 3000, height 1200, scrollY 1800 gives 0, which means the page is
                // scrolled to the end.
                int endOfScroll = scView.getChildAt(scView.getChildCount() - 1).getBottom() - (scView.getHeight() + scView.getScrollY());
                // Shows the reply box when the comments view's top is above the scroll view's
                // bottom edge, or when scrolling has reached the end; nothing here hides it again.
                if (location[1] < scrollBounds.bottom || endOfScroll == 0) {
                    replyView.setVisibility(View.VISIBLE);
                }
            }
        });


    }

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
     * Maps sign ids 0 to 11 in zodiac order, from Aries to Pisces; any other id throws
     * IllegalArgumentException.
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

    // cosent 0 true 1 false
    public int getConsent() {
        // With no context, the method returns 1, which loadBanner treats as a request for
        // non-personalised ads.
        if (getContext() != null) {
            SharedPreferences preferences = getContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
            PrefMgr prefMgr = new PrefMgr(preferences);

            // A missing "consent" value reads as 0.
            return prefMgr.getInt("consent", 0);
        } else {
            return 1;
        }

    }

    /**
     * Builds a request for whichever banner adView currently holds. With consent 1 it adds the
     * AdMob "npa" extra set to "1", asking for non-personalised ads. The request is stored in
     * adRequest and replaced on every call.
     */
    private void loadBanner() {


        if (getConsent() == 1) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            adRequest =
                    new AdRequest.Builder()
                            .build();
        }

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from px to dp for the anchored adaptive size. Example: 1440 px at
     * density 3.5 gives 411 dp; AdMob picks the height for the current orientation.
     */
    private AdSize getAdSize() {
        Display display = null;
        DisplayMetrics displayMetrics = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }

        if (display != null) {
            display.getMetrics(displayMetrics);
        }

        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

}
