/*
 * Gson target for one video entry: title and id, both empty strings when their keys are absent.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

public class Youtube {

    @SerializedName("youtube_title")
    String title = "";

    @SerializedName("youtube_id")
    String id = "";

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
