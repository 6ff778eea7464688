/*
 * Works out an observer location and lists predicted passes for it on screen. In automatic mode,
 * fused location fixes go through onLocationChanged into a LocationGeocodeTask. That task
 * reverse-geocodes a fix that moved, saves the coordinates and place name to the default shared
 * preferences, and then reloads passes and starts the notification service. In manual mode,
 * SetManualLocationActivity returns under request code 10 and the saved values are read back.
 * PassesLoadTask builds a PassPredictor from stored or default TLE lines plus the shared latitude,
 * longitude and altitude fields, which hold -1000.0 while unknown, and fills the list that the
 * RecyclerView adapter displays. The Google API client is built in onCreate, connected in onStart
 * and disconnected in onStop, and a settings check must succeed before location updates start.
 */
package bramerex.nadion.com;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import bramerex.nadion.com.orbit.prediction.ObserverLocation;
import bramerex.nadion.com.orbit.prediction.Pass;
import bramerex.nadion.com.orbit.prediction.PassPredictor;
import bramerex.nadion.com.orbit.prediction.PredictionException;
import bramerex.nadion.com.orbit.prediction.TleSource;
import bramerex.nadion.com.pass.PassAdapter;
import bramerex.nadion.com.pass.PassItem;
import bramerex.nadion.com.service.IssPassNotificationService;
import bramerex.nadion.com.util.AppUtils;
import bramerex.nadion.com.util.TleDefaults;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static java.lang.Math.abs;

/**
 * This class is responsible for showing station passes screen.
 */
public class IssPassesActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback, LocationListener {

    /**
     * Coordinates are stored as strings written with String.valueOf(double) and parsed back with
     * Double.valueOf. Reads and writes must keep this same format.
     */
    private static final String PREFS_LAST_KNOWN_LATITUDE = "PREFS_LAST_KNOWN_LATITUDE";
    private static final String PREFS_LAST_KNOWN_LONGITUDE = "PREFS_LAST_KNOWN_LONGITUDE";
    private static final String PREFS_LAST_KNOWN_ALTITUDE = "PREFS_LAST_KNOWN_ALTITUDE";
    private static final String PREFS_LAST_KNOWN_LOCALITY = "PREFS_LAST_KNOWN_LOCALITY";
    private static final String PREFS_LAST_KNOWN_COUNTRY = "PREFS_LAST_KNOWN_COUNTRY";
    /**
     * Holds 10, 20 or 30 as chosen from the menu, defaulting to 20. PassesLoadTask multiplies it
     * by 24 to get the prediction span in hours.
     */
    private static final String PREFS_NUMBER_OF_DAYS_TO_PREDICT = "PREFS_NUMBER_OF_DAYS_TO_PREDICT";
    /**
     * 0 means automatic: new fixes are geocoded and may reload passes. 1 means manual:
     * onLocationChanged records the fix but does nothing else with it.
     */
    private static final String PREFS_LOCATION_MODE = "PREFS_LOCATION_MODE";
    /**
     * 0 means visible passes, 1 means all passes and 2 means disabled, with 2 as the default. This
     * class only writes the value and reflects it in the menu checkmarks.
     */
    private static final String PREFS_PASSES_NOTIFICATIONS = "PREFS_PASSES_NOTIFICATIONS";

