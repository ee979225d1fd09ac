/*
 * Bottom sheet for writing a comment. It shows a text field and a send button; on send it passes
 * the text and an author name to the registered callback and dismisses itself. The name comes from
 * the arguments set by createInstance. When that name is empty, it comes instead from the
 * "user_name" value in the "Horoscope_preference" preferences. A callback must be registered
 * through setOnCommentPostCallback before the send button is used.
 */
package leo.daily.horoscopes.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.utils.PrefMgr;

public class BottomCommentsFragment extends BottomSheetDialogFragment {
    private static final String USER_NAME = "userName";

    private onCommentPostCallback callback;

    /**
     * Only userName is stored, under USER_NAME; blockId is not put into the arguments.
     */
    public static BottomCommentsFragment createInstance(String blockId, String userName) {
        BottomCommentsFragment instance = new BottomCommentsFragment();
        Bundle args = new Bundle();
        args.putString(USER_NAME, userName);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.view_reply, container, false);
        // Resizes the dialog window when the keyboard opens so the input stays above it;
        // getDialog() is available here because the fragment is shown as a dialog.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle b = getArguments();

        // Arguments are set only by createInstance; a missing name reads as empty.
        String userName = b.getString(USER_NAME, "");

        // The name is fixed when the view is created, so a name saved after that is not picked up
        // by this sheet.
        final String name = userName.isEmpty() ? getUserName() : userName;
        final EditText commentET = view.findViewById(R.id.commentET);
        view.findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw text, which may be empty; the sheet dismisses after the callback
                // returns.
                callback.action(commentET.getText().toString(), name);
                dismiss();
            }
        });

    }

    /**
     * Writes under the same key that getUserName reads, so the next sheet opened with an empty
     * name uses this value.
     */
    public void saveUserName(String name) {
        SharedPreferences preferences = getContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(preferences);
        prefMgr.put("user_name", name);
    }

    public String getUserName() {
        SharedPreferences preferences = getContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(preferences);

        return prefMgr.getString("user_name", "");
    }

    public interface onCommentPostCallback {
        void action(String comment, String name);
    }

    public void setOnCommentPostCallback(onCommentPostCallback callback) {
        this.callback = callback;
    }

}
