package bramerex.nadion.com.chat.api;

import bramerex.nadion.com.util.AppUtils;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TranslateApiClient {
    // No address of the service is known here, only a key placeholder: set yours here.
    public static final String BASE_URL = System.getProperty("bramerex.translate_api_url", "https://your-translate-api-host/");
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {

        // Answers come on the main thread, which the adapter's callbacks need for their views.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(AppUtils.mainThreadExecutor())
                    .build();
        }
        return retrofit;
    }
}
