/*
 * Gson target for a daily horoscope: date, text and special note, each empty when its key is
 * absent.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

public class GetDailyHoroDescResponse {
    @SerializedName("daily_date")
    public String dailyDate = "";

    @SerializedName("horoscope")
    public String horoscope  = "";

    @SerializedName("daily_special")
    public String dailySpecial = "";
}
