/*
 * Lets the customer choose delivery or pickup, cash or prepaid payment, and a delivery address
 * before confirming an order. Each choice is written at once to the "Orders Session" preferences
 * instead of being passed as extras. Vendor flags in "SessionBean" decide which delivery buttons
 * appear and which option a first visit starts with. Config values from Home_Fragment fill the
 * delivery-charge note. Confirming sends prepaid orders to PaymentOptionActivity and the rest to
 * ConfirmOrderActivity. Back and the toolbar menu route to the cart, home or menu screens, and
 * going home with a non-empty cart asks first, then wipes the order and the cart.
 */
package com.it.kattamitta.customer.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.beans.CartBean;
import com.it.kattamitta.customer.common.utils.CartManager;
import com.it.kattamitta.customer.common.utils.NDUtils;
import com.it.kattamitta.customer.fragments.Home_Fragment;
import com.it.kattamitta.customer.ui.CustomSwitch;

public class DeliveryOptionActivity extends AppCompatActivity {
    private static final String TAG = DeliveryOptionActivity.class.getSimpleName();
    /**
     * On the delivery switch, index 0 means "Deliver" and 1 means "PickUp". On the payment switch,
     * index 0 means "COD" and 1 means "Prepaid". These strings are the values saved.
     */
    private CustomSwitch mySwitchDeliveryOption, mySwitchPaymentOption;
    /**
     * Written by the setup code and by both switch handlers, so it holds the index of whichever
     * switch was set last, not the state of one switch.
     */
    private int selected;
    private Button switchBtnDelivery, switchBtnPickup;
    /**
     * Editor over the "Orders Session" preferences held in sessionOrders. Every choice on this
     * screen goes through it with apply, so later reads through sessionOrders already see the new
     * value.
     */
    private SharedPreferences.Editor sessionEditor;
    private SharedPreferences sessionOrders;
    private TextView textDeliveryAddress, deliveryInfoText;
    private LinearLayout addressLayout;
    private double cfgDeliveryCharges;
    /**
     * Small-order threshold shown to the user, one above the configured value; a config of 199
     * gives 200.0.
     */
    private double cfgValueRangeSmallOrder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //To check login session before going foward
        NDUtils.checkLogin(getBaseContext());
        //To check locale language of the device
        NDUtils.checkLocale(getBaseContext());

