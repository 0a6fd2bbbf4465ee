/*
 * Shows the customer's cart for review before checkout, lets item quantities change, and works out
 * the bill after a wallet discount and an optional coupon. The cart lives in the CartManager
 * singleton. onCreate copies its items into cartItems for ReviewCartAdapter, restores any saved
 * coupon, and starts HttpPromoCodesAsyncTask, whose result sets the wallet balance and fills the
 * static coupon list. The shown bill is computed in setCartSummary, and each change (quantity,
 * coupon picked, coupon removed, balances loaded) ends by calling it. ApplyCouponDialogFragment
 * reads the same static list, checks that a chosen code still leaves a positive total, and passes
 * it back through onFinishEditDialog.
 */
package com.it.kattamitta.customer.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.beans.CartBean;
import com.it.kattamitta.customer.beans.MenuItems;
import com.it.kattamitta.customer.beans.WalletBean;
import com.it.kattamitta.customer.common.utils.CartManager;
import com.it.kattamitta.customer.common.utils.DialogUtils;
import com.it.kattamitta.customer.common.utils.NDUtils;
import com.it.kattamitta.customer.fragments.Home_Fragment;
import com.it.kattamitta.customer.interfaces.EditCouponCodeDialogListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EditCouponCodeDialogListener so that ApplyCouponDialogFragment, shown on this
 * activity, can cast getActivity() to it and pass back the code the user picked.
 */
@SuppressWarnings("ALL")
public class ReviewCartActivity extends AppCompatActivity implements EditCouponCodeDialogListener {

    private static final String TAG = ReviewCartActivity.class.getSimpleName();
    /**
     * JSON keys read from each entry of a balances response's codes array in onPostExecute;
     * promoType and kitchenName are read there with literal keys instead.
     */
    private static final String TAG_PROMO_CODE = "promoCode";
    private static final String TAG_SELLER_ID = "sellerId";
    private static final String TAG_DISCOUNT_PERCENTAGE = "discountPercentage";
    private static final String TAG_DISCOUNT_AMOUNT = "discountAmount";
    private static final String TAG_FROM_DATE = "fromDate";
    private static final String TAG_TO_DATE = "toDate";
    private static final String TAG_CUSTOMER_ID = "customerId";
    /**
     * Coupons offered to the customer. It is static so the static ApplyCouponDialogFragment can
     * read it without an activity reference, and so it outlives one activity instance.
     * onPostExecute clears and refills it on each status "0" response, and CouponCodesAdapter's
     * constructor removes entries from it in place and re-sorts it.
     */
    private static List<WalletBean> list = new ArrayList<>();
    /**
     * Filled once in onCreate with the same MenuItems objects that the cart bean holds, so a
     * quantity set on one is seen through the other; rows are removed from it when a quantity
     * drops from 1.
     */
    private final List<MenuItems> cartItems = new ArrayList<>();
    private TextView txtGrandBillTotal;
    private ReviewCartAdapter adapter;
    private CartManager cartManager = null;
    private EditText edtInstruction;
    private TextView txtBillTotal;
    private LinearLayout visibilityCouponCode;
    private TextView txtAppliedCouponCode;
    private TextView discountDetails;
    private LinearLayout discountDetailsRow;
    private double totalRemaining;
    /**
     * Zero until the balances response arrives, so the first setCartSummary call in onCreate gives
     * no wallet discount; onPostExecute sets it and calls setCartSummary again.
     */
    private double totalWalletBalance;
    /**
     * Fixed coupon discount in rupees. setCartSummary checks it before discountPercentage, so a
     * coupon with both set is treated as a fixed amount.
     */
    private double discountAmount;
    private double discountPercentage;
    /**
     * Wallet discount subtracted by the last setCartSummary run; it is also passed to the coupon
     * dialog so its check uses the same wallet share.
     */
    private double walletDiscountApplied;
    /**
     * Wallet discount before it is limited by the balance: the configured percentage of the cart
     * total, floored, and capped at cfgWalletDiscountRupees only when the balance exceeds that
     * cap.
     */
    private double walletDiscountApplicable;
    /**
     * Coupon discount in rupees subtracted by the last setCartSummary run, used to word the
     * discount row.
     */
    private double discountApplied;
    private SharedPreferences sessionSettings;
    private String promoCode;
    /**
     * Wallet discount settings, read in onCreate from Home_Fragment.configMap as a percentage of
     * the cart total and a rupee cap.
     */
    private double cfgWalletDiscountPer, cfgWalletDiscountRupees;
    private LinearLayout viewApplyCoupon;
    RecyclerView.LayoutManager mLayoutManager;
    private String kitchenProfileId;
    /**
     * Code most recently returned by the coupon dialog; it is shown in the applied-coupon row,
     * while promoCode holds the code restored from the cart.
     */
    private String editedCouponCode = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Login and locale checks run before anything else, ahead of the network check that may
        // end this activity.
        NDUtils.checkLogin(getBaseContext());
        NDUtils.checkLocale(getBaseContext());

