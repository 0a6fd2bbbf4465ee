/*
 * Shows the finished order's summary: order number, address label and text, payment mode, a list
 * of cart lines, and the bill, discount and grand totals. onCreate reads order details from the
 * launching intent, addresses and the wallet balance from the "SessionBean" and "Orders Session"
 * preferences, and items and promo details from the CartManager singleton. It then builds the list
 * and calls setCartSummary last, once every view and field that method reads is set.
 * setCartSummary writes the computed grand total back to "Orders Session" as "orderTotal". Leaving
 * by back, toolbar up or the home action clears the cart and returns to MainActivity.
 */
package com.it.kattamitta.customer.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.beans.CartBean;
import com.it.kattamitta.customer.beans.MenuItems;
import com.it.kattamitta.customer.common.utils.CartManager;
import com.it.kattamitta.customer.common.utils.DialogUtils;
import com.it.kattamitta.customer.common.utils.NDUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderSummaryActivity extends AppCompatActivity {


    private static final String TAG = OrderSummaryActivity.class.getSimpleName();
    OrderSummaryAdapter adapter;
    /**
     * Copy of the cart's item references, taken once in onCreate; the adapter reads only this
     * list, so later cart changes don't reach the rows unless it is refilled and the adapter
     * notified.
     */
    private final List<MenuItems> cartItems = new ArrayList<>();
    private CartManager cartManager = null;
    private SharedPreferences.Editor sessionEditor;
    private String paymentMode;
    private TextView txtBillTotal;
    private TextView txtPaymentOption, txtGrandTotal, txtCoupon, txtDiscount;
    /**
     * Filled from the "deliveryCharges" intent extra, falling back to its own initial 0.0, and
     * added to the grand total.
     */
    private double deliveryCharges;
    private String promoCode;
    private double discountAmount;
    private double discountPercentage;


   private double walletDiscountPercentage = 50;
    /**
     * Coupon and wallet amounts come from the intent extras "couponDiscount" and "walletDiscount";
     * they only decide which discount detail rows are shown and what those rows read, while the
     * amount subtracted from the total comes from the cart bean's getDiscountApplied.
     */
    private double discountApplied;
    private double walletDiscountApplied;
   private double totalWalletBalance;
   private TextView txtCouponDiscount,txtWalletDiscount;
    private LinearLayout discountDetailsRow, couponDiscountRow, walletDiscountRow;
    private double walletDiscountApplicable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // fetch language from session and set to user preference
        NDUtils.checkLogin(getBaseContext());
        NDUtils.checkLocale(getBaseContext());
        // When offline, the status activity is started with this screen named as caller; the setup
        // below still runs either way.
        if (!NDUtils.checkNetworkAvailability(this)) {

            Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "OrderSummaryActivity");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }
        // setup layout
        setContentView(R.layout.activity_order_summary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);

        // enable back navigation
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_ordersummary);
        }

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // initial context
        SharedPreferences sessionSettings = getSharedPreferences("SessionBean", MODE_PRIVATE);
        SharedPreferences sessionOrders = getSharedPreferences("Orders Session", MODE_PRIVATE);
        // Kept as a field so setCartSummary can store "orderTotal" in the same preferences file.
        sessionEditor = sessionOrders.edit();
        String customerProfileAddress = sessionSettings.getString("profileAddress", "");
        String pickupAddress = sessionSettings.getString("currentKitchenProfileAddr", "");

        // The wallet balance is stored as a string; Double.valueOf throws NumberFormatException if
        // it is not numeric text.
        totalWalletBalance = Double.valueOf(sessionOrders.getString("totalWalletBalance","0.0"));
        txtCouponDiscount=(TextView)findViewById(R.id.couponDiscount);
        txtWalletDiscount=(TextView)findViewById(R.id.walletDiscount);
        discountDetailsRow=(LinearLayout)findViewById(R.id.discountDetailsRow);
        couponDiscountRow=(LinearLayout)findViewById(R.id.couponDiscountRow);
        walletDiscountRow=(LinearLayout)findViewById(R.id.walletDiscountRow);

        Log.e(TAG, "totalWalletBalance session "+sessionOrders.getString("totalWalletBalance","0.0"));

        Log.e(TAG, "sessionOrders " + sessionOrders);
        Log.e(TAG, "customer profileAddress --> " + customerProfileAddress);
        Log.e(TAG, "pickupAddress --> " + pickupAddress);

        // get order details from intent
        Intent intentConfirmOrder = getIntent();
        int orderNumber = intentConfirmOrder.getIntExtra("orderNumber", 0);
        deliveryCharges = intentConfirmOrder.getDoubleExtra("deliveryCharges", deliveryCharges);
        // getExtras() returns null when the intent carries no extras, so this screen must be
        // launched with a bundle; "deliveryOption" and "paymentMode" may still be absent and then
        // read as null.
        String deliveryOption = intentConfirmOrder.getExtras().getString("deliveryOption");
        // This local shadows the paymentMode field; only the local is used for the payment text
        // below.
        String paymentMode = intentConfirmOrder.getExtras().getString("paymentMode");
        Log.e(TAG, "payment mode " + paymentMode + " deliveryOption " + deliveryOption);
        Log.e(TAG, "orderNumber" + orderNumber);

        // lookup for views
        TextView txtOrderNum = (TextView) findViewById(R.id.tvOrderNumber);
        TextView txtCustomerDeliveryAddress = (TextView) findViewById(R.id.tvCustomerDeliveryAddr);
        TextView tvDeliveryCharges = (TextView) findViewById(R.id.tvDeliveryCharges);
        TextView tvDeliveryAddr = (TextView) findViewById(R.id.tvDeliveryAddr);

        Log.e(TAG, "edited addrss " + sessionOrders.getString("deliveryAddr", ""));
        // The same TextView is written up to three times: here, in the delivery-option branch, and
        // finally from the "address" extra, so the text left on screen is the "address" extra.
        txtCustomerDeliveryAddress.setText(sessionOrders.getString("deliveryAddr", ""));

        // set layout
        if (tvDeliveryCharges != null) {
            tvDeliveryCharges.setText(String.valueOf(deliveryCharges));
        }
        if (txtOrderNum != null) {
            txtOrderNum.setText(Integer.toString(orderNumber));
        }

        txtBillTotal = (TextView) findViewById(R.id.tvBillTotal);
        txtPaymentOption = (TextView) findViewById(R.id.txtPaymentOption);
        txtGrandTotal = (TextView) findViewById(R.id.tvGrandTotal);
        txtCoupon = (TextView) findViewById(R.id.coupon);
        txtDiscount = (TextView) findViewById(R.id.tvDiscount);
        // getDouble returns 0.0 when the key is missing, which hides the matching discount row in
        // setCartSummary.
        walletDiscountApplied = getIntent().getExtras().getDouble("walletDiscount");
        discountApplied=getIntent().getExtras().getDouble("couponDiscount");



        Log.e(TAG, "deliveryOption  " + deliveryOption);
        // Matching is case-insensitive; any value other than "PickUp" or "Deliver" leaves the
        // address label unchanged and shows no dialog.
        if (deliveryOption != null) {
            if (deliveryOption.equalsIgnoreCase("PickUp")) {
                Log.e(TAG, "pickup " + pickupAddress);
                if (txtCustomerDeliveryAddress != null) {
                    txtCustomerDeliveryAddress.setText(pickupAddress);
                }
                assert tvDeliveryAddr != null;
                tvDeliveryAddr.setText(R.string.pickup_address);
                // One-button information dialog about the pickup time; the delivery branch uses
                // the same pattern with the arrival-time text.
                DialogUtils.showDialogPositiveButton(this, "", getString(R.string.pickup_order_time),
                        getString(R.string.dialog_btn_ok));

            } else if (deliveryOption.equalsIgnoreCase("Deliver")) {
                Log.e(TAG, "delivery " + customerProfileAddress);
                if (txtCustomerDeliveryAddress != null) {
                    txtCustomerDeliveryAddress.setText(customerProfileAddress);
                }
                assert tvDeliveryAddr != null;
                tvDeliveryAddr.setText(R.string.cart_label_delivery_address);
                DialogUtils.showDialogPositiveButton(this, "", getString(R.string.deliver_order_arrival_time),
                        getString(R.string.dialog_btn_ok));
            }
        }

        // set address
        if (txtCustomerDeliveryAddress != null) {
            txtCustomerDeliveryAddress.setText(getIntent().getExtras().getString("address"));

        }
        // set payment options
        if (paymentMode != null && !paymentMode.isEmpty()) {
            txtPaymentOption.setText(paymentMode);
        }

        // set cart items
        cartManager = CartManager.getInstance();
        CartBean cart = cartManager.getCartBean();

        if (cart.getItems() != null) {
            for (MenuItems cartItem : cart.getItems()) {
                cartItems.add(cartItem);
            }
        }


        Log.e(TAG,"discountAmt "+ cartManager.getCartBean().getDiscountAmount());
        Log.e(TAG,"discountPc "+ cartManager.getCartBean().getDiscountPercentage());
        promoCode = cartManager.getCartBean().getPromoCode();

        // The promo discount amount and percentage are read only when a non-empty promo code
        // exists; otherwise both stay 0.0.
        if (promoCode != null && !(promoCode.isEmpty())) {
            discountAmount = cartManager.getCartBean().getDiscountAmount();
            discountPercentage = cartManager.getCartBean().getDiscountPercentage();
        }

        // set cart adapter
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_confirm_order);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrderSummaryAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Runs last because it reads the TextViews, rows, deliveryCharges, discount fields and
        // sessionEditor set above.
        setCartSummary();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_non_cart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        int id = item.getItemId();

        // Home clears the cart before returning to MainActivity, the same as back, and finish()
        // removes this summary screen.
        if (id == R.id.action_home) {
            CartManager.getInstance().clearCart();
            Intent home = new Intent(this, MainActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(home);
            handled = true;

        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;

    }

    /**
     * Computes the bill total from the cart bean rather than from cartItems, fills the bill,
     * coupon, discount and grand-total views, toggles the discount rows and stores the grand
     * total. Example: items of quantity 2 at "50.0" and 1 at "30.0" give total 130.0 and
     * itemsCount 3; with getDiscountApplied 20.0 and deliveryCharges 25.0 the grand total is 130.0
     * - 20.0 + 25.0 = 135.0. A null cart or an empty item list gives total 0.
     */
    private void setCartSummary() {
        double total = 0;
        int itemsCount = 0;
        CartBean cart = cartManager.getCartBean();

        if (cart != null) {
            if (cart.getItems() != null && !cart.getItems().isEmpty()) {
                for (MenuItems item : cart.getItems()) {
                    // The selling price is a string; parseDouble throws NumberFormatException for
                    // non-numeric text and NullPointerException for null.
                    total += (item.getQuantityAdded() * Double.parseDouble(item.getSkuSellingPrice()));
                    // itemsCount is only logged.
                    itemsCount += item.getQuantityAdded();

                }
            }
        }

        Log.e(TAG, "Total is:" + total);
        Log.e(TAG, "Count is:" + itemsCount);
        Log.e(TAG, "discountAmount is:" + discountAmount);
        Log.e(TAG, "discountPercentage is:" + discountPercentage);
        Log.e(TAG, "discountApplied :" + discountApplied);
        Log.e(TAG, "walletDiscountApplied is:" + walletDiscountApplied);
        Log.e(TAG, "cartManager is:" + cartManager.getCartBean().getDiscountApplied());

        txtCoupon.setText(cartManager.getCartBean().getPromoCode());
        // The discount line shows the cart bean's combined applied discount with a leading "- ".
        txtDiscount.setText("- " + cartManager.getCartBean().getDiscountApplied());
        txtBillTotal.setText(String.valueOf(total));


            // Two sources drive the rows: the cart bean's total applied discount decides whether
            // any detail is shown, and the intent's coupon and wallet amounts decide which rows
            // appear. The outer detail row is made visible only when one of those amounts is
            // positive; if both are zero, its visibility is left as the layout set it.
            if (cartManager.getCartBean().getDiscountApplied() > 0) {

                if (discountApplied > 0) {
                    txtCouponDiscount.setText(String.valueOf(discountApplied));
                    couponDiscountRow.setVisibility(View.VISIBLE);
                    discountDetailsRow.setVisibility(View.VISIBLE);
                } else {
                    couponDiscountRow.setVisibility(View.GONE);
                }
                if(walletDiscountApplied >0)
                {
                    txtWalletDiscount.setText(String.valueOf(walletDiscountApplied));
                    walletDiscountRow.setVisibility(View.VISIBLE);
                    discountDetailsRow.setVisibility(View.VISIBLE);
                }else
                {
                    walletDiscountRow.setVisibility(View.GONE);
                }
            } else {
                // hide row of discount details
                discountDetailsRow.setVisibility(View.GONE);
                // hide row of discount from coupon
                couponDiscountRow.setVisibility(View.GONE);
                // hide row of discount from wallet
                walletDiscountRow.setVisibility(View.GONE);
            }

        // Grand total = bill total minus the cart's applied discount plus delivery charges; the
        // same expression is stored on the next statement, so both must change together.
        txtGrandTotal.setText(String.valueOf(total - (cartManager.getCartBean().getDiscountApplied()) + deliveryCharges));

        // apply() writes in the background; later screens can read "orderTotal" from "Orders
        // Session".
        sessionEditor.putString("orderTotal", String.valueOf(total - (cartManager.getCartBean().getDiscountApplied()) + deliveryCharges)).apply();

    }

    @Override
    public void onResume() {
        super.onResume();

        // check for session language and base context language
        SharedPreferences sessionLocale = getSharedPreferences("Locale Preference", MODE_PRIVATE);
        String sessionLang = sessionLocale.getString("Saved Locale", "");
        Resources res = getBaseContext().getResources();
        Configuration config = res.getConfiguration();
        String localeLang = config.locale.getLanguage();

        // compare for both applied locale
        if (!sessionLang.equalsIgnoreCase(localeLang)) {
            NDUtils.saveLocale(sessionLang, getBaseContext());
        }
    }

    @Override
    public void onBackPressed() {

        // Back abandons the order flow: the cart is cleared, finish() closes this screen and
        // MainActivity starts with clear-top and clear-task flags.
        CartManager.getInstance().clearCart();
        Intent home = new Intent(this, MainActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(home);
    }

    // create cart adapter

    private class OrderSummaryAdapter extends RecyclerView.Adapter<OrderSummaryAdapter.ViewHolder> {

        private final String TAG = OrderSummaryAdapter.class.getSimpleName();

        public OrderSummaryAdapter() {
        }

        @Override
        public OrderSummaryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.listview_confirm_order_item, viewGroup, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {

            Log.e(TAG, "details : " + cartItems);
            // Line total = quantity × parsed selling price, e.g. 3 × "40.0" = 120.0;
            // Double.valueOf throws on non-numeric price text.
            double total = (cartItems.get(position).getQuantityAdded()) * (Double.valueOf(cartItems.get(position).getSkuSellingPrice()));

            viewHolder.txtProductTitle.setText(cartItems.get(position).getProductTitle());
            viewHolder.txtProductUnits.setText(String.valueOf(cartItems.get(position).getQuantityAdded()));
            viewHolder.txtOrderPrice.setText(String.valueOf(total));
        }

        @Override
        public int getItemCount() {
            return (null != cartItems ? cartItems.size() : 0);
        }

        // initialise views
        protected class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView txtProductTitle;
            private final TextView txtProductUnits;
            private final TextView txtOrderPrice;

            public ViewHolder(View view) {
                super(view);

                txtProductTitle = (TextView) view.findViewById(R.id.tvProductTitle);
                txtProductUnits = (TextView) view.findViewById(R.id.tvProductUnits);
                txtOrderPrice = (TextView) view.findViewById(R.id.tvProductPrice);
            }
        }
    }
}
