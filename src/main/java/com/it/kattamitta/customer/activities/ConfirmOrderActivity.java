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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.beans.CartBean;
import com.it.kattamitta.customer.beans.MenuItems;
import com.it.kattamitta.customer.common.utils.CartManager;
import com.it.kattamitta.customer.common.utils.DialogUtils;
import com.it.kattamitta.customer.common.utils.NDUtils;
import com.it.kattamitta.customer.fragments.Home_Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Last look at the order before it is placed: kitchen, lines, totals, discounts, delivery charge,
 * address and payment. Confirming POSTs the order to "customers/orders" and opens
 * OrderSummaryActivity with the order number. A prepaid order is sent as it is; with no payment
 * gateway the server records it as payment pending.
 */
public class ConfirmOrderActivity extends AppCompatActivity {

    private static final String TAG = ConfirmOrderActivity.class.getSimpleName();

    private SharedPreferences sessionSettings;
    private CartBean cart;
    private Button btnConfirm;

    private String deliveryOption;
    private String paymentOption;
    private String address;
    private double itemsTotal;
    private double couponDiscount;
    private double walletDiscount;
    private double deliveryCharges;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NDUtils.checkLogin(getBaseContext());
        NDUtils.checkLocale(getBaseContext());

        if (!NDUtils.checkNetworkAvailability(this)) {
            Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "ConfirmOrderActivity");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }

        setContentView(R.layout.activity_confirm_order);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.label_confirm_order_title);
        }
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        sessionSettings = getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
        SharedPreferences sessionOrders = getSharedPreferences("Orders Session", Context.MODE_PRIVATE);
        deliveryOption = sessionOrders.getString("deliveryOption", "");
        paymentOption = sessionOrders.getString("paymentOption", "");
        String kitchenAddress = sessionSettings.getString("currentKitchenProfileAddr", "");
        // For a pick-up the order's address is the kitchen's, shown under the pick-up label.
        address = "PickUp".equalsIgnoreCase(deliveryOption) ? kitchenAddress
                : sessionOrders.getString("deliveryAddr", "");

        cart = CartManager.getInstance().getCartBean();
        itemsTotal = 0;
        LinearLayout orderItems = (LinearLayout) findViewById(R.id.orderItems);
        if (cart.getItems() != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (MenuItems item : cart.getItems()) {
                double lineTotal = item.getQuantityAdded() * Double.parseDouble(item.getSkuSellingPrice());
                itemsTotal += lineTotal;
                if (orderItems != null) {
                    View row = inflater.inflate(R.layout.listview_confirm_order_item, orderItems, false);
                    ((TextView) row.findViewById(R.id.tvProductTitle)).setText(item.getProductTitle());
                    ((TextView) row.findViewById(R.id.tvProductUnits)).setText(String.valueOf(item.getQuantityAdded()));
                    ((TextView) row.findViewById(R.id.tvProductPrice)).setText(String.valueOf(lineTotal));
                    orderItems.addView(row);
                }
            }
        }

        // ReviewCartActivity keeps the coupon and wallet parts of the cart's discount.
        couponDiscount = cart.getCouponDiscountApplied();
        walletDiscount = cart.getWalletDiscountApplied();

        // Delivery is charged for a delivered order below the threshold that DeliveryOptionActivity
        // states: VALUE_RANGES_SMALL_ORDER + 1, compared with the items total.
        double smallOrderThreshold = configValue("VALUE_RANGES_SMALL_ORDER") + 1;
        deliveryCharges = ("Deliver".equalsIgnoreCase(deliveryOption) && itemsTotal < smallOrderThreshold)
                ? configValue("DELIVERY_CHARGES_CUSTOMER") : 0;
        double discount = couponDiscount + walletDiscount;
        Log.e(TAG, "itemsTotal " + itemsTotal + " coupon " + couponDiscount + " wallet " + walletDiscount
                + " delivery " + deliveryCharges + " option " + deliveryOption + " payment " + paymentOption);

        String kitchenName = sessionSettings.getString("currentKitchenName", "");
        setText(R.id.tvKitchenName, kitchenName.isEmpty() ? kitchenAddress : kitchenName);
        setText(R.id.tvBillTotal, String.valueOf(itemsTotal));
        setText(R.id.tvDiscount, "- " + discount);
        // The coupon and wallet parts, on their own line below the discount row.
        String breakdown = "";
        if (couponDiscount > 0) {
            breakdown = getString(R.string.coupon_discount_rs) + couponDiscount;
        }
        if (walletDiscount > 0) {
            breakdown += (couponDiscount > 0 ? ", " : "") + getString(R.string.wallet_discount_rs) + walletDiscount;
        }
        setText(R.id.tvDiscountBreakdown, breakdown);
        findViewById(R.id.tvDiscountBreakdown).setVisibility(breakdown.isEmpty() ? View.GONE : View.VISIBLE);
        setText(R.id.tvDeliveryCharges, String.valueOf(deliveryCharges));
        setText(R.id.tvGrandTotal, String.valueOf(itemsTotal - discount + deliveryCharges));
        setText(R.id.tvAddress, address);
        if ("PickUp".equalsIgnoreCase(deliveryOption)) {
            setText(R.id.tvAddressLabel, getString(R.string.pickup_address));
        }
        setText(R.id.tvPaymentMode, paymentOption);

        btnConfirm = (Button) findViewById(R.id.btnConfirm);
    }

    /**
     * Places the order, on Button Click (android:onClick="confirmOrder").
     */
    public void confirmOrder(@SuppressWarnings("unused") View v) {
        if (cart.getItems() == null || cart.getItems().isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.no_items_in_cart, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONArray items = new JSONArray();
            for (MenuItems item : cart.getItems()) {
                JSONObject line = new JSONObject();
                line.put("productId", Integer.parseInt(item.getProductId().trim()));
                line.put("sku", item.getSkuId());
                line.put("productTitle", item.getProductTitle());
                line.put("units", item.getQuantityAdded());
                line.put("listingPrice", Double.parseDouble(item.getSkuSellingPrice()));
                items.put(line);
            }
            JSONObject order = new JSONObject();
            order.put("customerId", sessionSettings.getString("genId", ""));
            order.put("sellerId", sessionSettings.getString("currentKitchenProfileId", ""));
            order.put("orderItems", items);
            order.put("deliveryMode", deliveryOption);
            order.put("deliveryAddress", address);
            order.put("paymentType", paymentOption);
            order.put("couponCode", couponDiscount > 0 ? cart.getPromoCode() : "");
            order.put("couponDiscount", couponDiscount);
            order.put("walletCashDiscount", walletDiscount);
            order.put("totalDeliveryCharges", deliveryCharges);
            order.put("instructions", cart.getInstructions() != null ? cart.getInstructions() : "");
            if (btnConfirm != null) {
                btnConfirm.setEnabled(false);
            }
            new HttpPlaceOrderAsyncTask().execute(NDUtils.getHostURL(getApplicationContext()) + "customers/orders", order.toString());
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "order not built " + e);
            DialogUtils.showDialogPositiveButton(this, getString(R.string.dialog_title_opps),
                    getString(R.string.dialog_wrong_msg), getString(R.string.dialog_btn_ok));
        }
    }

    private void openOrderSummary(int orderNumber) {
        Intent summary = new Intent(getApplicationContext(), OrderSummaryActivity.class);
        summary.putExtra("orderNumber", orderNumber);
        summary.putExtra("deliveryCharges", deliveryCharges);
        summary.putExtra("deliveryOption", deliveryOption);
        summary.putExtra("paymentMode", paymentOption);
        summary.putExtra("walletDiscount", walletDiscount);
        summary.putExtra("couponDiscount", couponDiscount);
        summary.putExtra("address", address);
        summary.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(summary);
        finish();
    }

    private void setText(int viewId, String text) {
        TextView view = (TextView) findViewById(viewId);
        if (view != null) {
            view.setText(text);
        }
    }

    private static double configValue(String key) {
        return parseDouble(Home_Fragment.configMap.get(key));
    }

    private static double parseDouble(String value) {
        try {
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String sessionLang = getSharedPreferences("Locale Preference", MODE_PRIVATE).getString("Saved Locale", "");
        Configuration config = getBaseContext().getResources().getConfiguration();
        if (!sessionLang.equalsIgnoreCase(config.locale.getLanguage())) {
            NDUtils.saveLocale(sessionLang, getBaseContext());
        }
    }

    @Override
    public void onBackPressed() {
        Intent deliveryIntent = new Intent(this, DeliveryOptionActivity.class);
        deliveryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        deliveryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(deliveryIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confrom_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home) {
            if (cart != null && cart.getItems() != null && !cart.getItems().isEmpty()) {
                final Dialog dialog = new Dialog(ConfirmOrderActivity.this, R.style.KM_Dialog_Theme);
                dialog.setContentView(R.layout.layout_dialog);
                dialog.setCancelable(false);
                ((TextView) dialog.findViewById(R.id.dialogMessage)).setText(R.string.cart_is_lost_confirm);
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
                        getSharedPreferences("Orders Session", Context.MODE_PRIVATE).edit().clear().apply();
                        CartManager.getInstance().clearCart();
                        dialog.dismiss();
                        startCleared(MainActivity.class);
                    }
                });
                dialog.show();
            } else {
                startCleared(MainActivity.class);
            }
        } else if (id == R.id.action_cart) {
            startCleared(ReviewCartActivity.class);
        } else if (id == R.id.action_menu) {
            startCleared(ShowMenuActivity.class);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void startCleared(Class<?> target) {
        Intent intent = new Intent(ConfirmOrderActivity.this, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(intent);
    }

    /**
     * Sends the order; status "0" carries the orderNumber, status "1" an errorMessage.
     */
    private class HttpPlaceOrderAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ConfirmOrderActivity.this, R.style.AppCompact_Dialog_Transparent);
            if (!ConfirmOrderActivity.this.isFinishing()) {
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.label_placing_order));
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return POST(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (btnConfirm != null) {
                btnConfirm.setEnabled(true);
            }
            Log.e(TAG, "result " + result);
            try {
                JSONObject jsonObj = new JSONObject(result);
                String status = jsonObj.getString("status");
                if (status.equalsIgnoreCase("0")) {
                    openOrderSummary(jsonObj.getInt("orderNumber"));
                    return;
                } else if (status.equalsIgnoreCase("1")) {
                    String errorMessage = jsonObj.optString("errorMessage", "");
                    if (errorMessage.contains("Invalid Session")) {
                        DialogUtils.invalidSessionDialogPositiveButton(ConfirmOrderActivity.this,
                                getString(R.string.signin_dialog_title), errorMessage, null);
                    } else {
                        DialogUtils.showDialogPositiveButton(ConfirmOrderActivity.this,
                                jsonObj.optString("description", ""), errorMessage, null);
                    }
                    return;
                }
            } catch (JSONException e) {
                Log.e(TAG, "Couldn't read the answer " + e);
            }
            DialogUtils.showDialogPositiveButton(ConfirmOrderActivity.this, getString(R.string.dialog_title_opps),
                    getString(R.string.dialog_wrong_msg), getString(R.string.dialog_btn_ok));
        }
    }

    /**
     * Sends a POST with a JSON body and the session token, and returns the response body, or ""
     * on any failure.
     */
    private String POST(String url, String body) {
        String result = "";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Authorization", sessionSettings.getString("profile_handshake_token", ""));
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            InputStream inputStream = conn.getInputStream();
            if (inputStream != null) {
                result = NDUtils.convertInputStreamToString(inputStream);
            }
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
            if (!NDUtils.checkNetworkAvailability(this)) {
                Intent checkInternetIntent = new Intent(this, CheckInternetStatusActivity.class);
                checkInternetIntent.putExtra("caller", "ConfirmOrderActivity");
                startActivity(checkInternetIntent);
            }
        }
        return result;
    }
}