    /**
     * Both items stay null until onCreateOptionsMenu runs, so the button listeners null-check them
     * before setting the checkmark.
     */
    MenuItem autoLocationItem;
    MenuItem manualLocationItem;
    /**
     * Set to this in onCreate so the anonymous click listeners can build intents.
     */
    Context context;
    /**
     * Display names that stay empty until they are restored from preferences or filled by a
     * successful geocode.
     */
    String locality;
    String country;
    Tracker tracker;
    Geocoder geocoder;
    /**
     * At most one geocode task is kept, because onLocationChanged cancels the previous one before
     * assigning a new one.
     */
    LocationGeocodeTask geocodeTask;
    private RecyclerView recyclerView;
    /**
     * The same list instance is handed to PassAdapter. PassesLoadTask clears and refills it on the
     * UI thread, then notifies the adapter.
     */
    private List<PassItem> passes = new ArrayList<PassItem>();
    private PassAdapter passAdapter;
    /**
     * Shown while a pass computation runs; onStart uses its visibility to tell that a run was cut
     * short.
     */
    private RelativeLayout progressLayout;
    private TextView progressText;
    /**
     * Shown when a computation yields no rows or fails.
     */
    private RelativeLayout notFoundLayout;
    /**
     * Shown while no location is known; it holds the auto and manual location buttons.
     */
    private RelativeLayout unknownLayout;
    private Button autoLocationButton;
    private Button manualLocationButton;
    private TextView latitudeText;
    private TextView longitudeText;
    private TextView localityText;
    private TextView countryText;
    /**
     * The three TLE lines used for prediction. This field contains values loaded from shared
     * preferences, or defaults from {@link TleDefaults}, if no shared preferences data has been
     * previously written.
     */
    private static String[] tleLines = new String[3];
    /**
     * Rebuilt on every pass computation from the current TLE preferences.
     */
    private static TleSource tleSource;
    /**
     * Tracks the latest computation. An AsyncTask runs only once, so loadPasses creates a new
     * instance each time.
     */
    private PassesLoadTask passesTask;
    /**
     * The latitude of the observer's location, in degrees.
     */
    Double latitude = -1000.0;
    /**
     * The longitude of the observer's location, in degrees.
     */
    Double longitude = -1000.0;
    /**
     * The altitude of the observer's location. Defaults to -1000.0 while unknown.
     */
    Double altitude = -1000.0;
    /**
     * False lists only passes reported visible. The value is saved as "show_all_passes" in onStop
     * and read back in onCreate.
     */
    private boolean showAllPasses = false;
    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;


    /**
     * Called only from the LocationGeocodeTask constructor before it overwrites latitude and
     * longitude, so it compares the new fix with the previous coordinates.
     */
    private boolean isLocationChanged(Location newLocation) {
        // True when either coordinate moves by more than 0.1 degree. For example, latitude 45.00
        // to 45.15 gives 0.15 and returns true, and so does 45.00 to -45.00.
        // While a coordinate is still -1000.0, any real value differs by at least 1000 - 180 = 820,
        // so the first fix always counts as changed.
        return abs(latitude - newLocation.getLatitude()) > 0.1 || abs(longitude - newLocation.getLongitude()) > 0.1;
    }

    /**
     * Formats a given {@link Date} object according to the
     * default locale's date format. Returns the results as a string.
     */
    private static String formatDate(Date date) {
        // Both formatters take the same class lock, so date and time formatting from any thread
        // runs one call at a time.
        synchronized (IssPassesActivity.class) {
            return SimpleDateFormat.getDateInstance().format(date);
        }
    }

    /**
     * Formats a given {@link Date} object according to the
     * default locale's time format. Returns the results as a string.
     */
    private static String formatTime(Date date) {
        synchronized (IssPassesActivity.class) {
            return SimpleDateFormat.getTimeInstance().format(date);
        }
    }

    /**
     * Shows the up arrow; choosing it reaches the android.R.id.home branch, which calls
     * onBackPressed.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Every key in this class, including the last known location, goes through this one default
     * preference store.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    /**
     * Coordinates are shown rounded by AppUtils. Callers set the fields before calling, so the
     * -1000.0 marker is not shown after a fix arrives.
     */
    private void updateLocationViews() {
        latitudeText.setText(String.valueOf(AppUtils.roundToFourDecimals(latitude)));
        longitudeText.setText(String.valueOf(AppUtils.roundToFourDecimals(longitude)));
        localityText.setText(locality);
        countryText.setText(country);
    }

    /**
     * All three values must be real. After the geocode task constructor sets latitude and
     * longitude on the first fix, altitude is still -1000.0, so the location still counts as
     * unknown until onPostExecute sets it.
     */
    private boolean hasLocation() {
        return latitude != -1000.0 && longitude != -1000.0 && altitude != -1000.0;
    }



    //Implementing Google Play services Location API starts here

    /**
     * The entry point to Google Play services, used by the Fused Location Provider and the Settings API.
     */
    protected GoogleApiClient googleApiClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    protected LocationRequest locationRequest;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    protected LocationSettingsRequest settingsRequest;

    /**
     * Represents a geographical location.
     */
    protected Location lastLocation;

    /**
     * Tracks the status of the location updates.
     */
    protected Boolean locationUpdatesActive = false;

    /**
     * Time when the location was updated.
     */
    protected String lastUpdateTime;

