/*
 * Stand-in for the chat's account sign-in (an online account service, not to be had here): no
 * password and no network. It signs the device in as a guest account with a name, an id kept in
 * the app's preferences, and no profile photo.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

public class SignInStandIn {

    public static class Account {
        private final String uid;
        private final String displayName;

        Account(String uid, String displayName) {
            this.uid = uid;
            this.displayName = displayName;
        }

        public String getUid() {
            return uid;
        }

        public String getDisplayName() {
            return displayName;
        }

        /** Guest accounts have no photo. */
        public String getPhotoUrl() {
            return null;
        }
    }

    public static Account signIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sign_in_stand_in", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uid", uid).apply();
        }
        return new Account(uid, "Guest " + uid.substring(0, 4).toUpperCase(Locale.US));
    }
}
