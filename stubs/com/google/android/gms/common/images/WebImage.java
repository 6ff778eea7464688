// Stand-in for Play services' WebImage (not to be had here): an image address for cast metadata.
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {

    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }
}
