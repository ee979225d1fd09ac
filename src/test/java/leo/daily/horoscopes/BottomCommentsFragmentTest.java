/*
 * Checks the comment bottom sheet through its fragment. show() creates the fragment for block "10"
 * with a given name and hooks a callback that records each posted comment and name in the shared
 * field posted. It then shows the fragment and drains the main looper. send() types a comment,
 * taps send and expects the sheet to close, so every check on posted follows a show and then a
 * send.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import leo.daily.horoscopes.fragment.BottomCommentsFragment;

@RunWith(RobolectricTestRunner.class)
public class BottomCommentsFragmentTest extends AppTestBase {

    /**
     * Last comment and name pair the callback received, comment first. It is null until a send
     * reaches the callback, and each later post replaces it.
     */
    private String[] posted;

    private BottomCommentsFragment show(FragmentActivity a, String top) {
        BottomCommentsFragment f = BottomCommentsFragment.createInstance("10", top);
        f.setOnCommentPostCallback((comment, name) -> posted = new String[]{comment, name});
        f.show(a.getSupportFragmentManager(), "comments");
        // Idling the main looper runs the pending fragment transaction, so getDialog() then
        // returns the showing sheet.
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    private void send(Dialog sheet, String comment) {
        ((EditText) sheet.findViewById(R.id.commentET)).setText(comment);
        sheet.findViewById(R.id.sendBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet must close on a non-empty send, so a send that leaves it open fails here
        // before posted is checked.
        assertFalse(sheet.isShowing());
    }

    @Test
    public void showsAsBottomSheetWithTheReplyLayout() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BottomCommentsFragment f = show(a, "Лев");
        Dialog sheet = f.getDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertTrue(sheet.isShowing());
        assertNotNull(sheet.findViewById(R.id.commentET));
        send(sheet, "Отличный прогноз");
        assertArrayEquals(new String[]{"Отличный прогноз", "Лев"}, posted);

        // Without a name in the arguments, the stored one is sent.
        a.getSharedPreferences("Horoscope_preference", 0).edit().putString("user_name", "Анна").commit();
        // The preference is committed before this second fragment is shown on the same activity.
        // The fragment was created with an empty name, so the expected pair takes its name from
        // that write.
        send(show(a, "").getDialog(), "Согласна");
        assertArrayEquals(new String[]{"Согласна", "Анна"}, posted);
    }
}
