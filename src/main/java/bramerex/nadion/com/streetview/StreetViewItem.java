package bramerex.nadion.com.streetview;

/**
 * One place of the street view grid, as read from res/raw/street_views.json.
 */
public class StreetViewItem {

    private String title;
    private String imageUrl;
    private String panoramaId;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPanoramaId() {
        return panoramaId;
    }
}
