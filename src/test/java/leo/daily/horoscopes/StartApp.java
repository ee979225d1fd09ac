/*
 * Runs the app's real launch path under Robolectric, with native graphics and a 360 by 800 dp
 * screen, and reports what it shows instead of asserting. The splash activity only records the
 * intent it starts, so that intent is resolved to a class by reflection and then built with the
 * same intent, keeping its extras. Once the article list has an adapter, the window is laid out
 * again at its current size. Its visible texts are printed depth first, and it is drawn into a
 * bitmap saved as PNG.
 */
package leo.daily.horoscopes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import leo.daily.horoscopes.activity.SplashActivity;

/**
 * The start: the host's part only. It starts the replacement backend, launches the launcher
 * activity for the country given by -Dcountry (us or ru), follows the activity that it starts,
 * prints that screen's visible texts and writes target/screen-COUNTRY.png.
 * Run: mvn -B test -Dtest=StartApp -Dcountry=ru
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Defaults to "us". The value is used unchanged both as the SIM country and in the output
        // file name.
        String country = System.getProperty("country", "us");
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimCountryIso(country);
        // The device can play the bundled intro sound.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(screen, next).setup().get();
        RecyclerView articles = home.findViewById(R.id.recycleArticle);
        // Waiting for the adapter keeps the printed texts and the screenshot from catching the
        // list before it is filled in.
        waitFor(() -> articles.getAdapter() != null);

        View decor = home.getWindow().getDecorView();
        // Measuring with EXACTLY at the current size and laying out again gives views changed
        // after setup their final bounds before drawing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        System.out.println("Screen: " + screen.getSimpleName());
        printTexts(decor);
        // The bitmap matches the window size. PNG is lossless, so the quality value 100 has no
        // effect on the output.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String file = "target/screen-" + country + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void printTexts(View view) {
        // A hidden view is skipped along with its whole subtree. Buttons are TextViews, so their
        // labels print too.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
