package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import leo.daily.horoscopes.model.CommentTo;

public class GetCommentsResponse {
    /**
     * The "comment" array, roots each followed by their replies; an empty list stays when the key
     * is absent. It stays a mutable ArrayList because CommentsView inserts ad markers into it.
     */
    @SerializedName("comment")
    public ArrayList<CommentTo> comments = new ArrayList<>();
}
