package leo.daily.horoscopes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.response.StateResponse;
import leo.daily.horoscopes.utils.PrefMgr;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reply bar under the comments. A comment is posted under the block as comment_type and under
 * "sign_section" as key, where section is the page number or, for an article, its url; the
 * comments views list the same place.
 */
public class ReplyView extends LinearLayout {

    private final EditText commentET;
    private final TextView replyTo;
    private int sign;
    private int block;
    private String section;
    /**
     * Id of the comment being answered, 0 for a new comment.
     */
    private int rootId = 0;

    public ReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_reply, this);
        commentET = findViewById(R.id.commentET);
        replyTo = findViewById(R.id.replyTo);
        findViewById(R.id.sendBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
    }

    public void init(int sign, int block, int section) {
        this.sign = sign;
        this.block = block;
        this.section = String.valueOf(section);
    }

    /**
     * Article comments are kept under the article's url instead of a section number.
     */
    public void initArticle(int sign, int block, int section, String url) {
        init(sign, block, section);
        this.section = url;
    }

    /**
     * The next comment answers the comment with this id.
     */
    public void setReplyMode(String name, int commentId) {
        rootId = commentId;
        replyTo.setText("Ответ для " + name);
        replyTo.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        commentET.requestFocus();
    }

    private void postComment() {
        String content = commentET.getText().toString();
        if (content.trim().isEmpty()) {
            commentET.setError("Напишите комментарий");
            return;
        }
        // The name is the one saved from the drawer.
        String name = new PrefMgr(getContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE))
                .getString("user_name", "");
        if (name.isEmpty()) {
            commentET.setError("Укажите своё имя в меню");
            return;
        }
        String date = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date());
        ApiFacade.getInstance().getConfig().postComment(block, sign + "_" + section, name, date, rootId, content)
                .enqueue(new Callback<StateResponse>() {
                    @Override
                    public void onResponse(Call<StateResponse> call, Response<StateResponse> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().resultCode == 0) {
                            commentET.setText("");
                            rootId = 0;
                            replyTo.setVisibility(GONE);
                            Toast.makeText(getContext(), "Комментарий отправлен", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "Ошибка", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<StateResponse> call, Throwable t) {
                        Toast.makeText(getContext(), "Ошибка", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
