/*
 * Lazily builds one Retrofit client that is shared by every caller, pointed at the NASA images
 * API. Gson decodes response bodies, and callbacks run on the executor that
 * AppUtils.mainThreadExecutor() returns.
 */
package bramerex.nadion.com.nasamultimedialibrary.api;

import bramerex.nadion.com.util.AppUtils;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * The system property is read once, when the class loads, so setting it afterwards does not
     * change the URL.
     */
    public static final String BASE_URL = System.getProperty("bramerex.nasa_api_url", "https://images-api.nasa.gov/");
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {

        if (retrofit== null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(AppUtils.mainThreadExecutor())
                    .build();
        }
        return retrofit;
    }
}
