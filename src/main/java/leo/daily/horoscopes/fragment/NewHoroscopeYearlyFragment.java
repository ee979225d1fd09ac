/*
 * Shows a fixed yearly horoscope text chosen by sectionType from string resources, with no network
 * request; onViewCreated sets contentTV from getContentId.
 */
package leo.daily.horoscopes.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;

public class NewHoroscopeYearlyFragment extends AbstractSectionFragment implements Const {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_fragment_yearly_horoscope, container, false);
    }

    @Override
    int getBlockNumber() {
        return 2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setText receives a string resource id, so the text is resolved from resources for the
        // current locale.
        contentTV.setText(getContentId(sectionType));
    }

    private int getContentId(int sectionType) {
            // Maps 0 general, 1 love, 2 work, 3 money, 4 health; any other sectionType throws
            // IllegalArgumentException out of onViewCreated.
            switch (sectionType) {
                case 0:
                    return R.string.yearly_general_content;

                case 1:
                    return R.string.yearly_love_content;
                case 2:
                    return R.string.yearly_work_content;
                case 3:
                    return R.string.yearly_money_content;
                case 4:
                    return R.string.yearly_health_content;
                default:
                    throw new IllegalArgumentException();
            }
    }
}
