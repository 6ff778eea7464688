package bramerex.nadion.com.nasamultimedialibrary.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static final String BASE_URL = System.getProperty("bramerex.nasa_api_url", "https://images-api.nasa.gov/");
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {

        // Builds the Retrofit instance on the first call and returns that same instance
        // afterwards.
        if (retrofit== null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // answers on the main thread, as on Android, where the callbacks touch views
                    .callbackExecutor(new Executor() {
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
