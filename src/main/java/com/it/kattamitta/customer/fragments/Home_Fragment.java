/*
 * Shows food vendors near the user on a map and lets the user move the map, pick a place, search
 * by name or product, open a vendor's details and ratings, switch to a list, and answer feedback
 * prompts for pending orders. onCreateView loads the server configuration into the static
 * configMap once per day, centres the map and connects a location client whose onConnected runs
 * setupMap. Camera moves, place picks and the help overlay all end in HttpNearVendorsAsyncTask,
 * which refills the static list and the parallel vendorPositions, then calls addMarkersToMap,
 * which in turn starts HttpGetPendingOrdersAsyncTask. The nested list and dialog fragments read
 * the same static list, and the dialogs read the index in mPosition, so a marker tap must set
 * mPosition before a dialog factory runs. The vendor the user picks reaches ShowMenuActivity only
 * through the "SessionBean" preferences.
 */
package com.it.kattamitta.customer.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.activities.CheckInternetStatusActivity;
import com.it.kattamitta.customer.activities.ShowMenuActivity;
import com.it.kattamitta.customer.beans.NearByVendors;
import com.it.kattamitta.customer.beans.OrderItemsBean;
import com.it.kattamitta.customer.beans.OrdersBean;
import com.it.kattamitta.customer.common.Utils;
import com.it.kattamitta.customer.common.utils.CartManager;
import com.it.kattamitta.customer.common.utils.DialogUtils;
import com.it.kattamitta.customer.common.utils.NDUtils;
import com.it.kattamitta.customer.map.CustomMapFragment;
import com.it.kattamitta.customer.map.GPSTracking;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * The fragment is its own listener for marker taps, location updates, client connection events,
 * search view text and the location settings result, so all of these callbacks share this
 * instance's fields. The settings callback implemented here is empty; enableLocation passes its
 * own anonymous callback instead.
 */
