/*
 * Gson target: the "articles" array becomes this public ArticleTo list, null if absent.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import leo.daily.horoscopes.model.ArticleTo;

public class GetArticleListResponse {
    @SerializedName("articles")
    public ArrayList<ArticleTo> articlelist;
}