    /**
     * Builds a {@link GoogleApiClient}. This Activity is registered as its
     * {@code GoogleApiClient.ConnectionCallbacks} and {@code GoogleApiClient.OnConnectionFailedListener}.
     */
    protected synchronized void buildGoogleApiClient() {
        // Only the location services API is added. onConnected runs after the connect call in
        // onStart, and the client is disconnected in onStop.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Requests the coarse and fine location permissions.
     */
    private void requestLocationPermission(){
        // Request code 2 is matched in onRequestPermissionsResult, which moves on to the settings
        // check only when both permissions are granted.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        return;
    }

    /**
     * Sets up the location request with a 10 second interval, a 5 second fastest interval
     * and high accuracy priority.
     */
    protected void createLocationRequest() {
        // createSettingsRequest reads this field, so this method must run first, as it does in
        // onCreate.
        locationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        locationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

        // Asks for the most precise fixes the fused provider can give.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Uses a {@link com.google.android.gms.location.LocationSettingsRequest.Builder} to build
     * a {@link com.google.android.gms.location.LocationSettingsRequest} that is used for checking
     * if a device has the needed location settings.
     */
    protected void createSettingsRequest() {
        // The settings request embeds locationRequest, so it describes exactly the interval and
        // priority the updates will use.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        settingsRequest = builder.build();
    }

    /**
     * Check if the device's location settings are adequate for the app's needs using the
     * {@link com.google.android.gms.location.SettingsApi#checkLocationSettings(GoogleApiClient,
     * LocationSettingsRequest)} method, with the results provided through a {@code PendingResult}.
     */
    protected void checkLocationSettings() {
        // The check is asynchronous; the answer arrives in this activity's onResult.
        PendingResult result =
                LocationServices.SettingsApi.checkLocationSettings(
                        googleApiClient,
                        settingsRequest
                );
        result.setResultCallback(this);
    }

    /**
     * Handles the result of the request for location settings.
     */
    @Override
    public void onResult(Result result) {
        // The cast holds because this activity registers itself as a callback only for the
        // settings check; the update requests use their own anonymous callbacks.
        handleSettingsResult((LocationSettingsResult) result);
    }

    /**
     * Handles the Location Settings Check Result.
     *
     * @param result The result returned from callback.
     */
    public void handleSettingsResult(LocationSettingsResult result) {
        final Status status = result.getStatus();
        // Status codes other than these two fall through, and location updates are not started.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Shows the system dialog to change location settings. onActivityResult
                    // handles request code 1 by starting updates on RESULT_OK or showing a toast
                    // on cancel.
                    status.startResolutionForResult(this, 1);
                } catch (IntentSender.SendIntentException e) {
                    //Do nothing.
                }
                break;
        }
    }

