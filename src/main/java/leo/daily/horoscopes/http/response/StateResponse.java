package leo.daily.horoscopes.http.response;

import com.google.gson.annotations.SerializedName;

public class StateResponse {
    /**
     * 0 on success, any other value when the server refused the request. The key is the one
     * Const.ApiResParamNm.resultcode names.
     */
    @SerializedName("result_code")
    public int resultCode;
}
