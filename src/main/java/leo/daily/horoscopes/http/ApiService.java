/*
 * Declares Retrofit calls that each send a form-encoded POST and decode the JSON reply into a
 * response class. Paths are relative to the base URL of the Retrofit instance that builds this
 * interface. Four methods call allData with the same three fields and differ only in response
 * type, so the caller picks the method whose class matches the data it asked for.
 */
package leo.daily.horoscopes.http;

import leo.daily.horoscopes.http.response.GetArticleListResponse;
import leo.daily.horoscopes.http.response.GetCommentsResponse;
import leo.daily.horoscopes.http.response.GetCompHoroDescResponce;
import leo.daily.horoscopes.http.response.GetDailyHoroDescResponse;
import leo.daily.horoscopes.http.response.StateResponse;
import leo.daily.horoscopes.http.response.YouTubeVideoDataResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    @FormUrlEncoded
    @POST("allComments")
    Call<GetCommentsResponse> getComments(@Field("horoscope") int horoscope, @Field("horo_type") int horoType, @Field("categ_type") int categType);

    /**
     * Same endpoint and fields as getComments, except that categ_type is sent as a string.
     */
    @FormUrlEncoded
    @POST("allComments")
    Call<GetCommentsResponse> getCommentsArticle(@Field("horoscope") int horoscope, @Field("horo_type") int horoType, @Field("categ_type") String categType);

    @FormUrlEncoded
    @POST("allData")
    Call<GetCompHoroDescResponce> getHoroDesc(@Field("horoscope") int horoscope, @Field("horo_type") int horoType, @Field("categ_type") int categType);

    @FormUrlEncoded
    @POST("allData")
    Call<GetDailyHoroDescResponse> getDailyHoroDesc(@Field("horoscope") int horoscope, @Field("horo_type") int horoType, @Field("categ_type") int categType);

    @FormUrlEncoded
    @POST("allData")
    Call<YouTubeVideoDataResponse> getVideoData(@Field("horoscope") int horoscope, @Field("horo_type") int horoType, @Field("categ_type") int categType);

    @FormUrlEncoded
    @POST("allData")
    Call<GetArticleListResponse> getArticleList(@Field("horoscope") int horoscope, @Field("horo_type") int horoType, @Field("categ_type") int categType);

    /**
     * Unlike the allData calls, this sends no horoscope field.
     */
    @FormUrlEncoded
    @POST("daily_data.php")
    Call<GetDailyHoroDescResponse> getDailyData(@Field("horo_type") int horoType, @Field("categ_type") int categType);

    /**
     * Posts under relay/, sending the comment's type, key, author name, date, parent id and text
     * as form fields.
     */
    @FormUrlEncoded
    @POST("relay/comment_post.php")
    Call<StateResponse> postComment(@Field("comment_type") int type, @Field("key") String key, @Field("posted_name") String posted_name, @Field("date") String date, @Field("root_id") int root_id, @Field("comment_content") String comment_content);

    /**
     * Sends only the comment id.
     */
    @FormUrlEncoded
    @POST("relay/comment_like.php")
    Call<StateResponse> like(@Field("comment_id") int comment_id);
}
