package com.it.kattamitta.customer.common.utils;

/**
 * Interface fields are implicitly public static final, so members without modifiers, like
 * PREFS_IMGLOCS, are constants too.
 */
public interface NDConstants {

    public static final int MILLISECONDS_PER_SECOND = 1000;
    // Update frequency in seconds
    public static final int UPDATE_INTERVAL_IN_SECONDS = 1;
    /**
     * 1000 ms * 1 = 1000 ms; the fastest interval below works out the same.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND *
            UPDATE_INTERVAL_IN_SECONDS;
    // The fastest update frequency, in seconds
    public static final int FAST_CEILING_IN_SECONDS = 1;
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = MILLISECONDS_PER_SECOND
            * FAST_CEILING_IN_SECONDS;

    public final static String Location_Addr = "Location Address";

    public final static String SLASH_FORWARD = "/";

    final static String Locale_Preference = "Locale Preference";

    final static String Locale_KeyValue = "Saved Locale";

    /**
     * Constant String used to recognize the preferences file name used in calls to getSharedPreferences().
     */
    static final String PREFS_NAME = "SessionBean";
    /**
     * Preferences file that maps "dir_image" keys to cached image paths.
     */
    String PREFS_IMGLOCS = "ImageLocs";

    String CONFIG_NAME = "configurations";
    static final String REGISTRATION_COMPLETE = "registrationComplete";
    public final static String ORDERS_SESSION = "Orders Session";
    /**
     * Constant String used to recognize the registration token in the preferences.
     */
    static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
