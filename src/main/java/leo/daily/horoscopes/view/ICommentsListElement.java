package leo.daily.horoscopes.view;

/**
 * An element of a comment list: a comment or an ad row.
 */
public interface ICommentsListElement {
    long getId();
}
