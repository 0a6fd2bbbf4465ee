/*
 * Gathers stateless helpers used across the app: stream reading, connectivity and GPS checks,
 * input validation, hiding the keyboard, building the server base URL from the asset properties,
 * applying a saved UI language, toggling manifest receivers, sending the user to sign-in when the
 * session preferences show no login, and rounding numeric strings. Many of them read shared
 * preferences or system services from the Context passed in and keep no state of their own. Of the
 * public methods, only isUserIDValid needs an instance.
 */
package com.it.kattamitta.customer.common.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.it.kattamitta.customer.activities.SigninActivity;
import com.it.kattamitta.customer.map.GPSTracking;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Locale;

public class NDUtils {

    private static final String TAG = NDUtils.class.getSimpleName();

    /**
     * readLine drops line endings, so "a\nb" becomes "ab". The stream is closed also when reading
     * fails.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Bytes are decoded as UTF-8 whatever the platform default charset is.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream, Charset.forName("UTF-8")));
        String line = "";
        String result = "";
        try {
            while((line = bufferedReader.readLine()) != null) {
                result += line;
            }
        } finally {
            /* Close Stream */
            if(null!=inputStream) {
                inputStream.close();
            }
        }
        return result;
    }

    /**
     * Checks only the Wi-Fi and mobile types, and getNetworkInfo returns null for a type the
     * device lacks, which the null checks handle. Any other network type, such as Ethernet,
     * reports false.
     */
    public static boolean checkNetworkAvailability(Context context) {

        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connMgr.
                getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo mobile = connMgr.
                getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if ((wifi != null && wifi.isConnected()) || (mobile!=null && mobile.isConnected())) {
            return true;
        }
        return false;
    }

    /**
     * locationManagerObj must be a LocationManager, or the cast throws. When the GPS provider is
     * off, GPSTracking's settings prompt is shown and false is returned; true means GPS is on.
     */
    public static boolean checkGPSStatus(Object locationManagerObj, Activity activity) {
        GPSTracking gpsTracking = new GPSTracking(activity);
        boolean gpsEnabled = false;
        // getting GPS status
        LocationManager locationManager = (LocationManager) locationManagerObj;
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gpsEnabled) {
            // GPS is not enabled
            // Ask user to enable GPS in settings
            gpsTracking.showSettingsAlert();
            return false;
        }
        return true;
    }

    // Validating the given input
    public boolean isUserIDValid(String inputEmail) {
        // Accepts either an email address or a mobile number as isMobileValid defines it. A null
        // input throws on isEmpty, while isEmailValid treats null as invalid.
        return !inputEmail.isEmpty() && (Patterns.EMAIL_ADDRESS.matcher(inputEmail).matches() || isMobileValid(inputEmail));
    }

    public static boolean isEmailValid(String inputEmail) {
        return !TextUtils.isEmpty(inputEmail) && Patterns.EMAIL_ADDRESS.matcher(inputEmail).matches();
    }

    private boolean isMobileValid(String inputMobile) {
        // Checks only for a length of 10 and a first character of 9, 8 or 7: 9876543210 passes,
        // while 6876543210 and 987654321 fail.
        return !inputMobile.trim().isEmpty() && inputMobile.length() == 10 && (inputMobile.startsWith("9") || inputMobile.startsWith("8") || inputMobile.startsWith("7"));
    }

    /**
     * ctx must be an Activity because it is cast to get the focused view; when no view has focus,
     * the keyboard is left as it is.
     */
    public static void hideSoftInput(Context ctx){

        InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        View thisView = ((Activity)ctx).getCurrentFocus();
        if (thisView != null) {
            inputManager.hideSoftInputFromWindow(thisView.getWindowToken(),0);
        }
    }

    /**
     * Joins HOST_URL and APPLICATION_CONTEXT with slashes and adds one at the end, so the values
     * server and api give server/api/. A missing key is concatenated as the text null.
     */
    public static String getHostURL(Context context){
        return AssetsPropertyReader.getInstance(context).getProperty("HOST_URL")
                +NDConstants.SLASH_FORWARD+AssetsPropertyReader.getInstance(context).getProperty("APPLICATION_CONTEXT")
                +NDConstants.SLASH_FORWARD;
    }

    /**
     * Calls saveLocale only when the saved language code differs, ignoring case, from the language
     * of the current configuration.
     */
    public static void checkLocale(Context context){
        // Apply the saved language if it differs from the current configuration
        SharedPreferences prefs = context.getSharedPreferences(NDConstants.Locale_Preference, Context.MODE_PRIVATE);
        final String sessionLang = prefs.getString(NDConstants.Locale_KeyValue, "");

        Configuration conf = context.getResources().getConfiguration();
        String localeLang = conf.locale.getLanguage();

        if(!sessionLang.equalsIgnoreCase(localeLang)){
            saveLocale(sessionLang, context);
        }
    }

    /**
     * Applies the language to the default Locale and this context's resources only; nothing is
     * written to preferences. An empty language, read when none was saved, changes nothing.
     */
    public static void saveLocale(String languageToLoad, Context context){
        if(languageToLoad.isEmpty()) {
            return;
        }
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Unlike checkLocale, applies the saved language from the preferences passed in every time,
     * even when it is already current; only an absent or empty value is skipped.
     */
    public static void refreshLocale(SharedPreferences sharedPrefs, Context context){
        // Apply the saved language, if any
        sharedPrefs.edit();
        String languageToLoad = sharedPrefs.getString(NDConstants.Locale_KeyValue, "");
        if(languageToLoad != null && !languageToLoad.isEmpty()) {
            Locale locale = new Locale(languageToLoad);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }

    }

    /**
     * The state set through PackageManager persists across restarts until it is changed again;
     * DONT_KILL_APP keeps the running process alive while the receiver is switched.
     */
    public static void enableBroadcastReceiver(Context context, Class receiverClass){
        ComponentName receiver = new ComponentName(context, receiverClass);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
    }

    /**
     * Counterpart of enableBroadcastReceiver; the receiver gets no broadcasts until it is enabled
     * again.
     */
    public static void disableBroadcastReceiver(Context context, Class receiverClass){
        ComponentName receiver = new ComponentName(context, receiverClass);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
    }

    /**
     * When hasLoggedIn is false or missing, clears every key in the session preferences, not only
     * the login flag, and opens SigninActivity; when it is true, nothing happens. NEW_TASK allows
     * the start from a non-Activity context, and CLEAR_TOP finishes the activities above an
     * existing SigninActivity in its task.
     */
    public static void checkLogin(Context context){
        SharedPreferences settings = context.getSharedPreferences(NDConstants.PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor sessionEditor = settings.edit();

        boolean hasLoggedIn = settings.getBoolean("hasLoggedIn", false);

        if (!hasLoggedIn) {
            Log.e(TAG, "checkLogin "+" true " + context.toString());
            sessionEditor.clear();
            sessionEditor.apply();
            Intent i = new Intent(context, SigninActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Rounds toward positive infinity to at most precision decimals and drops trailing zeros:
     * roundTo("2.341", 2) gives 2.35, roundTo("-2.349", 2) gives -2.34 and roundTo("2.50", 2)
     * gives 2.5. A non-numeric input throws NumberFormatException from Double.valueOf. The decimal
     * separator follows the default locale, which saveLocale can change.
     */
    public static String roundTo(String input, int precision)
    {
        // Build a pattern with one '#' per decimal place
        String precFormat = "#.";
        for (int i=1; i<=precision; i++)
        {
            precFormat = precFormat + "#";
        }

        DecimalFormat df = new DecimalFormat(precFormat);
        df.setRoundingMode(RoundingMode.CEILING);
        // Parse the string
        Double number = Double.valueOf(input);
        return df.format(number);
    }
}