public class Home_Fragment extends Fragment implements GoogleMap.OnMarkerClickListener, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SearchView.OnQueryTextListener,
        ResultCallback<LocationSettingsResult> {

    private final String TAG = Home_Fragment.class.getSimpleName();

    boolean mUpdatesRequested = false;
    /**
     * The point that vendor searches are made around. onCreateView fills it from GPSTracking,
     * onCameraChange moves it to the camera target once the map drifts more than 100 metres from
     * it, and the GetLocationAsync constructor sets it as well. Both fields stay 0.0 when
     * GPSTracking reports that it cannot get a location.
     */
    private double curLat, curLng;
    /**
     * The "SessionBean" preferences, assigned in onCreateView. POST, GET and both feedback tasks
     * read "profile_handshake_token" from it for the Authorization header, so no request task may
     * start before onCreateView has assigned it.
     */
    private SharedPreferences sessionSettings;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Static, so the inflated layout outlives one fragment instance. onCreateView detaches it from
     * its old parent before inflating again; if inflation throws InflateException, the earlier
     * view stays in this field and is returned.
     */
    private static View view;
    private CustomMapFragment mCustomMapFragment;
    private LinearLayout mLocationLayout, mMarkerParentLayout;
    private LinearLayout markerLayout;
    private ImageView mMarkerImageView, btnMyLocation, btnKitchenList;
    private TextView mLocationTextView, markerText;
    private Marker mMarker, marker;
    private View mMarkerParentView;

    static final LatLng KIEL = new LatLng(53.551, 9.993);

    private final static int REQUEST_CODE_AUTOCOMPLETE = 1;
    /**
     * Set only when GPSTracking can get a location, so it stays null otherwise; initializeMap
     * centres the camera on it.
     */
    private LatLng curPosition;
    /**
     * The help overlay's showcase sequence. showActivityOverlay creates it once and reuses it, and
     * the vendor-fetch timers poll its hasFired to hold the first search back until the overlay
     * has played.
     */
    public MaterialShowcaseSequence sequence;
    private ArrayList<LatLng> vendorList;
    /**
     * Replaced by an empty list at the start of every vendor response and then filled from list's
     * lat and lng strings, so after each parse its size equals list's size.
     */
    private static ArrayList<LatLng> vendorPositions;
    /**
     * Editor on the "Locale Preference" file. showActivityOverlay writes "homefragment" as false
     * through it, which is what stops the overlay from showing by itself on later visits.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Read from "homefragment" in onCreateView, defaulting to true, so the overlay and the delayed
     * search run only until showActivityOverlay has written false.
     */
    private boolean showOverlay;
    private LatLng currentPoint;
    double latitude, longitude;
    private GPSTracking gps;

    /**
     * Recreated empty in HttpNearVendorsAsyncTask.onPostExecute; filter and addMarkersToMap append
     * each marker they add, so both need a vendor response to have arrived first.
     */
    private ArrayList<Marker> markerList;
    private SearchView searchView;

    private MenuItem item;

    /**
     * The camera target at the last camera change, compared with curLat and curLng to decide
     * whether the map has moved far enough for a new search.
     */
    private LatLng center;

    /**
     * Built in onCreateView only when Play services reports success; setupMap passes it to
     * requestLocationUpdates once the client connects.
     */
    private LocationRequest mLocationRequest;

    private TextView tvOrderLater;
    private Geocoder geocoder;
    /**
     * Orders that still await feedback, from the last feedbacks response.
     * HttpGetPendingOrdersAsyncTask clears it before the request and again before parsing, so it
     * only ever holds the latest result.
     */
    private static List<OrdersBean> orders = new ArrayList<>();

    /**
     * Feedback id to "PENDING" or "ASKED". Created on first need and static, so it outlives
     * fragment instances: an id marked ASKED is not prompted again on later fetches, while
     * submitting a rating removes the id altogether.
     */
    public static Map<String, String> statusOfFeedbacks;
    /**
     * Key under which the day of the last successful configuration load is kept in the
     * "configurations" preferences, as day-month-year text.
     */
    public static final String KEY_TODAY_DATE_ANDTIME = "TimeToday";
    private static final String CS_TITLES = "csTitles";
    private static final String PICKUP_STATUS = "pickupStatus";
    private static final String SPECIALITY = "speciality";
    /**
     * Configuration key to value from the noticeBoards response; "SEARCH_RADIUS" is read for every
     * vendor search. It lives only in memory, so after a process restart on a day already stored
     * it is empty, and onResume's all-null check is what refetches it.
     */
    public static Map<String, String> configMap = new HashMap<>();
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private SharedPreferences configPreferences;
    private String todayDate;
    /**
     * Counts Back key events on the map view; onResume resets it to 0, and any other key resets it
     * too.
     */
    private int backButtonCount;
    /**
     * Created on the first call to showDialogPositiveButton and reused by every later call.
     */
    private Dialog kitchensDialog = null;
    private static final String Locale_Preference = "Locale Preference";

    private static final int REQUEST_LOCATION = 199;

    private static List<NearByVendors> vendors;
    /**
     * Static map shared across instances. initializeMap, setupMap and onActivityResult each fetch
     * it again from the child map fragment; some paths check it for null and others call it
     * directly.
     */
    private static GoogleMap googleMap;

    /**
     * Maps each vendor marker to its index in list, so onMarkerClick can turn a tapped marker into
     * mPosition. The overlay's placeholder pins are never entered here.
     */
    private HashMap<Marker, Integer> markerIndexes = new HashMap<>();

    // for dialog click listener
    private static int mPosition;

    private Bitmap icon;
    private static final String EMAIL = "email";
    private static final String MOBILE = "mobile";
    private static final String NAME = "name";
    private static final String DISTANCE = "distance";
    private static final String PROFILEID = "profileID";
    private static final String FINAL_AVG_RATING = "finalAvgRating";
    private static final String ONE_RATING = "ones";
    private static final String TWO_RATING = "twos";
    private static final String THREE_RATING = "threes";
    private static final String FOUR_RATING = "fours";
    private static final String FIVE_RATING = "fives";
    private static final String PROFILE_ADDR = "profileAddress";
    private static final String LAT = "lat";
    private static final String LNG = "lng";


    /**
     * vendor data will bind here
     */
    private static final List<NearByVendors> list = new ArrayList<NearByVendors>();

    /**
     * Builds or reuses the map view, wires the location bar, back key and list button, loads
     * configuration when the stored day differs from today, and starts the first vendor search
     * either immediately or after the help overlay. setupMap is not called from here; it waits for
     * the location client's onConnected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Login, locale and network checks run first. With no network the check screen is started,
        // but this method still goes on to build the map.
        NDUtils.checkLogin(getActivity());
        NDUtils.checkLocale(getActivity());
        if (!NDUtils.checkNetworkAvailability(getActivity())) {
            Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "Home_Fragment");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }

        // Assigned before any request task is started, because those tasks read the session token
        // from it.
        sessionSettings = getActivity().getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
        try {
            // The date is formatted with an English locale so the stored text and today's text
            // compare equal whatever the device language is; a date match means configuration was
            // already loaded today.
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            Date date = new Date();
            todayDate = dateFormat.format(date);
            configPreferences = getActivity().getSharedPreferences("configurations", Context.MODE_PRIVATE);
            String storedDate = configPreferences.getString(KEY_TODAY_DATE_ANDTIME, "");
            Log.e("Stored Val", storedDate);
            Log.e("Today date", todayDate);
            // If today's date is not same as the date saved in preferences fetch the configs from the server
            // & store them in Map
            if (!storedDate.equals(todayDate)) {
                try {
                    Log.e("Comments", "FirstTime Started");
                    // configPreferences and todayDate are set above before this starts, and
                    // the task's onPostExecute writes the date through them.
                    new HttpConfigurationAsyncTask().execute(NDUtils.getHostURL(getActivity()) + "/noticeBoards");
                    Log.e("Comments", "First Time");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(" CATEGORY COUNT ", "EXCEPTION in reading Data from Web Async task ......!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("", "Exception here Run Service.");
        }

        // Runs before GPSTracking is read below. With the GPS provider off it builds a location
        // client and starts the system settings check; if Play services is available, the block
        // further down then replaces mGoogleApiClient with a new client.
        noGPSLocation();

        SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        gps = new GPSTracking(getActivity());
        // When no location is available, curLat and curLng stay 0.0 and curPosition stays null,
        // and the first vendor search is made around 0.0, 0.0.
        if (gps.canGetLocation()) {
            curLat = gps.getLatitude();
            curLng = gps.getLongitude();
            curPosition = new LatLng(curLat, curLng);
        }
        Log.e(TAG, "Current position " + curPosition);
        Log.e(TAG, "current lat " + curLat + "current lng " + curLng);

        SharedPreferences prefs = getActivity().getSharedPreferences(Locale_Preference, Context.MODE_PRIVATE);
        editor = prefs.edit();
        showOverlay = prefs.getBoolean("homefragment", true);

        // Lets onCreateOptionsMenu run, which creates searchView and item; onCameraChange reads
        // both when it clears a search.
        setHasOptionsMenu(true);

        settings.getString("user", "");
        // A static view may still be attached to the previous instance's container, and a view can
        // have only one parent, so it is removed before this instance inflates.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(R.layout.activity_map, container, false);
            mLocationLayout = (LinearLayout) view.findViewById(R.id.locationTextView);
            mLocationTextView = (TextView) view.findViewById(R.id.atv_places);

            // Set up Maker
            mMarkerParentView = view.findViewById(R.id.marker_view_incl);
            mMarkerImageView = (ImageView) view.findViewById(R.id.marker_icon_view);

            // pinLayout is the target of the overlay's second step; the marker view and icon
            // lookups repeat the two just above.
            mMarkerParentLayout = (LinearLayout) view.findViewById(R.id.pinLayout);
            mMarkerParentView = view.findViewById(R.id.marker_view_incl);
            mMarkerImageView = (ImageView) view.findViewById(R.id.marker_icon_view);

            btnMyLocation = (ImageView) view.findViewById(R.id.myCurrentLocationBtn);
            btnKitchenList = (ImageView) view.findViewById(R.id.kitchenListView);

            // Tapping the location text opens the full-screen place picker; its choice comes back
            // through onActivityResult with REQUEST_CODE_AUTOCOMPLETE.
            mLocationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAutocompleteActivity();
                }
            });


            // Fetches the map from the child CustomMapFragment and centres it on curPosition,
            // before any location client has connected.
            initializeUI();
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
            Log.e(TAG, "Status is  " + status);
            if (status == ConnectionResult.SUCCESS) {

                // Asks for high-accuracy updates once a second; setupMap uses this request after
                // the client connects.
                mLocationRequest = LocationRequest.create();
                Log.e(TAG, "mLocationRequest is  : " + mLocationRequest);
                mLocationRequest.setInterval(1000);
                // Use high accuracy
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setFastestInterval(1000);
                mUpdatesRequested = false;

                // This client's onConnected calls setupMap, so the camera listeners, the
                // my-location button and location updates all depend on this connection
                // succeeding. When Play services is unavailable, none of them are set up here.
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API)
                        .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
                mGoogleApiClient.connect();
            }
            // googleMap is static, so it may already hold a map from initializeUI or from an
            // earlier instance; the marker listener is registered only if it is set at this point.
            if (googleMap != null) {
                googleMap.setOnMarkerClickListener(this);
            }
            view.setFocusableInTouchMode(true);
            view.requestFocus();

            // onKey is called for both the down and the up event of a key, and no action is
            // checked here, so each step counts one event: at 0 it shows the exit toast and goes
            // to 1, at 1 it shows the toast again and goes to 2, and an event at 2 resets the
            // count, finishes the activity and ends the process.
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (backButtonCount > 1) {
                            backButtonCount = 0;

                            getActivity().finish();
                            System.exit(0);
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.signin_toast_press_exit), Toast.LENGTH_SHORT).show();
                            backButtonCount++;
                        }
                        return true;
                    } else {
                        backButtonCount = 0; // otherkeys will reset the backButtonCount
                        return false;
                    }
                }

            });

            // The list view opens only when the last search left vendors in list; it replaces this
            // fragment in main_content without adding a back stack entry.
            btnKitchenList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list != null && !list.isEmpty()) {
                        Fragment fragment = new KitchensListFragment();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.main_content, fragment);
                        fragmentTransaction.commit();
                    }
                    else {
                        Toast.makeText(getActivity(), getString(R.string.map_novendors_plz_check), Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } catch (InflateException e) {
        /* map is already there, just return view as it is  */
        }

        /* clear the user orders list*/
        CartManager.getInstance().clearCart();
        Log.e(TAG, "showOVerlay : " + showOverlay);
        // On a first visit the overlay plays and the vendor search waits for it, so the search
        // replaces the overlay's placeholder pins; otherwise the search starts at once around
        // curLat and curLng.
        if (showOverlay) {
            showActivityOverlay();
            final Timer findVendorsTimer = new Timer();
            // The Timer runs on its own thread. It first checks after 5000 ms, then every 2000 ms
            // until the sequence has fired, and cancel stops it after the one fetch, or once Home
            // is gone.
            findVendorsTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    if (!isAdded()) {
                        findVendorsTimer.cancel(); // Home is gone
                    } else if (sequence.hasFired()) {
                        String cfgSearchRadius = configMap.get("SEARCH_RADIUS");
                        Log.e(TAG, "cfgSearchRadius " + cfgSearchRadius);
                        new HttpNearVendorsAsyncTask().execute(NDUtils.getHostURL(getActivity()) + "vendorsNearby", cfgSearchRadius, Double.toString(curLat), Double.toString(curLng));
                        findVendorsTimer.cancel();
                    }
                }
            }, 5000, 2000);
        } else {
            // When the configuration request has not finished, the radius here is null, and POST's
            // put then leaves "radius" out of the request body.
            String cfgSearchRadius = configMap.get("SEARCH_RADIUS");
            new HttpNearVendorsAsyncTask().execute(NDUtils.getHostURL(getActivity()) + "vendorsNearby", cfgSearchRadius, Double.toString(curLat), Double.toString(curLng));
        }

        return view;

    }

    /*check for GPS is ON or Not*/
    public boolean noGPSLocation() {
        boolean gpsDisabled = false;

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gpsDisabled = true;
            enableLocation();
        }

        return gpsDisabled;
    }

    /* If Location is OFF show the system based locator (Util function)*/
    private void enableLocation() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                            Log.e(TAG, "Location error " + connectionResult.getErrorCode());
                        }
                    }).build();
            mGoogleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // These intervals belong only to the request that the settings check is measured
            // against; the actual updates use mLocationRequest from onCreateView.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            //If Resolution is required
                            try {
                                status.startResolutionForResult(getActivity(), REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                                //Ignore errors
                            }
                            break;
                    }
                }
            });
        }

    }

    /* Loading map and setting up location to make the map view */
    private void setupMap() {

        try {
            googleMap = ((SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map)).getMap();

            Log.e(TAG, "google map......" + googleMap);
            // This call comes before the permission check below; if it throws, the catch at the
            // end skips the rest of setup, listeners included.
            googleMap.setMyLocationEnabled(true);
            // The map's own location button is hidden because btnMyLocation takes its place.
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            if (ActivityCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                // This fragment's onLocationChanged only logs the updates. Positions are read from
                // GPSTracking and googleMap.getMyLocation instead; onDestroyView removes them.
                PendingResult<Status> result = LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

                // Invoked when this result is delivered to the caller
                Log.e("Reached", "here");
                result.setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        // On failure with a resolution, the system prompt is started with request
                        // code 100, and its result also goes to the hosting activity.
                        if (status.isSuccess()) {
                            Log.e("Result", "success");
                        } else if (status.hasResolution()) {
                            try {
                                //prompt for enable location
                                status.startResolutionForResult(getActivity(), 100);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                });

                /*
                 * get user current location
                 */
                gps = new GPSTracking(getActivity());
                gps.canGetLocation();
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                // Create a LatLng object for the current location
                currentPoint = new LatLng(latitude, longitude);
                // Zoom 13 matches the zoom used in initializeMap and after a place is picked.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(currentPoint).zoom(13).tilt(1).build();

                //move camera to user current loc on first time of launching the app
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                /*
                 * when user clicks my location button move the camera to user current loc
                 */
                btnMyLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button acts only when the map has its own location fix. It returns
                        // to currentPoint, the position read from GPSTracking when setupMap ran.
                        Location loc = googleMap.getMyLocation();
                        if (loc != null) {
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(currentPoint).zoom(13).tilt(1).build();
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }
                    }
                });
                // Fires after every camera movement, including the animations above.
                // distanceBetween gives the metres from the last search point to the new centre: a
                // 250 m pan exceeds 100, so curLat and curLng move to the centre, any search text
                // is cleared and GetLocationAsync looks up the address and then searches there,
                // while a 60 m nudge changes nothing.
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition position) {

                        center = googleMap.getCameraPosition().target;
                        if (center != null) {
                            // distanceBetween writes the distance, then the initial and final
                            // bearings when the array has room for them; only index 0, the
                            // distance in metres, is compared.
                            float[] distances = new float[3];

                            Location.distanceBetween(curLat, curLng, center.latitude, center.longitude, distances);

                            Log.e(TAG, "one :" + distances[0] + " two:" + distances[1] + " three:" + distances[2]);
                            if (distances[0] > 100) {
                                curLat = center.latitude;
                                curLng = center.longitude;
                                Log.e(TAG, "LATLNG...onCameraChange-----" + curLat + "-" + curLng);
                        /* clear the search criteria (name or product name) when the map is moved */
                                if (searchView.getQuery() != null && !searchView.getQuery().toString().isEmpty()) {

                                    Toast.makeText(getActivity(), R.string.erase_search_criteria, Toast.LENGTH_SHORT).show();
                                    searchView.setQuery("", false);
                                    searchView.onActionViewCollapsed();
                                    MenuItemCompat.collapseActionView(item);
                                }

                                try {
                                    new GetLocationAsync(curLat, curLng).execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /* Start autocomplete search activity that all results will be placed inside it */
    private void openAutocompleteActivity() {

        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .build(getActivity());
            startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE);
        } catch (GooglePlayServicesRepairableException e) {
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), e.getConnectionStatusCode(), 0 /* requestCode */).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            String message = "Google Play Services is not available: " + GoogleApiAvailability.getInstance().getErrorString(e.errorCode);

            Log.e(TAG, message);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AUTOCOMPLETE) {
            if (resultCode == Activity.RESULT_OK) {
                // Clears the old vendor markers right away, so the map stays empty until the new
                // search returns.
                googleMap.clear();
                // Get Place Object
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                // Get Latlng of the place

                LatLng latLng = place.getLatLng();
                Log.e(TAG, "plae lat lng" + latLng);
                String lat = Double.toString(latLng.latitude);
                String lng = Double.toString(latLng.longitude);
                Log.e(TAG, " lat " + lat + " lng " + lng);
                Log.e(TAG, "Place Selected: " + place.getName());
                String placeName = place.getName().toString();

                Log.e(TAG, "Place Selected2 : " + placeName);
                mLocationTextView.setText(placeName);

                mCustomMapFragment = (CustomMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                googleMap = mCustomMapFragment.getMap();


                Log.e(TAG, "location autoCompleteText  " + latLng);
                String cfgSearchRadius = configMap.get("SEARCH_RADIUS");
                // The coordinates are passed as text, the same form POST puts into the request
                // body.
                new HttpNearVendorsAsyncTask().execute(NDUtils.getHostURL(getActivity()) + "vendorsNearby", cfgSearchRadius, lat, lng);
                // Move Camera to the Place
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(13.0f));

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);

                Log.e(TAG, "Error: Status = " + status.toString());

            }
        }
    }

    /* map overlay ui which explains the basic key points of how to use the map*/
    private void showActivityOverlay() {
        MaterialShowcaseView.resetSingleUse(getActivity(), "Preview");
        // getLocations takes longitude before latitude. These pins are placeholders: they are not
        // in markerIndexes, and the next vendor fetch clears them.
        List<LatLng> pins = getLocations(curLng, curLat, 150);
        if (googleMap != null) {
            Log.e(TAG, "painting pins1");
            googleMap.clear();
            for (LatLng l : pins) {
                Log.e(TAG, "painting pins2");
                MarkerOptions mMarkerOptions = new MarkerOptions().position(l);
                mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_meal));

                mMarker = googleMap.addMarker(mMarkerOptions);
            }

        }

        // The 500 ms delay separates consecutive steps of the sequence.
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view
        if (this.sequence == null) {
            this.sequence = new MaterialShowcaseSequence(getActivity(), "Preview");
        }
        this.sequence.setConfig(config);


        MaterialShowcaseView viewOne = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(mLocationLayout)
                .setDismissText(getString(R.string.help_gotit_text))
                .setContentText(getString(R.string.help_map_overlay_maploc_text))
                .withRectangleShape(true)
                .build();

        sequence.addSequenceItem(viewOne);

        MaterialShowcaseView viewTwo = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(mMarkerParentLayout)
                .setDismissText(getString(R.string.help_gotit_text))
                .setContentText(getString(R.string.help_map_overlay_icon_text))
                .build();

        sequence.addSequenceItem(viewTwo);

        MaterialShowcaseView viewThree = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(btnMyLocation)
                .setDismissText(getString(R.string.help_gotit_text))
                .setContentText(getString(R.string.help_map_overlay_loc_text))
                .build();

        sequence.addSequenceItem(viewThree);

        MaterialShowcaseView viewFour = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(btnKitchenList)
                .setDismissText(getString(R.string.help_gotit_text))
                .setContentText(getString(R.string.help_map_overlay_list_text))
                .build();

        sequence.addSequenceItem(viewFour);

        this.sequence.start();

        // Written after start, so the next onCreateView does not play the overlay by itself; the
        // help menu item can still replay it.
        editor.putBoolean("homefragment", false).apply();

    }

    /* Initialise the toolbar menu icons */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_help, menu);
        super.onCreateOptionsMenu(menu, inflater);

        item = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + getResources().getString(R.string.hint_search) + "</font>"));
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_help) {
            showActivityOverlay();
            final Timer findVendorsTimer = new Timer();
            findVendorsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        findVendorsTimer.cancel(); // Home is gone
                    } else if (sequence.hasFired()) {

                        String cfgSearchRadius = configMap.get("SEARCH_RADIUS");
                        new HttpNearVendorsAsyncTask().execute(NDUtils.getHostURL(getActivity()) + "vendorsNearby", cfgSearchRadius, Double.toString(curLat), Double.toString(curLng));
                        findVendorsTimer.cancel();
                    }
                }
            }, 5000, 2000);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * initialise the custom map with default UI
     */

    private void initializeUI() {
        try {
            initializeMap();

        } catch (Exception e) {
            e.printStackTrace();

            Log.d(TAG, "Map didnot get initialized " + e.getMessage());

        }
    }

    /**
     * Centres the camera on curPosition at zoom 13. The top padding of 70 dp moves the map's
     * controls and centre below the location bar, and it is applied only when a location
     * permission is granted.
     */
    private void initializeMap() {
        mCustomMapFragment = (CustomMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        System.out.println("Cust : " + mCustomMapFragment);
        googleMap = mCustomMapFragment.getMap();
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            googleMap.setPadding(0, dpToPx(70), 0, 0);
        }
        System.out.println("Google Maps : " + googleMap);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curPosition, 13));

        if (googleMap == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.sry_cant_create_maps, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scales by the screen's horizontal physical dots per inch against the 160 baseline. With xdpi
     * 320, 70 dp gives round(70 × 320 / 160) = 140 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getApplicationContext().getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }


    @Override
    public void onResume() {
        super.onResume();
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar ab = activity.getSupportActionBar();
        ab.setTitle(R.string.homeFragment_Title);
        backButtonCount = 0; // Reset the number of back button clicks
        NDUtils.hideSoftInput(getActivity());

        String sessionLang = getActivity().getSharedPreferences(Locale_Preference, Context.MODE_PRIVATE).getString("Saved Locale", "");
        Configuration config = getActivity().getResources().getConfiguration();
        String localeLang = config.locale.getLanguage();

        if (!sessionLang.equalsIgnoreCase(localeLang)) {
            NDUtils.saveLocale(sessionLang, getActivity());
        }

        /* Checking whether the configurations from the server are saved into the Map or Not ...
         * If the Map values are empty they are fetched again and stored in the map, otherwise
         * it is not required.
         */
        String cfgSearchRadius = configMap.get("SEARCH_RADIUS");
        String cfgDeliveryChargers = configMap.get("DELIVERY_CHARGES_CUSTOMER");
        String cfgValueRangeSmallOrder = configMap.get("VALUE_RANGES_SMALL_ORDER");
        String cfgWalletDiscountPer = configMap.get("WALLET_DISCOUNT_PERCENTAGE");
        String cfgWalletDiscountRupees = configMap.get("WALLET_DISCOUNT_RUPEES");
        Log.e(TAG, "cfg values seatch radius " + cfgSearchRadius + " delivery chargers " + cfgDeliveryChargers + " cfgValueRangeSmallOrder "
                + cfgValueRangeSmallOrder + " cfgWalletDiscountPer " + cfgWalletDiscountPer + " cfgWalletDiscountRupees " + cfgWalletDiscountRupees);
        if (cfgSearchRadius == null && cfgDeliveryChargers == null && cfgValueRangeSmallOrder == null
                && cfgWalletDiscountPer == null && cfgWalletDiscountRupees == null) {
            try {
                Log.e("Comments", "isEmpty");
                new HttpConfigurationAsyncTask().execute(NDUtils.getHostURL(getActivity()) + "/noticeBoards");
                Log.e("Comments", "is empty 2");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(" CATEGORY COUNT ", "EXCEPTION in reading Data from Web Async task ......!");
            }
        }
        CartManager.getInstance().clearCart();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The location updates that setupMap asked for, and the client that onCreateView built,
        // end with the view; the next onCreateView builds and connects a new client.
        if (mGoogleApiClient != null) {
            // removeLocationUpdates needs a connected client, so it is skipped when the connection
            // never completed.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            mPosition = markerIndexes.get(marker);

            DialogFragment newFragment = InfoWindowDialogFragment.newInstance(
                    "dialog");
            newFragment.show(getFragmentManager(), "dialog");
        } catch (NullPointerException npe) {
            googleMap.clear();
            npe.printStackTrace();
        }

        // The event is consumed here
        return true;
    }

    /**
     * Shows the shared static list as cards. Tapping a card stores that vendor in the session
     * preferences and opens ShowMenuActivity; Back puts a new Home_Fragment in its place.
     */
    public static class KitchensListFragment extends Fragment {

        private RecyclerView mRecyclerView;
        private KitchensListAdapter adapter;
        private final String TAG = KitchensListFragment.class.getSimpleName();
        private SharedPreferences.Editor sessionEditor;


        public KitchensListFragment() {
            // Required empty public constructor
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Repeats the login, locale and network checks, sets up the recycler with its adapter over
         * the static list, and takes the view's focus so its key listener receives Back.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            NDUtils.checkLogin(getActivity());
            NDUtils.checkLocale(getActivity());
            if (!NDUtils.checkNetworkAvailability(getActivity())) {
                Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
                checkInternetIntent.putExtra("caller", "KitchensListFragment");
                checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(checkInternetIntent);
            }
            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.fragment_kitchenslist, container, false);
            //RecyclerView
            mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
            // using performance improvement if the changes in content do not change the layout size
            mRecyclerView.setHasFixedSize(true);

            //using a linear layout manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(layoutManager);

            //Specify an adapter
            adapter = new KitchensListAdapter();
            mRecyclerView.setAdapter(adapter);

            //Session
            SharedPreferences sessionSettings = getActivity().getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
            sessionEditor = sessionSettings.edit();

            view.setFocusableInTouchMode(true);
            view.requestFocus();

            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_UP of Back is handled, so one press acts once. A new
                    // Home_Fragment replaces this one with an unnamed back stack entry, and then
                    // the entry named "frag" is popped inclusively through the activity's manager.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        Fragment frag = new Home_Fragment();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.main_content, frag).addToBackStack(null).commit();
                        getActivity().getSupportFragmentManager().popBackStack("frag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            getActivity().setTitle(getString(R.string.title_kitchen_list));
            return view;
        }

        /**
         * Reapplies the saved locale when it differs from the current configuration language and
         * restores the list title on the action bar.
         */
        @Override
        public void onResume() {
            super.onResume();
            String sessionLang = getActivity().getSharedPreferences(Locale_Preference, Context.MODE_PRIVATE).getString("Saved Locale", "");
            Configuration config = getActivity().getResources().getConfiguration();
            String localeLang = config.locale.getLanguage();

            if (!sessionLang.equalsIgnoreCase(localeLang)) {
                NDUtils.saveLocale(sessionLang, getActivity());
            }
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar ab = activity.getSupportActionBar();
            ab.setTitle(getString(R.string.title_kitchen_list));

        }

        private class KitchensListAdapter extends RecyclerView.Adapter<KitchensListAdapter.ViewHolder> {

            public KitchensListAdapter() {
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_kitchenlist_items, viewGroup, false);

                return new ViewHolder(view);
            }

            /**
             * The distance is parsed and rounded to one decimal: "3.456" gives round(34.56) = 35,
             * then 3.5; a null distance shows 0.0. When the rating text contains "0.0", the star
             * is hidden and the rating title is shown in place of a number. Only the delivery-off
             * case sets an icon, to the pickup image.
             */
            @Override
            public void onBindViewHolder(ViewHolder viewHolder, final int position) {
                double value;
                if (list.get(position).getDistance() == null) {
                    value = 0;
                } else {
                    value = Double.parseDouble(list.get(position).getDistance());
                }

                double finalValue = Math.round(value * 10d) / 10d;
                viewHolder.txtKitchenName.setText(list.get(position).getName());
                viewHolder.txtKitchenDistance.setText(String.valueOf(finalValue));
                viewHolder.txtKitchenSpeciality.setText(list.get(position).getSpeciality());

                if (!list.get(position).isDeliveryStatus()) {
                    viewHolder.deliveryIcon.setImageResource(R.drawable.pickup);
                }
                if (list.get(position).getFinalAvgRating().contains("0.0")) {
                    viewHolder.starIcon.setVisibility(View.GONE);
                    viewHolder.txtKitchenAvgRating.setText(R.string.vendor_rating_title);
                } else {
                    viewHolder.starIcon.setVisibility(View.VISIBLE);
                    viewHolder.txtKitchenAvgRating.setText(list.get(position).getFinalAvgRating());
                }

                viewHolder.container.setOnClickListener(onClickListener(position));

            }

            @Override
            public int getItemCount() {
                // list is static and final, so the null branch gives 0 only in theory; the count
                // follows whatever the last search left.
                return (null != list ? list.size() : 0);
            }


            /**
             * Writes the chosen vendor's id, address, name and its delivery, third-party and
             * pickup flags to "SessionBean" before starting ShowMenuActivity, which receives only
             * "kitchenList" and an origin of "list" as extras and reads the vendor from those
             * session values.
             */
            private View.OnClickListener onClickListener(final int position) {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent showMenu = new Intent(getActivity(), ShowMenuActivity.class);
                        /* saving in Session Bean */
                        sessionEditor.putString("currentKitchenProfileId", list.get(position).getProfileID());
                        sessionEditor.putString("currentKitchenProfileAddr", list.get(position).getProfileAddress());
                        sessionEditor.putString("currentKitchenName", list.get(position).getName());
                     /* for showing which delivery option is avaialble and also for cart calulation */
                        sessionEditor.putBoolean("isVendorDeliveryOn", list.get(position).isDeliveryStatus());
                        sessionEditor.putBoolean("isDeliveryByThirdParty", list.get(position).isDeliverByThirdParty());
                        sessionEditor.putBoolean("isPickUpOn", list.get(position).isPickupStatus());
                        sessionEditor.apply();
                        Bundle dataMap = new Bundle();
                        dataMap.putString("kitchenList", "value");
                        dataMap.putString("originingFrom", "list");

                        showMenu.putExtras(dataMap);
                        Log.e(TAG, "container click postion currentKitchenProfileId: " + list.get(position).getProfileID());
                        showMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(showMenu);
                    }
                };
            }

            /**
             * Looks up each view of a card once, when the holder is created, so binding only sets
             * values.
             */
            protected class ViewHolder extends RecyclerView.ViewHolder {
                private final TextView txtKitchenName;
                private final TextView txtKitchenDistance;
                private final TextView txtKitchenAvgRating;
                private final TextView txtKitchenSpeciality;
                private final ImageView deliveryIcon;
                private final ImageView starIcon;
                private final View container;

                public ViewHolder(View view) {
                    super(view);
                    txtKitchenName = (TextView) view.findViewById(R.id.tvKitchenName);
                    txtKitchenDistance = (TextView) view.findViewById(R.id.tvKitchenDistance);
                    txtKitchenAvgRating = (TextView) view.findViewById(R.id.tvKitchenRating);
                    txtKitchenSpeciality = (TextView) view.findViewById(R.id.tvKitchenSpeciality);
                    deliveryIcon = (ImageView) view.findViewById(R.id.deliveryStatusIcon);
                    starIcon = (ImageView) view.findViewById(R.id.stars);
                    container = view.findViewById(R.id.cardView);
                }
            }
        }


    }

    /**
     * Bottom dialog for a tapped vendor. newInstance copies the vendor at mPosition into the
     * arguments, and onCreateDialog stores that vendor in the session preferences as the current
     * kitchen and fills in the dialog's views.
     */
    public static class InfoWindowDialogFragment extends DialogFragment {

        private static final String TAG = InfoWindowDialogFragment.class.getSimpleName();
        private SharedPreferences.Editor sessionEditor;

        public static InfoWindowDialogFragment newInstance(String dialogMessage) {
            InfoWindowDialogFragment fragment = new InfoWindowDialogFragment();
            Bundle args = new Bundle();

            // When list is empty no keys are put, so onCreateDialog reads defaults: null strings
            // and false flags.
            if (!(list == null || list.size() == 0)) {
                String kitchenName = list.get(mPosition).getName();
                String kitchenAddress = list.get(mPosition).getProfileAddress();
                String kitchenSpeciality = list.get(mPosition).getSpeciality();
                String kitchenDistance = list.get(mPosition).getDistance();
                String kitchenProfileId = list.get(mPosition).getProfileID();
                boolean deliveryStatusIcon = list.get(mPosition).isDeliveryStatus();
                String kitchenFinalAvgRating = list.get(mPosition).getFinalAvgRating();
                boolean isDeliveryByThirdParty = list.get(mPosition).isDeliverByThirdParty();
                boolean isPickupStatus = list.get(mPosition).isPickupStatus();

                args.putString("kitchenName", kitchenName);
                args.putString("kitchenAddr", kitchenAddress);
                args.putString("kitchenSpeciality", kitchenSpeciality);
                args.putString("kitchenDistance", kitchenDistance);
                args.putString("kitchenProfileId", kitchenProfileId);
                args.putBoolean("isDeliveryOn", deliveryStatusIcon);
                args.putString("kitchenFinalAvgRating", kitchenFinalAvgRating);
                args.putBoolean("isDeliveryByThirdParty", isDeliveryByThirdParty);
                args.putBoolean("isPickUpOn", isPickupStatus);
                Log.e(TAG, "dilsogFragment newInstance()" + kitchenName + " " + kitchenAddress + " " + kitchenDistance + " " + kitchenProfileId + " kitchen avg rating " + kitchenFinalAvgRating);
                Log.e(TAG, "Position : " + mPosition + " speciality " + kitchenSpeciality);
                Log.e(TAG, "Pickup status  : " + isPickupStatus);
            }

            fragment.setArguments(args);
            return fragment;
        }


        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Dialog dialog = new Dialog(getActivity());
            // requestFeature must come before setContentView, since the window rejects feature
            // requests once content has been added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Bottom gravity together with the full-width layout set in onStart makes the dialog
            // sit along the bottom edge like a sheet.
            dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
            dialog.setContentView(R.layout.bottomsheet_custom_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            String strKitchenName = null;
            String strKitchenAddr = null;
            String strKitchenSpeciality = null;
            String strKitchenDistance = null;
            String kitchenProfileId;
            boolean deliveryStatusIcon = false;
            String strKitchenFinalAvgRating = null;
            boolean isDeliveryByThirdParty;
            boolean isPickUpStatusIcon = false;


            Bundle mArgs = getArguments();
            if (mArgs != null) {
                String vendorListName = mArgs.getString("position");
                strKitchenName = mArgs.getString("kitchenName");
                strKitchenAddr = mArgs.getString("kitchenAddr");
                strKitchenSpeciality = mArgs.getString("kitchenSpeciality");
                strKitchenDistance = mArgs.getString("kitchenDistance");
                kitchenProfileId = mArgs.getString("kitchenProfileId");
                deliveryStatusIcon = mArgs.getBoolean("isDeliveryOn");
                strKitchenFinalAvgRating = mArgs.getString("kitchenFinalAvgRating");
                isDeliveryByThirdParty = mArgs.getBoolean("isDeliveryByThirdParty");
                isPickUpStatusIcon = mArgs.getBoolean("isPickUpOn");

                // ShowMenuActivity, started from the button below, gets the vendor only through
                // these session values, so they are written as soon as the dialog is built rather
                // than when the button is tapped.
                SharedPreferences sessionSettings = getActivity().getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
                sessionEditor = sessionSettings.edit();
                sessionEditor.putString("currentKitchenProfileId", kitchenProfileId);
                sessionEditor.putString("currentKitchenProfileAddr", strKitchenAddr);
                sessionEditor.putString("currentKitchenName", strKitchenName);

                /* for showing which delivery option is avaialble and also for cart calulation */
                sessionEditor.putBoolean("isVendorDeliveryOn", deliveryStatusIcon);
                sessionEditor.putBoolean("isDeliveryByThirdParty", isDeliveryByThirdParty);
                sessionEditor.putBoolean("isPickUpOn", isPickUpStatusIcon);
                sessionEditor.apply();

                Log.e(TAG, "currentKitchenProfileId: " + kitchenProfileId + "currentKitchenProfileAddr : " + strKitchenAddr + " strKitchenFinalAvgRating " + strKitchenFinalAvgRating);
                Log.e(TAG, "vendorListName " + vendorListName);
                Log.e(TAG, "deliveryStatusIcon " + deliveryStatusIcon);
                Log.e(TAG, "isDeliveryByThirdParty " + isDeliveryByThirdParty);
                Log.e(TAG, "isPickUpOn " + isPickUpStatusIcon);
            } else {
                Log.e(TAG, "mArgs is null:");
            }

            dialog.show();

            Log.e(TAG, "bundle kictchen name" + strKitchenName + " " + strKitchenAddr + " " + strKitchenDistance);

            double value;
            if (strKitchenDistance == null) {
                value = 0;
            } else {
                value = Double.parseDouble(strKitchenDistance);
            }

            // Same rounding as the list: "2.04" gives round(20.4) = 20, then 2.0; a missing
            // distance shows 0.0.
            double finalValue = Math.round(value * 10d) / 10d;

            TextView dialogKitchenTitle = (TextView) dialog.findViewById(R.id.tvKitchenName);
            dialogKitchenTitle.setText(strKitchenName);

            TextView dialogKitchenSpeciality = (TextView) dialog.findViewById(R.id.tvKitchenSpeciality);
            dialogKitchenSpeciality.setText(strKitchenSpeciality);

            TextView dialogKitchenDistance = (TextView) dialog.findViewById(R.id.tvKitchenDistance);
            ImageView deliveryIcon = (ImageView) dialog.findViewById(R.id.deliveryStatusIcon);
            ImageView starIcon = (ImageView) dialog.findViewById(R.id.stars);

            if (!deliveryStatusIcon) {
                deliveryIcon.setImageResource(R.drawable.pickup);
            }
            dialogKitchenDistance.setText(String.valueOf(finalValue));

            TextView dialogKitchenAvgRating = (TextView) dialog.findViewById(R.id.tvKitchenRating);
            Log.e(TAG, "vendor rating not empty " + strKitchenFinalAvgRating);
            // A rating text containing "0.0" is treated as no ratings: the star is hidden and the
            // rating title is shown; any other text is shown next to the star.
            if (strKitchenFinalAvgRating.contains("0.0")) {
                Log.e(TAG, "vendor rating 0.0  === " + strKitchenFinalAvgRating);
                starIcon.setVisibility(View.GONE);
                dialogKitchenAvgRating.setText(R.string.vendor_rating_title);
            } else {
                starIcon.setVisibility(View.VISIBLE);
                dialogKitchenAvgRating.setText(strKitchenFinalAvgRating);
            }
            Log.e(TAG, "vendor rating " + strKitchenFinalAvgRating);

            Button btnShowMenu = (Button) dialog.findViewById(R.id.showMenuList);
            btnShowMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e(TAG, "btn click ");
                    // The extras only mark the origin as "map"; which kitchen to show comes from
                    // the session values written when the dialog was built.
                    Intent showMenu = new Intent(getActivity(), ShowMenuActivity.class);
                    Bundle dataMap = new Bundle();
                    dataMap.putString("kitchen", "value");
                    dataMap.putString("originingFrom", "map");
                    showMenu.putExtras(dataMap);
                    showMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(showMenu);
                }
            });

            // Tapping the rating row opens the breakdown dialog, whose factory reads list at
            // mPosition again, so it shows the same vendor as this dialog.
            LinearLayout checkVendorRating = (LinearLayout) dialog.findViewById(R.id.tvVendorRating);
            checkVendorRating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment newFragment = VendorRatingDialogFragment.newInstance(
                            "dialog");
                    newFragment.show(getFragmentManager(), "dialog");

                }
            });


            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setLayout(width, height);
            }
        }


    }

    /**
     * Shows one vendor's average rating on a rating bar and as text, with the number of one- to
     * five-star ratings beside it.
     */
    public static class VendorRatingDialogFragment extends DialogFragment {

        private static final String TAG = VendorRatingDialogFragment.class.getSimpleName();
        private TextView oneRatings;
        private TextView twoRatings;
        private TextView threeRatings;
        private TextView fourRatings;
        private TextView fiveRatings;
        private TextView vendorName;
        private TextView finalAvg;
        private RatingBar ratingBar;

        public VendorRatingDialogFragment() {
            // Required empty public constructor
        }


        public static VendorRatingDialogFragment newInstance(String dialogMessage) {
            VendorRatingDialogFragment fragment = new VendorRatingDialogFragment();
            Bundle args = new Bundle();

            Log.d(TAG, "Position : " + mPosition);
            Log.d(TAG, "list " + list);
            // Reads the vendor at mPosition at the moment the rating row is tapped and passes its
            // average and its five counts as arguments.
            String kitchenFinalAvgRating = list.get(mPosition).getFinalAvgRating();
            int kitchenRatingOnes = list.get(mPosition).getOnes();
            int kitchenRatingTwos = list.get(mPosition).getTwos();
            int kitchenRatingThrees = list.get(mPosition).getThrees();
            int kitchenRatingFours = list.get(mPosition).getFours();
            int kitchenRatingFives = list.get(mPosition).getFives();

            args.putString("kitchenFinalAvgRating", kitchenFinalAvgRating);
            args.putInt("kitchenRatingOnes", kitchenRatingOnes);
            args.putInt("kitchenRatingTwos", kitchenRatingTwos);
            args.putInt("kitchenRatingThrees", kitchenRatingThrees);
            args.putInt("kitchenRatingFours", kitchenRatingFours);
            args.putInt("kitchenRatingFives", kitchenRatingFives);
            Log.e(TAG, "Rating dialog  " + kitchenFinalAvgRating + " " + kitchenRatingOnes + " "
                    + kitchenRatingTwos + " " + kitchenRatingThrees + " " + kitchenRatingFours + " " + kitchenRatingFives);

            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity(), R.style.MyCustomTheme);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.vendorrating_custom_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            String strKitchenFinalAvgRating = null;
            int kitchenRatingOnes = 0;
            int kitchenRatingTwos = 0;
            int kitchenRatingThrees = 0;
            int kitchenRatingFours = 0;
            int kitchenRatingFives = 0;

            Bundle mArgs = getArguments();
            if (mArgs != null) {
                strKitchenFinalAvgRating = mArgs.getString("kitchenFinalAvgRating");
                kitchenRatingOnes = mArgs.getInt("kitchenRatingOnes");
                kitchenRatingTwos = mArgs.getInt("kitchenRatingTwos");
                kitchenRatingThrees = mArgs.getInt("kitchenRatingThrees");
                kitchenRatingFours = mArgs.getInt("kitchenRatingFours");
                kitchenRatingFives = mArgs.getInt("kitchenRatingFives");
                Log.e(TAG, "rating dialog mArgs : avgRating " + strKitchenFinalAvgRating + " ones " + kitchenRatingOnes
                        + " twos " + kitchenRatingTwos + " threes " + kitchenRatingThrees
                        + " fours " + kitchenRatingFours + " fives" + kitchenRatingFives);

            } else {
                Log.e(TAG, "mArgs is null:");
            }

            dialog.show();

            ratingBar = (RatingBar) dialog.findViewById(R.id.myRating);
            oneRatings = (TextView) dialog.findViewById(R.id.tvOnes);
            twoRatings = (TextView) dialog.findViewById(R.id.tvTwos);
            threeRatings = (TextView) dialog.findViewById(R.id.tvThrees);
            fourRatings = (TextView) dialog.findViewById(R.id.tvFours);
            fiveRatings = (TextView) dialog.findViewById(R.id.tvFives);
            finalAvg = (TextView) dialog.findViewById(R.id.summaryRating);

            // The average text is parsed for the bar: "4.5" fills four and a half stars. Each
            // count is shown as its integer text.
            ratingBar.setRating(Float.valueOf(strKitchenFinalAvgRating));
            oneRatings.setText(String.valueOf(kitchenRatingOnes));
            twoRatings.setText(String.valueOf(kitchenRatingTwos));
            threeRatings.setText(String.valueOf(kitchenRatingThrees));
            fourRatings.setText(String.valueOf(kitchenRatingFours));
            fiveRatings.setText(String.valueOf(kitchenRatingFives));
            finalAvg.setText(strKitchenFinalAvgRating);

            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Both dimensions wrap the content, so this dialog keeps its natural size instead
                // of the full width used by the info dialog.
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setLayout(width, height);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.e(TAG, " onQueryTextSubmit " + query);
        filter(query);
        searchView.clearFocus();

        return true;

    }

    @Override
    public boolean onQueryTextChange(String newText) {

        if (newText == null || newText.isEmpty()) {
            if (googleMap != null)
                googleMap.clear();
            addMarkersToMap();
        }
        return true;
    }

    /**
     * Intentionally empty; enableLocation handles its settings result in its own callback.
     */
    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {

    }

    /* when user clicking the search button of the user keypad filter will call to sort the markers */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        Log.e(TAG, "filter  " + charText);

        googleMap.clear();
        int resultsCount = 0;
        markerIndexes = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            NearByVendors model = list.get(i);
            String text = model.getName().toLowerCase();

            String textProductName = model.getCsTitles().toLowerCase();

            String typeChars = charText.toLowerCase();
            Log.e(TAG, "vendor name " + typeChars + " vs " + text);
            Log.e(TAG, "product Name  " + typeChars + " vs " + textProductName);

            // Vendors whose product titles are empty or the text "null" are skipped, matching the
            // same test used when the response was parsed.
            if (list.get(i).getCsTitles() != null && !list.get(i).getCsTitles().isEmpty() && !list.get(i).getCsTitles().equalsIgnoreCase("null")) {

                // contains already covers an exact match, so a vendor named "a" matches the query
                // "a" through either test.
                if (text.equals(typeChars) || text.contains(typeChars) || (textProductName.contains(typeChars))) {

                    Log.e(TAG, "filter  search specific name " + model.getName());
                    Log.e(TAG, "filter  search specific product name " + model.getCsTitles());
                    Log.e(TAG, "filter  search specific lat lng  " + model.getLat() + " " + model.getLng());


                    double lat = Double.parseDouble(model.getLat());
                    double lng = Double.parseDouble(model.getLng());

                    LatLng l = new LatLng(lat, lng);

                    MarkerOptions mMarkerOptions = new MarkerOptions().position(l);
                    mMarkerOptions.title(model.getName()).visible(true);
                    mMarkerOptions.snippet(model.getProfileAddress()).visible(true);

                    if (model.isDeliveryStatus())
                        mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_meal));
                    else
                        mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_meal));

                    mMarker = googleMap.addMarker(mMarkerOptions);
                    markerIndexes.put(mMarker, i);
                    markerList.add(mMarker);
                    resultsCount++;
                }
            }

        }
        Toast.makeText(getContext(), resultsCount + getString(R.string.vendor_search_toast_msg), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("TAG", "onConnectionSuspended ");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("TAG", "onConnectionFailed ");
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.e("TAG", "Onconnected ");
        // setupMap needs the connected client for requestLocationUpdates, so it runs here rather
        // than in onCreateView. A Home that a fragment's Back added and popped at once is gone.
        if (isAdded()) setupMap();
    }

    @Override
    public void onLocationChanged(Location loc) {
        Log.e("TAG", "loc : " + loc);
    }

    /**
     * Draws a marker for each vendor in list with product titles, at the matching vendorPositions
     * entry, and records its index. It does not clear the map or markerIndexes first, so its
     * callers clear the map before calling it. It always ends by requesting pending feedbacks, so
     * every full redraw also checks for orders awaiting a rating.
     */
    private void addMarkersToMap() {

        for (int j = 0; j < list.size(); j++) {


            LatLng l = null;
            // vendorPositions runs parallel to list: vendorPositions.get(j) is the position of list.get(j).
            // HttpNearVendorsAsyncTask builds both in the same order.
            if (vendorPositions != null)  // list of vendor locations (latlng)
            {
                l = vendorPositions.get(j);
            }

            // The entries in list already passed this titles test when the response was parsed, so
            // each of them gets a marker whenever googleMap is set.
            if (googleMap != null && list.get(j).getCsTitles() != null && !list.get(j).getCsTitles().isEmpty() && !list.get(j).getCsTitles().equalsIgnoreCase("null")) {
                MarkerOptions mMarkerOptions = new MarkerOptions().position(l);
                mMarkerOptions.title(list.get(j).getName()).visible(true);
                mMarkerOptions.snippet(list.get(j).getProfileAddress()).visible(true);
                if (list.get(j).isDeliveryStatus())
                    mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_meal));
                else
                    mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_meal));

                mMarker = googleMap.addMarker(mMarkerOptions);
                markerIndexes.put(mMarker, j);
                markerList.add(mMarker);

            }

        }
        Log.e(TAG, "HttpGetPendingOrdersAsyncTask " + showOverlay);
        new HttpGetPendingOrdersAsyncTask().execute(NDUtils.getHostURL(getActivity()) + "customers/feedbacks");
    }


    /* task to get the vendors list near the given location */
    private class HttpNearVendorsAsyncTask extends AsyncTask<String, Void, String> {
        MarkerOptions markerOptions = new MarkerOptions();

        @Override
        protected String doInBackground(String... urls) {

            return POST(urls[0], urls[1], urls[2], urls[3]);
        }

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected void onPostExecute(String result) {
            // Stops when the fragment is no longer attached, because the code below needs
            // getActivity and the fragment's resources.
            if (!isAdded()) return;

            // The map is cleared before the result is examined. POST returns an empty string, not
            // null, when the request fails, so list is cleared below and the JSON parse then fails
            // into the outer catch, leaving no vendors and no markers.
            googleMap.clear();

            Log.e(TAG, "onPost result " + result);

            vendorPositions = new ArrayList<>();
            markerList = new ArrayList<>();
            if (result != null) {
                list.clear();

                try {
                    JSONObject jsonObj = new JSONObject(result);


                    // If status is zero continue parsing JSON else process errorMessage

                    if (jsonObj != null) {
                        // Status "0" means vendors follow under "object"; "1" carries an
                        // errorMessage; any other status changes nothing beyond the cleared map
                        // and list.
                        String vRespStatus = jsonObj.getString("status");

                        if (vRespStatus.equalsIgnoreCase("0")) {

                            try {

                                if (jsonObj.has("object")) {
                                    JSONArray categoryArray = jsonObj.getJSONArray("object");

                                    // Every listed key must be present: a missing one throws
                                    // JSONException, which ends the loop in the inner catch.
                                    // Vendors added before that point stay, and the positions,
                                    // toasts and markers below still run.
                                    for (int categoryRows = 0; categoryRows < categoryArray.length(); categoryRows++) {

                                        JSONObject jObject = categoryArray.getJSONObject(categoryRows);
                                        String name = jObject.getString("name");
                                        String email = jObject.getString("email");
                                        String mobile = jObject.getString("mobile");
                                        String profileAddress = jObject.getString("profileAddress");
                                        String lat = jObject.getString("lat");
                                        String lng = jObject.getString("lng");
                                        String distance = jObject.getString("distance");
                                        String profileId = jObject.getString("profileID");
                                        String searchProductName = jObject.getString(CS_TITLES);
                                        String speciality = jObject.getString(SPECIALITY);

                                        boolean deliveryStatus;
                                        String deliveryStatusStr = jObject.getString("deliveryStatus");
                                        // Only the exact text "active" counts as delivery being
                                        // on; any other value, including "Active", means off.
                                        if (deliveryStatusStr.equals("active"))
                                            deliveryStatus = true;
                                        else
                                            deliveryStatus = false;

                                        boolean isDeliveryByThirdParty = jObject.getBoolean("deliveryByThirdParty");

                                        boolean isPickupActive = jObject.getString(PICKUP_STATUS).equals("active");

                                        //for getting summary rating
                                        JSONObject ratingSummary = jObject.getJSONObject("summary");

                                        String finalAvgRating = ratingSummary.getString("finalAvgRating");

                                        int ones = ratingSummary.getInt("ones");
                                        int twos = ratingSummary.getInt("twos");
                                        int threes = ratingSummary.getInt("threes");
                                        int fours = ratingSummary.getInt("fours");
                                        int fives = ratingSummary.getInt("fives");


                                        NearByVendors vendor = new NearByVendors();
                                        vendor.setName(name);
                                        vendor.setEmail(email);
                                        vendor.setMobile(mobile);
                                        vendor.setProfileAddress(profileAddress);
                                        vendor.setLat(lat);
                                        vendor.setLng(lng);
                                        vendor.setDistance(distance);
                                        vendor.setProfileID(profileId);
                                        vendor.setDeliveryStatus(deliveryStatus);
                                        vendor.setFinalAvgRating(finalAvgRating);
                                        vendor.setOnes(ones);
                                        vendor.setTwos(twos);
                                        vendor.setThrees(threes);
                                        vendor.setFours(fours);
                                        vendor.setFives(fives);
                                        vendor.setCsTitles(searchProductName);
                                        vendor.setDeliverByThirdParty(isDeliveryByThirdParty);
                                        vendor.setSpeciality(speciality);
                                        vendor.setPickupStatus(isPickupActive);
                                        // Fetch only vendors who are offering either delivery or pickup service
                                        // and whose product name field from the response is not empty
                                        if (vendor.getCsTitles() != null && !vendor.getCsTitles().isEmpty() && !vendor.getCsTitles().equalsIgnoreCase("null")) {
                                            if (vendor.isDeliveryStatus() || vendor.isPickupStatus())
                                                list.add(vendor);
                                        }

                                    }

                                }

                            } catch (final JSONException je) {
                                Log.e(TAG, "Json parsing error : No result vendors");
                                je.printStackTrace();
                            }

                            /* after parsing json we will get the list of vendor latlng  */
                            for (int j = 0; j < list.size(); j++) {

                                double vendorLat = Double.parseDouble(list.get(j).getLat());
                                double vendorLng = Double.parseDouble(list.get(j).getLng());
                                LatLng point = new LatLng(vendorLat, vendorLng);
                                vendorPositions.add(point);
                            }
                            Log.e(TAG, "list size is " + list.size());
                            // Reports the count, such as 4 followed by the found message, or the
                            // not-found message when the list is empty.
                            if (list.size() > 0) {
                                Toast.makeText(getActivity(), list.size() + getActivity().getResources().getString(R.string.map_noofvendors_found), Toast.LENGTH_SHORT).show();
                            } else if (list.size() <= 0) {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.map_noofvendors_not_found), Toast.LENGTH_SHORT).show();
                            }

                            if (!list.isEmpty()) {
                                addMarkersToMap();
                            }

                        } // when status not 0
                        else if (vRespStatus.equalsIgnoreCase("1")) {
                            String errorMessage = jsonObj.getString("errorMessage");
                            // An invalid session goes to the shared session dialog; any other
                            // error shows the generic failure message in this fragment's own
                            // dialog, not the server's text.
                            if (errorMessage.contains("Invalid Session")) {
                                DialogUtils.invalidSessionDialogPositiveButton(getActivity(), "", errorMessage, null);
                            } else {
                                showDialogPositiveButton(getActivity(), "", getString(R.string.dialog_failed_process_req), null);
                            }
                        }

                    }

                } catch (JSONException e) {
                    Log.e("JSONException", "Error: " + e.toString());
                }

            } else {
                Log.e(TAG, "Couldn't get any data from the url");
            }
        }
    }

    /**
     * Reuses one dialog for every message. Although it is not cancelable, its key listener
     * dismisses it on any key event, including Back, and returns false so the key still goes on. A
     * null buttonText keeps the layout's own label, the title argument is not displayed, and the
     * dialog shows only while the activity is not finishing.
     */
    private void showDialogPositiveButton(Context ctx, String title, String message, String buttonText) {

        if (kitchensDialog == null) {
            kitchensDialog = new Dialog(ctx, R.style.KM_Dialog_Theme);
        }

        kitchensDialog.setContentView(R.layout.layout_positivebtn_dialog);

        kitchensDialog.setCancelable(false);
        kitchensDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                kitchensDialog.dismiss();
                return false;
            }
        });
        TextView msg = (TextView) kitchensDialog.findViewById(R.id.dialogMessage);
        msg.setText(message);


        Button okButton = (Button) kitchensDialog.findViewById(R.id.buttonOk);
        if (buttonText != null) {
            okButton.setText(buttonText);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kitchensDialog.dismiss();
            }
        });

        // A dialog still showing from an earlier call is dismissed before it is shown again with
        // the new message.
        if (kitchensDialog.isShowing()) {
            kitchensDialog.dismiss();
        }

        if (!getActivity().isFinishing()) {
            kitchensDialog.show();
        }


    }

    /**
     * Sends the radius, latitude and longitude as a UTF-8 JSON body, with longitude under the key
     * "lang", and the session token as Authorization, then returns the response body as text. Any
     * exception leaves the result as the empty string, and when the network is also down the check
     * screen is opened. It runs on the AsyncTask's background thread.
     */
    private String POST(String url, String radius, String lat, String lng) {
        InputStream inputStream = null;
        String result = "";
        try {

            URL postUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) postUrl.openConnection();

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Authorization", sessionSettings.getString("profile_handshake_token", ""));
              /*jsonObject*/
            JSONObject jsonObject = new JSONObject();
            // On Android, putting a null value removes the key, so with no radius in configMap the
            // body carries only "lat" and "lang".
            jsonObject.put("radius", radius);
            jsonObject.put("lat", lat);
            jsonObject.put("lang", lng);
            Log.e(TAG, "PUT radius  " + radius);
            Log.e(TAG, "PUT lat  " + lat);
            Log.e(TAG, "PUT lang  " + lng);

            Log.e(TAG, "JSONoBJECT " + jsonObject.toString());
            OutputStream os = conn.getOutputStream();
              /*transmitting a UTF-8 encoded message*/
            os.write(jsonObject.toString().getBytes("UTF-8"));
            os.close();

            inputStream = conn.getInputStream();

            if (inputStream != null) {
                result = NDUtils.convertInputStreamToString(inputStream);
                Log.e(TAG, "RESULT " + result);
            } else {
                result = "Did not work!";
            }


        } catch (Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
            if (!NDUtils.checkNetworkAvailability(getActivity())) {
                Intent checkInternetIntent = new Intent(getContext(), CheckInternetStatusActivity.class);
                startActivity(checkInternetIntent);
            }
        }
        return result;
    }

    /**
     * Fetches the URL with the session token and returns the body as text, or the empty string on
     * any exception. HTTP header names are case-insensitive, so the lower-case "authorization" is
     * the same header that POST sends.
     */
    private String GET(String url) {
        InputStream inputStream = null;
        String result = "";
        try {

            URL getUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("authorization", sessionSettings.getString("profile_handshake_token", ""));
            inputStream = conn.getInputStream();

            // convert inputstream to string
            if (inputStream != null) {
                result = NDUtils.convertInputStreamToString(inputStream);
            } else {
                result = "Did not work!";
            }

        } catch (Exception e) {
            Log.e(TAG, "tag " + e.getLocalizedMessage());
            if (!NDUtils.checkNetworkAvailability(getActivity())) {
                Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
                startActivity(checkInternetIntent);
            }
        }

        return result;
    }


    /*
    *   Inner class will accept the geocode inputs as current lat and lang where the map was dragged
    * */
    private class GetLocationAsync extends AsyncTask<String, Void, String> {

        double geoLat, geoLng;
        List<Address> addresses;
        StringBuilder addressBuilder;

        public GetLocationAsync(double latitude, double longitude) {


            Log.e(TAG, "LATLNG...GetLocationAsync-----" + curLat + "-" + curLng);
            Log.e(TAG, "filter call 2 ");
            geoLat = latitude;
            geoLng = longitude;
            curLat = geoLat;
            curLng = geoLng;
        }

        @Override
        protected void onPreExecute() {
            // Shows a progress text until onPostExecute replaces it with the address.
            mLocationTextView.setText(R.string.map_prograss_getting_loc);

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                Log.e(TAG, "fileter call 3 ");
                geocoder = new Geocoder(getActivity(), Locale.ENGLISH);
                Log.e(TAG, "fileter call 4");
                // Asks for at most one address, which is a network lookup, so it runs in the
                // background. When the lookup throws, addresses stays null; onPostExecute's get(0)
                // then throws into its catch, and the progress text stays on screen.
                addresses = geocoder.getFromLocation(geoLat, geoLng, 1);
                addressBuilder = new StringBuilder();
                if (Geocoder.isPresent() && addresses.size() > 0) {
                    Address returnAddress = addresses.get(0);
                    Log.e(TAG, "fileter call 5 ");
                    String localityString = returnAddress.getLocality();
                    String countryName = returnAddress.getCountryName();
                    String countryCode = returnAddress.getCountryCode();
                    String zipcode = returnAddress.getPostalCode();
                    addressBuilder.append(localityString + ", ");
                    addressBuilder.append(countryName + ", " + countryCode + ", ");
                    addressBuilder.append(zipcode + " ");
                }
            } catch (IOException e) {
                Log.e(TAG, "" + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // The first two address lines are joined without a separator and followed by a
                // space.
                mLocationTextView.setText(addresses.get(0).getAddressLine(0)
                        + addresses.get(0).getAddressLine(1) + " ");
                Log.e(TAG, "onPostExecute onDrag text " + addresses.get(0).getAddressLine(0)
                        + addresses.get(0).getAddressLine(1) + " ");

            } catch (Exception e) {
                e.printStackTrace();

                System.out.println(" exception in ondrag ");
            }


            // This is a separate try from the address display, so the vendor search runs even when
            // the address lookup failed.
            try {
                Log.e(TAG, "fileter call 6 ");
                String lat = geoLat + "";
                String lng = geoLng + "";

                Log.e(TAG, "OnDrag " + lat + "lng   " + lng);

                Log.e(TAG, "GetLocationAsync ");
                String cfgSearchRadius = configMap.get("SEARCH_RADIUS");
                new HttpNearVendorsAsyncTask().execute(NDUtils.getHostURL(getActivity()) + "vendorsNearby", cfgSearchRadius, lat, lng);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /* Creating random dummy pins around the given point for the help overlay */

    private List<LatLng> getLocations(double longitude, double latitude, int radius) {

        Random random = new Random();
        double centerLat = latitude;
        double centerLng = longitude;

        double radiusInDegrees = radius / 111000f;

        int pins = 3;
        List<LatLng> dummyPins = new ArrayList<>();

        for (int i = 0; i <= pins - 1; i++) {
            double u = random.nextDouble();
            double v = random.nextDouble();
            double w = radiusInDegrees * Math.sqrt(u);
            double t = 2 * Math.PI * v;
            double x = w * Math.cos(t);
            double y = w * Math.sin(t);

            // Adjust the x-coordinate for the shrinking of the east-west distances
            double new_x = x / Math.cos(Math.toRadians(centerLat));

            double foundLongitude = new_x + centerLng;
            double foundLatitude = y + centerLat;
            centerLng = foundLongitude;
            centerLat = foundLatitude;
            LatLng loc = new LatLng(foundLatitude, foundLongitude);
            dummyPins.add(loc);
            Log.e(TAG, "Longitude: " + foundLongitude + " Latitude: " + foundLatitude);
        }

        return dummyPins;
    }

    /*
    *   Inner class that submits the customer feedback for an order
    * */
    private class HttpSubmitFeedbackAsync extends AsyncTask<String, Void, Boolean>  {

        JSONObject json;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            // The progress dialog is created every time but is set up and shown only while the
            // activity is not finishing.
            progressDialog = new ProgressDialog(getActivity(),R.style.AppCompact_Dialog_Transparent);

            if (!getActivity().isFinishing()) {
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getString(R.string.progress_submit_feedback));
                progressDialog.getWindow().setBackgroundDrawableResource(
                        R.color.transparent
                );
                progressDialog.show();
            }

        }


        @Override
        protected void onPostExecute(Boolean success) {

            // Dismissed before the isAdded check, so the progress dialog does not stay up when the
            // fragment is gone by the time the reply arrives.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!isAdded()) return;
            Log.e(TAG, "Json Data : " + json);


            try {
                if (json != null) {

                    if (json.getString("status").equalsIgnoreCase("0")) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), R.string.feedback_toast_submit,Toast.LENGTH_SHORT).show();
                    } else if (json.getString("status").equalsIgnoreCase("1")) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        String errorMessage = json.getString("errorMessage");
                        if (errorMessage.contains("Invalid Session")) {
                            DialogUtils.invalidSessionDialogPositiveButton(getActivity(), "", errorMessage, "OK");
                        } else {
                            DialogUtils.showDialogPositiveButton(getActivity(),
                                    getString(R.string.signin_dialog_title),
                                    errorMessage, null);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }



        }


        @Override
        protected Boolean doInBackground(String... args) {

            String myUrl = args[0];
            Log.d(TAG, myUrl);
            json = null;

            try {
                URL postUrl = new URL(myUrl);
                HttpURLConnection conn = (HttpURLConnection) postUrl.openConnection();

                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Authorization", sessionSettings.getString("profile_handshake_token", ""));

                JSONObject jsonObject = new JSONObject();
                // accumulate on a fresh object behaves like put here, because each key is added
                // only once.
                jsonObject.accumulate("id", args[3]);
                jsonObject.accumulate("rating", args[1]);
                jsonObject.accumulate("comment", args[2]);

                Log.e(TAG, "JSON DATA : " + jsonObject);

                OutputStream os = conn.getOutputStream();
                  /*transmitting a UTF-8 encoded message*/
                os.write(jsonObject.toString().getBytes("UTF-8"));
                os.close();

                InputStream inputStream = conn.getInputStream();
                if (inputStream != null) {
                    String response = NDUtils.convertInputStreamToString(inputStream);
                    Log.e(TAG, "JSON D : " + response);
                    json = new JSONObject(response);

                } else {
                    json = null;
                }
            } catch (NetworkOnMainThreadException ne) {
                ne.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                if (!NDUtils.checkNetworkAvailability(getActivity())) {
                    Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
                    startActivity(checkInternetIntent);
                }
            }

            return null;
        }
    }

    /*
    *   Inner class to get pending feedbacks list to diaply the dialog
    * */
    private class HttpGetPendingOrdersAsyncTask extends AsyncTask<String, Void, Boolean> {
        private JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            orders.clear();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            String myUrl = args[0];
            JSONObject json = null;

            try {
                URL postUrl = new URL(myUrl);
                HttpURLConnection conn = (HttpURLConnection) postUrl.openConnection();
                // Send data
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                conn.setRequestProperty("Authorization", sessionSettings.getString("profile_handshake_token", ""));

                OutputStream os = conn.getOutputStream();
                Log.e(TAG, "GEND ID : " + sessionSettings.getString("genId", ""));
                // The body is the "genId" value itself, not a JSON object, even though the content
                // type says JSON.
                os.write(sessionSettings.getString("genId", "").getBytes("UTF-8"));
                os.close();
                InputStream inputStream = conn.getInputStream();
                if (inputStream != null) {
                    String response = NDUtils.convertInputStreamToString(inputStream);
                    Log.e(TAG, "JSON D : " + response);
                    json = new JSONObject(response);
                } else {
                    json = null;
                }
            } catch (NetworkOnMainThreadException ne) {
                ne.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                if (!NDUtils.checkNetworkAvailability(getActivity())) {
                    Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
                    startActivity(checkInternetIntent);
                }
            }

            // Handed over through the field, since the return value is always null; a failure
            // anywhere above leaves it null and onPostExecute then does nothing.
            jsonObject = json;

            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Stops when the fragment is no longer attached, since the dialogs below need the
            // activity.
            if (!isAdded()) return;

            try {
                if (jsonObject != null) {
                    orders.clear();
                    Log.d(TAG, "" + jsonObject);
                    if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                        JSONArray categoryArray = jsonObject.getJSONArray("object");
                        for (int categoryRows = 0; categoryRows < categoryArray.length(); categoryRows++) {
                            JSONObject row = categoryArray.getJSONObject(categoryRows);
                            String feedbackStatus = row.getString("status");
                            if (feedbackStatus.equalsIgnoreCase("pending")) {
                                OrdersBean ordersBean = new OrdersBean();
                                ordersBean.setFeedbackId(row.getString("id"));
                                ordersBean.setFeedbackComment(row.getString("comment"));
                                ordersBean.setFeedbackStatus(row.getString("status"));
                                ordersBean.setRating(row.getString("rating"));
                                JSONObject order = row.getJSONObject("order");
                                ordersBean.setOrderId(order.getInt("orderId"));
                                ordersBean.setCustomerId(order.getInt("customerId"));
                                ordersBean.setCustomerName(order.getString("customerName"));
                                ordersBean.setSellerId(order.getInt("sellerId"));
                                ordersBean.setKitchenName(order.getString("kitchenName"));
                                ordersBean.setCartValue(order.getDouble("cartValue"));
                                ordersBean.setTotalTaxesApplied(order.getInt("totalTaxesApplied"));
                                ordersBean.setTotalDeliveryCharges(order.getDouble("totalDeliveryCharges"));
                                ordersBean.setCouponCode(order.getString("couponCode"));
                                ordersBean.setCouponDiscount(order.getDouble("couponDiscount"));
                                ordersBean.setWalletCashDiscount(order.getDouble("walletCashDiscount"));
                                ordersBean.setDiscountApplied(order.getDouble("discountApplied"));
                                ordersBean.setOrderValue(order.getDouble("orderValue"));
                                ordersBean.setShippingAddrId(order.getInt("shippingAddrId"));
                                ordersBean.setDeliveryMode(order.getString("deliveryMode"));
                                ordersBean.setDeliveryAddress(order.getString("deliveryAddress"));
                                ordersBean.setPaymentType(order.getString("paymentType"));
                                ordersBean.setPaymentStatus(order.getString("paymentStatus"));
                                ordersBean.setTrasactionId(order.getString("trasactionId"));
                                ordersBean.setDateCreated(order.getString("dateCreated"));
                                ordersBean.setStatus(order.getString("status"));
                                OrderItemsBean item = null;
                                JSONArray items = order.getJSONArray("orderItems");
                                for (int itemRows = 0; itemRows < items.length(); itemRows++) {
                                    JSONObject rowItem = items.getJSONObject(itemRows);
                                    item = new OrderItemsBean(rowItem.getInt("orderItemId"), rowItem.getInt("orderId"), rowItem.getInt("productId"), rowItem.getString("sku"),
                                            rowItem.getString("productTitle"), rowItem.getString("sellerProductTitle"), rowItem.getInt("listingPrice"), rowItem.getInt("units"),
                                            rowItem.getDouble("taxes"), rowItem.getDouble("shippingCharges"), rowItem.getString("promoCode"), rowItem.getInt("discount"),
                                            rowItem.getDouble("effectiveSellingPrice"), rowItem.getString("status"));
                                    ordersBean.addItem(item);
                                }
                                orders.add(ordersBean);
                                if (statusOfFeedbacks == null) {
                                    statusOfFeedbacks = new HashMap<>();

                                }
                                // Reduces to "not already ASKED": a new id, or one with any other
                                // value, becomes PENDING, while an id already ASKED keeps that
                                // value so its dialog is not opened again.
                                if (statusOfFeedbacks.get(ordersBean.getFeedbackId()) == null || (statusOfFeedbacks.get(ordersBean.getFeedbackId()) != null && !statusOfFeedbacks.get(ordersBean.getFeedbackId()).equals("ASKED")))
                                    statusOfFeedbacks.put(ordersBean.getFeedbackId(), "PENDING");

                            }
                        }


                        if (!(orders == null || orders.isEmpty())) {
                            for (int feedBackNumber = 0; feedBackNumber < orders.size(); feedBackNumber++) {
                                if (statusOfFeedbacks.get(orders.get(feedBackNumber).getFeedbackId()).equals("PENDING")) {
                                    Log.e(TAG, "rating dialog dispay  " + orders.get(feedBackNumber).getFeedbackStatus());
                                    final Dialog dialog = new Dialog(getActivity(), R.style.KM_Dialog_Theme);
                                    dialog.setContentView(R.layout.dialog_rating);

                                    dialog.setCancelable(false);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                    TextView txtVendorName = (TextView) dialog.findViewById(R.id.tvVendorName);
                                    TextView txtOrderTotal = (TextView) dialog.findViewById(R.id.totalOfOrder);
                                    TextView txtPlacedBy = (TextView) dialog.findViewById(R.id.placedBy);
                                    TextView txtDateOfOrder = (TextView) dialog.findViewById(R.id.dateOfOrder);
                                    TextView txtItemsList = (TextView) dialog.findViewById(R.id.itemsList);
                                    final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
                                    final EditText comments = (EditText) dialog.findViewById(R.id.editTextFeedbackBody);
                                    // Item text prefers the seller's title and falls back to the
                                    // product title: two items give "2x A, 1x B, ", and the
                                    // substring below drops the trailing ", " to leave "2x A, 1x
                                    // B".
                                    StringBuilder itemNames = new StringBuilder();
                                    final String feedbackId = orders.get(feedBackNumber).getFeedbackId();
                                    Log.e(TAG, "Feedback id " + feedbackId);
                                    for (OrderItemsBean orderItem : orders.get(feedBackNumber).getItems()) {
                                        if (orderItem.getSellerProductTitle() != null && !orderItem.getSellerProductTitle().isEmpty() && !orderItem.getSellerProductTitle().equals("null")) {
                                            itemNames.append(orderItem.getUnits() + "x " + orderItem.getSellerProductTitle().trim() + ", ");
                                        } else {
                                            itemNames.append(orderItem.getUnits() + "x " + orderItem.getProductTitle().trim() + ", ");
                                        }
                                    }

                                    txtVendorName.setText(orders.get(feedBackNumber).getKitchenName());
                                    txtOrderTotal.setText(String.valueOf(orders.get(feedBackNumber).getOrderValue()));
                                    txtPlacedBy.setText(orders.get(feedBackNumber).getDeliveryAddress());
                                    Log.e(TAG, "date created " + orders.get(feedBackNumber).getDateCreated());
                                    // The order's creation date is converted for display by Utils
                                    // before being shown.
                                    txtDateOfOrder.setText(Utils.convertToDetailedDateIST(orders.get(feedBackNumber).getDateCreated()));
                                    txtItemsList.setText(itemNames.substring(0, itemNames.length() - 2));
                                    // if button is clicked, submit the feedback and close the custom dialog
                                    Button sendFeedback = (Button) dialog.findViewById(R.id.buttonSendFeedback);
                                    sendFeedback.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            float rating = ratingBar.getRating();
                                            String comment = comments.getText().toString();
                                            // A rating of 0 means no star was chosen, so the
                                            // dialog stays open with a toast; the comment may be
                                            // empty.
                                            if (rating != 0) {
                                                new HttpSubmitFeedbackAsync().execute(NDUtils.getHostURL(getActivity()) + "/customers/orders/feedbacks", String.valueOf(rating), comment, feedbackId);
                                                // Removing the id, rather than keeping it ASKED,
                                                // lets a later fetch mark it PENDING again if the
                                                // server still lists it as pending.
                                                statusOfFeedbacks.remove(feedbackId);
                                                dialog.dismiss();
                                            } else {
                                                Toast.makeText(getActivity(), R.string.feedback_all_fields_required, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    // Marked ASKED as the dialog opens, so a fetch that arrives
                                    // while it is still showing does not open a second one for the
                                    // same order.
                                    statusOfFeedbacks.put(orders.get(feedBackNumber).getFeedbackId(), "ASKED");
                                    dialog.show();
                                }
                            }
                        }
                    } else if (jsonObject.getString("status").equalsIgnoreCase("1")) {
                        String errorMessage = jsonObject.getString("errorMessage");
                        if (errorMessage.contains("Invalid Session")) {
                            DialogUtils.invalidSessionDialogPositiveButton(getActivity(),
                                    getString(R.string.signin_dialog_title),
                                    errorMessage, null);
                        } else {
                            DialogUtils.showDialogPositiveButton(getActivity(),
                                    getString(R.string.signin_dialog_title),
                                    errorMessage, null);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /*
     * inner class is used to get the configuration details like search radius,delivery charges etc
     * and stored in a static map to further reuse from the map
     */
    private class HttpConfigurationAsyncTask extends AsyncTask<String, Void, String> {

        private static final String TAG = "HttpConfigsAsyncTask";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... urls) {

            return GET(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            Log.e(TAG, "result " + result);

            if (result != null) {
                try {

                    // GET returns the empty string on failure, which fails to parse here, so
                    // neither configMap nor the stored date changes.
                    JSONObject configObject = new JSONObject(result);
                    JSONArray configsArray = configObject.getJSONArray("configs");
                    // looping through all configs
                    for (int configsRows = 0; configsRows < configsArray.length(); configsRows++) {

                        JSONObject configsObject = configsArray.getJSONObject(configsRows);
                        String vConfigKey = configsObject.getString("key");
                        String vConfigValue = configsObject.getString("value");
                        configMap.put(vConfigKey, vConfigValue);

                    }
                    SharedPreferences.Editor configEditor = configPreferences.edit();
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // the read just below already sees the new date.
                    configEditor.putString(KEY_TODAY_DATE_ANDTIME, todayDate).apply();
                    String savedDate = configPreferences.getString(KEY_TODAY_DATE_ANDTIME, null);
                    Log.e(TAG, "after Insertion data Date" + savedDate);
                    for (Map.Entry m : configMap.entrySet()) {
                        Log.e(TAG, m.getKey() + "   " + m.getValue());

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.e(TAG, "Couldn't get any data from the url");
            }

        }

    }

}
