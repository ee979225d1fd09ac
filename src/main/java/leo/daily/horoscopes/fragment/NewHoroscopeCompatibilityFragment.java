/*
 * Shows the compatibility text for this fragment's sign paired with a second sign picked by
 * sectionType. onViewCreated writes the pair into the header and starts loadDesc. Its Retrofit
 * callback hands a successful body to handleDescReponceBodyData, which hides the loading layout
 * and shows horoDesc. Two geometry helpers test whether a view is on screen.
 */
package leo.daily.horoscopes.fragment;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.GetCompHoroDescResponce;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewHoroscopeCompatibilityFragment extends AbstractSectionFragment implements Const {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_fragment_compatibility_horoscope, container, false);
    }

    @Override
    int getBlockNumber() {
        return 5;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView headerTypeSign = view.findViewById(R.id.tv_horotype_sign);
        // Here sectionType is the index of the second sign, so names "A" and "B" give the header
        // "A + B".
        headerTypeSign.setText(String.format("%s + %s", getSignRusName(), getSignRusName(sectionType)));
        Typeface tfRu = Typeface.createFromAsset(getActivity().getAssets(),"zrussian.ttf");
        headerTypeSign.setTypeface(tfRu);
        loadDesc();
    }

    private void loadDesc() {
        // Failures and non-successful statuses are ignored, leaving the loading layout shown.
        ApiFacade.getInstance().getConfig()
                .getHoroDesc(getBlockNumber(),signNum, sectionType)
                .enqueue(new Callback<GetCompHoroDescResponce>() {
                    @Override
                    public void onResponse(Call<GetCompHoroDescResponce> call, Response<GetCompHoroDescResponce> response) {
                        if (response.isSuccessful()) {
                            GetCompHoroDescResponce body = response.body();
                                handleDescReponceBodyData(body);
                        }
                    }
                    @Override
                    public void onFailure (Call<GetCompHoroDescResponce> call, Throwable t) {
                    }
                });
    }
    private void handleDescReponceBodyData(GetCompHoroDescResponce body) {
        // A null body or null horoDesc leaves the screen untouched.
        if (body == null || body.horoDesc == null) return;
        ShimerLayout.setVisibility(View.GONE);
        contentTV.setText(body.horoDesc);

    }
    public static boolean isVisible(final View view, ViewGroup container) {
        if (view == null) {
            return false;
        }
        if (!view.isShown()) {
            return false;
        }
        // The screen rectangle starts at 0,0 with the container's size, and Rect.intersect reports
        // overlap. With a 1080x1920 container, a view whose global rect starts at y 2000 gives
        // false.
        final Rect actualPosition = new Rect();
        view.getGlobalVisibleRect(actualPosition);
        final Rect screen = new Rect(0, 0, container.getWidth(), container.getHeight());
        return actualPosition.intersect(screen);
    }
    private boolean checkViewAndUpdate(View view, ViewGroup vg) {
        Rect _scrollBounds = new Rect();
        vg.getHitRect(_scrollBounds);
        // getLocalVisibleRect overwrites the hit rect just stored, so the result is true exactly
        // when some part of the view is visible.
        if (view.getLocalVisibleRect(_scrollBounds)) {
             return true;
        } else {
            return false;
        }
    }
}
