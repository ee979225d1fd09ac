/*
 * One comment parsed by Gson, with root_id, rating, author, date and text fields, plus a wasLiked
 * flag that no annotated key fills.
 */
package leo.daily.horoscopes.model;

import com.google.gson.annotations.SerializedName;

import leo.daily.horoscopes.view.ICommentsListElement;

public class CommentTo implements ICommentsListElement {

    @SerializedName("root_id")
    public int rootId;

    @SerializedName("comment_id")
    int commentId ;

    @SerializedName("posted_name")
    String postedName ;

    @SerializedName("date")
    String date ;

    @SerializedName("comment_content")
    String commentContent ;

    @SerializedName("rating")
    public int rating;

    /**
     * Has no annotation, but Gson maps fields by their own name, so a "wasLiked" key would still
     * set it.
     */
    public boolean wasLiked;

    /**
     * Rating is not set here and keeps Java's default of zero.
     */
    public CommentTo() {
        rootId = 0;
        commentId = 0;
        postedName = "";
        date = "";
        commentContent = "";
        wasLiked = false;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public int getCommentId() {
        return commentId;
    }

    public String getDate() {
        return date;
    }

    /**
     * Exposes comment_id, not root_id, as the element id.
     */
    @Override
    public long getId() {
        return commentId;
    }

    public String getPostedName() {
        return postedName;
    }
}