        // This screen leaves for the connection screen, which opens it again from the cart once
        // the network is back, so no setup or balances request runs here.
        if (!NDUtils.checkNetworkAvailability(this)) {
            Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "ReviewCartActivity");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
            finish();
            return;
        }

        // Both config keys must be present and numeric: Double.valueOf throws on a null or
        // non-numeric string, and this runs before the layout is set.
        cfgWalletDiscountPer = Double.valueOf(Home_Fragment.configMap.get("WALLET_DISCOUNT_PERCENTAGE"));
        cfgWalletDiscountRupees = Double.valueOf(Home_Fragment.configMap.get("WALLET_DISCOUNT_RUPEES"));
        Log.e(TAG, " cfgWalletDiscountPer " + cfgWalletDiscountPer + " cfgWalletDiscountRupes " + cfgWalletDiscountRupees);

        setContentView(R.layout.activity_reviewcart);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_reviewcart);
        }

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed(); // close activity
                }
            });
        }

        /**
         * SessionBean session to get data from sharepreference.
         */
        sessionSettings = getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
        // Compared with each code's sellerId in onPostExecute so that vendor_only codes are kept
        // only for the kitchen currently being ordered from.
        kitchenProfileId = sessionSettings.getString("currentKitchenProfileId", "");

        /**
         * get login user id from session bean to pass in api to get applied promocodes.
         **/
        String genID = sessionSettings.getString("genId", "");
        Log.e(TAG, "gen ID --> " + genID);
        // The request starts before the rest of onCreate runs, but onPostExecute is delivered on
        // the main thread after onCreate returns, so the views and cartManager it uses are
        // assigned by then.
        new HttpPromoCodesAsyncTask().execute(NDUtils.getHostURL(getApplicationContext()) + "customer/" + genID + "/balances");

        cartManager = CartManager.getInstance();
        txtBillTotal = (TextView) findViewById(R.id.tvBillTotal);
        txtGrandBillTotal = (TextView) findViewById(R.id.tvGrandTotal);
        /**
         * EditText instruction for user to pass any instruction about order.
         **/
        edtInstruction = (EditText) findViewById(R.id.edtInstructions);
        Log.e(TAG, "Date : " + new Date().getTime());

        // Instructions typed earlier were saved on the cart bean by conformOrderAndPay and are
        // restored here when the user comes back.
        String instructions = CartManager.getInstance().getCartBean().getInstructions();
        if (instructions != null && !instructions.isEmpty()) {
            edtInstruction.setText(instructions);
        }

        if (edtInstruction != null) {
            edtInstruction.setOnTouchListener(new View.OnTouchListener() {
                // Setting on Touch Listener for handling the touch inside a scrolling parent
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Disallow the touch request for parent scroll on touch of child view
                    if (view.getId() == R.id.edtInstructions) {
                        // While a finger is on the instructions box, the scrolling parent is told
                        // not to steal the gesture, so the box can scroll its own text; ACTION_UP
                        // hands control back. Returning false lets the EditText still handle the
                        // touch.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                    return false;
                }
            });
        }
        txtAppliedCouponCode = (TextView) findViewById(R.id.tvAppliedCouponCode);
        visibilityCouponCode = (LinearLayout) findViewById(R.id.visibilityCouponCode);
        discountDetails = (TextView) findViewById(R.id.discountDetails);
        discountDetailsRow = (LinearLayout) findViewById(R.id.discountDetailsRow);
        // A saved coupon's amount and percentage are taken from the cart bean only when a code is
        // present; otherwise both fields keep their default of 0.
        promoCode = cartManager.getCartBean().getPromoCode();

        if (promoCode != null && !promoCode.isEmpty()) {
            discountAmount = cartManager.getCartBean().getDiscountAmount();
            discountPercentage = cartManager.getCartBean().getDiscountPercentage();
        }

        // A saved code is shown in the applied-coupon row. With no code, the container is hidden.
        if (promoCode == null || promoCode.isEmpty()) {
            visibilityCouponCode.setVisibility(View.GONE);
        } else if (promoCode != null) {
            txtAppliedCouponCode.setText(promoCode);
            visibilityCouponCode.setVisibility(View.VISIBLE);
        }

        /**
         * Cancel icon used to remove the applied promocode.
         */
        ImageView imgCancelCoupon = (ImageView) findViewById(R.id.imgCancelCoupon);
        if (imgCancelCoupon != null) {
            imgCancelCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (txtAppliedCouponCode != null) {

                        // Asks for confirmation before the coupon is removed; the dialog is not
                        // cancelable, so only Yes or No closes it.
                        final Dialog dialog = new Dialog(ReviewCartActivity.this,
                                R.style.KM_Dialog_Theme);
                        dialog.setContentView(R.layout.layout_dialog);
                        dialog.setCancelable(false);

                        TextView msg = (TextView) dialog
                                .findViewById(R.id.dialogMessage);
                        // The code that the coupon row shows: restored from the cart (promoCode) or
                        // picked on this screen (editedCouponCode).
                        msg.setText(getString(R.string.coupon_dialog_alert_areu_sure) + " " + txtAppliedCouponCode.getText() + " " + getString(R.string.coupon_dialog_alert_promocode));

                        Button positive = (Button) dialog.findViewById(R.id.dialogButtonPositive);
                        positive.setText(R.string.dialog_yes_btn);

                        Button negative = (Button) dialog.findViewById(R.id.dialogButtonNegative);
                        negative.setText(R.string.dialog_no_btn);

                        negative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        positive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Same reset as deleteCoupon: clears the row, the local discount
                                // fields and the cart bean's coupon values, then recomputes the
                                // summary so only the wallet discount is left.
                                txtAppliedCouponCode.setText("");
                                visibilityCouponCode.setVisibility(View.GONE);
                                discountDetailsRow.setVisibility(View.GONE);
                                discountDetails.setVisibility(View.GONE);
                                discountDetails.setText("");
                                promoCode = null;
                                discountApplied = 0;
                                discountPercentage = 0;
                                discountAmount = 0;

                                cartManager.getCartBean().setPromoCode(promoCode);
                                cartManager.getCartBean().setDiscountAmount(discountAmount);
                                cartManager.getCartBean().setDiscountPercentage(discountPercentage);
                                cartManager.getCartBean().setDiscountApplied(0);
                                // Without this call the totals would still show the removed
                                // coupon; deleteCoupon does not recompute because setCartSummary
                                // itself calls it.
                                setCartSummary();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }

        Log.d(TAG, "cart " + cartManager.getCartBean());

        /**
         * This is used to get the products selected earlier.
         */
        CartBean cart = cartManager.getCartBean();
        // Copies references, not items, so quantity changes made by the adapter on a row are also
        // made on the cart bean's item.
        if (cart != null && cart.getItems() != null && !cart.getItems().isEmpty()) {
            for (MenuItems cartItem : cart.getItems()) {
                cartItems.add(cartItem);
            }
        }

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.list_review_cart);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // specify an adapter
        adapter = new ReviewCartAdapter();
        Log.e(TAG, "onPostexe() allItems object " + cartItems.size());
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // First summary, before balances load: with totalWalletBalance at 0 the wallet part is 0,
        // so only a restored coupon can lower the total.
        setCartSummary();
        // Kept in a field because onPostExecute makes this view visible and attaches the click
        // that opens the coupon dialog; until then the view has no click listener set here.
        viewApplyCoupon = (LinearLayout) findViewById(R.id.applyCoupon);
    }

    /**
     * Saves the instructions and opens DeliveryOptionActivity, On Button Click.
     */
    public void conformOrderAndPay(@SuppressWarnings("unused") View v) {
        // Only the instructions are saved here; the coupon and discount values were already
        // written to the cart bean by setCartSummary. This activity is not finished, so Back from
        // the next screen can return to it.
        CartManager.getInstance().getCartBean().setInstructions(edtInstruction.getText().toString());
        Intent deliveryOptionIntent = new Intent(getApplicationContext(), DeliveryOptionActivity.class);
        deliveryOptionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(deliveryOptionIntent);
    }

    /**
     * Updates Cart Summary with the coupon and wallet discounts.
     */
    private void setCartSummary() {
        // Recomputed from the cart bean each time as the sum of quantity times parsed selling
        // price; every price must parse as a double. An empty or missing cart gives 0.
        double cartTotal = 0;
        int itemsCount = 0;
        CartBean cart = cartManager.getCartBean();
        if (cart != null && cart.getItems() != null && !cart.getItems().isEmpty()) {
            for (MenuItems item : cart.getItems()) {
                cartTotal += (item.getQuantityAdded() * Double.parseDouble(item.getSkuSellingPrice()));
                itemsCount += item.getQuantityAdded();
            }
        }
        Log.e(TAG, "CartTotal is:" + cartTotal);
        Log.e(TAG, "Count is:" + itemsCount);
        txtBillTotal.setText(String.valueOf(cartTotal));


        /**
         * add wallet discount into total bill price
         */
        walletDiscountApplicable = Math.floor((cfgWalletDiscountPer / 100) * cartTotal);
        /**
         * check origin wallet discount
         */
        if (totalWalletBalance > cfgWalletDiscountRupees && walletDiscountApplicable > cfgWalletDiscountRupees) {
            walletDiscountApplicable = cfgWalletDiscountRupees;
        }
        // The wallet can never give more than its balance; with balance 0, as before the response
        // arrives, this yields 0.
        if (totalWalletBalance >= walletDiscountApplicable) {
            walletDiscountApplied = walletDiscountApplicable;
        } else {
            walletDiscountApplied = totalWalletBalance;
        }

        // Reset first so the stored total ends up non-zero only when a branch below actually
        // subtracts something; later steps read it back instead of the local fields.
        cartManager.getCartBean().setDiscountApplied(0);
        // Fixed-amount coupon. Example: total 400, wallet 40, coupon 30.7 floored to 30: 400 - 70
        // = 330 > 0, so the total becomes 330 and 70 is stored. If the sum reaches or passes the
        // total, the coupon is dropped when a wallet discount exists and only the wallet part is
        // taken.
        if (discountAmount > 0.0) {
            discountApplied = Math.floor(discountAmount);
            if ((cartTotal - (discountApplied + walletDiscountApplied)) > 0) {
                cartTotal -= (discountApplied + walletDiscountApplied);
                cartManager.getCartBean().setDiscountApplied((discountApplied + walletDiscountApplied));
            } else if (walletDiscountApplied > 0) {
                // deleteCoupon zeroes discountApplied, so the value stored just below is the
                // wallet part alone. When walletDiscountApplied is 0 neither branch runs: the
                // coupon stays, nothing is subtracted and 0 stays stored.
                deleteCoupon();
                if ((cartTotal - (walletDiscountApplied)) > 0) {
                    cartTotal -= (walletDiscountApplied);
                    cartManager.getCartBean().setDiscountApplied((discountApplied + walletDiscountApplied));
                }
            }
        } else if (discountPercentage > 0.0) {
            // Percentage coupon, taken on the total before any discount. Example: 20% of 400 is
            // 80, and with wallet 40 the total becomes 280 and 120 is stored; 100% of 400 plus
            // wallet 40 is not positive, so the coupon is removed and 400 - 40 = 360 remains.
            double discountApplicable = Math.floor((discountPercentage / 100) * cartTotal);
            Log.e(TAG, "discountApplicable " + discountApplicable);
            if ((cartTotal - (walletDiscountApplied + discountApplicable)) > 0) {
                cartTotal -= (walletDiscountApplied + discountApplicable);
                discountApplied = discountApplicable;
                cartManager.getCartBean().setDiscountApplied((discountApplied + walletDiscountApplied));
            } else if (walletDiscountApplied > 0) {
                deleteCoupon();
                if ((cartTotal - walletDiscountApplied) > 0) {
                    cartTotal -= walletDiscountApplied;
                    cartManager.getCartBean().setDiscountApplied((discountApplied + walletDiscountApplied));
                }
            }
        } else {
            // No coupon: the wallet part is subtracted only if the total stays above 0; a total
            // equal to the wallet discount is left undiscounted.
            if (walletDiscountApplied > 0 && (cartTotal - walletDiscountApplied) > 0) {
                cartTotal -= walletDiscountApplied;
                cartManager.getCartBean().setDiscountApplied((discountApplied + walletDiscountApplied));
            }
        }

        // The wallet and coupon parts of what was subtracted, for the order to be confirmed.
        double appliedTotal = cartManager.getCartBean().getDiscountApplied();
        // When nothing was subtracted both parts are stored as 0. Otherwise the coupon part is the
        // stored total minus the wallet part, e.g. 70 - 40 = 30.
        cartManager.getCartBean().setWalletDiscountApplied(appliedTotal > 0 ? walletDiscountApplied : 0);
        cartManager.getCartBean().setCouponDiscountApplied(appliedTotal > 0 ? appliedTotal - walletDiscountApplied : 0);
        Log.e(TAG, "walletDiscountApplied aplied : " + walletDiscountApplied);

        // The discount row is driven by the value stored on the cart bean, not by the local
        // fields. It is reset to 0 above and set only when something was subtracted.
        if (cartManager.getCartBean().getDiscountApplied() > 0) {
            discountDetailsRow.setVisibility(View.VISIBLE);
            if (discountApplied > 0) {
                // The coupon part is written first, and the wallet part is appended after a comma
                // when both exist, e.g. coupon 30.0 then wallet 40.0; each value is a double, so
                // it shows with a decimal point.
                discountDetails.setText(getString(R.string.coupon_discount_rs) + discountApplied);
            }
            if (walletDiscountApplied > 0) {
                if (discountApplied > 0) {
                    discountDetails.append(", ");
                    discountDetails.append(getString(R.string.wallet_discount_rs) + walletDiscountApplied);
                } else {
                    discountDetails.setText(getString(R.string.wallet_discount_rs) + walletDiscountApplied);
                }
            }
            discountDetails.setVisibility(View.VISIBLE);
        } else {
            discountDetailsRow.setVisibility(View.GONE);
            discountDetails.setVisibility(View.GONE);
        }
        // The grand total is the discounted value as a double string, e.g. 330.0, while the bill
        // total above shows the undiscounted sum.
        txtGrandBillTotal.setText(String.valueOf(cartTotal));
    }

    /**
     * Drops the coupon from the screen, the local fields and the cart bean without recomputing
     * totals; callers inside setCartSummary go on to subtract the wallet part, and the cancel
     * dialog calls setCartSummary itself.
     */
    private void deleteCoupon() {
        txtAppliedCouponCode.setText("");
        visibilityCouponCode.setVisibility(View.GONE);
        discountDetailsRow.setVisibility(View.GONE);
        discountDetails.setVisibility(View.GONE);
        discountDetails.setText("");
        promoCode = null;
        discountApplied = 0;
        discountPercentage = 0;
        discountAmount = 0;

        cartManager.getCartBean().setPromoCode(promoCode);
        cartManager.getCartBean().setDiscountAmount(discountAmount);
        cartManager.getCartBean().setDiscountPercentage(discountPercentage);
        cartManager.getCartBean().setDiscountApplied(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the saved language differs from the one in the current configuration, it is applied
        // again on each resume so returning to this screen keeps the chosen language.
        String sessionLang = getSharedPreferences("Locale Preference", MODE_PRIVATE).getString("Saved Locale", "");
        Configuration config = getBaseContext().getResources().getConfiguration();

        String localeLang = config.locale.getLanguage();

        if (!sessionLang.equalsIgnoreCase(localeLang)) {
            NDUtils.saveLocale(sessionLang, getBaseContext());
        }
    }

    @Override
    public void onBackPressed() {
        // this method is used to start activity on back button tapped on toolbar.
        // this activity goes back and CategoryProductsActivity is opened.
        Intent productsIntent = new Intent(this, CategoryProductsActivity.class);
        productsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        productsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(productsIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_products, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Going home with items in the cart asks first, because confirming clears the Orders
        // Session preferences and the cart. With an empty cart it goes straight to MainActivity.
        if (id == R.id.action_home) {
            CartBean cart = CartManager.getInstance().getCartBean();
            if (cart != null && cart.getItems() != null && !cart.getItems().isEmpty()) {

                final Dialog dialog = new Dialog(ReviewCartActivity.this,
                        R.style.KM_Dialog_Theme);
                dialog.setContentView(R.layout.layout_dialog);
                dialog.setCancelable(false);

                TextView msg = (TextView) dialog
                        .findViewById(R.id.dialogMessage);
                msg.setText(R.string.cart_is_lost_confirm);

                Button positive = (Button) dialog.findViewById(R.id.dialogButtonPositive);
                positive.setText(R.string.dialog_yes_btn);

                Button negative = (Button) dialog.findViewById(R.id.dialogButtonNegative);
                negative.setText(R.string.dialog_no_btn);

                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Clearing all data from SharedPreferences session OrdersSession
                        SharedPreferences sessionOrders = getSharedPreferences("Orders Session", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sessionOrders.edit();
                        editor.clear();
                        editor.apply();

                        // Cart is cleared before MainActivity starts, and the combined task flags
                        // make MainActivity the start of a new task without the screens behind
                        // this one.
                        CartManager.getInstance().clearCart();
                        Intent home = new Intent(ReviewCartActivity.this.getApplicationContext(), MainActivity.class);
                        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dialog.dismiss();
                        startActivity(home);
                    }
                });

                dialog.show();
            } else {
                // Handle item selection
                Intent home = new Intent(this, MainActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
                startActivity(home);
            }
        } else if (id == R.id.action_menu) {
            // Handle item selection
            Intent menuIntent = new Intent(this, ShowMenuActivity.class);
            menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(menuIntent);

        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onFinishEditDialog(String inputText, String discountPc, String discountAmt) {
        // Called by the coupon dialog only after it has checked that the total stays positive.
        // Null or empty strings become 0, and a non-empty string must be numeric because
        // Double.valueOf throws otherwise.
        editedCouponCode = inputText;
        Log.e(TAG, "onFinishEditDialog " + editedCouponCode);
        visibilityCouponCode.setVisibility(View.VISIBLE);
        txtAppliedCouponCode.setText(editedCouponCode);

        discountPercentage = (discountPc != null && !discountPc.isEmpty()) ? Double.valueOf(discountPc) : 0.0;
        discountAmount = (discountAmt != null && !discountAmt.isEmpty()) ? Double.valueOf(discountAmt) : 0.0;
        Log.e(TAG, "onFinishEditDialog 2 percentage " + discountPercentage + " discountAmount " + discountAmount);
        // The new coupon replaces any earlier one on the cart bean before the summary is
        // recomputed, so setCartSummary's amount-over-percentage rule works on the new values.
        cartManager.getCartBean().setDiscountAmount(discountAmount);
        cartManager.getCartBean().setDiscountPercentage(discountPercentage);
        cartManager.getCartBean().setPromoCode(inputText);
        setCartSummary();
    }

    /**
     * ApplyCoupon Dialog Fragment used to show the coupons that can be applied on the order.
     */
    public static class ApplyCouponDialogFragment extends DialogFragment {
        private static final String TAG = ApplyCouponDialogFragment.class
                .getSimpleName();
        private RecyclerView mRecyclerView;
        private LinearLayout noCouponsView;
        private double walletDiscountApplied = 0.0;

        /**
         * Arguments are not set here; the caller in onPostExecute sets a bundle holding
         * walletDiscountApplied before showing the fragment, and onCreateView reads it with
         * getArguments().
         */
        public static ApplyCouponDialogFragment newInstance() {
            ApplyCouponDialogFragment fragment = new ApplyCouponDialogFragment();
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.applycoupon_custom_dialog, container, false);

            final Toolbar toolbar = (Toolbar) rootView
                    .findViewById(R.id.toolbar);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar()
                        .setDisplayHomeAsUpEnabled(true);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_applay_coupon);
            }
            // Wallet part from the last setCartSummary run, so the coupon check below uses the
            // same wallet amount the activity subtracts; the 0.0 default applies only when the
            // bundle lacks the key.
            walletDiscountApplied = getArguments().getDouble("walletDiscountApplied", 0.0);
            if (toolbar != null) {
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Up arrow restarts ReviewCartActivity with clear flags instead of
                        // dismissing the dialog.
                        Intent reviewCartIntent = new Intent(getActivity(), ReviewCartActivity.class);
                        reviewCartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        reviewCartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(reviewCartIntent);
                    }
                });
            }

            noCouponsView = (LinearLayout) rootView.findViewById(R.id.imgNoCoupons);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_coupon_codes);
            mRecyclerView.setHasFixedSize(true);

            // use a linear layout manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(layoutManager);

            // The adapter constructor filters and sorts list and sets the empty view, so it must
            // run after noCouponsView is found.
            CouponCodesAdapter adapter = new CouponCodesAdapter();
            mRecyclerView.setAdapter(adapter);

            // The adapter constructor already sets this view; this repeats the empty case after
            // the adapter is attached.
            if (list.isEmpty()) {
                noCouponsView.setVisibility(View.VISIBLE);
            }
            return rootView;
        }

        @Override
        public void onResume() {
            // Get existing layout params for the window
            android.view.ViewGroup.LayoutParams params = getDialog().getWindow()
                    .getAttributes();
            // Assign window properties to fill the parent
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
            // Call super onResume after sizing
            super.onResume();

        }

        private class CouponCodesAdapter extends RecyclerView.Adapter<CouponCodesAdapter.ViewHolder> {

            private final String TAG = CouponCodesAdapter.class.getSimpleName();

            /**
             * Runs each time the dialog is created and edits the shared static list in place.
             * Today is formatted to dd-MM-yyyy and parsed back so it has no time part; each
             * fromDate is parsed by the same pattern, which reads only the leading date and
             * ignores any following text. A code whose start day is after today is removed; one
             * starting today stays. Only the start date is checked. A ParseException stops the
             * loop, leaving the remaining entries.
             */
            public CouponCodesAdapter() {
                Iterator<WalletBean> iterator = list.iterator();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                try {
                    /**
                     * This is used to remove the coupon dates which are not applicable for current date.
                     **/
                    Date currentDate = simpleDateFormat.parse(simpleDateFormat.format(Calendar.getInstance().getTime()));
                    while (iterator.hasNext()) {
                        WalletBean coupon = iterator.next();
                        Date fromDate = simpleDateFormat.parse(coupon.getFromDate());
                        if (currentDate.compareTo(fromDate) < 0) {
                            iterator.remove();
                        }
                    }
                    Log.e(TAG, "removbed list " + list.size());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Log.e(TAG, "list size " + list.size());
                // Sorts by expiry day so the code ending soonest is listed first; a pair whose
                // toDate fails to parse compares as equal.
                Collections.sort(list, new Comparator<Object>() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        Date arg0Date, arg1Date;
                        int comparison = 0;
                        try {
                            arg0Date = format.parse(((WalletBean) arg0).getToDate());
                            arg1Date = format.parse(((WalletBean) arg1).getToDate());
                            comparison = arg0Date.compareTo(arg1Date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        return comparison;
                    }
                });
                Log.e(TAG, "list after size " + list.size());

                // The empty view is set here, which is why noCouponsView must be found before the
                // adapter is built.
                if (list.isEmpty()) {
                    noCouponsView.setVisibility(View.VISIBLE);
                } else {
                    noCouponsView.setVisibility(View.GONE);
                }
                Log.e(TAG, "view holder 2");
            }

            /**
             * True when the timestamp falls on the same year and day of year as now, in the
             * device's default time zone.
             */
            public boolean isToday(long timestamp) {
                Calendar now = Calendar.getInstance();
                Calendar timeToCheck = Calendar.getInstance();
                timeToCheck.setTimeInMillis(timestamp);

                return (now.get(Calendar.YEAR) == timeToCheck.get(Calendar.YEAR) &&
                        (now.get(Calendar.DAY_OF_YEAR) == timeToCheck.get(Calendar.DAY_OF_YEAR)));
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_promocodes_items, viewGroup, false);
                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, final int position) {

                Log.e(TAG, "from date " + list.get(position).getFromDate());
                viewHolder.txtPromoCode.setText(list.get(position).getPromoCode());
                /** check here discount percentage or discount amount.*/
                if (list.get(position).getDiscountPercentage() != null && !list.get(position).getDiscountPercentage().isEmpty() && (list.get(position).getDiscountPercentage() == null || Double.valueOf(list.get(position).getDiscountPercentage()) != 0.0)) {
                    if (list.get(position).getDiscountAmount() == null || list.get(position).getDiscountAmount().isEmpty() || (list.get(position).getDiscountAmount() != null && Double.valueOf(list.get(position).getDiscountAmount()) == 0.0)) {
                        viewHolder.txtDiscountPercentage.setText(list.get(position).getDiscountPercentage());
                        viewHolder.rsIcon.setVisibility(View.GONE);
                        viewHolder.pcIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.txtDiscountPercentage.setText(list.get(position).getDiscountAmount());
                    viewHolder.rsIcon.setVisibility(View.VISIBLE);
                    viewHolder.pcIcon.setVisibility(View.GONE);
                }
                /**
                 * split date into date and time.
                 **/
                String expDate[] = list.get(position).getToDate().split("(?= )");
                /**get only date from to date  date and time means before space.*/
                String date = expDate[0];
                viewHolder.txtExpDate.setText(date);
                viewHolder.container.setOnClickListener(onClickListener(position));

                /**
                 * this is used to show the kitchen name if this promocode is only for a specific
                 * kitchen, and to hide it in a recycled row of any other promocode.
                 */
                if (list.get(position).getPromoType().equalsIgnoreCase("vendor_only")) {
                    viewHolder.linearLayoutKitchenName.setVisibility(View.VISIBLE);
                    viewHolder.txtKitchenName.setText(list.get(position).getKitchenName());
                } else {
                    viewHolder.linearLayoutKitchenName.setVisibility(View.GONE);
                }
            }

            @Override
            public int getItemCount() {
                return (list != null) ? list.size() : 0;
            }

            protected class ViewHolder extends RecyclerView.ViewHolder {
                private final TextView txtPromoCode;
                private final TextView txtDiscountPercentage;
                private final TextView txtExpDate;
                private final View container;
                private final TextView rsIcon;
                private final TextView pcIcon;
                private final TextView txtKitchenName;
                private final LinearLayout linearLayoutKitchenName;

                public ViewHolder(View view) {
                    super(view);
                    txtPromoCode = (TextView) view.findViewById(R.id.tvPromoCode);
                    txtDiscountPercentage = (TextView) view.findViewById(R.id.tvPromoCodeDiscountPer);
                    txtExpDate = (TextView) view.findViewById(R.id.tvPromoCodeExpDate);
                    container = view.findViewById(R.id.promo_code_item);
                    rsIcon = (TextView) view.findViewById(R.id.discountAmount);
                    pcIcon = (TextView) view.findViewById(R.id.discountPercentage);
                    txtKitchenName = (TextView) view.findViewById(R.id.tvKitchenName);
                    linearLayoutKitchenName = (LinearLayout) view.findViewById(R.id.linearLayoutKitchenName);
                }
            }

            /**
             * Checks a code before applying it. The cart total is summed afresh, then the wallet
             * part and the coupon are subtracted, a fixed amount being tried before a percentage.
             * Unlike setCartSummary, the percentage here is not floored. Example: total 100,
             * wallet 10, amount 95 gives -5, so the code is refused; 50% gives 100 - 60 = 40, so
             * it is accepted.
             */
            private View.OnClickListener onClickListener(final int position) {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(TAG, "container click postion " + position);
                        double cartTotal = 0;
                        CartBean cart = CartManager.getInstance().getCartBean();
                        if (cart != null && cart.getItems() != null && !cart.getItems().isEmpty()) {
                            for (MenuItems item : cart.getItems()) {
                                cartTotal += (item.getQuantityAdded() * Double.parseDouble(item.getSkuSellingPrice()));
                            }
                        }

                        double discountAmount = 0, discountPercentage = 0;
                        Log.e(TAG, "discountAmount " + list.get(position).getDiscountAmount() + " discountPercentage " + list.get(position).getDiscountPercentage());
                        try {
                            // Each value is parsed on its own so that an empty or non-numeric
                            // field leaves 0 for that kind of discount instead of ending the
                            // check.
                            discountPercentage = Double.valueOf(list.get(position).getDiscountPercentage());
                            Log.e(TAG, " discountPercentage " + discountPercentage + "");
                        } catch (NumberFormatException ne) {
                            ne.printStackTrace();
                        }
                        try {
                            discountAmount = Double.valueOf(list.get(position).getDiscountAmount());
                            Log.e(TAG, " discountAmount: " + discountAmount + "");
                        } catch (NumberFormatException ne) {
                            ne.printStackTrace();
                        }

                        if (discountAmount > 0) {
                            cartTotal -= (walletDiscountApplied + discountAmount);
                            Log.e(TAG, "CouponCodesAdapter discountAmount  : " + discountAmount + "");
                        } else if (discountPercentage > 0) {
                            double discountApplicable = cartTotal * (discountPercentage / 100);
                            Log.e(TAG, "CouponCodesAdapter discountApplicable  : " + discountApplicable + "");
                            cartTotal -= (walletDiscountApplied + discountApplicable);
                        }

                        Log.e(TAG, "walletDiscountApplied : " + walletDiscountApplied + "");
                        Log.e(TAG, "Total after appling coupon : " + cartTotal + "");
                        // Flooring means a total below 1, such as 0.6, counts as not positive. A
                        // code with neither value above 0 subtracts nothing and is accepted
                        // whenever the cart total floors above 0.
                        if (Math.floor(cartTotal) <= 0) {
                            DialogUtils.showDialogPositiveButton(getActivity(), "", getString(R.string.coupon_cannot_be_applied), getString(R.string.dialog_btn_ok));
                        } else {
                            // The host must implement EditCouponCodeDialogListener; the code and
                            // the raw discount strings are handed back, and the activity parses
                            // them again.
                            EditCouponCodeDialogListener activity = (EditCouponCodeDialogListener) getActivity();
                            activity.onFinishEditDialog(list.get(position).getPromoCode(), list.get(position).getDiscountPercentage(), list.get(position).getDiscountAmount());
                            dismiss();
                        }
                    }
                };
            }
        }
    }

    /**
     * ReviewCartAdapter used to displays the selected items which have in cart.
     */
    private class ReviewCartAdapter extends RecyclerView.Adapter<ReviewCartAdapter.ViewHolder> {
        private final String TAG = ReviewCartAdapter.class.getSimpleName();

        public ReviewCartAdapter() {

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Rows show the activity's cartItems; the list is never copied into the adapter.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_reviewcart_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            Log.e(TAG, "product title " + cartItems.get(position).getProductTitle());
            Log.e(TAG, "product quantity" + cartItems.get(position).getQuantityAdded());
            Log.e(TAG, "product Price " + cartItems.get(position).getSkuSellingPrice());
            Log.e(TAG, "position " + position);
            viewHolder.txtProductTitle.setText(cartItems.get(position).getProductTitle());
            viewHolder.txtProductQuantity.setText(String.valueOf(cartItems.get(position).getQuantityAdded()));
            viewHolder.txtProductPrice.setText(cartItems.get(position).getSkuSellingPrice());

            // Each listener captures the row's position at bind time; after a row is removed,
            // notifyDataSetChanged rebinds the rows so the positions match the list again.
            viewHolder.imgIncreaseQuantity.setOnClickListener(onClickListener(position, "increment"));
            viewHolder.imgDecreaseQuantity.setOnClickListener(onClickListener(position, "decrement"));
        }

        @Override
        public int getItemCount() {
            return (cartItems != null) ? cartItems.size() : 0;
        }

        protected class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView txtProductTitle;
            private final TextView txtProductQuantity;
            private final TextView txtProductPrice;
            private final ImageView imgDecreaseQuantity;
            private final ImageView imgIncreaseQuantity;

            public ViewHolder(View view) {
                super(view);
                txtProductTitle = (TextView) view.findViewById(R.id.tvProductTitle);
                txtProductQuantity = (TextView) view.findViewById(R.id.tvQuantity);
                txtProductPrice = (TextView) view.findViewById(R.id.tvProductPrice);
                imgDecreaseQuantity = (ImageView) view.findViewById(R.id.imgDecrease);
                imgIncreaseQuantity = (ImageView) view.findViewById(R.id.imgIncrease);
            }
        }

        private View.OnClickListener onClickListener(final int position, final String flag) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // increment quantity of certain product on + click.
                    if (flag.equals("increment")) {
                        // Looks up the cart bean's item with the same SKU. When found, the
                        // quantity rises only while the SKU's unit count is above it: with 3 units
                        // and quantity 3 a no-stock toast is shown and nothing changes.
                        // getSkuUnits must parse as an integer.
                        boolean noItemInCart = false;
                        CartBean cart = cartManager.getCartBean();
                        if (cart.getItems() != null && !cart.getItems().isEmpty()) {
                            noItemInCart = true;
                            for (MenuItems item : cart.getItems()) {
                                if (cartItems.get(position).getSkuId().equals(item.getSkuId())) {
                                    noItemInCart = false;
                                    int currentQuantity = cartItems.get(position).getQuantityAdded();
                                    int availableUnits = Integer.valueOf(item.getSkuUnits());
                                    if (availableUnits > currentQuantity) {
                                        cartItems.get(position).setQuantityAdded(++currentQuantity);
                                        item.setQuantityAdded(cartItems.get(position).getQuantityAdded());
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.no_stock_available, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                }
                            }
                            // The row's SKU is not in a non-empty cart, or the cart is empty: the
                            // quantity is raised without a stock check and the item is added to
                            // the cart bean.
                            if (noItemInCart) {
                                int currentQuantity = cartItems.get(position).getQuantityAdded();
                                cartItems.get(position).setQuantityAdded(++currentQuantity);
                                cart.addItem(cartItems.get(position));
                            }
                        } else {
                            int currentQuantity = cartItems.get(position).getQuantityAdded();
                            cartItems.get(position).setQuantityAdded(++currentQuantity);
                            cart.addItem(cartItems.get(position));
                        }
                    } else if (flag.equals("decrement")) {
                        // decrement the quantity of certain product.
                        CartBean cart = cartManager.getCartBean();
                        if (cart.getItems() != null && !cart.getItems().isEmpty()) {
                            for (MenuItems item : cart.getItems()) {
                                if (cartItems.get(position).getSkuId().equals(item.getSkuId())) {
                                    // At quantity 1 the item leaves both the cart bean and
                                    // cartItems; otherwise both are decremented. The loop stops
                                    // right after the match, so the cart's list is not iterated
                                    // further after the removal.
                                    if (cartItems.get(position).getQuantityAdded() == 1) {
                                        cart.removeItemBySkuId(item.getSkuId());
                                        cartItems.remove(position);
                                    } else {
                                        int currentQuantity = cartItems.get(position).getQuantityAdded();
                                        cartItems.get(position).setQuantityAdded(--currentQuantity);
                                        item.setQuantityAdded(cartItems.get(position).getQuantityAdded());
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // Every click refreshes all rows and recomputes totals, which also re-checks
                    // whether the coupon still fits the new total.
                    adapter.notifyDataSetChanged();
                    setCartSummary();
                    // When the last row is removed the cart is cleared and the user is sent back
                    // to the product list.
                    if (cartItems.isEmpty()) {
                        cartManager.clearCart();
                        Toast.makeText(getApplicationContext(), R.string.no_items_in_cart, Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                }
            };
        }
    }

    /**
     * HttpPromoCodesAsyncTask used to get the wallet balance and promocodes from server for the customer.
     */
    private class HttpPromoCodesAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The progress dialog is created in any case but shown only while this activity is not
            // finishing; onPostExecute dismisses it only if it is showing.
            progressDialog = new ProgressDialog(ReviewCartActivity.this,
                    R.style.AppCompact_Dialog_Transparent);
            if (!ReviewCartActivity.this.isFinishing()) {
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.prograssbar_loading_coupons));
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            // Runs off the main thread; GET returns an empty string when the request throws.
            return GET(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Log.e(TAG, "result " + result);
            // A non-JSON result, such as the empty string GET returns on failure, makes the
            // JSONObject constructor throw; the exception is caught and the summary below is still
            // recomputed.
            if (result != null) {
                try {
                    // Parser Json string to Json object
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.getString("status").equalsIgnoreCase("0")) {
                        JSONArray objectArray = jsonObj.getJSONArray("object");
                        Log.e(TAG, "objectArray  " + objectArray);
                        // Cleared only on status "0", so an error response keeps the coupons from
                        // an earlier load.
                        list.clear();
                        for (int objectRows = 0; objectRows < objectArray.length(); objectRows++) {
                            JSONObject balanceObject = objectArray.getJSONObject(objectRows);
                            Log.e(TAG, "balanceObject  " + balanceObject);
                            // Each entry of the array overwrites the balance, so with several
                            // entries the last one wins. It is also saved as a string under Orders
                            // Session.
                            totalWalletBalance = balanceObject.getDouble("totalBalance");

                            SharedPreferences sessionOrders = getSharedPreferences("Orders Session", Context.MODE_PRIVATE);
                            sessionOrders.edit().putString("totalWalletBalance", String.valueOf(totalWalletBalance)).apply();
                            JSONArray codeArray = balanceObject.getJSONArray("codes");
                            for (int itemRows = 0; itemRows < codeArray.length(); itemRows++) {
                                JSONObject codeObject = codeArray.getJSONObject(itemRows);
                                String promoCode = codeObject.getString(TAG_PROMO_CODE);
                                String sellerId = codeObject.getString(TAG_SELLER_ID);
                                String discountPercentage = codeObject.getString(TAG_DISCOUNT_PERCENTAGE);
                                String discountAmount = codeObject.getString(TAG_DISCOUNT_AMOUNT);
                                String fromDate = codeObject.getString(TAG_FROM_DATE);
                                String toDate = codeObject.getString(TAG_TO_DATE);
                                String promoType = codeObject.getString("promoType");
                                String kitchenName = codeObject.getString("kitchenName");
                                Log.e(TAG, "amt " + discountAmount + discountPercentage);
                                // platform and customer_only codes are always kept; vendor_only
                                // codes only when their sellerId equals the current kitchen
                                // profile id, ignoring case. If any key is missing, getString
                                // throws and the remaining codes are skipped, keeping those added
                                // so far.
                                if (promoType.equalsIgnoreCase("platform") || promoType.equalsIgnoreCase("customer_only") || (promoType.equalsIgnoreCase("vendor_only") && sellerId.equalsIgnoreCase(kitchenProfileId))) {
                                    WalletBean promo = new WalletBean();
                                    promo.setPromoCode(promoCode);
                                    promo.setSellerId(sellerId);
                                    promo.setDiscountPercentage(discountPercentage);
                                    promo.setDiscountAmount(discountAmount);
                                    promo.setFromDate(fromDate);
                                    promo.setToDate(toDate);
                                    promo.setPromoType(promoType);
                                    promo.setKitchenName(kitchenName);
                                    list.add(promo);
                                }
                            }
                        }
                    } else if (jsonObj.getString("status").equalsIgnoreCase("1")) {
                        String errorMessage = jsonObj.getString("errorMessage");
                        if (errorMessage.contains("Invalid Session")) {
                            DialogUtils.invalidSessionDialogPositiveButton(ReviewCartActivity.this,
                                    getString(R.string.signin_dialog_title), errorMessage, null);
                        } else {
                            DialogUtils.showDialogPositiveButton(ReviewCartActivity.this,
                                    getString(R.string.signin_dialog_title), errorMessage, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "Couldn't get any data from the url");
            }
            // Recomputed here so the wallet balance just loaded is used; on failure the balance
            // keeps its earlier value.
            setCartSummary();

            viewApplyCoupon.setVisibility(View.VISIBLE);

            if (viewApplyCoupon != null) {
                /**
                 * text View view apply coupon to open Apply Coupon custom dailog fragment to
                 * display all the applied coupons for this particular customer
                 * and passing walletdiscountApplied value as arguments on dialog fragment.
                 */
                viewApplyCoupon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!list.isEmpty()) {
                            // Create an instance of the dialog fragment and show it
                            ApplyCouponDialogFragment newFragment = ApplyCouponDialogFragment.newInstance();
                            Bundle args = new Bundle();
                            Log.e(TAG, "adding args : " + walletDiscountApplied + "");
                            // Passes the wallet part as it stands when the user taps, so the
                            // dialog checks codes against the same wallet amount setCartSummary
                            // last subtracted.
                            args.putDouble("walletDiscountApplied", walletDiscountApplied);
                            newFragment.setArguments(args);
                            // The full-screen look comes from the theme, and the fragment's
                            // onResume stretches the window to the parent.
                            newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
                            newFragment.show(getSupportFragmentManager(), "dialog");
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.no_coupons_toastmsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Show DialogDelete to user, to force user Signout as Session expired the using application.
     */
    public static void showDialogDelete(final Context ctx, @SuppressWarnings("unused") String title, String message, String positiveButtonText, String negativeButtonText) {
        // Non-cancelable dialog that signs the user out. The title is not used; null button texts
        // keep the layout's default labels.
        final Dialog dialog = new Dialog(ctx,
                R.style.KM_Dialog_Theme);
        dialog.setContentView(R.layout.layout_dialog);
        dialog.setCancelable(false);

        TextView msg = (TextView) dialog
                .findViewById(R.id.dialogMessage);
        msg.setText(message);

        Button positive = (Button) dialog.findViewById(R.id.dialogButtonPositive);
        if (positiveButtonText != null) {
            positive.setText(positiveButtonText);
        }

        Button negative = (Button) dialog.findViewById(R.id.dialogButtonNegative);
        if (negativeButtonText != null) {
            negative.setText(negativeButtonText);
        }

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unregisters the receiver held in MainActivity's static field before the session
                // is cleared.
                LocalBroadcastManager.getInstance(ctx).unregisterReceiver(MainActivity.mRegistrationBroadcastReceiver);

                // Clearing all data from SharedPreferences session SessionBean
                SharedPreferences sessionSettings = ctx.getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
                // Clears every SessionBean value, then sets hasLoggedIn to false so that key is
                // still present after sign-out.
                SharedPreferences.Editor editor = sessionSettings.edit();
                editor.clear();
                editor.putBoolean("hasLoggedIn", false);
                editor.apply();

                // Sign-in is started with clear flags so the screens behind it are removed from
                // the back stack.
                Intent home = new Intent(ctx, SigninActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                dialog.dismiss();
                ctx.startActivity(home);
            }
        });
        dialog.show();
    }

    /**
     * Sends a GET request to the given URL and returns the response body.
     */
    private String GET(String url) {
        InputStream inputStream;
        String result = "";
        try {
            URL getUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
            conn.setRequestMethod("GET");
            /**
             * Request Property to set the Authorization header from the session token.
             */
            conn.setRequestProperty("Authorization", sessionSettings.getString("profile_handshake_token", ""));
            inputStream = conn.getInputStream();
            // The body is read into a string only when a stream is returned; any exception leaves
            // the result as the empty string.
            if (inputStream != null)
                result = NDUtils.convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
            // On a failure with no network, the connection screen is opened; the empty result
            // still reaches onPostExecute.
            if (!NDUtils.checkNetworkAvailability(this)) {
                Intent checkInternetIntent = new Intent(this, CheckInternetStatusActivity.class);
                startActivity(checkInternetIntent);
            }
        }
        return result;
    }
}
