package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class YouTubeVideoDataResponse {
    /**
     * The sign's videos under "videos"; an empty list stays when the key is absent.
     */
    @SerializedName("videos")
    ArrayList<Youtube> youTubeArrayList = new ArrayList<>();

    public ArrayList<Youtube> getYouTubeArrayList() {
        return youTubeArrayList;
    }
}
