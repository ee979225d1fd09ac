package leo.daily.horoscopes.utils;

public class TextParser {

    /**
     * The text up to its first line break, or the whole text when it has none.
     */
    public static String getFirstParagraph(String text) {
        int end = text.indexOf('\n');
        return end < 0 ? text : text.substring(0, end);
    }
}
