package leo.daily.horoscopes.view;

/**
 * An element of an article list.
 */
public interface ArticleListElement {
    long getId();
}
