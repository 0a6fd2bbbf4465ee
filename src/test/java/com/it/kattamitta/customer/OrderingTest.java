/*
 * Walks the customer's ordering flow against the local test server. Each test puts a kitchen in
 * the session as Home would, opens its menu and a category, and adds items through row buttons.
 * The cart, coupon dialog, delivery, payment, confirm and summary screens follow from there. Each
 * next screen is built from the next started-activity intent Robolectric has queued, so the start
 * calls must come in the order the app launches screens. Before every test the user signs in, the
 * server's configs go into Home_Fragment's static configMap, and the CartManager singleton's cart
 * is emptied, since both last beyond a single test. Expected amounts are worked out in the test
 * and compared as Java double text.
 */
package com.it.kattamitta.customer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.it.kattamitta.customer.activities.*;
import com.it.kattamitta.customer.common.utils.CartManager;
import com.it.kattamitta.customer.fragments.Home_Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** Ordering from a kitchen's "Show Menu": menu, cart, wallet and coupons, delivery and payment, the order and its summary. */
@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

    /**
     * Each kitchen is id, name, address, a delivery flag and a pickup flag. openMenu treats the
     * last two as on when they are non-empty, so NANI's empty delivery entry makes it pickup-only.
     */
    private static final String[] AMMA = {"201", "Amma's Kitchen", "Road No 12, Banjara Hills, Hyderabad", "deliver", "pickup"};
    private static final String[] NANI = {"203", "Nani's Tiffins", "Chapel Road, Abids, Hyderabad", "", "pickup"};
    private static final String[] SPICE = {"202", "Spice Route Home Foods", "Satyam Theatre Road, Ameerpet, Hyderabad", "deliver", "pickup"};
    private final Context app = TestSupport.context();

    @Before
    public void signInAndLoadSettings() throws Exception {
        TestSupport.signIn();
        // The configs are read straight from the server with the signed-in token. These tests
        // never open Home, so the static map is filled here before any ordering screen opens.
        JSONArray configs = call("GET", "noticeBoards", null).getJSONArray("configs");
        for (int i = 0; i < configs.length(); i++) {
            Home_Fragment.configMap.put(configs.getJSONObject(i).getString("key"), configs.getJSONObject(i).getString("value"));
        }
        // CartManager is a singleton whose items survive between tests, so every test starts from
        // an empty cart.
        CartManager.getInstance().clearCart();
    }

    @Test
    public void browseMenuCategoriesProductsAndInfo() {
        ShowMenuActivity menu = openMenu(AMMA);
        RecyclerView grid = menu.findViewById(R.id.my_recycler_view);
        // Categories appear in a grid two columns wide.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Breakfast", "Meals"), texts(grid, R.id.info_text));
        ImageView picture = grid.getChildAt(0).findViewById(R.id.img_thumbnail);
        // Pictures load in the background, so the test waits until a decoded bitmap has been set
        // on the view.
        TestSupport.waitUntil("category picture", () -> picture.getDrawable() instanceof BitmapDrawable);

        CategoryProductsActivity products = openCategory(menu, "Breakfast");
        assertEquals("Breakfast", products.getSupportActionBar().getTitle());
        RecyclerView list = products.findViewById(R.id.list);
        assertEquals(Arrays.asList("Idli", "Pesarattu"), texts(list, R.id.productTitle)); // Masala Dosa is out of stock
        View idli = row(list, "Idli");
        assertEquals("40", text(idli, R.id.productSellingPrice));
        ImageView productPicture = idli.findViewById(R.id.imgProduct);
        TestSupport.waitUntil("product picture", () -> productPicture.getDrawable() instanceof BitmapDrawable);

        // The info icon opens a dialog. Idli has a speciality, so that is what the dialog shows.
        idli.findViewById(R.id.imgProductInfo).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Idli", text(info.findViewById(R.id.dialogTitle)));
        assertEquals("Soft and fresh", text(info.findViewById(R.id.dialogSpeciality)));
        info.findViewById(R.id.buttonOk).performClick();
        assertFalse(info.isShowing());
        row(list, "Pesarattu").findViewById(R.id.imgProductInfo).performClick(); // no speciality: the description shows
        assertEquals("Green gram dosa with ginger chutney", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialogSpeciality)));
    }

    @Test
    public void aCategoryTappedWhileThePulledMenuReloadsOpens() throws Exception {
        ShowMenuActivity menu = openMenu(AMMA);
        RecyclerView grid = menu.findViewById(R.id.my_recycler_view);
        RecyclerView.Adapter<?> shown = grid.getAdapter();
        View meals = row(grid, "Meals");
        // Reflection reaches SwipeRefreshLayout's private listener so onRefresh can be called as a
        // pull gesture would. The field name comes from the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        synchronized (backend.Backend.LOCK) { // the reload stays pending
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(menu.findViewById(R.id.swipeRefreshLayout))).onRefresh();
            ShadowDialog.getLatestDialog().cancel(); // the user closes its progress dialog
            // The tap hits the row view from before the reload, while the reload is still in
            // flight.
            meals.performClick();
        }
        // The tapped category is stored in the session before the products screen is launched.
        assertEquals("Meals", TestSupport.session().getString("currentKitchenCategoryName", ""));
        started(CategoryProductsActivity.class);
        // The adapter is replaced only after the lock is released and the reload is answered.
        TestSupport.waitUntil("reloaded", () -> grid.getAdapter() != shown);
    }

    @Test
    public void aMenuOrProductListThatCannotBeLoadedSaysSo() {
        // A category id and name are stored directly, so CategoryProductsActivity has something to
        // load without going through the menu.
        TestSupport.session().edit().putString("currentKitchenProfileId", AMMA[0])
                .putString("currentKitchenCategoryId", "11").putString("currentKitchenCategoryName", "Breakfast").apply();
        TestSupport.serverReachable(false);
        try {
            // Each screen is checked in turn. The dialog is dismissed after each one so the next
            // wait must find a new message dialog, not the one still showing.
            for (Class<? extends Activity> screen : Arrays.asList(ShowMenuActivity.class, CategoryProductsActivity.class)) {
                Robolectric.buildActivity(screen).setup();
                TestSupport.waitUntil(screen.getSimpleName() + " failure shown", () -> {
                    // message is null while the latest dialog is one without a message view, such
                    // as a progress dialog, so the wait keeps polling.
                    TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage);
                    return message != null && ShadowDialog.getLatestDialog().isShowing() && s(R.string.dialog_wrong_msg).equals(text(message));
                });
                ShadowDialog.getLatestDialog().dismiss();
            }
        } finally {
            TestSupport.serverReachable(true);
        }
    }

    @Test
    public void aPriceWithPaiseIsShownAndAddedUpWhole() {
        CategoryProductsActivity products = openCategory(openMenu(SPICE), "Desserts");
        RecyclerView list = products.findViewById(R.id.list);
        assertEquals("80.5", text(row(list, "Double ka Meetha"), R.id.productSellingPrice));
        click(list, "Double ka Meetha", R.id.imgIncrease);
        click(list, "Double ka Meetha", R.id.imgIncrease);
        // Two items at 80.5 add up to 161.0, and the total prints with Java's double formatting.
        assertEquals("161.0", text(products.findViewById(R.id.cartSummary), R.id.tvSummaryTotalPrice));
    }

    @Test
    public void fillCartUpToStockThenChangeItOnTheCartScreen() {
        CategoryProductsActivity products = openCategory(openMenu(AMMA), "Meals");
        RecyclerView list = products.findViewById(R.id.list);
        // Stock is read from the row itself, so the test does not depend on the server's figure.
        int stock = Integer.parseInt(text(row(list, "Gongura Chicken"), R.id.tvTotalUnits));
        // i runs from 0 to stock, so this is stock + 1 taps: one more than the stock allows, which
        // produces the refusal toast.
        for (int i = 0; i <= stock; i++) click(list, "Gongura Chicken", R.id.imgIncrease);
        assertEquals(s(R.string.no_stock_available), ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(stock), text(row(list, "Gongura Chicken"), R.id.tvQuantity));
        // Back to stock − 1 Gongura Chicken plus one Full meals. The summary shows stock items and
        // (stock − 1) × 180 + 120; with stock 5 that is 5 and 840.0.
        click(list, "Gongura Chicken", R.id.imgDecrease);
        click(list, "Full meals", R.id.imgIncrease); // a SKU title stands for the product title
        assertEquals(String.valueOf(stock), text(products.findViewById(R.id.cartSummary), R.id.tvSummaryQuantity));
        assertEquals(String.valueOf((stock - 1) * 180.0 + 120), text(products.findViewById(R.id.cartSummary), R.id.tvSummaryTotalPrice));

        products.findViewById(R.id.cartSummary).performClick();
        ReviewCartActivity cart = cartScreen();
        RecyclerView lines = cart.findViewById(R.id.list_review_cart);
        assertEquals(Arrays.asList("Gongura Chicken", "Full meals"), texts(lines, R.id.tvProductTitle));
        // From stock − 1, the first tap reaches stock and the second is refused.
        click(lines, "Gongura Chicken", R.id.imgIncrease);
        click(lines, "Gongura Chicken", R.id.imgIncrease);
        assertEquals(s(R.string.no_stock_available), ShadowToast.getTextOfLatestToast());
        // Full meals was at 1, so one decrease removes its line from the cart.
        click(lines, "Full meals", R.id.imgDecrease);
        assertEquals(Arrays.asList("Gongura Chicken"), texts(lines, R.id.tvProductTitle));
        assertEquals(String.valueOf(stock), text(row(lines, "Gongura Chicken"), R.id.tvQuantity));
        assertEquals(String.valueOf(stock * 180.0), text(cart.findViewById(R.id.tvBillTotal)));

        ((EditText) cart.findViewById(R.id.edtInstructions)).setText("Less oil please");
        // Proceeding stores the typed instructions in the cart bean before the delivery screen
        // starts.
        lastButton(cart).performClick();
        assertEquals("Less oil please", CartManager.getInstance().getCartBean().getInstructions());
        started(DeliveryOptionActivity.class);

        // Gongura Chicken is at stock, so stock decreases bring it to zero.
        for (int i = 0; i < stock; i++) click(lines, "Gongura Chicken", R.id.imgDecrease); // removing the last item
        assertEquals(s(R.string.no_items_in_cart), ShadowToast.getTextOfLatestToast());
        assertNull(CartManager.getInstance().getCartBean().getItems());
        // An emptied cart sends the user back to the products screen.
        started(CategoryProductsActivity.class);
    }

    @Test
    public void goingHomeWithAFullCartAsksFirst() {
        CategoryProductsActivity products = openCategory(openMenu(AMMA), "Breakfast");
        click(products.findViewById(R.id.list), "Idli", R.id.imgIncrease);
        shadowOf(products).clickMenuItem(R.id.action_home);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(s(R.string.cart_is_lost_confirm), text(ask.findViewById(R.id.dialogMessage)));
        // Choosing no keeps the cart as it was.
        ask.findViewById(R.id.dialogButtonNegative).performClick();
        assertEquals(1, CartManager.getInstance().getCartBean().getItems().size());
        shadowOf(products).clickMenuItem(R.id.action_home);
        // Choosing yes empties the cart and goes to MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonPositive).performClick();
        assertNull(CartManager.getInstance().getCartBean().getItems());
        started(MainActivity.class);
    }

    @Test
    public void walletDiscountAndApplyingThenRemovingACoupon() {
        ReviewCartActivity cart = cartWith(AMMA, "Meals", "Full meals", 2);
        // 240 is two Full meals at 120. With a balance of 100, the wallet part is min(100,
        // floor(24), 50) = 24.
        double total = 240, wallet = walletDiscount(total);
        assertEquals(String.valueOf(total - wallet), text(cart.findViewById(R.id.tvGrandTotal)));
        if (wallet > 0) {
            assertEquals(s(R.string.wallet_discount_rs) + wallet, text(cart.findViewById(R.id.discountDetails)));
        }

        RecyclerView coupons = openCoupons(cart);
        assertEquals(Arrays.asList("AMMA15", "ASHA50", "WELCOME10"), texts(coupons, R.id.tvPromoCode)); // soonest expiry first
        assertEquals("Amma's Kitchen", text(row(coupons, "AMMA15"), R.id.tvKitchenName));
        click(coupons, "AMMA15", R.id.promo_code_item); // 15% of 240
        assertEquals("AMMA15", text(cart.findViewById(R.id.tvAppliedCouponCode)));
        assertEquals(String.valueOf(total - 36 - wallet), text(cart.findViewById(R.id.tvGrandTotal)));

        cart.findViewById(R.id.imgCancelCoupon).performClick();
        // Confirming the removal takes off only the coupon part.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonPositive).performClick();
        assertEquals(View.GONE, cart.findViewById(R.id.visibilityCouponCode).getVisibility());
        assertEquals(String.valueOf(total - wallet), text(cart.findViewById(R.id.tvGrandTotal)));
        assertEquals(wallet, CartManager.getInstance().getCartBean().getDiscountApplied(), 0); // no coupon part left
    }

    @Test
    public void couponsOfOtherKitchensAreNotListedAndOneThatEmptiesTheTotalIsRefused() {
        ReviewCartActivity cart = cartWith(NANI, "Snacks", "Mirchi Bajji", 1);
        double wallet = walletDiscount(50);
        RecyclerView coupons = openCoupons(cart);
        // NANI's cart does not list AMMA15, the Amma's Kitchen code.
        assertEquals(Arrays.asList("ASHA50", "WELCOME10"), texts(coupons, R.id.tvPromoCode));
        click(coupons, "ASHA50", R.id.promo_code_item); // 50 - 50 - wallet <= 0
        assertEquals(s(R.string.coupon_cannot_be_applied),
                text(ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage)));
        // A refused coupon is never stored in the cart.
        assertNull(CartManager.getInstance().getCartBean().getPromoCode());
        assertEquals(String.valueOf(50 - wallet), text(cart.findViewById(R.id.tvGrandTotal)));
    }

    @Test
    public void aFlatCouponThatNoLongerFitsLeavesWithItsWholeDiscount() {
        ReviewCartActivity cart = cartWith(NANI, "Snacks", "Mirchi Bajji", 2);
        // The call passes a code, an empty percent and a flat amount, the same shape the coupon
        // dialog hands on.
        cart.onFinishEditDialog("HALF", "", "49.5"); // counts as 49: 100 - 49 - wallet stays above 0
        click(cart.findViewById(R.id.list_review_cart), "Mirchi Bajji", R.id.imgDecrease); // 50 - 49 - wallet does not
        // The wallet part is recalculated on the new 50 total. The coupon is dropped as a whole
        // and not reduced to fit.
        double wallet = walletDiscount(50);
        assertEquals(View.GONE, cart.findViewById(R.id.visibilityCouponCode).getVisibility());
        assertEquals(wallet, CartManager.getInstance().getCartBean().getDiscountApplied(), 0);
        // The coupon part is back to zero, and the discount left is the wallet part alone.
        assertEquals(0, CartManager.getInstance().getCartBean().getCouponDiscountApplied(), 0);
        assertEquals(String.valueOf(50 - wallet), text(cart.findViewById(R.id.tvGrandTotal)));
    }

    @Test
    public void largeOrderCapsTheWalletPrefersAFlatCouponAndIsDeliveredFree() {
        ReviewCartActivity cart = cartWith(AMMA, "Meals", "Full meals", 5);
        double total = 600, wallet = walletDiscount(total); // 10% is 60, capped at 50
        cart.onFinishEditDialog("BOTH", "10", "70"); // the coupon dialog hands on a code with both values
        // The flat 70 is used over 10% of 600, which is 60. With a full wallet part of 50, the
        // total is 600 − 70 − 50 = 480.0.
        assertEquals(String.valueOf(total - 70 - wallet), text(cart.findViewById(R.id.tvGrandTotal)));

        lastButton(cart).performClick();
        DeliveryOptionActivity delivery = start(DeliveryOptionActivity.class);
        // Clicking the switch chooses delivery for this kitchen, which offers both.
        delivery.findViewById(R.id.custom_switch_delivery).performClick();
        ((ViewGroup) delivery.findViewById(R.id.custom_switch_payment_options)).getChildAt(0).performClick();
        lastButton(delivery).performClick();
        ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class);
        assertEquals("0.0", text(confirm.findViewById(R.id.tvDeliveryCharges))); // 600 is not below 201
        assertEquals(String.valueOf(total - 70 - wallet), text(confirm.findViewById(R.id.tvGrandTotal)));
    }

    @Test
    public void pickUpOnlyKitchenPrepaidThroughPaymentOptionsIsPlacedUnpaid() throws Exception {
        ReviewCartActivity cart = cartWith(NANI, "Snacks", "Mirchi Bajji", 2);
        lastButton(cart).performClick();
        DeliveryOptionActivity delivery = start(DeliveryOptionActivity.class);
        // A pickup-only kitchen hides the delivery switch, and the screen stores PickUp and
        // Prepaid as the defaults.
        assertEquals(View.GONE, delivery.findViewById(R.id.custom_switch_delivery).getVisibility());
        assertEquals("PickUp", orders().getString("deliveryOption", ""));
        assertEquals("Prepaid", orders().getString("paymentOption", ""));

        lastButton(delivery).performClick();
        PaymentOptionActivity payment = start(PaymentOptionActivity.class);
        // Credit card is chosen on the payment screen, which a prepaid order passes through on its
        // way to confirmation.
        payment.findViewById(R.id.rbCreditCard).performClick();
        lastButton(payment).performClick();
        ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class);
        assertEquals("Credit Card", text(confirm.findViewById(R.id.tvPaymentMode)));
        assertEquals(s(R.string.pickup_address), text(confirm.findViewById(R.id.tvAddressLabel)));
        assertEquals(NANI[2], text(confirm.findViewById(R.id.tvAddress)));
        assertEquals("0.0", text(confirm.findViewById(R.id.tvDeliveryCharges)));

        Intent summary = placeOrder(confirm);
        JSONObject order = serverOrder(summary.getIntExtra("orderNumber", 0));
        // The order is placed with payment still pending.
        assertEquals("pending", order.getString("paymentStatus"));
    }

    @Test
    public void deliveredCashOrderFromMenuToSummaryAndHome() throws Exception {
        ReviewCartActivity cart = cartWith(AMMA, "Breakfast", "Idli", 2);
        double total = 80, wallet = walletDiscount(total);
        click(openCoupons(cart), "WELCOME10", R.id.promo_code_item); // 10% of 80
        ((EditText) cart.findViewById(R.id.edtInstructions)).setText("Ring twice");
        lastButton(cart).performClick();

        DeliveryOptionActivity delivery = start(DeliveryOptionActivity.class);
        delivery.findViewById(R.id.custom_switch_delivery).performClick();
        assertEquals("Deliver", orders().getString("deliveryOption", ""));
        // The text is built from the delivery-charge settings loaded in the setup method, 201 and
        // 30.
        assertEquals("Orders below Rs. 201.0 carry a delivery charge of Rs. 30.0.", text(delivery.findViewById(R.id.deliveryInfoText)));
        delivery.findViewById(R.id.tvAddNewAddress).performClick();
        Dialog address = ShadowDialog.getLatestDialog();
        ((EditText) address.findViewById(R.id.newAddressText)).setText("7 Temple Street, Hyderabad");
        address.findViewById(R.id.dialogButtonPositive).performClick();
        assertEquals("7 Temple Street, Hyderabad", text(delivery.findViewById(R.id.textDeliveryAddress)));
        ((ViewGroup) delivery.findViewById(R.id.custom_switch_payment_options)).getChildAt(0).performClick();
        assertEquals("COD", orders().getString("paymentOption", ""));
        lastButton(delivery).performClick();

        ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class); // cash goes straight to the last look
        // With a wallet part of 8 (10% of 80), the total is 80 − 8 − 8 + 30 = 94.0.
        double grand = total - 8 - wallet + 30;
        assertEquals(AMMA[1], text(confirm.findViewById(R.id.tvKitchenName)));
        assertEquals("30.0", text(confirm.findViewById(R.id.tvDeliveryCharges)));
        assertEquals(String.valueOf(grand), text(confirm.findViewById(R.id.tvGrandTotal)));
        Intent summary = placeOrder(confirm);
        assertEquals(30.0, summary.getDoubleExtra("deliveryCharges", 0), 0);
        assertEquals("Deliver", summary.getStringExtra("deliveryOption"));
        assertEquals("COD", summary.getStringExtra("paymentMode"));
        assertEquals(8.0, summary.getDoubleExtra("couponDiscount", 0), 0);
        // Defaults to −1 so a missing extra fails even when the wallet part is 0.
        assertEquals(wallet, summary.getDoubleExtra("walletDiscount", -1), 0);
        assertEquals("7 Temple Street, Hyderabad", summary.getStringExtra("address"));
        JSONObject order = serverOrder(summary.getIntExtra("orderNumber", 0));
        // The server sends the value back as a JSON number, so a small tolerance is allowed.
        assertEquals(grand, order.getDouble("orderValue"), 0.001);
        assertEquals("cash on delivery", order.getString("paymentStatus"));
        assertEquals("Ring twice", order.getString("instructions"));

        OrderSummaryActivity done = Robolectric.buildActivity(OrderSummaryActivity.class, summary).setup().get();
        assertEquals(String.valueOf(summary.getIntExtra("orderNumber", 0)), text(done.findViewById(R.id.tvOrderNumber)));
        assertEquals(Arrays.asList("Idli"), texts(done.findViewById(R.id.list_confirm_order), R.id.tvProductTitle));
        assertEquals(String.valueOf(grand), text(done.findViewById(R.id.tvGrandTotal)));
        shadowOf(done).clickMenuItem(R.id.action_home);
        // Going home from the summary empties the cart.
        assertNull(CartManager.getInstance().getCartBean().getItems());
        started(MainActivity.class);
    }

    // ---- helpers ----

    /** Stores the kitchen in SessionBean as Home does on "Show Menu", then opens the menu with Home's extras. */
    private ShowMenuActivity openMenu(String[] kitchen) {
        // The flags open delivery and pickup for the kitchen. Third-party delivery is always off
        // here.
        TestSupport.session().edit().putString("currentKitchenProfileId", kitchen[0]).putString("currentKitchenName", kitchen[1])
                .putString("currentKitchenProfileAddr", kitchen[2]).putBoolean("isVendorDeliveryOn", !kitchen[3].isEmpty())
                .putBoolean("isDeliveryByThirdParty", false).putBoolean("isPickUpOn", !kitchen[4].isEmpty()).apply();
        Intent intent = new Intent(app, ShowMenuActivity.class).putExtra("kitchenList", "value").putExtra("originingFrom", "list");
        ShowMenuActivity menu = Robolectric.buildActivity(ShowMenuActivity.class, intent).setup().get();
        RecyclerView grid = menu.findViewById(R.id.my_recycler_view);
        // The menu loads in the background, so the test waits for the first category row.
        TestSupport.waitUntil("categories", () -> grid.getChildCount() > 0);
        return menu;
    }

    private CategoryProductsActivity openCategory(ShowMenuActivity menu, String category) {
        row(menu.findViewById(R.id.my_recycler_view), category).performClick();
        CategoryProductsActivity products = start(CategoryProductsActivity.class);
        RecyclerView list = products.findViewById(R.id.list);
        // The products screen also loads in the background, so the test waits for its first row.
        TestSupport.waitUntil("products", () -> list.getChildCount() > 0);
        return products;
    }

    private ReviewCartActivity cartWith(String[] kitchen, String category, String product, int quantity) {
        CategoryProductsActivity products = openCategory(openMenu(kitchen), category);
        // Each tap adds one item, so quantity taps leave that many in the cart, as long as stock
        // allows.
        for (int i = 0; i < quantity; i++) click(products.findViewById(R.id.list), product, R.id.imgIncrease);
        products.findViewById(R.id.cartSummary).performClick();
        return cartScreen();
    }

    private ReviewCartActivity cartScreen() {
        ReviewCartActivity cart = start(ReviewCartActivity.class);
        // applyCoupon becomes visible once the cart screen has finished reading the balances, the
        // wallet figure included.
        TestSupport.waitUntil("balances", () -> cart.findViewById(R.id.applyCoupon).getVisibility() == View.VISIBLE);
        return cart;
    }

    /** The wallet discount by the code's rule, from the balance the cart screen read. */
    private double walletDiscount(double total) {
        // The balance the cart screen saved. If none was saved, the default of "0" makes the
        // wallet part 0.
        double balance = Double.parseDouble(orders().getString("totalWalletBalance", "0"));
        // Ten percent of the total, rounded down, capped at 50 and at the balance. For 600 with a
        // balance of 200: floor(60) = 60, capped to 50. For 50 with a balance of 3: floor(5) = 5,
        // cut to 3.
        return Math.min(balance, Math.min(Math.floor(total * 10 / 100), 50));
    }

    private RecyclerView openCoupons(ReviewCartActivity cart) {
        cart.findViewById(R.id.applyCoupon).performClick();
        // Draining the looper commits the DialogFragment the click added under the tag "dialog",
        // so it can be found.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) cart.getSupportFragmentManager().findFragmentByTag("dialog");
        RecyclerView list = dialog.getView().findViewById(R.id.list_coupon_codes);
        TestSupport.waitUntil("coupons", () -> list.getChildCount() > 0);
        return list;
    }

    private Intent placeOrder(ConfirmOrderActivity confirm) {
        lastButton(confirm).performClick();
        // The confirm screen finishes once the server has answered, and the summary screen is
        // started with the order number.
        TestSupport.waitUntil("order placed", confirm::isFinishing);
        Intent summary = started(OrderSummaryActivity.class);
        assertTrue(summary.getIntExtra("orderNumber", 0) > 0);
        return summary;
    }

    private JSONObject serverOrder(int number) throws Exception {
        // Recent orders are fetched with the signed-in genId as the body and searched one by one
        // for the order number.
        JSONArray mine = call("POST", "customers/recentOrders", TestSupport.session().getString("genId", "")).getJSONArray("object");
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).getInt("orderId") == number) return mine.getJSONObject(i);
        }
        throw new AssertionError("order " + number + " not on the server");
    }

    private JSONObject call(String method, String path, String body) throws Exception {
        // The test server's address and port are fixed here. The session token goes in as the
        // Authorization header.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080/api/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", TestSupport.session().getString("profile_handshake_token", ""));
        // Only calls that carry a body turn on output. A GET sends none.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // The \A delimiter makes the Scanner read the whole response as one token. An empty body
        // throws NoSuchElementException.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    private SharedPreferences orders() {
        return app.getSharedPreferences("Orders Session", Context.MODE_PRIVATE);
    }

    private String s(int id) {
        return app.getString(id);
    }

    private Intent started(Class<?> screen) {
        // Takes the next queued started activity. When nothing was started, next is null and the
        // following line throws.
        Intent next = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private <T extends Activity> T start(Class<T> screen) {
        // Builds the screen from the exact intent the app launched, extras included.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** Rows rebind after each click, so the row is looked up afresh. */
    private void click(RecyclerView list, String rowText, int viewId) {
        // Draining before the lookup applies pending rebinds, and draining after runs the work the
        // click posts.
        shadowOf(Looper.getMainLooper()).idle();
        row(list, rowText).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, String shown) {
        // Laying out first makes sure every row has a child view to search.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first row that has a TextView showing exactly this text, searched depth
            // first.
            if (find(list.getChildAt(i), shown)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + shown);
    }

    private static void layOut(RecyclerView list) { // tall enough for every row
        int exactly = View.MeasureSpec.EXACTLY;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(4000, exactly));
        list.layout(0, 0, 1080, 4000);
    }

    /**
     * Matches whole text only, with case counted.
     */
    private static boolean find(View v, String shown) {
        if (v instanceof TextView && shown.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (find(((ViewGroup) v).getChildAt(i), shown)) return true;
        }
        return false;
    }

    private static List<String> texts(RecyclerView list, int id) {
        layOut(list);
        List<String> all = new ArrayList<>();
        // One entry per laid-out row. text throws if a row lacks the id or the id is not a
        // TextView.
        for (int i = 0; i < list.getChildCount(); i++) all.add(text(list.getChildAt(i), id));
        return all;
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The screen's android:onClick action button, its layout's last. */
    private static Button lastButton(AppCompatActivity activity) {
        // Buttons are gathered in layout order and the last one is taken. A screen with no buttons
        // throws IndexOutOfBoundsException.
        List<Button> buttons = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), buttons);
        return buttons.get(buttons.size() - 1);
    }

    private static void collect(View v, List<Button> into) {
        // Every Button subclass counts, radio buttons and checkboxes included, so the action
        // button must come after all of them in the layout.
        if (v instanceof Button) into.add((Button) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
    }
}
