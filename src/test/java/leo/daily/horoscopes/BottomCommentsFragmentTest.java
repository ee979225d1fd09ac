package leo.daily.horoscopes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import leo.daily.horoscopes.fragment.BottomCommentsFragment;

@RunWith(RobolectricTestRunner.class)
public class BottomCommentsFragmentTest extends AppTestBase {

    @Test
    public void showsAsBottomSheetWithTheReplyLayout() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BottomCommentsFragment f = BottomCommentsFragment.createInstance("10", "Лев");
        f.show(a.getSupportFragmentManager(), "comments");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(f.getDialog() instanceof BottomSheetDialog);
        assertTrue(f.getDialog().isShowing());
        assertNotNull(f.getDialog().findViewById(R.id.commentET));
    }
}
