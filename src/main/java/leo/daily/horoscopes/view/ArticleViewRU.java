package leo.daily.horoscopes.view;

import android.content.Context;
import android.util.AttributeSet;

import leo.daily.horoscopes.activity.ArticleActivityRU;

/**
 * Article list of the Russian home screen; it opens ArticleActivityRU.
 */
public class ArticleViewRU extends ArticleView {

    public ArticleViewRU(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Class<?> getArticleActivity() {
        return ArticleActivityRU.class;
    }
}
