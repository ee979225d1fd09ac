/*
 * Replaces each listed text smiley in a TextView with its emoji, table row by row, and sets the
 * result back.
 */
package leo.daily.horoscopes.utils;

import android.widget.TextView;

/**
 * Shows the text smileys of a comment as emoji.
 */
public class EmojiParser {

    private static final String[][] SMILEYS = {
            {":-)", "\uD83D\uDE42"}, {":)", "\uD83D\uDE42"},
            {":-(", "\uD83D\uDE41"}, {":(", "\uD83D\uDE41"},
            {";)", "\uD83D\uDE09"}, {":D", "\uD83D\uDE03"}, {"<3", "\u2764\uFE0F"}};

    /**
     * A plain String is set back, so any styling spans on the text are lost.
     */
    public static void processView(TextView view) {
        String text = view.getText().toString();
        for (String[] smiley : SMILEYS) {
            text = text.replace(smiley[0], smiley[1]);
        }
        view.setText(text);
    }
}
