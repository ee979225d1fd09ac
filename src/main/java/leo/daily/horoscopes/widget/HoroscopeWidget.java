package leo.daily.horoscopes.widget;

import leo.daily.horoscopes.R;

/**
 * Home-screen widget with today's horoscope of the app's sign.
 */
public class HoroscopeWidget extends AbstractWidget {

    @Override
    int getLayoutId() {
        return R.layout.widget_horoscope;
    }
}
