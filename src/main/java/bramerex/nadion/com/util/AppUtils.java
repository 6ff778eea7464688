/*
 * Static helpers used across the app: number and unit conversion, a plain HTTP line reader and a
 * parser built on it, a dialog that links to another app's store listing, a dialog that shares or
 * saves a screenshot, a storage permission check, a rate limit for abuse reports and a main-thread
 * executor. parseResolutionLinks calls readUrlLines, so a failed connection gives it an empty
 * list. isReportCooldownOver and recordAbuseReport share one preference string of five
 * space-separated millisecond timestamps. Recording replaces the oldest of the five, and the check
 * passes once that oldest one is more than a day old. The share and save buttons each call
 * checkStoragePermission before they touch external storage.
 */
package bramerex.nadion.com.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import bramerex.nadion.com.MainActivity;
import bramerex.nadion.com.R;
import bramerex.nadion.com.service.IssPassNotificationService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;

public class AppUtils {
    /**
     * new BigDecimal(double) takes the exact binary value of the double, and HALF_UP then rounds
     * at the fourth decimal: 51.50789 gives 51.5079 because the fifth digit is 9.
     */
    public static double roundToFourDecimals(double inputVal) {
        BigDecimal bigDecimal = new BigDecimal(inputVal);
        return bigDecimal.setScale(4, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * With COMPLEX_UNIT_DIP, applyDimension multiplies by the display density, so 16 dp on a
     * screen of density 2.0 gives 32.0 px; the result is not rounded to whole pixels.
     */
    public static float dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Returns the versionCode of the com.google.android.gms package as a string, or "Not
     * installed" when the package manager has no package by that name.
     */
    public static String getPlayServicesVersion(Activity activity) {
        String playServicesVersion = "Not installed";
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Both availability results run the same lookup, so the returned string depends only on
        // whether the package is present.
        if (googleApiAvailability.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS){
            try {
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
                playServicesVersion = String.valueOf(pInfo.versionCode);
            } catch(PackageManager.NameNotFoundException e) {

            }
        } else {
            try {
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
                playServicesVersion = String.valueOf(pInfo.versionCode);
            } catch(PackageManager.NameNotFoundException e) {

            }
        }
        return playServicesVersion;
    }

    /**
     * Sends a GET to url and returns the body as lines without their terminators. Any failure
     * while opening returns an empty list: a malformed url, a connect or read timeout of 10 s, or
     * an HTTP error status that makes getInputStream throw.
     */
    public static List<String> readUrlLines(String url) {
        List<String> data = new ArrayList<>();
        InputStream inputStream;
        BufferedReader bufferedReader;
        try {
            URL urlObj = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(10000 /* milliseconds */);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        } catch (Exception e) {
            // The return is needed because bufferedReader and inputStream have no value past this
            // point if opening failed.
            return Collections.emptyList();
        }

        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                data.add(line);
            }
        } catch (Exception e) {
            // A read failure keeps the lines read so far
        } finally {
            try {
                // Closing the reader also closes the stream it wraps. A close failure is ignored
                // because the lines are already collected.
                bufferedReader.close();
                inputStream.close();
            } catch (Exception e) {
                // nothing more to read
            }
        }

        return data;
    }

