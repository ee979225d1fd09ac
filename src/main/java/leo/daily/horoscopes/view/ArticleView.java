/*
 * Fills a RecyclerView of article cards from one getArticleList call made in init; until the reply
 * arrives, or when it fails or has no list, no adapter is set and nothing shows. Each row binds
 * title, description and an image loaded by Glide, and a tap starts the screen that
 * getArticleActivity returns with the article's id and url as extras, which a subclass overrides
 * to open another screen.
 */
package leo.daily.horoscopes.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.activity.ArticleActivity;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetArticleListResponse;
import leo.daily.horoscopes.model.ArticleTo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Article list of the home screen; a tap opens the article with its "id" and "url".
 */
public class ArticleView extends RecyclerView {

    public ArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A vertical list; with nested scrolling off it measures all rows inside the outer scroll
        // view.
        setLayoutManager(new LinearLayoutManager(context));
        // The outer ScrollView does the scrolling.
        setNestedScrollingEnabled(false);
    }

    public void init(int block, int sign, int section, ScrollView scrollView) {
        // ApiFacade posts callbacks to the main looper, so setAdapter here runs on the UI thread.
        ApiFacade.getInstance().getConfig().getArticleList(block, sign, section).enqueue(new Callback<GetArticleListResponse>() {
            @Override
            public void onResponse(Call<GetArticleListResponse> call, Response<GetArticleListResponse> response) {
                // A null articlelist sets no adapter; an empty list sets one with zero rows.
                if (response.isSuccessful() && response.body() != null && response.body().articlelist != null) {
                    setAdapter(new ArticleAdapter(response.body().articlelist));
                }
            }

            @Override
            public void onFailure(Call<GetArticleListResponse> call, Throwable t) {
            }
        });
    }

    /**
     * The screen that shows one article.
     */
    protected Class<?> getArticleActivity() {
        return ArticleActivity.class;
    }

    private class ArticleAdapter extends Adapter<ViewHolder> {

        private final List<ArticleTo> articles;

        ArticleAdapter(List<ArticleTo> articles) {
            this.articles = articles;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_article, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ArticleTo article = articles.get(position);
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.title)).setText(article.getArticleTitle());
            ((TextView) view.findViewById(R.id.description)).setText(article.getArticleDesc());
            // Glide ties the load to the view, and a new load into a recycled row's ImageView
            // replaces that row's earlier request.
            Glide.with(view).load(article.getArticleImg()).into((ImageView) view.findViewById(R.id.tv_img));
            // The listener is set on every bind, so a recycled row opens the article it now shows,
            // not the one it showed before.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getArticleActivity is overridable, so ArticleViewRU rows open
                    // ArticleActivityRU with the same extras.
                    Intent intent = new Intent(getContext(), getArticleActivity());
                    intent.putExtra("id", article.getArticleId());
                    intent.putExtra("url", article.getArticleUrl());
                    getContext().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }
    }
}
