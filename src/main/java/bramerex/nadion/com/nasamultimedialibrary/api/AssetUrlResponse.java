/*
 * Gson model for the answer to the asset lookup: a collection whose items each hold one href. It
 * also carries a previewUrl field with a setter, so a caller can store a chosen URL on the parsed
 * object.
 */
package bramerex.nadion.com.nasamultimedialibrary.api;

import java.util.ArrayList;

public class AssetUrlResponse {

    @Override
    public String toString() {
        // Returns a fixed label rather than any field values.
        return "AssetUrlApiResponse";
    }

    private AssetCollection collection;

    private String previewUrl;

    public AssetCollection getCollection() {
        return collection;
    }

    public class AssetCollection {
        private String href;
        private ArrayList<AssetItem> items;

        public String getHref() {
            return href;
        }

        public ArrayList<AssetItem> getItems() {
            return items;
        }

    }

    public class AssetItem {
        public String href;

        public String getHref() {
            return href;
        }

    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

}
