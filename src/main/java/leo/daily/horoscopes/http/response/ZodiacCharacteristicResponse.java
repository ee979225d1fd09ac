/*
 * Gson target for a zodiac description: text under "zodiac_content" and comments under "comment",
 * both empty by default, and the getters hand back the fields themselves.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import leo.daily.horoscopes.model.CommentTo;

public class ZodiacCharacteristicResponse {

    @SerializedName("zodiac_content")
    String zodiacContent = "";

    @SerializedName("comment")
    ArrayList<CommentTo> comments = new ArrayList<>();

    public ArrayList<CommentTo> getComments() {
        return comments;
    }

    public String getZodiacContent() {
        return zodiacContent;
    }
}
