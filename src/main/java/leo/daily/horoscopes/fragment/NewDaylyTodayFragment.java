/*
 * Shows one sign's horoscope text for the period chosen by sectionType, fetched from the server.
 * onViewCreated fills the sign header and period title and shows the ad container only for
 * sectionType 3. It then calls loadDesc, whose Retrofit callback passes a successful body to
 * handleDescReponceBodyData. That method hides the loading layout and fills the content, date and
 * special rows.
 */
package leo.daily.horoscopes.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetDailyHoroDescResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewDaylyTodayFragment extends AbstractSectionFragment implements Const {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView tv_HoroType;
    private TextView tv_DailyType;
    private String sign_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_fragment_daily_horocope, container, false);
    }

    @Override
    int getBlockNumber() {
        return 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the sign index from the R.integer.sign_id resource; setSignName leaves sign_name
        // unchanged for any index outside 0 to 11.
        setSignName(getResources().getInteger(R.integer.sign_id));
        // Only sectionType 3 shows the ad container; every other value hides it, so sectionType 0
        // gives GONE.
        if (sectionType == 3){
            view.findViewById(R.id.ad_view_container1).setVisibility(View.VISIBLE);
        }else  {view.findViewById(R.id.ad_view_container1).setVisibility(View.GONE);}
        tv_HoroType = view.findViewById(R.id.tv_horoname);
        tv_DailyType = view.findViewById(R.id.tv_dailyhorotype);
        tv_HoroType.setText(getSignRusName());
        Typeface tfRu = Typeface.createFromAsset(getActivity().getAssets(),"zrussian.ttf");
        tv_HoroType.setTypeface(tfRu);
        // Must run after tv_DailyType is assigned above, since it writes into that view.
        setDailyHoroscopeType(sectionType);
        loadDesc();
    }

    private void loadDesc() {
        // The request is asynchronous; on failure or a non-successful HTTP status nothing is
        // updated, so the loading layout stays visible.
        ApiFacade.getInstance().getConfig()
                .getDailyHoroDesc(getBlockNumber(),signNum, sectionType)
                .enqueue(new Callback<GetDailyHoroDescResponse>() {
                    @Override
                    public void onResponse(Call<GetDailyHoroDescResponse> call, Response<GetDailyHoroDescResponse> response) {
                            if (response.isSuccessful()) {
                                GetDailyHoroDescResponse body = response.body();
                                handleDescReponceBodyData(body);
                        }
                    }
                    @Override
                    public void onFailure (Call<GetDailyHoroDescResponse> call, Throwable t) {
                    }
                });
    }
    private void handleDescReponceBodyData(GetDailyHoroDescResponse body) {
        // Returns before touching any view when the body or its text is missing.
        if (body == null || body.horoscope == null) return;
        // The callback can arrive after the fragment's view is gone, so getView() is checked
        // before any findViewById on it.
        if (getView() == null) return;
        ShimerLayout.setVisibility(View.GONE);

        contentTV.setText(body.horoscope);
        TextView dailyTV = getView().findViewById(R.id.tv_daily_date);
        dailyTV.setText(body.dailyDate);
        // An empty or null dailySpecial hides its row; any other value is shown in it.
        if (TextUtils.isEmpty(body.dailySpecial)){
            getView().findViewById(R.id.tv_daily_special).setVisibility(View.GONE);
        }else{
            TextView specialTV = getView().findViewById(R.id.tv_daily_special);
            specialTV.setText(body.dailySpecial);
        }
    }
    private void setDailyHoroscopeType(int sectionType) {
        // Values other than 0 to 3 leave the title as the layout set it; for example, 2 shows
        // weekly_title.
        switch (sectionType){
            case 0: tv_DailyType.setText(R.string.daily_today_title); break;
            case 1: tv_DailyType.setText(R.string.daily_tomorrow_title); break;
            case 2: tv_DailyType.setText(R.string.weekly_title); break;
            case 3: tv_DailyType.setText(R.string.monthly_title); break;
        }
    }
    private void setSignName (int signID)
    {
        if (signID == 0) sign_name = "aries";
        if (signID == 1) sign_name = "taurus";
        if (signID == 2) sign_name = "gemini";
        if (signID == 3) sign_name = "cancer";
        if (signID == 4) sign_name = "leo";
        if (signID == 5) sign_name = "virgo";
        if (signID == 6) sign_name = "libra";
        if (signID == 7) sign_name = "scorpio";
        if (signID == 8) sign_name = "sagittarius";
        if (signID == 9) sign_name = "capricorn";
        if (signID == 10) sign_name = "aquarius";
        if (signID == 11) sign_name = "pisces";
    }
}
