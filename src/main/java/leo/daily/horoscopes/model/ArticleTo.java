/*
 * Carries one article parsed by Gson from keys such as "title", "img", "citata" and "text", with a
 * getter for each, and serves as an ArticleListElement through getId.
 */
package leo.daily.horoscopes.model;

import com.google.gson.annotations.SerializedName;

import leo.daily.horoscopes.view.ArticleListElement;

public class ArticleTo implements ArticleListElement {
    @SerializedName("id")
    public int article_id ;

    @SerializedName("title")
    String article_title ;

    @SerializedName("img")
    String article_img ;

    @SerializedName("description")
    String article_desc ;

    @SerializedName("citata")
    String article_citata ;

    @SerializedName("text")
    String article_text ;

    @SerializedName("url")
    String article_url ;

    /**
     * Gson calls this no-args constructor before filling the keys that are present, so missing
     * keys read as zero or empty rather than null; a key sent as JSON null still sets null.
     */
    public ArticleTo() {
        article_id = 0;
        article_title = "";
        article_img = "";
        article_desc = "";
        article_citata = "";
        article_text = "";
        article_url = "";
    }

    public String getArticleCitata() {
        return article_citata;
    }

    public String getArticleDesc() {
        return article_desc;
    }

    public int getArticleId() {
        return article_id;
    }

    public String getArticleImg() {
        return article_img;
    }

    public String getArticleText() {
        return article_text;
    }

    public String getArticleTitle() {
        return article_title;
    }

    public String getArticleUrl() {
        return article_url;
    }

    /**
     * Widens the int id to the long the interface returns, so id 42 becomes 42L.
     */
    @Override
    public long getId() {
        return article_id;
    }

}
