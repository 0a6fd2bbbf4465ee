/*
 * Runs the second registration step, where the customer enters a one-time code of at least six
 * characters and the app checks it with the server over an HTTP POST. The register button, the
 * keyboard Done action and an incoming intent carrying an "otp" extra all lead to register(),
 * which checks the code locally and then runs HttpRegisterAsyncTask. The resend button runs
 * HttpResendOTPAsyncTask instead. Both tasks call POST on a background thread and handle its JSON
 * reply on the UI thread, and they share the progressDialog field. When verification succeeds, the
 * profile is stored in the "SessionBean" preferences and a dialog later opens MainActivity.
 */
package com.it.kattamitta.customer.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.common.IncomingSms;
import com.it.kattamitta.customer.common.utils.DialogUtils;
import com.it.kattamitta.customer.common.utils.NDUtils;
import com.it.kattamitta.customer.gcm.RegistrationIntentService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity2 extends AppCompatActivity {
    private final String TAG = RegisterActivity2.class.getSimpleName();
    private EditText inputOtp;
    private TextInputLayout inputLayoutOtp;
    private Button btnRegister;
    /**
     * Shared by both async tasks: each onPreExecute replaces it and each onPostExecute dismisses
     * whichever dialog it holds at that moment.
     */
    private ProgressDialog progressDialog;
    private int backButtonCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NDUtils.checkLocale(getBaseContext());

        // When there is no network this only starts the status screen with a "caller" extra, then
        // carries on building this layout, so the screen still exists underneath.
        if (!NDUtils.checkNetworkAvailability(this)) {
            Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "RegisterActivity2");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }

        setContentView(R.layout.activity_register2);

        inputLayoutOtp = (TextInputLayout) findViewById(R.id.input_layout_otp);
        inputOtp = (EditText) findViewById(R.id.editTxtOtp);
        Button btnResendOtp = (Button) findViewById(R.id.resendOtp);
        btnRegister = (Button) findViewById(R.id.btn_register);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        // The register button is used without a check, but the resend button is asserted non-null
        // before its listener is attached.
        assert btnResendOtp != null;
        btnResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Resending OTP !");
                // The endpoint is the host URL from NDUtils followed by "resendOTP". The reply is
                // handled in HttpResendOTPAsyncTask.onPostExecute.
                new HttpResendOTPAsyncTask().execute(NDUtils.getHostURL(getApplicationContext()) + "resendOTP");
            }
        });

        inputOtp.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action hides the keyboard and submits. Returning true consumes
                // that action, while other actions return false so the default handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputOtp.getWindowToken(), 0);
                    register();
                    handled = true;
                }
                return handled;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // load saved language from preferences
        SharedPreferences prefs = getSharedPreferences("Locale Preference", Context.MODE_PRIVATE);
        // Missing preferences give the default value, which is then compared with the
        // configuration's language. For example, a saved "hi" against a configuration reporting
        // "en" makes saveLocale apply the saved language.
        String sessionLang = prefs.getString("Saved Locale", "");

        // compare with the current locale
        Resources res = getBaseContext().getResources();
        Configuration config = res.getConfiguration();
        String localeLang = config.locale.getLanguage();
        if (!sessionLang.equalsIgnoreCase(localeLang))
            NDUtils.saveLocale(sessionLang, getBaseContext());

    }

    @Override
    protected void onNewIntent(Intent intent) {

        // An intent without an "otp" extra, or with an empty one, is ignored entirely. A filled
        // one sets the field and clicks the register button, so it follows the same validation and
        // request path as a manual tap.
        String extrasOtp = intent.getStringExtra("otp");

        if(extrasOtp != null && !extrasOtp.isEmpty()) {
            inputOtp.setText(extrasOtp);
            super.onNewIntent(intent);
            btnRegister.callOnClick();
        }

    }

    private void register() {
        // validateOtp shows the error on the layout itself, so an invalid code simply returns here
        // without any request.
        if (validateOtp()) { // no submit till OTP is valid
            Log.d(TAG, "OTP verified. Account activated !");

            //  send otp to server for verification
            NDUtils.disableBroadcastReceiver(this, IncomingSms.class);
            new HttpRegisterAsyncTask().execute(NDUtils.getHostURL(getApplicationContext()) + "otpVerified");
        }
    }

    // Validating OTP entered by User
    private void submitForm() {
        // Shows only a toast and contacts no server, unlike register().
        if (validateOtp()) {
            Toast.makeText(getApplicationContext(), "Congratulations !\nYour account is validated.", Toast.LENGTH_SHORT).show();
        }
    }


    // Validating OTP entered by User
    private boolean validateOtp() {
        boolean success = false;
        // Only the trimmed length is checked, with no check on digits or an upper limit. For
        // example, " 12345 " trims to five characters and fails, while "123456" passes.
        String enteredOtp = inputOtp.getText().toString().trim();
        if (enteredOtp.isEmpty() || enteredOtp.length() < 6) {
            // The error is set on failure but never cleared here on success, so an earlier message
            // stays visible until something else resets it.
            inputLayoutOtp.setError(getString(R.string.err_msg_OTP));
            requestFocus(inputOtp);
        } else {
            success = true;
        }
        return success;
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only if the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Runs validation after an edit only when the watched view has the register button's id; any
     * other view makes afterTextChanged do nothing.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.btn_register:
                    validateOtp();
                    break;
            }
        }
    }

    /**
     * Builds and sends the JSON body, then returns the response text. If anything throws,
     * including a non-success HTTP status that makes getInputStream fail, it returns the initial
     * empty string, which the callers' JSON parsing then rejects.
     */
    private String POST(String url, String operationType) {
        InputStream inputStream;
        String result = "";
        HttpURLConnection conn = null;
        Log.e(TAG, url);
        try {

            URL postUrl = new URL(url);

            // Open a connection to that URL.
            conn = (HttpURLConnection) postUrl.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Modify the "Content-Type" header field to indicate that your data is JSON
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");


            // The identifier comes from the "genId" stored earlier, with an empty default. The
            // verify task overwrites it with the server's profileID on success.
            SharedPreferences sessionSettings = getSharedPreferences("SessionBean", Context.MODE_PRIVATE);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("identifier", sessionSettings.getString("genId", ""));

            // The two operations differ only by this field. For example, a resend sends
            // {"identifier":..., "type":"customer", "verificationType":1, "otp":...}, and a verify
            // sends the same without "type".
            if (operationType.equals("RESEND_OTP"))
                jsonObject.put("type", "customer");

            jsonObject.put("verificationType", 1);
            // On this fresh object the key is absent, so accumulate stores a plain string just
            // like put. The field's current text is sent even for a resend.
            jsonObject.accumulate("otp", inputOtp.getText().toString().trim());

            OutputStream os = conn.getOutputStream();
            // The body is encoded as UTF-8 to match the charset declared in the Content-Type
            // header. Closing the stream finishes the request body before the response is read.
            os.write(jsonObject.toString().getBytes("UTF-8"));
            os.close();

            // make POST request to the given URL
            inputStream = conn.getInputStream();
            if (inputStream != null) {
                result = NDUtils.convertInputStreamToString(inputStream);
                Log.e(TAG, "RESULT " + result);
            } else
                result = "Did not work!";

        } catch (Exception e) {
            Log.e("InputStream", "" + e.getLocalizedMessage());
            // This runs on the AsyncTask's background thread. It opens the status screen only when
            // the failure coincides with no network; other failures just return the empty result.
            if (!NDUtils.checkNetworkAvailability(this)) {
                Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
                startActivity(checkInternetIntent);
            }
        } finally {
            if (conn != null) {
                // Disconnects on every path, success or failure, once the connection has been
                // opened.
                conn.disconnect();
            }
        }

        return result;
    }


    /**
     * Returns false when there is no active network at all, as well as when one exists but is not
     * connected.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {

        // Back does not call super, so pressing it never leaves the screen directly. It only shows
        // the two-button dialog built by DialogUtils.
        DialogUtils.showDialogTwoActionsToSignin(this,
                getString(R.string.forgotpwd_otp_dialog_title),
                getString(R.string.register2_dialog_verifing_otp),
                getString(R.string.dialog_yes_btn), getString(R.string.dialog_no_btn));

    }

    // notify the user to update their device to Google Play services
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS returns false. A resolvable error shows Play services' own
        // dialog with request code 9000, and an unresolvable one finishes this activity.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        Log.i(TAG, "GCM checkPlayServices ");
        return true;
    }


    private void showDialog() {
        // Made non-cancelable so the only way out is the button below.
        final Dialog thanksDialog = new Dialog(RegisterActivity2.this, R.style.KM_Dialog_Theme);
        thanksDialog.setContentView(R.layout.layout_positivebtn_dialog);
        thanksDialog.setCancelable(false);
        TextView msg = (TextView) thanksDialog.findViewById(R.id.dialogMessage);
        msg.setText(getString(R.string.register2_dialog_success_title)
                + getString(R.string.register2_dialog_success_msg)
                + getString(R.string.register2_dialog_success_msg_continue));


        Button okButton = (Button) thanksDialog.findViewById(R.id.buttonOk);
        okButton.setText(R.string.register2_dialog_btn_thanks);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(RegisterActivity2.this, R.string.configuring_device_msg, Toast.LENGTH_LONG).show();
                // wait while the device is configured, then open the main screen
                Thread splashThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(8000);
                            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            RegisterActivity2.this.finish();
                            thanksDialog.dismiss();
                            //To disable receiving manual sms's
                            NDUtils.disableBroadcastReceiver(RegisterActivity2.this, IncomingSms.class);
                            startActivity(mainIntent);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };

                splashThread.start();
            }
        });
        thanksDialog.show();
    }

    private boolean validate() {
        // True for any non-blank text, with no length rule, unlike validateOtp.
        return !(inputOtp.getText().toString().trim().equals(""));
    }

    // Resending OTP call in Async Task
    private class HttpResendOTPAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return POST(urls[0], "RESEND_OTP");
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(RegisterActivity2.this, R.style.AppCompact_Dialog_Transparent);
            // The dialog is always created, but it is shown only while the activity is not
            // finishing. onPostExecute therefore checks isShowing before dismissing it.
            if (!isFinishing()) {
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.prograssbar_resend_otp));
                progressDialog.show();
            }
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Because POST returns an empty string on failure, network errors arrive here as a
            // JSONException rather than a null. They end in the same "operation failed" dialog.
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String status = jsonObj.getString("status");
                    Log.e("ResendOTP", "jsonObj " + jsonObj);
                    Log.e("ResendOTP", "status  " + status);

                    // Status "0" means the code was re-sent, and the SMS receiver is turned back
                    // on so an incoming message can fill the code. Status values other than "0"
                    // and "1" show nothing.
                    if (status.equalsIgnoreCase("0")) {

                        SharedPreferences sessionSettings = getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
                        SharedPreferences.Editor sessionEditor = sessionSettings.edit();
                        sessionEditor.apply();
                        //Start listening to messages
                        NDUtils.enableBroadcastReceiver(RegisterActivity2.this, IncomingSms.class);
                    } else if (status.equalsIgnoreCase("1")) {
                        String errMessage = jsonObj.getString("errorMessage");
                        String desc = jsonObj.getString("description");
                        // The server's description, followed by " !", becomes the dialog title and
                        // its errorMessage becomes the body. A missing key throws a JSONException
                        // and falls to the generic dialog.
                        DialogUtils.showDialogPositiveButton(RegisterActivity2.this, desc + " !", errMessage, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showDialogPositiveButton(RegisterActivity2.this, getString(R.string.dialog_title_opps),
                            getString(R.string.register2_dialog_operation_failed), null);
                }
            } else {
                Log.e(TAG, "Couldn't get any data from the url");
                DialogUtils.showDialogPositiveButton(RegisterActivity2.this, getString(R.string.dialog_title_opps),
                        getString(R.string.register2_dialog_operation_failed), null);
            }
        }

    }

    // Verifying otp call in Async Task
    private class HttpRegisterAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return POST(urls[0], "VERIFY_OTP");
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(RegisterActivity2.this, R.style.AppCompact_Dialog_Transparent);
            if (!isFinishing()) {
                progressDialog.setIndeterminate(true);
                // Unlike the resend dialog, this one cannot be cancelled, which keeps the user on
                // the progress dialog until the reply arrives.
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.progressbar_validate_otp));
                progressDialog.show();
            }
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {

            Log.e("OTP Result", "RESULT OTP Status" + result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String loginStatus = jsonObj.getString("status");

                    // Status "0" means the code was accepted. Every edit below is staged and
                    // written together by apply(). Because the profile fields use getString, one
                    // missing field throws before apply and none of them are saved.
                    if (loginStatus.equalsIgnoreCase("0")) {

                        SharedPreferences sessionSettings = getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
                        SharedPreferences.Editor sessionEditor = sessionSettings.edit();
                        sessionEditor.putBoolean("hasLoggedIn", true);
                        sessionEditor.putBoolean("isAccountVerified", true);
                        // Putting null on a SharedPreferences editor removes the key, so any
                        // stored code is cleared.
                        sessionEditor.putString("otpString", null);

                        JSONObject profileObj = (JSONObject) jsonObj.get("profile");
                        String accountStatus = profileObj.getString("accountStatus");

                        sessionEditor.putString("genId", profileObj.getString("profileID"));
                        sessionEditor.putString("mobile", profileObj.getString("mobile"));
                        sessionEditor.putString("emailAddress", profileObj.getString("email"));
                        sessionEditor.putString("name", profileObj.getString("name"));
                        sessionEditor.putString("accountType", profileObj.getString("type"));
                        sessionEditor.putString("referralCode", profileObj.getString("code"));
                        // The token and profileAddress use optString, so a reply without them
                        // stores an empty string instead of failing the whole save.
                        sessionEditor.putString("profile_handshake_token", jsonObj.optString("token"));
                        sessionEditor.putString("profileAddress", profileObj.optString("profileAddress"));
                        sessionEditor.apply();

                        // Get the SharedPreferences from the same key where you saved the token
                        boolean isTokenSent = getSharedPreferences("SessionBean", Context.MODE_PRIVATE)
                                .getBoolean("sentTokenToServer", false);
                        Log.i(TAG, "GCM Registration Token: " + isTokenSent);

                        if (!isTokenSent) {
                            if (checkPlayServices()) {
                                // Start IntentService to register this application with GCM.
                                Intent gcmRegisterIntent = new Intent(getApplicationContext(), RegistrationIntentService.class);
                                startService(gcmRegisterIntent);
                            }
                        }
                        // The success dialog is shown whether or not GCM registration was started.
                        showDialog();


                    } else if (loginStatus.equalsIgnoreCase("1")) {
                        // Status "1" marks a wrong code. It is shown on the input layout and the
                        // user stays on this screen to retry or resend.
                        inputLayoutOtp.setError(getString(R.string.err_msg_OTP_Mismatch));
                        inputLayoutOtp.setErrorEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSONException here can come from a failed request as well as a malformed
                    // reply, so the network is checked again to pick between the status screen and
                    // the generic failure dialog.
                    if (!NDUtils.checkNetworkAvailability(RegisterActivity2.this)) {
                        Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
                        startActivity(checkInternetIntent);
                    } else {
                        DialogUtils.showDialogPositiveButton(RegisterActivity2.this, getString(R.string.dialog_title_opps),
                                getString(R.string.register2_dialog_operation_failed), null);
                    }
                }
            } else {
                DialogUtils.showDialogPositiveButton(RegisterActivity2.this, getString(R.string.dialog_title_opps),
                        getString(R.string.register2_dialog_operation_failed), null);
            }
        }

    }

}