    /**
     * Checks whether both the coarse and fine location permissions have been granted,
     * and records that the permission was asked for.
     */
    public boolean hasLocationPermission() {
        // Below Android M, permissions are granted at install time, so the method returns true
        // without checking.
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and later, the flag is written on every call, whether or not the permissions
            // are already granted; this class never reads it back.
            prefs().edit().putBoolean("location_permission_asked", true).apply();
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are required, matching the pair asked for in
                // requestLocationPermission.
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        // Without permission, the request throws SecurityException. The exception is printed,
        // updates do not start and locationUpdatesActive keeps its value.
        try {
            PendingResult result =
                    LocationServices.FusedLocationApi.requestLocationUpdates(
                            googleApiClient,
                            locationRequest,
                            this
                    );
            // Once the request's result arrives, the flag is set to true; the callback does not
            // read the status code.
            result.setResultCallback(new ResultCallback() {
                @Override
                public void onResult(Result result) {
                    handleStatus((Status)result);
                }

                public void handleStatus(Status status) {
                    locationUpdatesActive = true;
                }
            });
        }
        catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        // Called from onPause only while the client is connected; the callback clears the flag
        // when the removal completes.
        PendingResult result =
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        googleApiClient,
                        this
                );
        result.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                handleStatus((Status) result);
            }

            public void handleStatus(Status status) {
                locationUpdatesActive = false;
            }
        });
    }

    /**
     * The geocode task uses this to skip the geocoder when offline. With no active network, the
     * result is false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Cancels the currently running {@link LocationGeocodeTask}.
     */
    public void cancelGeocodeTask() {
        // A cancelled AsyncTask does not call onPostExecute, so a stale fix never overwrites the
        // stored location or reloads passes.
        if (geocodeTask != null) {
            geocodeTask.cancel(true);
        }
    }

    /**
     * Cancels the currently running {@link LocationGeocodeTask} and {@link PassesLoadTask}.
     */
    public void cancelPassesTask() {
        // onStop uses this, so neither background task outlives the activity's visible period.
        cancelGeocodeTask();
        if (passesTask != null) {
            passesTask.cancel(true);
        }
    }

    /**
     * Starts a new {@link PassesLoadTask}, cancelling a running one first.
     */
    public void loadPasses(int days) {
        // Each branch ends by starting a fresh task. A running task is cancelled first so its
        // onPostExecute cannot add rows to the shared list. For example, choosing 10 days during a
        // 20-day run cancels that run, and the new task's onPreExecute clears the list.
        if(passesTask == null) {
            passesTask = new PassesLoadTask();
            passesTask.execute(days);
        } else if(passesTask.isCancelled()) {
            passesTask = new PassesLoadTask();
            passesTask.execute(days);
        } else {
            passesTask.cancel(true);
            passesTask = new PassesLoadTask();
            passesTask.execute(days);
        }
    }

    /**
     * Starts notification service.
     */
    public void startNotificationService() {
        // Called whenever the notification setting changes or a location first becomes known.
        startService(new Intent(this, IssPassNotificationService.class));
    }

    /**
     * Method for receiving result from another Activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 comes from the location settings resolution, and 10 from
        // SetManualLocationActivity.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startLocationUpdates();
                        //The user have granted the requested location settings.
                        break;
                    case Activity.RESULT_CANCELED:
                        AppUtils.showToast(this, getString(R.string.location_permission_not_provided));
                        //The user have denied the request to grant the necessary settings.
                        break;
                }
                break;
            case 10:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The returned intent is ignored; the location is read back from the same
                        // preference keys the geocode task writes. Missing keys give -1000.0.
                        latitude = Double.valueOf(prefs().getString(PREFS_LAST_KNOWN_LATITUDE, "-1000.0"));
                        longitude = Double.valueOf(prefs().getString(PREFS_LAST_KNOWN_LONGITUDE, "-1000.0"));
                        altitude = Double.valueOf(prefs().getString(PREFS_LAST_KNOWN_ALTITUDE, "-1000.0"));
                        locality = prefs().getString(PREFS_LAST_KNOWN_LOCALITY, "");
                        country = prefs().getString(PREFS_LAST_KNOWN_COUNTRY, "");
                        unknownLayout.setVisibility(View.GONE);
                        updateLocationViews();
                        // Without a stored day count, 20 days are predicted.
                        loadPasses(prefs().getInt(PREFS_NUMBER_OF_DAYS_TO_PREDICT, 20));
                        startNotificationService();
                        break;
                }
                break;
        }
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Runs only on the first connection; on reconnects lastLocation is already set and no
        // updates are requested here. The last known location is stored, but it is not passed to
        // the geocode task.
        if (lastLocation == null) {
            try {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                startLocationUpdates();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback that fires when the location changes.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Every fix is recorded, but geocoding and pass reloads happen only in automatic mode
        // (mode 0).
        this.lastLocation = location;
        lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        if (prefs().getInt(PREFS_LOCATION_MODE, 0) == 0) {
            // Cancelling first ensures that only the newest fix's result is applied.
            cancelGeocodeTask();
            geocodeTask = new LocationGeocodeTask(location);
            geocodeTask.execute();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The suspension is only logged; nothing is retried here.
        Log.e("IssPassesActivity", "Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The failure is only logged; no resolution is attempted.
        Log.e("IssPassesActivity", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are restored before the views are bound, and the location requests are built
        // before the first pass load. Later steps depend on this order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iss_passes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();

        // Obtain the shared Tracker instance.
        GlobalApplication application = (GlobalApplication) getApplication();
        tracker = application.getTracker();

        context = this;

        //Restoring previous location, if any.
        latitude = Double.valueOf(prefs().getString(PREFS_LAST_KNOWN_LATITUDE, "-1000.0"));
        // The "-1000.0" default parses to the unknown marker, so a first run reaches the
        // unknownLayout branch below.
        longitude = Double.valueOf(prefs().getString(PREFS_LAST_KNOWN_LONGITUDE, "-1000.0"));
        altitude = Double.valueOf(prefs().getString(PREFS_LAST_KNOWN_ALTITUDE, "-1000.0"));
        locality = prefs().getString(PREFS_LAST_KNOWN_LOCALITY, "");
        country = prefs().getString(PREFS_LAST_KNOWN_COUNTRY, "");

        //Initializing the Geocoder.
        geocoder = new Geocoder(this, Locale.getDefault());

        autoLocationButton = (Button) findViewById(R.id.enableAutoLocation);
        autoLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 is written before the permission and settings flow, so fixes that follow
                // are geocoded.
                prefs().edit().putInt(PREFS_LOCATION_MODE, 0).apply();
                if (autoLocationItem!=null) autoLocationItem.setChecked(true);
                if (hasLocationPermission()) {
                    checkLocationSettings();
                } else {
                    requestLocationPermission();
                }
            }
        });
        manualLocationButton = (Button) findViewById(R.id.setLocationManually);
        manualLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 is written before the manual screen opens, so incoming fixes stop being
                // geocoded. The result returns under request code 10.
                prefs().edit().putInt(PREFS_LOCATION_MODE, 1).apply();
                if (manualLocationItem!=null) manualLocationItem.setChecked(true);
                Intent intent = new Intent(context, SetManualLocationActivity.class);
               startActivityForResult(intent, 10);
            }
        });

        unknownLayout = (RelativeLayout) findViewById(R.id.unknownLayout);
        notFoundLayout = (RelativeLayout) findViewById(R.id.not_found_layout);

        // Restores the filter choice saved in onStop before the first load reads it.
        showAllPasses = prefs().getBoolean("show_all_passes", false);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The adapter shares the passes list, which is why PassesLoadTask mutates that list
        // instead of replacing it.
        passAdapter = new PassAdapter(passes);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(passAdapter);

        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        progressText = (TextView) findViewById(R.id.progress_tv);

        latitudeText = (TextView) findViewById(R.id.latitudeValue);
        longitudeText = (TextView) findViewById(R.id.longitudeValue);
        localityText = (TextView) findViewById(R.id.localityTv);
        countryText = (TextView) findViewById(R.id.countryTv);


        //Initializing Google Play services.
        buildGoogleApiClient();
        createLocationRequest();
        createSettingsRequest();

        // With a saved location, passes are computed at once without waiting for a fix; otherwise
        // the prompt layout with the two location buttons appears.
        if (!hasLocation()) {
            unknownLayout.setVisibility(View.VISIBLE);
        } else {
            updateLocationViews();
            loadPasses(prefs().getInt(PREFS_NUMBER_OF_DAYS_TO_PREDICT, 20));
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt from preferences, so its checkmarks match the stored settings each
        // time it is created.
        getMenuInflater().inflate(R.menu.iss_passes, menu);
        autoLocationItem = menu.findItem(R.id.action_auto_location);
        manualLocationItem = menu.findItem(R.id.action_manual_location);
        // The icon shows the current state: visibility_off while all passes are listed.
        if (showAllPasses) {
            menu.findItem(R.id.filter_passes).setIcon(R.drawable.ic_visibility_off_white_24dp);
        } else {
            menu.findItem(R.id.filter_passes).setIcon(R.drawable.ic_visibility_white_24dp);
        }

        if (prefs().getInt(PREFS_LOCATION_MODE, 0)==0) {
            menu.findItem(R.id.action_auto_location).setChecked(true);
        } else {
            menu.findItem(R.id.action_manual_location).setChecked(true);
        }

        // A stored day count other than 10, 20 or 30 leaves no day item checked.
        if (prefs().getInt(PREFS_NUMBER_OF_DAYS_TO_PREDICT, 20)==10) {
            menu.findItem(R.id.tendays).setChecked(true);
        } else if (prefs().getInt(PREFS_NUMBER_OF_DAYS_TO_PREDICT, 20)==20) {
            menu.findItem(R.id.twentydays).setChecked(true);
        } else if (prefs().getInt(PREFS_NUMBER_OF_DAYS_TO_PREDICT, 20)==30) {
            menu.findItem(R.id.thirtydays).setChecked(true);
        }

        // Without a stored value, 2 applies, so notifications show as disabled.
        if (prefs().getInt(PREFS_PASSES_NOTIFICATIONS, 2)==0) {
            menu.findItem(R.id.visiblePasses).setChecked(true);
        } else if (prefs().getInt(PREFS_PASSES_NOTIFICATIONS, 2)==1) {
            menu.findItem(R.id.allPasses).setChecked(true);
        } else if (prefs().getInt(PREFS_PASSES_NOTIFICATIONS, 2)==2) {
            menu.findItem(R.id.disablePassNotifications).setChecked(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_auto_location) {
            // Same flow as the auto location button: the mode is saved, then the app asks for
            // permission or checks settings.
            item.setChecked(true);
            prefs().edit().putInt(PREFS_LOCATION_MODE, 0).apply();
            if (hasLocationPermission()) {
                checkLocationSettings();
            } else {
                requestLocationPermission();
            }
        } else if (item.getItemId() == R.id.action_manual_location) {
            // Same flow as the manual location button, answered under request code 10.
            prefs().edit().putInt(PREFS_LOCATION_MODE, 1).apply();
            item.setChecked(true);
            Intent intent = new Intent(context, SetManualLocationActivity.class);
            startActivityForResult(intent, 10);
        } else if (item.getItemId() == R.id.filter_passes) {
            // Without a location only a toast is shown; the toggle still goes ahead, and the
            // passes load with it once a location arrives.
            if (!hasLocation()) {
                Toast.makeText(this, R.string.location_not_detected_message, Toast.LENGTH_LONG).show();
            }
            // The icon is set from the old value just before it flips, so it matches the new
            // state.
            if (showAllPasses) {
                item.setIcon(R.drawable.ic_visibility_white_24dp);
            } else {
                item.setIcon(R.drawable.ic_visibility_off_white_24dp);
            }
            showAllPasses = !showAllPasses;
            if (hasLocation()) {
                // cancelPassesTask also cancels a pending geocode task before the reload.
                cancelPassesTask();
                loadPasses(prefs().getInt(PREFS_NUMBER_OF_DAYS_TO_PREDICT, 20));
            }
        } else if (item.getItemId() == R.id.tendays) {
            if (!hasLocation()) {
                Toast.makeText(this, R.string.location_not_detected_message, Toast.LENGTH_LONG).show();
            } else {
                // The day count is saved even without a location, so the next load triggered by a
                // fix uses it.
                loadPasses(10);
            }
            item.setChecked(true);
            prefs().edit().putInt(PREFS_NUMBER_OF_DAYS_TO_PREDICT, 10).apply();
        } else if (item.getItemId() == R.id.twentydays) {
            if (!hasLocation()) {
                Toast.makeText(this, R.string.location_not_detected_message, Toast.LENGTH_LONG).show();
            } else {
                loadPasses(20);
            }
            item.setChecked(true);
            prefs().edit().putInt(PREFS_NUMBER_OF_DAYS_TO_PREDICT, 20).apply();
        } else if (item.getItemId() == R.id.thirtydays) {
            if (!hasLocation()) {
                Toast.makeText(this, R.string.location_not_detected_message, Toast.LENGTH_LONG).show();
            } else {
                loadPasses(30);
            }
            item.setChecked(true);
            prefs().edit().putInt(PREFS_NUMBER_OF_DAYS_TO_PREDICT, 30).apply();
        } else if (item.getItemId() == R.id.visiblePasses) {
            item.setChecked(true);
            // Only the preference changes and the service is started again; the list on screen is
            // unaffected.
            prefs().edit().putInt(PREFS_PASSES_NOTIFICATIONS, 0).apply();
            startNotificationService();
        } else if (item.getItemId() == R.id.allPasses) {
            item.setChecked(true);
            prefs().edit().putInt(PREFS_PASSES_NOTIFICATIONS, 1).apply();
            startNotificationService();
        } else if (item.getItemId() == R.id.disablePassNotifications) {
            item.setChecked(true);
            prefs().edit().putInt(PREFS_PASSES_NOTIFICATIONS, 2).apply();
            startNotificationService();
        }
        // Every branch falls through to the superclass, so handled items also return its result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 is this activity's permission request. An empty results array, as when
        // the request is interrupted, fails the length check and leads to the toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Received permission result for location permission.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode==2 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            // Both permissions were granted, so the app moves on to the location settings check.
            checkLocationSettings();
        } else if (requestCode==2){
            //The user has denied the request.
            AppUtils.showToast(this, getString(R.string.location_permission_not_provided));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The connection is asynchronous; onConnected follows once it succeeds.
        googleApiClient.connect();
        // A computation that onStop cancelled left its progress showing: it starts again.
        if (passesTask != null && passesTask.isCancelled() && progressLayout.getVisibility() == View.VISIBLE) {
            // The visibility check separates a run interrupted by onStop from one that had already
            // finished before the stop.
            loadPasses(prefs().getInt(PREFS_NUMBER_OF_DAYS_TO_PREDICT, 20));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends one screen view hit per resume.
        tracker.setScreenName("IssPasses Activity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        if (googleApiClient.isConnected() && !locationUpdatesActive) {
        }
    }

    /**
     * Stop the location updates when Activity is no longer active.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (googleApiClient.isConnected()) {
            // Updates stop whenever the activity pauses.
            stopLocationUpdates();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnecting also ends the fused updates tied to this client.
        googleApiClient.disconnect();
        cancelPassesTask();
        // Saved here and read back in onCreate.
        prefs().edit().putBoolean("show_all_passes", showAllPasses).apply();
    }

    /**
     * Computes station passes asynchronously on a background thread.
     */
    private class PassesLoadTask extends AsyncTask<Integer, Void, List<Pass>> {
        /**
         * params[0] is the number of days. For example, 20 days become 480 hours from the current
         * time. Latitude, longitude and altitude are read from the activity fields on the
         * background thread.
         */
        @Override
        protected List<Pass> doInBackground(Integer... params) {
            // Stays null on PredictionException, which makes onPostExecute show the not-found
            // layout.
            List<Pass> passes = null;

            try {
                // Load TLE data from preferences, or defaults from the TleDefaults class
                tleLines[0] = prefs().getString("tle_line_1", TleDefaults.lines[0]);
                tleLines[1] = prefs().getString("tle_line_2", TleDefaults.lines[1]);
                tleLines[2] = prefs().getString("tle_line_3", TleDefaults.lines[2]);
                // The TLE lines come from the keys tle_line_1 to tle_line_3, falling back to
                // TleDefaults. Because they are read on every run, changed preferences take effect
                // on the next load.
                tleSource = new TleSource(tleLines);

                // Prepare the pass predictor based on the loaded data
                PassPredictor predictor = new PassPredictor(tleSource,
                        new ObserverLocation(latitude, longitude, altitude));

                // Predict passes based on the current system time
                passes = predictor.getPasses(new Date(),
                                params[0] * 24,
                                false);
            } catch (PredictionException e) {
                e.printStackTrace();
            }

            return passes;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is cleared on the UI thread before background work starts, so the adapter
            // never sees a half-built list.
            passes.clear();
            passAdapter.notifyDataSetChanged();
            // The progress message reflects the filter in effect when the run starts.
            if(showAllPasses){
                progressText.setText(R.string.iss_all_passes_progress_text);
            } else {
                progressText.setText(R.string.iss_visible_passes_progress_text);
            }

            progressLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(List<Pass> data) {
            progressLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // Null means the prediction threw; an empty result still goes through the loop.
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    // With showAllPasses every pass becomes a row; otherwise only passes whose
                    // isVisible is true do.
                    if(showAllPasses) {
                        // When a visible end time exists, the row shows the visible window instead
                        // of the whole pass. For example, a pass from 20:00 to 20:10 that is
                        // visible from 20:03 to 20:07 shows 20:03 and 20:07. The date always comes
                        // from the pass start.
                        if (data.get(i).getVisibleEndTime()!=null) {
                            passes.add(new PassItem(formatDate(data.get(i).getStartTime()), formatTime(data.get(i).getVisibleStartTime()), formatTime(data.get(i).getVisibleEndTime()), String.valueOf(data.get(i).getMaxElevation()) + "°", data.get(i).isVisible(), data.get(i).getMagnitude()));
                        } else {
                            passes.add(new PassItem(formatDate(data.get(i).getStartTime()), formatTime(data.get(i).getStartTime()), formatTime(data.get(i).getEndTime()), String.valueOf(data.get(i).getMaxElevation()) + "°", data.get(i).isVisible(), data.get(i).getMagnitude()));
                        }
                    } else {
                        // In visible-only mode, passes not marked visible are skipped entirely.
                        if (data.get(i).isVisible()) {
                            if (data.get(i).getVisibleEndTime()!=null) {
                                passes.add(new PassItem(formatDate(data.get(i).getStartTime()), formatTime(data.get(i).getVisibleStartTime()), formatTime(data.get(i).getVisibleEndTime()), String.valueOf(data.get(i).getMaxElevation()) + "°", data.get(i).isVisible(), data.get(i).getMagnitude()));
                            } else {
                                passes.add(new PassItem(formatDate(data.get(i).getStartTime()), formatTime(data.get(i).getStartTime()), formatTime(data.get(i).getEndTime()), String.valueOf(data.get(i).getMaxElevation()) + "°", data.get(i).isVisible(), data.get(i).getMagnitude()));
                            }
                        }
                    }
                }
                // All passes filtered out also counts as not found; the empty list stays visible
                // under the notice.
                if (passes.size() == 0) {
                    notFoundLayout.setVisibility(View.VISIBLE);
                }
            } else {
                notFoundLayout.setVisibility(View.VISIBLE);
            }

            // One notification after all rows are added refreshes the whole list at once.
            passAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns a fix into stored coordinates and a place name. The constructor runs on the UI thread
     * and decides shouldGeocode before overwriting latitude and longitude.
     */
    private class LocationGeocodeTask extends AsyncTask<Void, Void, List<Address>> {

        Location location;
        /**
         * True when the fix moved more than 0.1 degree from the previous coordinates; it gates
         * both the geocoder call and the pass reload.
         */
        boolean shouldGeocode;

        private LocationGeocodeTask(Location loc) {
            this.location = loc;
            // This must run before the assignments below; otherwise the fix would be compared with
            // itself and never count as moved.
            shouldGeocode = isLocationChanged(loc);
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
        }

        @Override
        protected List<Address> doInBackground(Void... params) {
            List<Address> addresses = null;
            // Offline or with no movement, the result is null; onPostExecute still saves the
            // coordinates.
            if (isNetworkAvailable()) {
                try {
                    if (shouldGeocode) {
                        // Uses the fields the constructor already set to this fix and asks for one
                        // address.
                        addresses = geocoder.getFromLocation(
                                latitude,
                                longitude,
                                // Get just a single address.
                                1);
                    }
                } catch (IOException ioException) {
                    // Catch network or other I/O problems.
                    ioException.printStackTrace();
                }
            }
            return addresses;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the old place names so they are not shown beside the new coordinates while
            // the lookup runs.
            if (shouldGeocode) {
                locality = "";
                country = "";
                updateLocationViews();
            }
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // Remember whether a location was known before this update.
            boolean wasLocated = hasLocation();
            // wasLocated was read before altitude is set here. On the first fix altitude is still
            // -1000.0, so the task takes the first-location branch.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            altitude = location.getAltitude();
            // Written as strings so onCreate and onActivityResult can parse them with
            // Double.valueOf.
            prefs().edit().putString(PREFS_LAST_KNOWN_LATITUDE, String.valueOf(location.getLatitude())).apply();
            prefs().edit().putString(PREFS_LAST_KNOWN_LONGITUDE, String.valueOf(location.getLongitude())).apply();
            prefs().edit().putString(PREFS_LAST_KNOWN_ALTITUDE, String.valueOf(location.getAltitude())).apply();
            // The place name falls back from locality to sub-locality to admin area, then to an
            // empty string. For example, with no locality or sub-locality, the admin area is used.
            if (addresses != null && addresses.size()>0) {
                String localityName = addresses.get(0).getLocality();
                String subLocality = addresses.get(0).getSubLocality();
                String placeName = addresses.get(0).getAdminArea();
                String countryName = addresses.get(0).getCountryName();
                if (localityName != null) subLocality = localityName;
                if (subLocality != null) placeName = subLocality;
                if (placeName == null) placeName = "";
                if (countryName == null) countryName = "";
                // Place names are stored only when an address came back; otherwise the stored
                // names are left as they were.
                prefs().edit().putString(PREFS_LAST_KNOWN_LOCALITY, placeName).apply();
                prefs().edit().putString(PREFS_LAST_KNOWN_COUNTRY, countryName).apply();
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                altitude = location.getAltitude();
                locality = placeName;
                country = countryName;
            }

            // Passes reload on the first location or after a move of more than 0.1 degree. Smaller
            // moves only update the stored coordinates and the text.
            if (!wasLocated) {
                unknownLayout.setVisibility(View.GONE);
                loadPasses(prefs().getInt(PREFS_NUMBER_OF_DAYS_TO_PREDICT, 20));
                startNotificationService();
            } else if (shouldGeocode) {
                unknownLayout.setVisibility(View.GONE);
                loadPasses(prefs().getInt(PREFS_NUMBER_OF_DAYS_TO_PREDICT, 20));
                startNotificationService();
            }

            // Runs in every case, so the coordinate fields show this fix even when geocoding
            // returned nothing.
            updateLocationViews();
        }
    }

}
