package leo.daily.horoscopes.model;

import leo.daily.horoscopes.view.ICommentsListElement;

/**
 * An ad row in a comment list; its id is negative so it never matches a comment.
 */
public class Adv implements ICommentsListElement {

    private final int id;

    public Adv(int id) {
        this.id = id;
    }

    @Override
    public long getId() {
        return id;
    }
}
