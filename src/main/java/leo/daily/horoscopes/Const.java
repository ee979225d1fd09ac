package leo.daily.horoscopes;

/**
 * Names shared by the screens and HttpRequestHelper: the API paths, the request and reply field
 * names, the reply codes and the zodiac signs.
 */
public interface Const {

    /**
     * Each value is the path that HttpRequestHelper appends to its base URL.
     */
    enum ApiName {
        article_list("article_list.php"),
        article_data("article_data.php"),
        more_comments("more_comments.php"),
        comment_post("relay/comment_post.php"),
        daily_data("daily_data.php"),
        apps_comments("apps_comments.php"),
        yearly_horoscope("yearly_horoscope.php"),
        year_horoscope("year_horoscope.php"),
        zodiac_characteristic("zodiac_characteristic.php"),
        chinese_zodiac("chinese_zodiac.php"),
        compatibility("compatibility.php"),
        video_list("video_list.php");

        private final String value;

        ApiName(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    /**
     * Form field names of the requests. The comment and daily fields match ApiService's.
     */
    enum ApiReqParamNm {
        article_id("article_id"),
        comment_mode("comment_mode"),
        comment_type("comment_type"),
        comment_key("key"),
        comment_posted_name("posted_name"),
        comment_date("date"),
        comment_root_id("root_id"),
        comment_content("comment_content"),
        daily_horo_type("horo_type"),
        daily_categ_type("categ_type"),
        yearly_type("yearly_type"),
        year_type("year_type"),
        year_category_type("year_category_type"),
        zodiac_type("zodiac_type"),
        chinese_type("chinese_type"),
        man_type("man_type"),
        woman_type("woman_type"),
        youtube_zodiac_type("youtube_zodiac_type");

        private final String value;

        ApiReqParamNm(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    /**
     * Reply field names. The result code key is the one StateResponse reads.
     */
    enum ApiResParamNm {
        resultcode("result_code");

        private final String value;

        ApiResParamNm(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    /**
     * Result codes of a reply; 0 is success.
     */
    enum ApiResCode {
        success(0),
        xml_file_error(1),
        db_connect_err(2),
        parameter_err(3),
        db_fetching_err(4),
        data_validation_err(5),
        data_parse_err(6);

        private final int code;

        ApiResCode(int code) {
            this.code = code;
        }

        /**
         * Returns null for a code that is not listed.
         */
        public static ApiResCode intToEnum(int code) {
            for (ApiResCode resCode : values()) {
                if (resCode.code == code) {
                    return resCode;
                }
            }
            return null;
        }
    }

    /**
     * Zodiac signs in order from aries (sign id 0) to pisces (sign id 11).
     */
    enum Horoscope {
        ARIES("Овен"),
        TAURUS("Телец"),
        GEMINI("Близнецы"),
        CANCER("Рак"),
        LEO("Лев"),
        VIRGO("Дева"),
        LIBRA("Весы"),
        SCORPIO("Скорпион"),
        SAGITTARIUS("Стрелец"),
        CAPRICORN("Козерог"),
        AQUARIUS("Водолей"),
        PISCES("Рыбы");

        private final String displayName;

        Horoscope(String displayName) {
            this.displayName = displayName;
        }

        /**
         * The sign's name in Russian.
         */
        public String getDisplayName() {
            return displayName;
        }
    }
}
