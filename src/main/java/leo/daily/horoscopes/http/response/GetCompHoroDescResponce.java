/*
 * Gson target holding the text under "horoscope", null if absent.
 */
package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

public class GetCompHoroDescResponce {
    @SerializedName("horoscope")
    public String horoDesc;
}