        // Offline, the retry screen opens with this screen's simple name as caller, so a later
        // retry can route back here. onCreate does not return, so this screen still builds
        // underneath.
        if (!NDUtils.checkNetworkAvailability(DeliveryOptionActivity.this)) {
            Intent intent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
            intent.putExtra("caller", "DeliveryOptionActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }


        // Both values come from the static configMap on Home_Fragment, which must be filled before
        // this screen opens. A missing key or non-numeric text makes Double.valueOf throw, and
        // onCreate fails.
        cfgDeliveryCharges = Double.valueOf(Home_Fragment.configMap.get("DELIVERY_CHARGES_CUSTOMER"));
        cfgValueRangeSmallOrder = Double.valueOf(Home_Fragment.configMap.get("VALUE_RANGES_SMALL_ORDER")) + 1;

        Log.e(TAG, "cfg values delivery chargers " + cfgDeliveryCharges + " cfgValueRangeSmallOrder " + cfgValueRangeSmallOrder);
        setContentView(R.layout.activity_delivery_payment_options);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_delivery_mode);

        }
        if (toolbar != null) {
            // The toolbar's up arrow goes through onBackPressed, so it also leads to the cart
            // review screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }


        SharedPreferences sessionSettings = getSharedPreferences("SessionBean", MODE_PRIVATE);
        sessionOrders = getSharedPreferences("Orders Session", MODE_PRIVATE);
        sessionEditor = sessionOrders.edit();

        String customerProfileAddress = sessionSettings.getString("profileAddress", "");
        String deliveryOption = sessionOrders.getString("deliveryOption", "");
        String customerDeliveryAddress = sessionOrders.getString("deliveryAddr", "");

        addressLayout = (LinearLayout) findViewById(R.id.cardAddress);
        textDeliveryAddress = (TextView) findViewById(R.id.textDeliveryAddress);
        TextView textAddNewAddress = (TextView) findViewById(R.id.tvAddNewAddress);

        // A saved delivery address wins. Otherwise the profile address is shown and saved as the
        // delivery address, so the order session gets one from the start.
        if (customerDeliveryAddress != null && !customerDeliveryAddress.isEmpty()) {
            textDeliveryAddress.setText(customerDeliveryAddress);
        } else {
            textDeliveryAddress.setText(customerProfileAddress);
            sessionEditor.putString("deliveryAddr", customerProfileAddress);
            sessionEditor.apply();
        }


        switchBtnDelivery = (Button) findViewById(R.id.custom_switch_delivery);
        switchBtnPickup = (Button) findViewById(R.id.custom_switch_pickup);
        deliveryInfoText = (TextView) findViewById(R.id.deliveryInfoText);

        /*Delivery option selector switch*/
        mySwitchDeliveryOption = new CustomSwitch(findViewById(R.id.custom_switch_delivery_option), new String[]{getString(R.string.switch_deliver),
                getString(R.string.switch_pickup)});
        Log.e(TAG, "Delivery option default " + sessionOrders.getString("deliveryOption", ""));


        boolean isVendorDeliveryOn = sessionSettings.getBoolean("isVendorDeliveryOn", false);
        boolean isPickupOn = sessionSettings.getBoolean("isPickUpOn", false);


        // With no saved option yet, PickUp is the default and is saved. The local deliveryOption
        // stays empty, so the else branch further down still runs and may replace it.
        if (deliveryOption.equals("")) {
            Log.e(TAG, " isVendorDeliveryOn && isPickupOn both r true");
            mySwitchDeliveryOption.setSelected(1);
            selected = 1;
            sessionEditor.putString("deliveryOption", "PickUp");
            sessionEditor.apply();

        }

        Log.e(TAG, "isVendorDeliveryOn : " + isVendorDeliveryOn + " isPickupOn " + isPickupOn);
        // Vendor flags decide the buttons. With delivery off, the deliver button and the charge
        // note are hidden. With delivery on and pickup off, the pickup button is hidden and the
        // note is shown, for example a threshold of 200.0 and a charge of 30.0 placed between the
        // three string resources.
        if (!isVendorDeliveryOn) {

            switchBtnDelivery.setVisibility(View.GONE);
            deliveryInfoText.setVisibility(View.GONE);

        } else {
            if (!isPickupOn) {
                switchBtnPickup.setVisibility(View.GONE);

                deliveryInfoText.setText(getString(R.string.delivery_options_order_value) + cfgValueRangeSmallOrder + getString(R.string.delivery_option_rupess)
                        + cfgDeliveryCharges + getString(R.string.delivery_option_delivery_charges));
                deliveryInfoText.setVisibility(View.VISIBLE);
            }
        }

        Log.e(TAG, "deliveryOption from session : " + deliveryOption);
        // A saved option, matched ignoring case, restores the switch and the address card. Deliver
        // also shows the deliver button and the charge note, while PickUp hides the note and the
        // address. Any other saved text changes nothing here.
        if (null != deliveryOption && !deliveryOption.isEmpty()) {


            if (deliveryOption.equalsIgnoreCase("Deliver")) {
                mySwitchDeliveryOption.setSelected(0);
                switchBtnDelivery.setVisibility(View.VISIBLE);
                deliveryInfoText.setText(getString(R.string.delivery_options_order_value) + cfgValueRangeSmallOrder + getString(R.string.delivery_option_rupess) + cfgDeliveryCharges + getString(R.string.delivery_option_delivery_charges));
                deliveryInfoText.setVisibility(View.VISIBLE);
                addressLayout.setVisibility(View.VISIBLE);
            } else if (deliveryOption.equalsIgnoreCase("PickUp")) {
                mySwitchDeliveryOption.setSelected(1);
                deliveryInfoText.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);

            }
        } else {


            // Runs only when no option was saved as the screen opened. Delivery off forces PickUp,
            // and delivery on with pickup off forces Deliver and shows the address card. With both
            // on, the PickUp default from above stands.
            if (!isVendorDeliveryOn) {
                mySwitchDeliveryOption.setSelected(1);
                addressLayout.setVisibility(View.GONE);
                sessionEditor.putString("deliveryOption", "PickUp");
                sessionEditor.apply();
            } else {

                if (!isPickupOn) {
                    mySwitchDeliveryOption.setSelected(0);
                    addressLayout.setVisibility(View.VISIBLE);
                    sessionEditor.putString("deliveryOption", "Deliver");
                    sessionEditor.apply();

                }

            }

        }


