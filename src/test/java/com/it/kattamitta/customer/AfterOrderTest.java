/*
 * Drives the customer app under Robolectric through what follows an order: the my-orders list, an
 * order's detail screen, pending feedbacks and the wallet. Each test signs in, either with the
 * shared account or with a fresh customer it registers through the backend, and may place orders
 * over HTTP with `order`. It then opens a drawer entry with `open` and waits with `loaded` until
 * the list's adapter is set, the swipe spinner has stopped and no progress dialog shows. Rows are
 * read through `row`, which scrolls and idles the main looper first. `main` holds the controller
 * of the last screen opened, so pause, resume and recreate act on that screen.
 */
package com.it.kattamitta.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.it.kattamitta.customer.activities.GiveFeedbackActivity;
import com.it.kattamitta.customer.activities.MainActivity;
import com.it.kattamitta.customer.activities.MyOrders_SummaryDetailActivity;
import com.it.kattamitta.customer.activities.SigninActivity;
import com.it.kattamitta.customer.beans.OrdersBean;
import com.it.kattamitta.customer.fragments.Feedback_Fragment;
import com.it.kattamitta.customer.fragments.MyOrders_Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/** After the order, from the drawer: my orders, an order's details, feedbacks, the wallet. */
@RunWith(RobolectricTestRunner.class)
public class AfterOrderTest {

