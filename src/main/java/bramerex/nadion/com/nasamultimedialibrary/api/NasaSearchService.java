/*
 * Retrofit interface for the NASA images API. Retrofit resolves each relative path against
 * ApiClient.BASE_URL. The four search methods hit the same "search" endpoint and differ only in
 * whether q and media_type are sent; each always sends year_start, year_end and page.
 * getResourceURLs fetches the asset list for one nasa_id.
 */
package bramerex.nadion.com.nasamultimedialibrary.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NasaSearchService {

    // this is an API service for GETting the API response for a
    // series of search terms pertaining to the year_start/year_end

    @GET("search")
    Call<SearchResponse> searchMediaByType(
            @Query("q") String terms,
            @Query("media_type") String mediaType,
            @Query("year_start") int yearStart,
            @Query("year_end") int yearEnd,
            @Query("page") int page
    );

    /**
     * Like searchMediaByType but without media_type, so every media type can match.
     */
    @GET("search")
    Call<SearchResponse> searchMedia(
            @Query("q") String terms,
            @Query("year_start") int yearStart,
            @Query("year_end") int yearEnd,
            @Query("page") int page
    );

    /**
     * Sends no q and no media_type, so only the year range and page narrow the results.
     */
    @GET("search")
    Call<SearchResponse> searchRecent(
            @Query("year_start") int yearStart,
            @Query("year_end") int yearEnd,
            @Query("page") int page
    );

    /**
     * Sends media_type but no q.
     */
    @GET("search")
    Call<SearchResponse> searchRecentByType(
            @Query("media_type") String mediaType,
            @Query("year_start") int yearStart,
            @Query("year_end") int yearEnd,
            @Query("page") int page
    );


    /**
     * The id is placed in the path; Retrofit URL-encodes it by default.
     */
    @GET("asset/{nasa_id}")
    Call<AssetUrlResponse> getResourceURLs(@Path("nasa_id") String nasaId);

}