    /**
     * Opens the APOD app's store listing. The market: scheme needs a store app. Without one, the
     * https address opens instead.
     */
    private static void openApodListing(Activity activity) {
        try {
            Intent resultIntent = new Intent(Intent.ACTION_VIEW);
            resultIntent.setData(Uri.parse("market://details?id=com.example.apod" +
                    "&referrer=utm_source%3Disslive%26utm_medium%3Dmenubutton"));
            activity.startActivity(resultIntent);
        } catch (ActivityNotFoundException anf) {
            anf.printStackTrace();
            // This second startActivity has no try around it, so if nothing handles the https
            // address either, ActivityNotFoundException reaches the caller.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.apod" +
                    "&referrer=utm_source%3Disslive%26utm_medium%3Dmenubutton"));
            activity.startActivity(marketIntent);
        }
    }

    /**
     * Shows a cancelable dialog built from R.layout.apod_dialog. The positive button sends a
     * "clicked" event to tracker and then opens the listing; the negative button only sends
     * "dismissed". Touches on the body send no event.
     */
    public static void showApodDialog(final Activity activity, final Tracker tracker) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // The parent is null because AlertDialog supplies the container through setView.
        final View dialogView = inflater.inflate(R.layout.apod_dialog, null);
        // Any touch on the dialog body opens the store listing, or its https address without a
        // store app, as the button does. Returning false lets the touch go on to the views.
        dialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                openApodListing(activity);
                return false;
            }
        });
        builder.setView(dialogView);
        builder.setTitle(activity.getResources().getString(R.string.apod_title));
        builder.setPositiveButton("Show me more", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Launch APOD")
                        .setAction("APOD launch clicked")
                        .build());
                openApodListing(activity);
            }
        });
        builder.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Launch APOD")
                        .setAction("APOD launch dismissed")
                        .build());
            }
        });

        // A back press closes the dialog without running either button, so no event is sent.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true when the oldest of the five stored timestamps is more than
     * DateUtils.DAY_IN_MILLIS (24 h) before now. With nothing stored, the default "0 1 2 3 4" has
     * 0 as its oldest entry, so the check passes. After five recordings within ten minutes, the
     * check fails until the first of them is a day old. A context that is not a MainActivity, or
     * an entry that isn't a number, ends in the catch and gives false.
     */
    public static boolean isReportCooldownOver(Context context) {
        try {
            SharedPreferences prefs = ((MainActivity) context).getPreferences();
            String timestamps = prefs.getString("reported_abuses_timestamps", "0 1 2 3 4");
            String[] timestampStrings = timestamps.split(" ");
            List<Long> longTimestamps = new ArrayList<>();
            for (String timestampString : timestampStrings) {
                longTimestamps.add(Long.parseLong(timestampString));
            }

            Long oldestReport = Collections.min(longTimestamps);
            if (System.currentTimeMillis() - oldestReport > DateUtils.DAY_IN_MILLIS) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException only for a package that isn't installed, which
     * is the only case that returns false; other exceptions propagate.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads the text at url and returns one line per distinct width, from the highest width to the
     * lowest. A line containing RESOLUTION sets the current key. Every other line is stored under
     * the current key, so the last such line before the next RESOLUTION line wins.
     */
    public static List<String> parseResolutionLinks(String url) {
        List<String> resolutionLinks = new ArrayList<>();
        try {
            // The reversed comparator puts larger widths first. Equal widths share one entry, so
            // two variants at 1280 keep only the line of the later one.
            Map<Integer, String> sortedMap = new TreeMap<>(Collections.reverseOrder());
            List<String> lines = readUrlLines(url);
            // Lines before the first RESOLUTION line are stored under -1, which sorts after every
            // real width.
            String resolution = "-1";
            for (String line : lines) {
                if (line == null || !line.contains("RESOLUTION")) {
                    sortedMap.put(Integer.parseInt(resolution), line);
                } else {
                    String resolutionLine = line.substring(line.lastIndexOf("RESOLUTION"), line.length());
                    // For a line ending RESOLUTION=1280x720, the tail is RESOLUTION=1280x720, the
                    // substring from '=' up to 'x' is =1280, and removing '=' leaves 1280.
                    resolution = resolutionLine.substring(resolutionLine.indexOf("="), resolutionLine.indexOf("x")).replace("=", "");
                }
            }
            resolutionLinks.addAll(sortedMap.values());
        } catch (Exception e) {
            e.printStackTrace();
            // A width that isn't an integer, or a tail without an 'x' after its '=', throws here
            // and drops every line collected so far.
            return Collections.emptyList();
        }
        return resolutionLinks;
    }

    /**
     * Replaces the oldest of the five stored timestamps with the current time and saves them
     * space-separated, so the list stays at five entries: the default "0 1 2 3 4" becomes "1 2 3 4
     * <now>". A context that is not a MainActivity, or an entry that isn't a number, leaves the
     * stored string unchanged.
     */
    public static void recordAbuseReport(Context context) {
        try {
            SharedPreferences prefs = ((MainActivity) context).getPreferences();
            String timestamps = prefs.getString("reported_abuses_timestamps", "0 1 2 3 4");
            String[] timestampStrings = timestamps.split(" ");
            List<Long> longTimestamps = new ArrayList<>();
            for (String timestampString : timestampStrings) {
                longTimestamps.add(Long.parseLong(timestampString));
            }

            // remove(Object) drops only the first equal element, so when two timestamps are equal,
            // only one of them is removed.
            longTimestamps.remove(Collections.min(longTimestamps));
            longTimestamps.add(System.currentTimeMillis());
            String updatedTimestamps = "";
            for (Long timestamp : longTimestamps) {
                updatedTimestamps += timestamp + " ";
            }
            // apply updates the in-memory preferences at once and writes to disk later, so a call
            // to isReportCooldownOver right after this already sees the new list.
            prefs.edit().putString("reported_abuses_timestamps", updatedTimestamps.trim()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bitmap in a cancelable dialog with share, save and close buttons. Share and save
     * both write the bitmap as a JPEG of quality 100 into Pictures/BrameRex, named from title and
     * the time the dialog opened, and ask the media scanner to index the file. Share then offers
     * the file in a chooser.
     */
    public static void showShareDialog(final Activity activity, final Bitmap bitmap, final String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.share_screenshot_dialog, null);

        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        ImageView imageview= (ImageView)view.findViewById(R.id.share_imageview);
        imageview.setImageBitmap(bitmap);

        Button share_button = (Button)view.findViewById(R.id.share_image_share_button);
        Button cancel_button = (Button)view.findViewById(R.id.share_image_close_button);
        Button save_button = (Button)view.findViewById(R.id.share_image_save_button);
        // The date is taken once, when the dialog opens, so share and save in the same dialog use
        // the same filename and the second write replaces the first.
        final java.util.Date myDate = new java.util.Date();
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the permission is missing, checkStoragePermission has just requested it and
                // returns false, so this tap does nothing and the user must tap again after
                // granting it. Request code 2 is what the activity receives with the answer.
                if (checkStoragePermission(activity, 2)) {
                    Uri bmpUri = null;
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/BrameRex");
                    boolean doSave = true;
                    if (!dir.exists()) {
                        // mkdir creates only the last folder, so the public Pictures directory
                        // must already exist.
                        doSave = dir.mkdir();
                    }

                    if (doSave) {
                        try {
                            String filename = dir.toString() + "/BrameRex-" + title + "-" + myDate +".jpg";
                            File file = new File(filename);
                            // bmpUri is set before the write, so a failed write still shares this
                            // address. If the folder could not be made, bmpUri stays null and the
                            // chooser opens with no stream.
                            bmpUri = Uri.fromFile(file);

                            FileOutputStream fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();

                            // With null MIME types, the scanner infers the type from the .jpg
                            // extension, which puts the picture into the device's media index.
                            MediaScannerConnection.scanFile(activity,
                                    new String[]{filename}, null, null);
                            Toast.makeText(activity, activity.getResources().getString(R.string.take_screenshot_autosaved), Toast.LENGTH_LONG).show();
                        } catch (Throwable e) {

                            Toast.makeText(activity, activity.getResources().getString(R.string.take_screenshot_error_text), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String text = activity.getResources().getString(R.string.share_image_text);
                    sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            activity.getResources().getString(R.string.share_subject));
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    sendIntent.setType("image/*");
                    // createChooser makes the system show a picker each time instead of going to a
                    // default app.
                    activity.startActivity(Intent.createChooser(sendIntent,
                            activity.getResources().getString(R.string.share_title)));
                }
            }
        });
        // Runs the same write as share, with different toasts and no chooser.
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkStoragePermission(activity, 2)) {
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/BrameRex");
                    boolean doSave = true;
                    if (!dir.exists()) {
                        doSave = dir.mkdir();
                    }

                    if (doSave) {
                        try {
                            String filename = dir.toString() + "/BrameRex-" + title + "-" + myDate + ".jpg";
                            File file = new File(filename);

                            FileOutputStream fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();

                            MediaScannerConnection.scanFile(activity,
                                    new String[]{filename}, null, null);

                            Toast.makeText(activity, activity.getResources().getString(R.string.take_screenshot_saved_as), Toast.LENGTH_LONG).show();
                        } catch (Throwable e) {

                            Toast.makeText(activity, activity.getResources().getString(R.string.take_screenshot_couldnt_save_error), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }
            }

        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * On API 23 and later, if WRITE_EXTERNAL_STORAGE isn't granted, it requests the permission
     * with messageCode as the request code and returns false at once, because the answer arrives
     * later in the activity's onRequestPermissionsResult. Below API 23, the permission is granted
     * at install time, and the method returns true.
     */
    public static boolean checkStoragePermission(Activity activity, int messageCode) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, messageCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Runs Retrofit's callbacks on the main thread, where they touch views. Android's own platform
     * does this already; a JVM host such as Robolectric would answer on OkHttp's threads.
     */
    public static Executor mainThreadExecutor() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                // post queues each command on the main looper, so commands run one after another
                // in the order they were submitted, after the work already queued, even when
                // execute is called on the main thread.
                handler.post(command);
            }
        };
    }

    /**
     * Uses an explicit intent. If the service is already running, another call delivers another
     * start to it rather than creating a second instance.
     */
    public static void startPassNotificationService(Context context) {
        Intent service = new Intent(context, IssPassNotificationService.class);
        context.startService(service);
    }
}
