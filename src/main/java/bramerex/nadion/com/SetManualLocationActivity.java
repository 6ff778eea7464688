/*
 * Parses three typed numbers and checks each against its own range. Only when all three pass does
 * it start a background reverse-geocode, whose onPostExecute writes all five values to the default
 * shared preferences as text. Whether a place is already stored is judged by the altitude alone:
 * "-1000.0", the default getString gives when no altitude exists, means there is none. This screen
 * cannot save that value, since altitude must lie in [-500, 9000]. The activity finishes only from
 * the cancel button or after the save task's write.
 */
package bramerex.nadion.com;

import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user type the observer's place. On save it stores the coordinates (and the place
 * names the Geocoder gives, else empty ones) where IssPassesActivity reads them and returns
 * RESULT_OK; cancel leaves the stored place as it was.
 */
public class SetManualLocationActivity extends AppCompatActivity {

    /**
     * Values under these keys are stored as text; for example, String.valueOf(51.5) is "51.5".
     */
    private static final String PREFS_LAST_KNOWN_LATITUDE = "PREFS_LAST_KNOWN_LATITUDE";
    private static final String PREFS_LAST_KNOWN_LONGITUDE = "PREFS_LAST_KNOWN_LONGITUDE";
    private static final String PREFS_LAST_KNOWN_ALTITUDE = "PREFS_LAST_KNOWN_ALTITUDE";
    private static final String PREFS_LAST_KNOWN_LOCALITY = "PREFS_LAST_KNOWN_LOCALITY";
    private static final String PREFS_LAST_KNOWN_COUNTRY = "PREFS_LAST_KNOWN_COUNTRY";

    /**
     * The background task below uses this geocoder.
     */
    Geocoder geocoder;
    private EditText latitudeInput;
    private EditText longitudeInput;
    private EditText altitudeInput;

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_manual_location);
        geocoder = new Geocoder(this, Locale.getDefault());
        latitudeInput = (EditText) findViewById(R.id.latitudeInput);
        longitudeInput = (EditText) findViewById(R.id.longitudeInput);
        altitudeInput = (EditText) findViewById(R.id.altitudeInput);

        // The stored place, when there is one, is the starting point.
        if (!prefs().getString(PREFS_LAST_KNOWN_ALTITUDE, "-1000.0").equals("-1000.0")) {
            // All three fields are filled only when an altitude is stored. Latitude and longitude
            // fall back to empty text if they are missing.
            latitudeInput.setText(prefs().getString(PREFS_LAST_KNOWN_LATITUDE, ""));
            longitudeInput.setText(prefs().getString(PREFS_LAST_KNOWN_LONGITUDE, ""));
            altitudeInput.setText(prefs().getString(PREFS_LAST_KNOWN_ALTITUDE, ""));
        }

        findViewById(R.id.saveManualLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are parsed before the test, so one toast covers any number of
                // bad fields. For example, a latitude of 91 fails while an altitude of 8848
                // passes.
                Double latitude = parse(latitudeInput, -90.0, 90.0);
                Double longitude = parse(longitudeInput, -180.0, 180.0);
                Double altitude = parse(altitudeInput, -500.0, 9000.0);
                if (latitude == null || longitude == null || altitude == null) {
                    Toast.makeText(SetManualLocationActivity.this, R.string.manual_location_invalid, Toast.LENGTH_LONG).show();
                } else {
                    new SaveTask(latitude, longitude, altitude).execute();
                }
            }
        });
        findViewById(R.id.cancelManualLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored place is not touched.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * @return the typed number when it lies within [min, max], else null
     */
    private static Double parse(EditText input, double min, double max) {
        // For example, " 12.5 " gives 12.5, "95" for latitude gives null, and empty or non-numeric
        // text gives null through NumberFormatException. Both ends are included, so 90 passes.
        // "NaN" parses but fails both comparisons, so it also gives null.
        try {
            double value = Double.parseDouble(input.getText().toString().trim());
            return value >= min && value <= max ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Looks up the place names in the background, then stores the place and returns.
     */
    private class SaveTask extends AsyncTask<Void, Void, Address> {

        /**
         * The numbers are captured when the task is created, so later edits to the fields do not
         * affect this save.
         */
        private final double latitude;
        private final double longitude;
        private final double altitude;

        private SaveTask(double latitude, double longitude, double altitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
        }

        @Override
        protected Address doInBackground(Void... params) {
            try {
                // Asks for at most one address. An IOException and an empty or null result both
                // give null, and the place is still saved, with empty names.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                return addresses != null && addresses.size() > 0 ? addresses.get(0) : null;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Address address) {
            String locality = "";
            String country = "";
            if (address != null) {
                // Same order as the automatic location: locality, sub-locality, then admin area.
                locality = address.getLocality() != null ? address.getLocality()
                        : address.getSubLocality() != null ? address.getSubLocality()
                        : address.getAdminArea() != null ? address.getAdminArea() : "";
                country = address.getCountryName() != null ? address.getCountryName() : "";
            }
            // All five keys are written in one apply, so in memory they change together.
            prefs().edit()
                    .putString(PREFS_LAST_KNOWN_LATITUDE, String.valueOf(latitude))
                    .putString(PREFS_LAST_KNOWN_LONGITUDE, String.valueOf(longitude))
                    .putString(PREFS_LAST_KNOWN_ALTITUDE, String.valueOf(altitude))
                    .putString(PREFS_LAST_KNOWN_LOCALITY, locality)
                    .putString(PREFS_LAST_KNOWN_COUNTRY, country)
                    .apply();
            // RESULT_OK is set only here, after the write has been queued.
            setResult(RESULT_OK);
            finish();
        }
    }
}
