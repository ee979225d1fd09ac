package leo.daily.horoscopes.http;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide holder of the Retrofit ApiService. The base URL is the system property
 * "horoscopes.api.url" (default the production host); the service is built again when it
 * changes. Callbacks run on the main thread.
 */
public class ApiFacade {
    private static final String DEFAULT_URL = "https://horo-api.example/api/";

    private static ApiFacade m_singleTone = null;
    private ApiService config;
    private String baseUrl;

    public static synchronized ApiFacade getInstance() {
        if (m_singleTone == null)
            m_singleTone = new ApiFacade();
        return m_singleTone;
    }

    public synchronized ApiService getConfig() {
        String url = System.getProperty("horoscopes.api.url", DEFAULT_URL);
        if (config == null || !url.equals(baseUrl)) {
            baseUrl = url;
            config = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build()
                    .create(ApiService.class);
        }
        return config;
    }
}
