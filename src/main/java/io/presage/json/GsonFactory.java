/*
 * Builds a Gson that creates IntentAction instances through an InstanceCreator holding the given
 * context. Gson then fills action and data from the JSON and skips the transient context field,
 * which keeps the captured value.
 */
package io.presage.json;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import io.presage.action.IntentAction;

import java.lang.reflect.Type;

/**
 * Gson that builds actions bound to the given context.
 */
public final class GsonFactory {

    public static Gson createGson(final Context context) {
        return new GsonBuilder().registerTypeAdapter(IntentAction.class, new InstanceCreator<IntentAction>() {
            @Override
            public IntentAction createInstance(Type type) {
                return new IntentAction(context, null, null);
            }
        }).create();
    }
}
