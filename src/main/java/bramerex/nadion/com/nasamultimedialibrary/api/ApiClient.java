package bramerex.nadion.com.nasamultimedialibrary.api;

import retrofit2.Retrofit;

public class ApiClient {
    public static final String BASE_URL = "https://images-api.nasa.gov/";
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {

        // Builds the Retrofit instance on the first call and returns that same instance
        // afterwards.
        if (retrofit== null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(d.a.a.a_2.a())
                    .build();
        }
        return retrofit;
    }
}
