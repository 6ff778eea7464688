/*
 * Gson model for a search answer. Gson fills fields by their Java names, because
 * GsonConverterFactory.create() sets no naming policy, so names such as date_created and
 * total_hits must match the JSON keys. The top-level collection holds the result items, the paging
 * links and the metadata. Each CollectionItem holds a list of ItemData (the title, id, type and
 * description) and a list of ItemLink. The fragment appends the items of each page to one list and
 * reads the links to decide whether another page exists.
 */
package bramerex.nadion.com.nasamultimedialibrary.api;

import java.util.ArrayList;

public class SearchResponse {

    @Override
    public String toString() {
        return "ApiResponse";
    }

    /**
     * Parsed from the JSON; if the body has no collection, this stays null.
     */
    private Collection collection;

    public Collection getCollection() {
        return collection;
    }

    public class Collection {
        private String href;
        private ArrayList<CollectionItem> items;
        private ArrayList<CollectionLink> links;
        private Metadata metadata;

        public String getHref() {
            return href;
        }

        public ArrayList<CollectionItem> getItems() {
            return items;
        }

        public ArrayList<CollectionLink> getLinks() {
            return links;
        }

        public Metadata getMetadata(){
            return metadata;
        }


    }

    public class CollectionItem {

        /**
         * Has a setter, so a caller can attach the asset lookup for this item after parsing.
         */
        public AssetUrlResponse assetUrlApiResponse;
        public String href;
        /**
         * The fields of each entry are read through the getters below.
         */
        public ArrayList<ItemData> data;
        public ArrayList<ItemLink> links;

        public AssetUrlResponse getAssetUrlApiResponses() {
            return assetUrlApiResponse;
        }

        public ArrayList<ItemData> getData() {
            return data;
        }

        public String getHref() {
            return href;
        }

        public ArrayList<ItemLink> getLinks() {
            return links;
        }

        public void setAssetUrlApiResponses(AssetUrlResponse assetUrls) {
            assetUrlApiResponse = assetUrls;
        }

    }

    public class ItemLink {
        public String href;
        public String rel;

        public String getHref() {
            return href;
        }

        public String getRel() {
            return rel;
        }

    }

    public class ItemData {
        public String date_created;
        public String description;
        public String media_type;
        public String nasa_id;
        public String title;

        public String getDate_created() {
            return date_created;
        }

        public String getDescription() {
            return description;
        }

        public String getMedia_type() {
            return media_type;
        }

        public String getNasa_id() {
            return nasa_id;
        }

        public String getTitle() {
            return title;
        }
    }

    public class Metadata {
        /**
         * The count of matches for the whole query, not for this page. The fragment shows it in
         * the subtitle.
         */
        private int total_hits;

        public int getTotal_hits() {
            return total_hits;
        }
    }

    /**
     * NasaLibraryMainFragment.getNextPage looks for a link whose rel is "next" to tell whether a
     * further page can be asked for.
     */
    public class CollectionLink {
        private String  href;
        private String  prompt;
        private String  rel;

        public String getHref() {
            return href;
        }

        public String getPrompt() {
            return prompt;
        }

        public String getRel() {
            return rel;
        }
    }

}
