/*
 * Callable that parses an ad from JSON with Gson and adds a new view for it to the registry's
 * container. The view is a video zone when the ad reports video, otherwise a plain ad zone. The
 * call returns null.
 */
package io.presage.bridge;

import com.google.gson.Gson;

import io.presage.model.Ad;
import io.presage.view.AdZone;
import io.presage.view.VideoZone;

import java.util.concurrent.Callable;

final class CreateViewTask implements Callable {
    final ViewRegistry registry;
    final String json;

    CreateViewTask(ViewRegistry registry, String json) {
        this.registry = registry;
        this.json = json;
    }

    @Override
    public final Object call() {
        Ad ad = new Gson().fromJson(this.json, Ad.class);
        this.registry.container.addAdView(ad.isVideo() ? VideoZone.create(this.registry.container.getContext(), ad) : AdZone.create(this.registry.container.getContext(), ad));
        return null;
    }
}
