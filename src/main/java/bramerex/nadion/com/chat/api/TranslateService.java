package bramerex.nadion.com.chat.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TranslateService {

    /** Translates a message's text (HTML) into language, an ISO 639-1 code such as "en". */
    @FormUrlEncoded
    @POST("translate")
    Call<TranslationResponse> translate(@Field("message_key") String messageKey, @Field("text") String text,
                                        @Field("language") String language, @Field("api_key") String apiKey);
}
