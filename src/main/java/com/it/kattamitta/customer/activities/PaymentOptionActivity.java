/*
 * Lets the user pick a payment method from four radio buttons and stores it in the "Orders
 * Session" preferences under "paymentOption" before moving on to ConfirmOrderActivity. The choice
 * is written twice: on each check change as the button's displayed label, and on proceed as a
 * fixed English name that replaces it. Back leads to DeliveryOptionActivity, and the toolbar menu
 * leads home, to the cart or to the menu. Going home with items in the cart first asks for
 * confirmation, then clears both the order preferences and the cart.
 */
package com.it.kattamitta.customer.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.beans.CartBean;
import com.it.kattamitta.customer.common.utils.CartManager;
import com.it.kattamitta.customer.common.utils.NDUtils;

public class PaymentOptionActivity extends AppCompatActivity {

    private static final String TAG = PaymentOptionActivity.class.getSimpleName();
    private RadioGroup radioPaymentGroup;
    private RadioButton radioPaymentOption;
    private RadioButton radioCreditCard, radioDebitCard, radioNetBanking, radioCOD;
    /**
     * Editor on "Orders Session" shared by the check listener and proceed, so both write to the
     * same pending edits.
     */
    private SharedPreferences.Editor sessionEditor;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // fetch language from session and set to user preference
        NDUtils.checkLogin(getBaseContext());
        NDUtils.checkLocale(getBaseContext());

        // When offline, the status activity is started with this screen named as caller; the
        // layout setup below still runs.
        if (!NDUtils.checkNetworkAvailability(this)) {

            Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "PaymentOptionActivity");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }
        // setup layout
        setContentView(R.layout.activity_payment_option);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);

        // enable back navigation
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.cart_payment_option);
        }

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }


        // get order details from session

        SharedPreferences sessionOrders = getSharedPreferences("Orders Session", MODE_PRIVATE);
        sessionEditor = sessionOrders.edit();
        // Both values are only logged; the radio group is not preselected from them.
        String deliveryOption = sessionOrders.getString("deliveryOption","");
        String paymentOption = sessionOrders.getString("paymentOption", "");

        Log.e(TAG, "deliveryOption --> " + deliveryOption + " " + "paymentOption " + paymentOption);


        // initiate view lookups
        radioPaymentGroup = (RadioGroup) findViewById(R.id.radioPaymentGroup);
        radioCreditCard = (RadioButton) findViewById(R.id.rbCreditCard);
        radioDebitCard = (RadioButton) findViewById(R.id.rbDebitCard);
        radioNetBanking = (RadioButton) findViewById(R.id.rbNetBanking);
        radioCOD = (RadioButton) findViewById(R.id.rbCOD);

        // select payment option chooser
        radioPaymentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton rb = (RadioButton) group.findViewById(checkedId);

                if (checkedId == R.id.rbCreditCard) {
                    sessionEditor.putString("paymentOption", radioCreditCard.getText().toString());
                    Log.e(TAG, "payment CC checked postion " + radioCreditCard.getText().toString());
                } else if (checkedId == R.id.rbDebitCard) {
                    sessionEditor.putString("paymentOption", radioDebitCard.getText().toString());
                    Log.e(TAG, "payment DB card checked postion " + radioDebitCard.getText().toString());
                } else if (checkedId == R.id.rbNetBanking) {
                    sessionEditor.putString("paymentOption", radioNetBanking.getText().toString());
                    Log.e(TAG, "payment  NEt banking checked postion " + radioNetBanking.getText().toString());
                } else if (checkedId == R.id.rbCOD) {
                    sessionEditor.putString("paymentOption", radioCOD.getText().toString());
                    Log.e(TAG, "payment COD checked postion " + radioCOD.getText().toString());
                }

                Log.e(TAG, "checked postion " + rb.getText());
                sessionEditor.apply();
            }
        });

    }

    /**
     * Takes a View, as a click handler does. Maps the checked id to a fixed name, "Credit Card",
     * "Debit Card", "Net Banking" or "COD", replacing the localized label the listener stored.
     * With nothing checked the id is -1, no branch matches, and any earlier "paymentOption" stays.
     */
    public void proceed(View view) {
        int selectedId = radioPaymentGroup.getCheckedRadioButtonId();

        if (selectedId == radioCreditCard.getId()) {
            sessionEditor.putString("paymentOption", "Credit Card");
        } else if (selectedId == radioDebitCard.getId()) {
            sessionEditor.putString("paymentOption", "Debit Card");
        } else if (selectedId == radioNetBanking.getId()) {
            sessionEditor.putString("paymentOption", "Net Banking");
        } else if (selectedId == radioCOD.getId()) {
            sessionEditor.putString("paymentOption", "COD");
        }

        sessionEditor.apply();
        // ConfirmOrderActivity starts without this screen being finished; FLAG_ACTIVITY_CLEAR_TOP
        // reuses an instance already in the stack by clearing the activities above it.
        Intent confirmOrderIntent = new Intent(getApplicationContext(), ConfirmOrderActivity.class);
        confirmOrderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(confirmOrderIntent);
    }

    @Override
    public void onResume() {
        // Re-applies the language stored under "Saved Locale" through NDUtils.saveLocale when it
        // differs from the current configuration's language.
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
        // Back goes to the delivery option step rather than to whatever is below on the stack,
        // finishing this screen first.
        Intent deliveryOptionIntent = new Intent(this, DeliveryOptionActivity.class);
        deliveryOptionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        deliveryOptionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(deliveryOptionIntent);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confrom_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.action_home) {

            // With items in the cart, leaving for home would lose them, so a confirmation dialog
            // is shown; with no cart or an empty item list the app goes home at once.
            CartBean cart = CartManager.getInstance().getCartBean();
            if (cart != null) {
                if (cart.getItems() != null && !cart.getItems().isEmpty()) {

                    final Dialog dialog = new Dialog(this, R.style.KM_Dialog_Theme);
                    dialog.setContentView(R.layout.layout_dialog);
                    // Not cancelable, so only the Yes or No button closes the dialog.
                    dialog.setCancelable(false);
                    ((TextView) dialog.findViewById(R.id.dialogMessage)).setText(R.string.cart_is_lost_confirm);

                    Button positiveButton = (Button) dialog.findViewById(R.id.dialogButtonPositive);
                    positiveButton.setText(R.string.dialog_yes_btn);
                    Button negativeButton = (Button) dialog.findViewById(R.id.dialogButtonNegative);
                    negativeButton.setText(R.string.dialog_no_btn);

                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Yes wipes every key in "Orders Session", including "paymentOption",
                            // "deliveryOption" and "orderTotal", and empties the cart before going
                            // home.
                            SharedPreferences sessionOrders = getSharedPreferences("Orders Session", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sessionOrders.edit();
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

                    Intent home = new Intent(this, MainActivity.class);
                    home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    finish();
                    startActivity(home);

                }
            } else {

                Intent home = new Intent(this, MainActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                startActivity(home);

            }

            // handled is true whether or not the dialog was shown, because the action is consumed
            // either way.
            handled = true;

        } else if (id == R.id.action_cart) {
            // The cart and menu actions finish this screen and open ReviewCartActivity or
            // ShowMenuActivity, keeping the cart's contents.
            Intent cartIntent = new Intent(this, ReviewCartActivity.class);
            cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(cartIntent);

            handled = true;
        } else if (id == R.id.action_menu) {
            Intent menuIntent = new Intent(this, ShowMenuActivity.class);
            menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(menuIntent);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;

    }
}
