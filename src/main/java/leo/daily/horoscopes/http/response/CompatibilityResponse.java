/*
 * Holds a compatibility reply parsed by Gson: the text under "compatibility_content" and the list
 * under "comment", both read through getters.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import leo.daily.horoscopes.model.CommentTo;

public class CompatibilityResponse {

    /**
     * Has no initializer, so it stays null when the key is absent.
     */
    @SerializedName("compatibility_content")
    String compatibilityContent;

    @SerializedName("comment")
    ArrayList<CommentTo> comments = new ArrayList<>();

    public List<CommentTo> getComments() {
        return comments;
    }

    public String getCompatibilityContent() {
        return compatibilityContent;
    }
}