    /**
     * Set by each `open` call; tests that pause, resume or recreate the screen rely on it pointing
     * at the activity just opened.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void myOrdersRefreshListsRecentOrders() {
        // The shared signed-in account carries the seed orders, so the oldest of them can be
        // checked field by field.
        TestSupport.signIn();
        MainActivity a = open(R.id.nav_my_orders);
        RecyclerView rv = loaded(a, R.id.listRecentOrders);
        ((SwipeRefreshLayout.OnRefreshListener) shown(a)).onRefresh();
        loaded(a, R.id.listRecentOrders);
        View seed = row(rv, rv.getAdapter().getItemCount() - 1);   // order 5001, the oldest
        assertEquals("Amma's Kitchen", text(seed, R.id.tvOrderKitchenName));
        assertEquals("05, Mar 2025 12:30 PM", text(seed, R.id.tvOrderDateNTime));
        assertEquals("165.0", text(seed, R.id.tvOrderPrice));
        assertEquals("DELIVERED", text(seed, R.id.tvOrderStatus));
        assertEquals("2x Idli, 1x Pesarattu", text(seed, R.id.tvOrderProductNames));
    }

    @Test
    public void myOrdersWithNoneShowsToast() throws Exception {
        // A newly registered number has no orders, so the list loads empty and only the toast
        // reports it.
        signInNew("9300000000");
        MainActivity a = open(R.id.nav_my_orders);
        loaded(a, R.id.listRecentOrders);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.no_orders_inur_account)));
    }

    @Test
    public void myOrderRowOpensItsDetails() throws Exception {
        signInNew("9300000001");
        // Product and unit arguments come in pairs, here (1004, 1) and (1001, 2). The detail
        // screen below must show 200.0 + 30.0 delivery - 16.0 coupon = 214.0 grand total.
        order("201", "Deliver", "WELCOME10", 16, 1004, 1, 1001, 2);
        MainActivity a = open(R.id.nav_my_orders);
        RecyclerView rv = loaded(a, R.id.listRecentOrders);
        row(rv, 0).findViewById(R.id.order_item).performClick();
        Activity d = details(a);
        RecyclerView lines = d.findViewById(R.id.list_confirm_order);
        assertEquals(2, lines.getAdapter().getItemCount());
        assertEquals("Full meals", text(row(lines, 0), R.id.tvProductTitle));
        assertEquals("2", text(row(lines, 1), R.id.tvProductUnits));
        assertEquals("80.0", text(row(lines, 1), R.id.tvProductPrice));
        assertEquals("200.0", text(d, R.id.tvBillTotal));
        assertEquals("30.0", text(d, R.id.tvDeliveryCharges));
        assertEquals("214.0", text(d, R.id.tvGrandTotal));
        assertEquals("WELCOME10", text(d, R.id.coupon));
        assertEquals("- 16.0", text(d, R.id.tvDiscount));
        assertEquals("16.0", text(d, R.id.couponDiscount));
        // Only the coupon discount row shows; no wallet amount was used, so its row stays gone.
        assertEquals(View.VISIBLE, d.findViewById(R.id.couponDiscountRow).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.walletDiscountRow).getVisibility());
        assertEquals(d.getString(R.string.cart_label_delivery_address), text(d, R.id.tvDeliveryAddr));
        assertEquals("12 Test Street, Hyderabad", text(d, R.id.tvCustomerDeliveryAddr));
        assertEquals("COD", text(d, R.id.txtPaymentOption));
    }

    @Test
    public void pickUpOrderCallsKitchenAfterAskingPermission() throws Exception {
        signInNew("9300000002");
        // A pick-up order is placed with no coupon, so `order` sends zero delivery charges.
        order("203", "PickUp", "", 0, 3001, 1);
        MainActivity a = open(R.id.nav_my_orders);
        RecyclerView rv = loaded(a, R.id.listRecentOrders);
        // Loading a list that holds a pick-up order is expected to ask for the call permission at
        // once.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        String[] call = {Manifest.permission.CALL_PHONE};
        // The request code passed is 0. A denial must bring up the dialog that sends the user to
        // settings, read from its message view.
        a.onRequestPermissionsResult(0, call, new int[]{PackageManager.PERMISSION_DENIED});   // denied: go to settings
        assertEquals("Go to settings and enable phone call permissions",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage)).getText().toString());
        // Granting in the shadow application lets the later call button start ACTION_CALL rather
        // than ask again.
        shadowOf(a.getApplication()).grantPermissions(call);
        View r = row(rv, 0);
        assertEquals(View.VISIBLE, r.findViewById(R.id.tvPickupDetails).getVisibility());
        r.findViewById(R.id.btnPhoneCall).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The number dialled is the kitchen's phone from the backend, not anything typed in the
        // test.
        assertEquals("tel:9000000203", dial.getDataString());
    }

    @Test
    public void pendingFeedbackIsGivenThenOpensTheOrder() throws Exception {
        signInNew("9300000003");
        order("201", "Deliver", "", 0, 1004, 1);
        MainActivity a = open(R.id.nav_feedbacks);
        RecyclerView rv = loaded(a, R.id.listRecentOrders);
        assertEquals("PENDING", text(row(rv, 0), R.id.tvOrderStatus));
        assertEquals("1x Full meals", text(row(rv, 0), R.id.tvOrderProductNames));
        row(rv, 0).findViewById(R.id.order_item).performClick();
        Intent give = shadowOf(a).getNextStartedActivity();
        assertEquals(GiveFeedbackActivity.class.getName(), give.getComponent().getClassName());
        // The list is paused while the feedback screen runs, so its resume later triggers the
        // reload checked below.
        main.pause();
        GiveFeedbackActivity g = Robolectric.buildActivity(GiveFeedbackActivity.class, give).setup().get();
        // Sending with no rating and no text must be refused before any request goes out.
        g.findViewById(R.id.buttonSendFeedback).performClick();
        assertEquals(g.getString(R.string.feedback_all_fields_required), ShadowToast.getTextOfLatestToast());
        ((RatingBar) g.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) g.findViewById(R.id.editTextFeedbackBody)).setText("Tasty");
        // The backend is made unreachable inside try/finally, so reachability is restored even
        // when the wait fails and later tests are not left offline.
        TestSupport.serverReachable(false);
        try {
            g.findViewById(R.id.buttonSendFeedback).performClick(); // fails while the network is up
            TestSupport.waitUntil("failure shown", () -> {
                TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage);
                return message != null && g.getString(R.string.dialog_wrong_msg).equals(message.getText().toString());
            });
        } finally {
            TestSupport.serverReachable(true);
        }
        // With the server back, the same filled form is sent again and the activity finishes on
        // success.
        g.findViewById(R.id.buttonSendFeedback).performClick();
        TestSupport.waitUntil("feedback sent", g::isFinishing);
        assertEquals(g.getString(R.string.feedback_toast_submit), ShadowToast.getTextOfLatestToast());
        main.resume();
        // `statusOfFirst` yields an empty string while the row is unbound, so the poll keeps
        // waiting instead of failing on a missing holder.
        TestSupport.waitUntil("row completed", () -> "4.0 stars".equals(statusOfFirst(rv)));
        loaded(a, R.id.listRecentOrders);
        row(rv, 0).findViewById(R.id.order_item).performClick();
        // A PENDING row turned into "4.0 stars" still opens the order's details; the single item
        // gives a grand total of 150.0.
        assertEquals("150.0", text(details(a), R.id.tvGrandTotal));
    }

    @Test
    public void walletShowsBalancesAndCodesByExpiry() throws Exception {
        TestSupport.signIn();
        MainActivity a = open(R.id.nav_wallet);
        RecyclerView rv = loaded(a, R.id.list_coupons);
        SharedPreferences s = TestSupport.session();
        // Expected balances come from the backend's own answer for this customer, so the test
        // holds whatever the seed amounts are.
        JSONObject w = api("GET", "customer/" + s.getString("genId", "") + "/balances", null).getJSONArray("object").getJSONObject(0);
        assertEquals(w.getString("totalBalance"), text(a, R.id.tvTotalBal));
        assertEquals(w.getString("bonus"), text(a, R.id.tvBonus));
        assertEquals(w.getString("earnings"), text(a, R.id.tvEarnings));
        String[] codes = {"AMMA15", "ASHA50", "WELCOME10"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], text(row(rv, i), R.id.tvPromoCode));
            // Codes are expected in the order AMMA15, ASHA50, WELCOME10, and only the first row
            // shows the kitchen-name line.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row(rv, i).findViewById(R.id.linearLayoutKitchenName).getVisibility());
        }
        assertEquals("Amma's Kitchen", text(row(rv, 0), R.id.tvKitchenName));
        assertEquals("31-03-2030", text(row(rv, 0), R.id.tvPromoCodeExpDate));
    }

    /** Rows bound again, or for an order without items, show only their own data. */
    @Test
    public void rowsShowOnlyTheirOwnData() throws Exception {
        TestSupport.signIn();
        MainActivity a = open(R.id.nav_my_orders);
        // The loop's first pass runs on my orders; its last step switches the drawer to feedbacks
        // for the second pass.
        for (Class<?> screen : new Class<?>[]{MyOrders_Fragment.class, Feedback_Fragment.class}) {
            RecyclerView rv = loaded(a, R.id.listRecentOrders);
            int last = rv.getAdapter().getItemCount() - 1;   // order 5001
            // The fragment's static list is changed in place and the adapter is told to rebind. A
            // row with no items must then show an empty product line, not text from a holder it
            // reused.
            ordersOf(screen).get(last).getItems().clear();
            rv.getAdapter().notifyDataSetChanged();
            assertEquals(screen.getSimpleName(), "", text(row(rv, last), R.id.tvOrderProductNames));
            a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_feedbacks));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The wallet list is opened on a new main screen, since `open` builds a fresh activity
        // each time.
        RecyclerView codes = loaded(open(R.id.nav_wallet), R.id.list_coupons);
        RecyclerView.ViewHolder vendorRow = codes.findViewHolderForAdapterPosition(0);
        // Position 1's data is bound into position 0's holder. The kitchen-name line that position
        // 0 showed must be hidden again.
        codes.getAdapter().bindViewHolder(vendorRow, 1);   // as when the row is recycled for ASHA50
        assertEquals(View.GONE, vendorRow.itemView.findViewById(R.id.linearLayoutKitchenName).getVisibility());
    }

    /** A refresh empties the list while it loads; the rows shown go with it, so a scroll or a tap finds no stale row. */
    @Test
    public void refreshStillLoadingLeavesNoRowOfTheEmptiedList() {
        TestSupport.signIn();
        for (int nav : new int[]{R.id.nav_my_orders, R.id.nav_feedbacks}) {
            MainActivity a = open(nav);
            RecyclerView rv = loaded(a, R.id.listRecentOrders);
            // While this thread holds the lock, the refresh started below can get no answer, so
            // the list stays empty mid-load during the scroll and taps.
            synchronized (backend.Backend.LOCK) {   // the server answers nothing until the rows are tried
                ((SwipeRefreshLayout.OnRefreshListener) shown(a)).onRefresh();
                shadowOf(Looper.getMainLooper()).idle();
                rv.scrollBy(0, 40);
                // Each child still attached is clicked; a click on a row left over from the
                // emptied list is what this checks does no harm.
                for (int i = 0; i < rv.getChildCount(); i++) rv.getChildAt(i).findViewById(R.id.order_item).performClick();
            }
            // Once the lock is released, the refresh completes and the list must be filled again.
            assertTrue(loaded(a, R.id.listRecentOrders).getAdapter().getItemCount() > 0);
        }
    }

    /** The screen turns (the activity is made anew) on my orders or feedbacks before the (empty) list comes back. */
    @Test
    public void turningBeforeTheListComesBackDoesNotCrash() throws Exception {
        signInNew("9300000004");
        for (int nav : new int[]{R.id.nav_my_orders, R.id.nav_feedbacks}) {
            synchronized (backend.Backend.LOCK) {
                // Opening and recreating both happen under the lock, so the first fragment's fetch
                // cannot finish before the screen is rebuilt.
                open(nav);
                main.recreate();   // the first screen's fragment is detached, its fetch still running
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The pass ends when no progress dialog is showing, meaning the held fetches answered
            // without crashing the new screen.
            TestSupport.waitUntil("answers back", AfterOrderTest::noProgress);
        }
    }

    // ---- helpers ----

    /** Starts the main screen and picks a drawer entry, as the user does. */
    private MainActivity open(int navId) {
        // A new controller replaces `main` every call, so earlier screens are no longer driven by
        // later pause or resume calls.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        NavigationView nav = a.findViewById(R.id.nav_view);
        a.onNavigationItemSelected(nav.getMenu().findItem(navId));
        shadowOf(Looper.getMainLooper()).idle();
        // Intents queued while the screen opened are cleared, so a test's `getNextStartedActivity`
        // sees only what its own taps start.
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    /** Waits until the screen's list is set and every fetch's progress dialog is gone. */
    private static RecyclerView loaded(Activity a, int listId) {
        RecyclerView rv = a.findViewById(listId);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshLayout);
        // All three conditions are polled together because the adapter can be set while the
        // spinner or a progress dialog is still up.
        TestSupport.waitUntil("list loaded", () -> rv.getAdapter() != null && !swipe.isRefreshing() && noProgress());
        return rv;
    }

    private static boolean noProgress() {
        // Counts only progress dialogs still showing; other dialogs, and progress dialogs already
        // dismissed, do not delay the wait.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
        return true;
    }

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private static View row(RecyclerView rv, int position) {
        // Scrolling and then idling the looper lays the row out. Without this, an off-screen
        // position has no holder and `itemView` would throw.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String statusOfFirst(RecyclerView rv) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(0);
        return h == null ? "" : text(h.itemView, R.id.tvOrderStatus);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The order's details, opened from the list just tapped. */
    private static Activity details(Activity list) {
        // Takes the next intent the list started and requires it to target the detail screen
        // before building that screen from it.
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals(MyOrders_SummaryDetailActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(MyOrders_SummaryDetailActivity.class, i).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static List<OrdersBean> ordersOf(Class<?> screen) throws Exception {
        // Reads the static field `orders` of the given fragment class (hence `get(null)`), giving
        // the same list its adapter shows.
        Field f = screen.getDeclaredField("orders");
        f.setAccessible(true);
        return (List<OrdersBean>) f.get(null);
    }

    /** Registers and verifies a customer of this test through the backend, then signs in on the sign-in screen. */
    private static void signInNew(String mobile) throws Exception {
        TestSupport.startBackend();
        // The returned genId is used as the identifier for verifying the new profile.
        String genId = api("POST", "profile", new JSONObject().put("name", "Tester").put("mobile", mobile)
                .put("email", mobile + "@example.com").put("password", "secret9")).getString("genId");
        // The code is read from a system property keyed by the mobile number, so each test's
        // number must match a property the backend set.
        api("POST", "otpVerified", new JSONObject().put("identifier", genId).put("verificationType", 1)
                .put("otp", System.getProperty("backend.otp." + mobile)));
        SigninActivity s = Robolectric.buildActivity(SigninActivity.class).setup().get();
        ((EditText) s.findViewById(R.id.input_userid)).setText(mobile);
        ((EditText) s.findViewById(R.id.input_password)).setText("secret9");
        s.findViewById(R.id.btn_signin).performClick();
        // Sign-in is asynchronous; the wait ends when the session records the login.
        TestSupport.waitUntil("signed in", () -> TestSupport.session().getBoolean("hasLoggedIn", false));
    }

    /** Test setup: places an order for the signed-in customer through the backend (ordering is another job). */
    private static void order(String kitchen, String mode, String coupon, double couponDiscount, int... productAndUnits)
            throws Exception {
        JSONArray items = new JSONArray();
        // Arguments are consumed two at a time as (productId, units). An odd count would read past
        // the end of the array.
        for (int i = 0; i < productAndUnits.length; i += 2) {
            items.put(new JSONObject().put("productId", productAndUnits[i]).put("units", productAndUnits[i + 1]));
        }
        JSONObject r = api("POST", "customers/orders", new JSONObject()
                .put("customerId", TestSupport.session().getString("genId", "")).put("sellerId", kitchen)
                .put("orderItems", items).put("deliveryMode", mode).put("deliveryAddress", "12 Test Street, Hyderabad")
                .put("paymentType", "COD").put("couponCode", coupon).put("couponDiscount", couponDiscount)
                .put("totalDeliveryCharges", mode.equals("Deliver") ? 30 : 0));
        // The response must carry status "0". The whole body is the failure message, so a rejected
        // order shows why.
        assertEquals(r.toString(), "0", r.getString("status"));
    }

    private static JSONObject api(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.Backend.URL + path).openConnection();
        c.setRequestMethod(method);
        // The session's handshake token authorizes the call; before any sign-in it is an empty
        // string.
        c.setRequestProperty("Authorization", TestSupport.session().getString("profile_handshake_token", ""));
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The `\A` delimiter makes the scanner return the whole response body as a single
            // token before it is parsed as JSON.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
