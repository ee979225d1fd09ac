/*
 * Shows a list of comments inside a surrounding ScrollView. One Retrofit call fetches the whole
 * list, and a CommentsViewAdapter receives it ten entries at a time. init or initArticle starts
 * the request and hooks a scroll listener on the ScrollView. The response fills the comments
 * field, hides the shimmer placeholder, splices Adv entries into the list and shows the first
 * page. After that, loadNextComments appends a page each time the listener sees that the bottom of
 * the ScrollView content has been reached. The comments list and the currentElement cursor are the
 * state shared by the response callbacks, the scroll listener and the paging method.
 */
package leo.daily.horoscopes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetCommentsResponse;
import leo.daily.horoscopes.model.Adv;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

    public class CommentsView extends LinearLayout {

        private final RecyclerView recyclerView;
        private final CommentsViewAdapter commentAdapter;
        /**
         * Full list from the last successful response, with the Adv entries already inserted. It
         * is null until then, and while it is null the scroll listener and loadNextComments do
         * nothing.
         */
        private List comments;
        private boolean isLoading =false;
        private static final int ITEMS_PER_PAGE=10;
        /**
         * Index of the first entry of comments not yet passed to the adapter. It only grows, by at
         * most ITEMS_PER_PAGE per page.
         */
        private int currentElement=0;
        /**
         * Kept so that the next init or initArticle call can remove the listener added before. It
         * is null on the first call.
         */
        private ViewTreeObserver.OnScrollChangedListener scrollListener;

       public CommentsView(final Context context, final AttributeSet attrs) {
            super(context, attrs);

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.view_comments_part,this, true);

            commentAdapter = new CommentsViewAdapter(getContext());

            recyclerView = v.findViewById(R.id.recyclerView);
            // The RecyclerView does not scroll on its own here; paging follows the position of the
            // outer ScrollView instead.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(commentAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        public void setOnReplyCallback(CommentsViewAdapter.OnReplyCallback onReplyCallback){
          commentAdapter.setOnReplyCallback(onReplyCallback);
        }

        /**
         * Comments are listed under the article's url. Each call replaces the scroll
         * listener of the call before; detaching this view removes it.
         */
        public void initArticle(final int block, final int sign, final String url, final ScrollView  scrollView){
            loadCommentsArticle(block, sign, url);

            ViewTreeObserver vto = scrollView.getViewTreeObserver();
            vto.removeOnScrollChangedListener(scrollListener);

            vto.addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener()
            {
                @Override
                public void onScrollChanged() {

                    if(comments==null) return;
                    // Load the next page once the scroll view reaches its bottom
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);

                    // diff is the distance in pixels between the bottom of the ScrollView's last
                    // child and the bottom of the visible area. For example, a child bottom of
                    // 2400, a height of 800 and a scrollY of 1600 give 0, so the next page loads.
                    // Only exact equality triggers it.
                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                    if (diff == 0) {
                        loadNextComments();
                    }

                }
            });

        }

        private void loadCommentsArticle(int block, int sign, String url) {

            // The request runs asynchronously, and Retrofit on Android delivers the callbacks on
            // the main thread by default, so the views can be touched in onResponse.
            Call<GetCommentsResponse> call = ApiFacade.getInstance().getConfig().getCommentsArticle(block, sign, url);
            call.enqueue(new Callback<GetCommentsResponse>() {
                @Override
                public void onResponse(Call<GetCommentsResponse> call, Response<GetCommentsResponse> response) {
                    // An unsuccessful response and onFailure both leave the placeholder and the
                    // title as they are.
                    if (response.isSuccessful()) {
                        comments = response.body().comments;
                        TextView tview = CommentsView.this.findViewById(R.id.comm_title);
                        CommentsView.this.findViewById(R.id.shimmer_container).setVisibility(GONE);
                        if (comments == null || comments.isEmpty()) {
                            tview.setVisibility(VISIBLE);
                            tview.setText("Нет комментариев.");
                        } else {
                            tview.setVisibility(GONE);
                            // Worked example: 45 comments get Adv(-1) at index 10 (size 46), then
                            // Adv(-1) at index 20 (size 47), then Adv(-2) at index 40 (size 48).
                            // The checks use the size after the earlier insertions, so 39 comments
                            // grow to 41 and still get the third entry.
                            if (comments.size() > 20) {
                                comments.add(10, new Adv(-1));
                                if (comments.size() > 20) {
                                    comments.add(20, new Adv(-1));
                                    if (comments.size() > 40) {
                                        comments.add(40, new Adv(-2));
                                    }
                                }
                            }
                            // Shows the first page right away, without waiting for a scroll.
                            loadNextComments();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetCommentsResponse> call, Throwable t) {
                }
            });
        }

        /**
         * This is the horoscope counterpart of initArticle. The only difference is that
         * the section is a number here.
         */
        public void init(final int block, final int sign, int section, final ScrollView scrollView) {
            loadComments(block, sign, section);

            ViewTreeObserver vto = scrollView.getViewTreeObserver();
            vto.removeOnScrollChangedListener(scrollListener);

            vto.addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener()
            {
                @Override
                public void onScrollChanged() {

                    if(comments==null) return;
                    // Load the next page once the scroll view reaches its bottom
                    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);

                    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                    if (diff == 0) {
                        loadNextComments();
                    }

                }
            });

        }

        private void loadComments(int block, int sign, int section) {

                    Call<GetCommentsResponse> call = ApiFacade.getInstance().getConfig().getComments(block, sign, section);
                    call.enqueue(new Callback<GetCommentsResponse>() {
                        @Override
                        public void onResponse(Call<GetCommentsResponse> call, Response<GetCommentsResponse> response) {
                            if(response.isSuccessful()) {
                                comments = response.body().comments;
                                TextView tview = CommentsView.this.findViewById(R.id.comm_title);
                                CommentsView.this.findViewById(R.id.shimmer_container).setVisibility(GONE);
                                if (comments==null||comments.isEmpty()) {
                                    tview.setVisibility(VISIBLE);
                                    tview.setText("Нет комментариев.");
                                } else {
                                    tview.setVisibility(GONE);
                                    // Same insertion as for articles. For example, a list of 21
                                    // comments gets Adv entries at indexes 10 and 20 and ends with
                                    // 23 entries.
                                    if(comments.size()>20){
                                      comments.add(10, new Adv(-1));
                                      if(comments.size()>20){
                                         comments.add(20, new Adv(-1));
                                         if(comments.size()>40){
                                           comments.add(40, new Adv(-2));
                                         }
                                      }
                                    }
                                    loadNextComments();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<GetCommentsResponse> call, Throwable t) {
                            }
                    });
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }

        /**
         * Appends the next slice of comments to the adapter and moves the cursor past it. With 48
         * entries, successive calls add 0–10, 10–20, 20–30, 30–40 and 40–48. After that,
         * subList(48, 48) is empty and nothing more is inserted.
         */
        private void loadNextComments() {
            // isLoading is set and cleared inside this same call, so it only blocks a call that
            // arrives while the slice is being added.
            if(comments==null||isLoading) return;
            isLoading = true;

            int end = Math.min(comments.size(), currentElement+ ITEMS_PER_PAGE);

            // subList is a view of comments; addData copies its element references into the
            // adapter's own list with addAll.
            commentAdapter.addData( comments.subList(currentElement, end));
            currentElement = end;

            isLoading = false;
        }
    }
