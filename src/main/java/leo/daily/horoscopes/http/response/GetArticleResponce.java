/*
 * Gson target reading the "articles" key as a single string.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

public class GetArticleResponce {
    @SerializedName("articles")
    public String articleDesc ;
}