        mySwitchDeliveryOption.setOnChangeListener(new CustomSwitch.OnSelectedChangeListener() {
            @Override
            public void OnSelectedChange(CustomSwitch sender) {
                // Each toggle saves the choice at once. Index 0 saves Deliver and shows the
                // address card and charge note; index 1 saves PickUp and hides both.
                if (sender.getCheckedIndex() == 0) {
                    selected = 0;
                    mySwitchDeliveryOption.setSelected(0);
                    sessionEditor.putString("deliveryOption", "Deliver");
                    sessionEditor.apply();
                    Log.e(TAG, "deliver option DELIVER " + sessionOrders.getString("deliveryOption", ""));
                    addressLayout.setVisibility(View.VISIBLE);
                    deliveryInfoText.setText(getString(R.string.delivery_options_order_value) + cfgValueRangeSmallOrder + getString(R.string.delivery_option_rupess) + cfgDeliveryCharges + getString(R.string.delivery_option_delivery_charges));
                    deliveryInfoText.setVisibility(View.VISIBLE);


                } else if (sender.getCheckedIndex() == 1) {
                    selected = 1;
                    mySwitchDeliveryOption.setSelected(1);
                    sessionEditor.putString("deliveryOption", "PickUp");
                    sessionEditor.apply();
                    Log.e(TAG, "deliver option PICKUP " + sessionOrders.getString("deliveryOption", ""));
                    addressLayout.setVisibility(View.GONE);
                    deliveryInfoText.setVisibility(View.GONE);
                }
            }
        });

        // Payment Option
        mySwitchPaymentOption = new CustomSwitch(findViewById(R.id.custom_switch_payment_options), new String[]{getString(R.string.cart_radiobtn_cod),
                getString(R.string.swtich_prepaid)});
        // Payment resets to Prepaid on every create, whatever was saved before, so returning to
        // this screen starts from Prepaid again.
        mySwitchPaymentOption.setSelected(1);
        selected = 1;
        sessionEditor.putString("paymentOption", "Prepaid");
        sessionEditor.apply();
        Log.e(TAG, "payment option default " + sessionOrders.getString("paymentOption", ""));
        mySwitchPaymentOption.setOnChangeListener(new CustomSwitch.OnSelectedChangeListener() {
            @Override
            public void OnSelectedChange(CustomSwitch sender) {
                // Index 0 saves COD and index 1 saves Prepaid. The confirm button reads this saved
                // value to pick the next screen.
                if (sender.getCheckedIndex() == 0) {
                    selected = 0;
                    sessionEditor.putString("paymentOption", "COD");
                    sessionEditor.apply();
                    Log.e(TAG, "payment option COD " + sessionOrders.getString("paymentOption", ""));

                } else if (sender.getCheckedIndex() == 1) {
                    selected = 1;
                    sessionEditor.putString("paymentOption", "Prepaid");
                    sessionEditor.apply();
                    Log.e(TAG, "payment option PREPAID " + sessionOrders.getString("paymentOption", ""));
                }
            }
        });

