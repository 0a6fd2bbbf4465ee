/*
 * Drives the home map screen under Robolectric with the device placed at 17.385, 78.4867. Each
 * test calls `openHome`, which signs in if needed, grants location unless told not to, sets a GPS
 * fix and decides whether the help tour runs, and then builds `main`. Most checks read the sorted
 * marker titles from the map fragment through `markers`, polling with `waitForMarkers` because
 * kitchens arrive from the backend asynchronously. Other helpers find the sheet dialog, the
 * toolbar search view and the last intent started, and `settle` idles the looper repeatedly with
 * short sleeps so late server answers can reach the screen. Orders for the feedback tests are
 * posted straight to the backend with `post`.
 */
package com.it.kattamitta.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.it.kattamitta.customer.activities.MainActivity;
import com.it.kattamitta.customer.activities.ShowMenuActivity;
import com.it.kattamitta.customer.fragments.Home_Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/** Home map jobs, run from MainActivity after signing in; the device stands at 17.385, 78.4867 (Hyderabad). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The Robolectric application, shared by the permission grants, location service and
     * preferences set up before each screen opens.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by each `openHome` call; every helper reads the map, toolbar and started intents
     * from it.
     */
    private MainActivity main;

    /** Signs in, puts the device at the seed centre, and opens the main screen; tourSeen marks Home as visited before. */
    private void openHome(boolean tourSeen, boolean locationGranted) {
        // Signs in only when the session is not logged in yet, so a test that signed in itself
        // keeps its account.
        if (!TestSupport.session().getBoolean("hasLoggedIn", false)) TestSupport.signIn();
        if (locationGranted) {
            // Left out when `locationGranted` is false, so the screen has to request these
            // permissions itself.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        ShadowLocationManager slm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(17.385);
        fix.setLongitude(78.4867);
        fix.setTime(System.currentTimeMillis());
        slm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Stores the inverse of `tourSeen` under "homefragment"; passing false makes the help tour
        // run on open.
        app.getSharedPreferences("Locale Preference", Context.MODE_PRIVATE).edit().putBoolean("homefragment", !tourSeen).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GoogleMap map() {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The map sits in a child fragment of the home fragment currently in `main_content`.
        return ((SupportMapFragment) home.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private String markers() {
        List<String> t = new ArrayList<>();
        // `String.valueOf` turns a missing title into "null". Titles are sorted so the result can
        // be compared as one fixed string regardless of marker order.
        for (Marker m : map().getMarkers()) t.add(String.valueOf(m.getTitle()));
        java.util.Collections.sort(t);
        return t.toString();
    }

    private void waitForMarkers(String titles) {
        // The failure message is built once, before polling, so it shows the markers present when
        // the wait began.
        TestSupport.waitUntil("markers " + titles + ", got " + markers(), () -> markers().equals(titles));
    }

    /**
     * Sorted titles of the three kitchens within range of the device's position.
     */
    private static final String NEARBY = "[Amma's Kitchen, Nani's Tiffins, Spice Route Home Foods]";

    private void tapMarker(String title) {
        // A marker is tapped through the map view child tagged with it; the map is looked up again
        // for every marker checked.
        for (Marker m : map().getMarkers()) if (title.equals(m.getTitle())) map().getView().findViewWithTag(m).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog dialogFragment() {
        // The kitchen sheet and the rating view are both expected under the fragment tag "dialog",
        // so this returns whichever was shown last.
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private SearchView searchView() {
        return (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
    }

    private Intent lastStarted() {
        Intent last = null;
        // Drains the queue of started intents and keeps the last. Calling it before a tap also
        // clears older intents, so the next call sees only that tap's.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    private void settle() {
        // Forty rounds of idle plus a 25 ms sleep give about one second for answers from
        // background threads to be posted and run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    @Test
    public void kitchensNearbyShowAsMarkers_markerOpensSheetRatingAndMenu() {
        // A stale value is planted in the static config map; the test later waits for the screen
        // to replace it with today's setting.
        Home_Fragment.configMap.put("DELIVERY_CHARGES_CUSTOMER", "99"); // yesterday's value, still in memory
        openHome(true, true);
        waitForMarkers(NEARBY); // Coastal Curry House, in Vijayawada, is outside the radius
        // The toast is the marker count followed by the "found" string, here 3.
        assertEquals("3" + app.getString(R.string.map_noofvendors_found), ShadowToast.getTextOfLatestToast());
        TestSupport.waitUntil("today's settings", () -> "30".equals(Home_Fragment.configMap.get("DELIVERY_CHARGES_CUSTOMER")));
        // Today's date in dd-MM-yyyy is expected under the screen's date key, the record of when
        // settings were last fetched.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()),
                app.getSharedPreferences("configurations", Context.MODE_PRIVATE).getString(Home_Fragment.KEY_TODAY_DATE_ANDTIME, ""));

        tapMarker("Spice Route Home Foods");
        View sheet = dialogFragment().findViewById(android.R.id.content);
        assertEquals("Spice Route Home Foods", text(sheet, R.id.tvKitchenName));
        assertEquals("Hyderabadi biryani", text(sheet, R.id.tvKitchenSpeciality));
        assertEquals("7.1", text(sheet, R.id.tvKitchenDistance));
        String average = text(sheet, R.id.tvKitchenRating);

        sheet.findViewById(R.id.tvVendorRating).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View rating = dialogFragment().findViewById(android.R.id.content);
        assertEquals(average, text(rating, R.id.summaryRating));
        // The rating view's bar must match the sheet's average within 0.01, the average being
        // parsed from the sheet's text.
        assertEquals(Float.parseFloat(average), ((RatingBar) rating.findViewById(R.id.myRating)).getRating(), 0.01);
        assertEquals("1", text(rating, R.id.tvTwos)); // only Spice Route has a two-star rating

        // Clears intents started so far so the menu intent below is the only one read.
        lastStarted();
        sheet.findViewById(R.id.showMenuList).performClick();
        Intent menu = lastStarted();
        assertEquals(ShowMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("map", menu.getStringExtra("originingFrom"));
        // Opening the menu from the sheet stores the kitchen's profile id and its delivery and
        // pick-up switches in the session.
        assertEquals("202", TestSupport.session().getString("currentKitchenProfileId", ""));
        assertTrue(TestSupport.session().getBoolean("isVendorDeliveryOn", false));
        assertTrue(TestSupport.session().getBoolean("isPickUpOn", false));
    }

    @Test
    public void helpTourRunsOnFirstVisitThenKitchensLoad_helpItemRunsItAgain() {
        openHome(false, true);
        // With the tour running, the map holds three untitled sample pins and no kitchen markers.
        assertEquals("[null, null, null]", markers()); // the tour's sample pins, no kitchens yet
        runTour();
        waitForMarkers(NEARBY); // the Timer loads them once the tour has fired (after 5 s)

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_help, 0);
        assertEquals("[null, null, null]", markers());
        runTour();
        waitForMarkers(NEARBY);
    }

    private void runTour() {
        String[] steps = {app.getString(R.string.help_map_overlay_maploc_text), app.getString(R.string.help_map_overlay_icon_text),
                app.getString(R.string.help_map_overlay_loc_text), app.getString(R.string.help_map_overlay_list_text)};
        for (String step : steps) {
            // Each step waits 600 ms so the next overlay is added. The overlay is taken as the
            // newest child of the decor view, and its text must match the step's string.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
            uk.co.deanwild.materialshowcaseview.MaterialShowcaseView overlay =
                    (uk.co.deanwild.materialshowcaseview.MaterialShowcaseView) decor.getChildAt(decor.getChildCount() - 1);
            assertEquals(step, overlay.getContentView().getText().toString());
            overlay.getDismissButton().performClick();
        }
    }

    @Test
    public void filterByNameOrDish_panSearchesAgain_myLocationComesBack() {
        openHome(true, true);
        waitForMarkers(NEARBY);
        // An upper-case dish name still matches, so the filter takes dishes as well as kitchen
        // names.
        searchView().setQuery("BIRYANI", true); // a dish of Spice Route's
        assertEquals("[Spice Route Home Foods]", markers());
        assertEquals("1" + app.getString(R.string.vendor_search_toast_msg), ShadowToast.getTextOfLatestToast());
        searchView().setQuery("nani", true);
        assertEquals("[Nani's Tiffins]", markers());

        // Moving the camera counts as a pan. It must clear the query with a toast and search
        // around the new centre, leaving one kitchen.
        map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(16.51, 80.64))); // dragged to Vijayawada
        assertEquals(app.getString(R.string.erase_search_criteria), ShadowToast.getTextOfLatestToast());
        assertEquals("", searchView().getQuery().toString());
        waitForMarkers("[Coastal Curry House]");

        // The location button must bring the camera back to the device's latitude and reload the
        // nearby kitchens.
        main.findViewById(R.id.myCurrentLocationBtn).performClick();
        assertEquals(17.385, map().getCameraPosition().target.latitude, 1e-6);
        waitForMarkers(NEARBY);
    }

    @Test
    public void searchAPlaceFetchesKitchensNearIt_listSaysWhenThereAreNone() {
        openHome(true, true);
        waitForMarkers(NEARBY);
        pickPlace("Vijayawada", "16.5062", "80.6480");
        waitForMarkers("[Coastal Curry House]");
        assertEquals(16.5062, map().getCameraPosition().target.latitude, 1e-6);

        // A place with no kitchens in range leaves the map empty; opening the list then only shows
        // a toast asking the user to check.
        pickPlace("Nagpur", "21.1458", "79.0882");
        TestSupport.waitUntil("none found", () -> app.getString(R.string.map_noofvendors_not_found).equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.kitchenListView).performClick();
        assertEquals(app.getString(R.string.map_novendors_plz_check), ShadowToast.getTextOfLatestToast());
    }

    private void pickPlace(String name, String lat, String lng) {
        main.findViewById(R.id.atv_places).performClick();
        // Clicking the place field starts the autocomplete screen for a result; that intent is
        // reused both to build the screen and to return its result.
        Intent search = shadowOf(main).getNextStartedActivityForResult().intent;
        PlaceAutocompleteActivity place = Robolectric.buildActivity(PlaceAutocompleteActivity.class, search).setup().get();
        place.getNameField().setText(name);
        place.getLatitudeField().setText(lat);
        place.getLongitudeField().setText(lng);
        place.getOkButton().performClick();
        // Delivers the place screen's result intent to `main` as if the user came back from it.
        shadowOf(main).receiveResult(search, android.app.Activity.RESULT_OK, shadowOf(place).getResultIntent());
    }

    @Test
    public void kitchensListRowOpensItsMenu_pickUpOnlyKitchenShowsPickupIconAndNoRating() {
        openHome(true, true);
        waitForMarkers(NEARBY);
        main.findViewById(R.id.kitchenListView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = main.findViewById(R.id.my_recycler_view);
        // The list is measured and laid out over 1000 x 3000 so all three rows are attached as
        // children and can be searched by name.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        View nani = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.tvKitchenName).equals("Nani's Tiffins")) nani = rows.getChildAt(i);
        }
        assertEquals(3, rows.getAdapter().getItemCount());
        // A kitchen with no ratings shows the rating title in place of a number, with its stars
        // hidden and the pick-up icon shown.
        assertEquals(app.getString(R.string.vendor_rating_title), text(nani, R.id.tvKitchenRating));
        assertEquals(View.GONE, nani.findViewById(R.id.stars).getVisibility());
        assertEquals(R.drawable.pickup, shadowOf(((ImageView) nani.findViewById(R.id.deliveryStatusIcon)).getDrawable()).getCreatedFromResId());

        lastStarted();
        nani.findViewById(R.id.cardView).performClick();
        Intent menu = lastStarted();
        assertEquals(ShowMenuActivity.class.getName(), menu.getComponent().getClassName());
        // The list row marks the origin as "list" and stores a kitchen that has pick-up on and
        // vendor delivery off.
        assertEquals("list", menu.getStringExtra("originingFrom"));
        assertEquals("203", TestSupport.session().getString("currentKitchenProfileId", ""));
        assertFalse(TestSupport.session().getBoolean("isVendorDeliveryOn", true));
        assertTrue(TestSupport.session().getBoolean("isPickUpOn", false));
    }

    @Test
    public void pendingFeedbackAskedOnceSentNotAskedAgain() throws Exception {
        TestSupport.signIn();
        // A unique delivery address per run lets `asked` pick out this order's feedback dialog
        // from all dialogs ever shown.
        String address = "HomeTest pick-up " + System.nanoTime();
        post("customers/orders", new JSONObject().put("customerId", TestSupport.session().getString("genId", ""))
                .put("sellerId", "201").put("deliveryMode", "PickUp").put("deliveryAddress", address).put("paymentType", "COD")
                .put("orderItems", new JSONArray().put(new JSONObject().put("productId", 1001).put("units", 1))).toString());
        openHome(true, true);
        TestSupport.waitUntil("asked", () -> asked(address).size() == 1);
        Dialog ask = asked(address).get(0);
        assertEquals("Amma's Kitchen", text(ask.findViewById(android.R.id.content), R.id.tvVendorName));
        assertEquals("1x Idli", text(ask.findViewById(android.R.id.content), R.id.itemsList));

        searchView().setQuery("x", false);
        // Setting and clearing the query forces a marker refresh; after settling, the same order
        // must still have only one dialog.
        searchView().setQuery("", false); // every marker refresh fetches the pending feedbacks again
        settle();
        assertEquals(1, asked(address).size());

        ((RatingBar) ask.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) ask.findViewById(R.id.editTextFeedbackBody)).setText("Tasty");
        ask.findViewById(R.id.buttonSendFeedback).performClick();
        TestSupport.waitUntil("sent", () -> app.getString(R.string.feedback_toast_submit).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ask.isShowing());
        // Posting the customer's genId to the feedbacks path returns their feedback list, which
        // must now hold the comment just sent.
        assertTrue(post("customers/feedbacks", TestSupport.session().getString("genId", "")).contains("\"comment\":\"Tasty\""));

        searchView().setQuery("x", false);
        searchView().setQuery("", false);
        settle();
        // After the feedback is sent, a further refresh must not ask about the order again; the
        // count stays at one.
        assertEquals(1, asked(address).size());
    }

    @Test
    public void leavingHomeBeforeItsPendingFeedbackAnswerComesBackDoesNotCrash() throws Exception {
        openHome(true, true);
        waitForMarkers(NEARBY);
        // Lets the fetches started on open finish, so only the refresh triggered below is left
        // waiting on the lock.
        settle();
        String address = "HomeTest left early " + System.nanoTime();
        post("customers/orders", new JSONObject().put("customerId", TestSupport.session().getString("genId", ""))
                .put("sellerId", "201").put("deliveryMode", "PickUp").put("deliveryAddress", address).put("paymentType", "COD")
                .put("orderItems", new JSONArray().put(new JSONObject().put("productId", 1001).put("units", 1))).toString());
        synchronized (backend.Backend.LOCK) { // the server answers nothing until Home is gone
            searchView().setQuery("x", false);
            searchView().setQuery("", false);
            // Home is left for the kitchen list while the lock still blocks the server. The
            // pending-feedback answer therefore arrives after Home is gone and must not open a
            // dialog.
            main.findViewById(R.id.kitchenListView).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        assertTrue(asked(address).isEmpty());
    }

    private static List<Dialog> asked(String address) {
        List<Dialog> found = new ArrayList<>();
        // Matches a dialog by the text of its `placedBy` view; dialogs without that view, or with
        // another text, are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View placedBy = d.findViewById(R.id.placedBy);
            if (placedBy instanceof TextView && address.equals(((TextView) placedBy).getText().toString())) found.add(d);
        }
        return found;
    }

    private static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.Backend.URL + path).openConnection();
        // Requesting output turns the connection's default GET into a POST, so no request method
        // is set here.
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", TestSupport.session().getString("profile_handshake_token", ""));
        try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes(StandardCharsets.UTF_8)); }
        // The `\A` delimiter makes `next()` return the whole response body as one string.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) { return s.next(); }
    }

    @Test
    public void leavingHomeEndsItsLocationUpdates() {
        openHome(true, true);
        waitForMarkers(NEARBY);
        ShadowLocationManager slm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The screen must have GPS updates requested while Home is shown; leaving it for the list
        // must remove every one.
        assertFalse(slm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        main.findViewById(R.id.kitchenListView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(slm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void locationGrantedOnTheAsk_setsTheMapUpSoPanningSearchesAgain() {
        // Opens without location permission; kitchens still load around the fix, but the map is
        // not set up for panning.
        openHome(true, false);
        waitForMarkers(NEARBY);
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(ask.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Without the permission, a pan to Vijayawada must leave the nearby markers unchanged
        // after settling.
        map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(16.51, 80.64)));
        settle();
        assertEquals(NEARBY, markers()); // without the permission the map was never set up

        shadowOf(app).grantPermissions(ask.requestedPermissions);
        int[] granted = new int[ask.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Passes the result back with the original request code and every permission granted, as
        // the system would after the user agrees.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
        // Once granted, the same pan must search again and show only the kitchen near the new
        // centre.
        map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(16.51, 80.64)));
        waitForMarkers("[Coastal Curry House]");
    }
}
