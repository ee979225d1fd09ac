/*
 * Common activity base: caches the application object, runs an initialize hook each time a layout
 * is set, and shows a long toast on every resume when no network is available.
 */
package leo.daily.horoscopes.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import leo.daily.horoscopes.App;
import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.http.HttpRequestHelper;

public class BaseActivity extends AppCompatActivity implements Const {

    protected App mApplicationContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The cast fails unless the application object is an App.
        mApplicationContext = (App) getApplicationContext();
    }

    @Override
    public void setContentView(int layoutResID) {

        super.setContentView(layoutResID);
        // Runs after the layout is inflated, so an override of initialize can look up its views.
        initialize();
    }

    public void initialize() {
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (!HttpRequestHelper.getInstance().checkNetworkAvailable(this)) {
            Toast.makeText(this, "Проверьте соединение с интернетом", Toast.LENGTH_LONG).show();
        }
    }
}
