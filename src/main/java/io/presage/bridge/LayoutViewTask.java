/*
 * Callable that looks up a view in the registry's container by id. If the view is found, it parses
 * an ad from JSON and applies layout parameters and a style built from that ad to the view. An
 * unknown id leaves everything unchanged, and the JSON is then never parsed.
 */
package io.presage.bridge;

import com.google.gson.Gson;

import android.view.View;
import android.widget.FrameLayout;

import io.presage.model.Ad;
import io.presage.util.LayoutUtils;
import io.presage.view.PresageView;

import java.util.concurrent.Callable;

final class LayoutViewTask implements Callable {
    final ViewRegistry registry;
    final String viewId;
    final String json;

    LayoutViewTask(ViewRegistry registry, String viewId, String json) {
        this.registry = registry;
        this.viewId = viewId;
        this.json = json;
    }

    @Override
    public final Object call() {
        PresageView view = this.registry.container.getView(this.viewId);
        if (view != null) {
            Ad ad = new Gson().fromJson(this.json, Ad.class);
            FrameLayout.LayoutParams params = LayoutUtils.createLayoutParams(this.registry.container.getContext(), ad);
            ((View) view).setLayoutParams(params);
            LayoutUtils.applyStyle((View) view, ad);
        }
        return null;
    }
}
