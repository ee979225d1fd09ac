/*
 * Gson target holding only the "comment" list; it starts empty, and getComments returns that same
 * list rather than a copy.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.model.CommentTo;

public class YearResponse {
    @SerializedName("comment")
    ArrayList<CommentTo> comments = new ArrayList<>();

    public List<CommentTo> getComments() {
        return comments;
    }
}
