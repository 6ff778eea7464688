package io.presage.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

/**
 * Starts an intent: the given action on the given data, or the home screen when no action is
 * given.
 */
public final class IntentAction extends Action {

    private transient Context context;

    @SerializedName("action")
    private String action;

    @SerializedName("data")
    private String data;

    public IntentAction(Context context, String action, String data) {
        this.context = context;
        this.action = action;
        this.data = data;
    }

    @Override
    public void execute() {
        Intent intent = action != null ? new Intent(action)
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