        assert textAddNewAddress != null;
        // The add-address link opens the dialog that replaces this order's delivery address.
        textAddNewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewAddressDialog();
            }
        });


    }


    //When conform an order button pressed on delivery options activity
    public void deliveryOptionConformOrder(View v) {
        // No extras are passed, because the choices are already in the "Orders Session"
        // preferences. A prepaid order first picks its payment method.
        Intent modeOfPaymentIntent = new Intent(getApplicationContext(), "Prepaid".equals(sessionOrders.getString("paymentOption", "")) ? PaymentOptionActivity.class : ConfirmOrderActivity.class);
        // If the target is already in the stack, CLEAR_TOP closes the screens above it.
        modeOfPaymentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(modeOfPaymentIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same locale check as the retry screen: the saved language is reapplied when it differs
        // from the configuration's language, ignoring case.
        SharedPreferences localePref = getSharedPreferences("Locale Preference", MODE_PRIVATE);
        String sessionLang = localePref.getString("Saved Locale", "");
        Configuration config = getBaseContext().getResources().getConfiguration();
        String systemLocale = config.locale.getLanguage();

        if (!sessionLang.equalsIgnoreCase(systemLocale)) {
            NDUtils.saveLocale(sessionLang, getBaseContext());
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the cart review screen rather than the previous screen, and this
        // screen finishes before it starts.
        Intent reviewCartIntent = new Intent(DeliveryOptionActivity.this, ReviewCartActivity.class);
        reviewCartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        reviewCartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(reviewCartIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confrom_order, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home) {
            CartBean cart = CartManager.getInstance().getCartBean();
            // Going home with items in the cart asks first, because confirming wipes the order.
            // The dialog cannot be cancelled, so only yes or no closes it.
            if (cart != null && cart.getItems() != null && !cart.getItems().isEmpty()) {
                final Dialog dialog = new Dialog(DeliveryOptionActivity.this, R.style.KM_Dialog_Theme);
                dialog.setContentView(R.layout.layout_dialog);
                dialog.setCancelable(false);
                ((TextView) dialog.findViewById(R.id.dialogMessage)).setText(R.string.cart_is_lost_confirm);
                Button positiveBtn = (Button) dialog.findViewById(R.id.dialogButtonPositive);
                positiveBtn.setText(R.string.dialog_yes_btn);
                Button negativeBtn = (Button) dialog.findViewById(R.id.dialogButtonNegative);
                negativeBtn.setText(R.string.dialog_no_btn);
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Yes clears every "Orders Session" key, including delivery option,
                        // payment and address, and empties the cart, then opens MainActivity.
                        SharedPreferences orderSettings = getSharedPreferences("Orders Session", MODE_PRIVATE);
                        SharedPreferences.Editor editor = orderSettings.edit();
                        editor.clear();
                        editor.apply();
                        CartManager.getInstance().clearCart();
                        Intent home = new Intent(getApplicationContext(), MainActivity.class);
                        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        dialog.dismiss();
                        startActivity(home);
                    }
                });
                dialog.show();
            } else {

                // A null or empty cart has nothing to lose, so home opens at once.
                Intent home = new Intent(DeliveryOptionActivity.this, MainActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                startActivity(home);
            }
        } else if (id == R.id.action_cart) {

            // Cart and menu items finish this screen before opening their target. Any other id
            // goes to super, and every handled id returns true.
            Intent cartIntent = new Intent(DeliveryOptionActivity.this, ReviewCartActivity.class);
            cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(cartIntent);
        } else if (id == R.id.action_menu) {
            Intent menuIntent = new Intent(DeliveryOptionActivity.this, ShowMenuActivity.class);
            menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(menuIntent);
        } else {
            return super.onOptionsItemSelected(item);
        }


        return true;
    }

    //Show new address input dialog on screen
    private void showNewAddressDialog() {
        // Only this order's delivery address changes; the profile address in "SessionBean" is left
        // as it is.
        final Dialog dialog = new Dialog(DeliveryOptionActivity.this, R.style.KM_NoAccent_Dialog_Theme);
        dialog.setContentView(R.layout.layout_dialog_address);
        final EditText newAddressText = (EditText) dialog.findViewById(R.id.newAddressText);
        Button okBtn = (Button) dialog.findViewById(R.id.dialogButtonPositive);
        Button cnclBtn = (Button) dialog.findViewById(R.id.dialogButtonNegative);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any non-empty text, even spaces alone, replaces both the shown and the saved
                // delivery address. Empty text keeps the old address. Either way the dialog
                // closes.
                if (newAddressText.getText().toString() != null && !newAddressText.getText().toString().isEmpty()) {
                    textDeliveryAddress.setText(newAddressText.getText().toString());
                    sessionEditor.putString("deliveryAddr", newAddressText.getText().toString());
                    sessionEditor.apply();
                }
                dialog.dismiss();
            }
        });
        cnclBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
