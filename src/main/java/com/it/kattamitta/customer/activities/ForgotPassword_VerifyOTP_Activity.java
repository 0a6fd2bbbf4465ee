/*
 * Handles the code-entry step of a password reset. The code is typed in, or arrives through
 * onNewIntent, and is checked for length before it is posted as JSON to the host's otpVerified
 * endpoint on a background task. The verify button, the keyboard done action and an SMS-delivered
 * code all go through validateOTP before the same verify request. The resend button posts to
 * resendOTP and, on status 0, turns the IncomingSms receiver back on after verification disabled
 * it. Both request helpers read the identifier from the SessionBean preferences and return an
 * empty string on failure, which the tasks' JSON parsing turns into an error path.
 */
package com.it.kattamitta.customer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.common.IncomingSms;
import com.it.kattamitta.customer.common.utils.DialogUtils;
import com.it.kattamitta.customer.common.utils.NDUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the OTP field, verify button and error layout as fields because the async tasks and
 * onNewIntent use them long after onCreate has run.
 */
public class ForgotPassword_VerifyOTP_Activity extends AppCompatActivity {


    private final String TAG = ForgotPassword_VerifyOTP_Activity.class.getSimpleName();
    /**
     * Used only by the verify task; the resend task declares its own dialog field, so each task
     * dismisses only the spinner it showed.
     */
    private ProgressDialog progressDialog;
    private EditText inputOtp;
    private Button verifyResetPwdBtn;
    private TextInputLayout inputLayoutOtp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NDUtils.checkLocale(getBaseContext());
        // When offline, the connectivity screen is started with a caller extra naming this
        // activity and CLEAR_TOP, and the view setup below still runs afterwards.
        if (!NDUtils.checkNetworkAvailability(this)) {
            Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "ForgotPassword_VerifyOTP_Activity");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);

        }

        setContentView(R.layout.activity_forgot_password__verify_otp_);

        inputOtp = (EditText) findViewById(R.id.editTxtOtp);
        Button resendBtn = (Button) findViewById(R.id.resendOtp);
        verifyResetPwdBtn = (Button) findViewById(R.id.btn_verifyResetPwd);
        inputLayoutOtp = (TextInputLayout) findViewById(R.id.input_layout_otp);

        // Keep the cursor at the end of the OTP text on every key press
        inputOtp.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                inputOtp.setSelection(inputOtp.getText().length());
                // Returning false leaves the key event to the EditText's normal handling, so
                // typing still inserts characters after the cursor move.
                return false;
            }
        });

        verifyResetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a valid length the IncomingSms receiver is disabled before the request is
                // sent; only a successful resend enables it again.
                if (validateOTP()) {
                    NDUtils.disableBroadcastReceiver(ForgotPassword_VerifyOTP_Activity.this, IncomingSms.class);
                    new HttpVerifyOtpAsyncTask().execute(NDUtils.getHostURL(getApplicationContext()) + "otpVerified");
                } else {

                    inputLayoutOtp.setError(getString(R.string.err_msg_OTP));
                    inputLayoutOtp.setErrorEnabled(true);
                }
            }
        });

        // The assert has effect only when assertions are enabled; otherwise a missing view shows
        // up as a NullPointerException on the next line.
        assert resendBtn != null;
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend request uses the same JSON body as verification, including whatever
                // text is currently in the OTP field.
                new HttpResendOTPAsyncTask().execute(NDUtils.getHostURL(getApplicationContext()) + "resendOTP");
            }
        });

        // Verify the OTP when the user presses the done key on the keyboard
        inputOtp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;


                // Only IME_ACTION_DONE is consumed; any other action returns false so the editor's
                // default behaviour still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before validation, whether or not the code then
                    // passes.
                    imm.hideSoftInputFromWindow(inputOtp.getWindowToken(), 0);
                    if (validateOTP()) {
                        NDUtils.disableBroadcastReceiver(ForgotPassword_VerifyOTP_Activity.this, IncomingSms.class);
                        new HttpVerifyOtpAsyncTask().execute(NDUtils.getHostURL(getApplicationContext()) + "otpVerified");
                    } else {
                        inputLayoutOtp.setError(getString(R.string.err_msg_OTP));
                        inputLayoutOtp.setErrorEnabled(true);
                    }
                    handled = true;
                }
                return handled;
            }
        });


    }


    /**
     * Compares the language stored under "Saved Locale" with the current configuration's language
     * and calls saveLocale only when they differ. For example, a saved "hi" with a current "en"
     * calls saveLocale("hi").
     */
    @Override
    public void onResume() {


        super.onResume();

        String sessionLang, localeLang;
        SharedPreferences localePreferences = getSharedPreferences("Locale Preference", MODE_PRIVATE);
        sessionLang = localePreferences.getString("Saved Locale", "");
        Configuration config = getBaseContext().getResources().getConfiguration();
        localeLang = config.locale.getLanguage();
        if (!sessionLang.equalsIgnoreCase(localeLang))
            NDUtils.saveLocale(sessionLang, getBaseContext());

    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Reads the code from the "otp" extra. A null or empty extra makes the whole method a
        // no-op, including the super call.
        String otpFromSms = intent.getStringExtra("otp");
        if (otpFromSms != null && !otpFromSms.isEmpty()) {
            inputOtp.setText(otpFromSms);
            super.onNewIntent(intent);
            // Reuses the verify button's click handler, so an SMS code goes through the same
            // length check, receiver disable and verify request as a typed one.
            verifyResetPwdBtn.callOnClick();
        }
    }

    /**
     * Applies the same length rule as validateOTP, but also clears the error when the code passes
     * and prints its progress to standard output.
     */
    private boolean validateOTPField() {
        String enteredOtp = inputOtp.getText().toString().trim();
        System.out.println("validating");
        if (enteredOtp.isEmpty() || enteredOtp.length() < 6) {
            System.out.println("validating : Empty");
            inputLayoutOtp.setError(getString(R.string.err_msg_OTP));
            inputLayoutOtp.setErrorEnabled(true);
            inputOtp.setFocusable(true);

            return false;
        } else {

            System.out.println("validating good");
            inputLayoutOtp.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Trims the text before measuring it, so " 123456 " passes as six characters while "12345"
     * fails and sets the field error. Length is the only check: any six or more characters are
     * accepted.
     */
    private boolean validateOTP() {
        String enteredOtp = inputOtp.getText().toString().trim();

        if (enteredOtp.isEmpty() || enteredOtp.length() < 6) {

            inputLayoutOtp.setError(getString(R.string.err_msg_OTP));
            inputLayoutOtp.setErrorEnabled(true);
            inputOtp.setFocusable(true);

            return false;

        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by a two-button confirmation dialog. super.onBackPressed is not called,
        // so the back key alone does not finish this activity.
        DialogUtils.showDialogTwoActionsToSignin(ForgotPassword_VerifyOTP_Activity.this, getString(R.string.forgotpwd_otp_dialog_title), getString(R.string.forgotpwd_otp_dialog_msg), getString(R.string.dialog_yes_btn), getString(R.string.dialog_no_btn));
    }

    /**
     * Runs on the resend task's worker thread. It sends identifier (genId), type "customer",
     * verificationType 2 and the trimmed OTP text as UTF-8 JSON and returns the response body as a
     * string. On any exception it returns the initial empty string.
     */
    private String POST(String url) {
        InputStream inputStream;
        String result = "";
        HttpURLConnection conn = null;
        try {
            URL postUrl = new URL(url);
            conn = (HttpURLConnection) postUrl.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/json; charset=UTF-8");

            SharedPreferences sessionSettings = getSharedPreferences("SessionBean", MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject();

            // If genId is missing, the default is null, and Android's JSONObject.put with a null
            // value leaves identifier out of the body.
            jsonObject.put("identifier", sessionSettings.getString("genId", null));
            jsonObject.put("type", "customer");
            jsonObject.put("verificationType", 2);
            // accumulate behaves like put here because "otp" is not yet in the object.
            jsonObject.accumulate("otp", inputOtp.getText().toString().trim());
            OutputStream os = conn.getOutputStream();
            os.write(jsonObject.toString().getBytes("UTF-8"));
            os.close();

            // receive response as inputStream
            inputStream = conn.getInputStream();

            // convert inputstream to string
            if (inputStream != null) {
                result = NDUtils.convertInputStreamToString(inputStream);
                Log.e(TAG, "RESULT " + result);
            } else
                result = "Did not work!";
        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
            // Offline failures also open the connectivity screen, without the caller extra or
            // flags used in onCreate.
            if (!NDUtils.checkNetworkAvailability(this)) {
                Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
                startActivity(checkInternetIntent);

            }
        } finally {
            if (conn != null) {
                // The body has already been read into a string, so the connection can be released
                // before returning.
                conn.disconnect();
            }
        }

        return result;

    }

    /**
     * Builds the same request as POST, except that genId defaults to an empty string. Because of
     * that default, identifier is always present in the verify body.
     */
    private String verifyOtpPOST(String url) {
        InputStream inputStream;
        String result = "";
        HttpURLConnection conn = null;
        Log.e(TAG, url);
        try {
            URL postUrl = new URL(url);
            conn = (HttpURLConnection) postUrl.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/json; charset=UTF-8");

            SharedPreferences sessionSettings = getSharedPreferences("SessionBean", MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject();

            // With the empty-string default, put keeps the key even when no session id was stored.
            jsonObject.put("identifier", sessionSettings.getString("genId", ""));
            jsonObject.put("type", "customer");
            jsonObject.put("verificationType", 2);
            jsonObject.accumulate("otp", inputOtp.getText().toString().trim());

            OutputStream os = conn.getOutputStream();
            os.write(jsonObject.toString().getBytes("UTF-8"));
            os.close();

            // receive response as inputStream
            inputStream = conn.getInputStream();

            // convert inputstream to string
            if (inputStream != null) {
                result = NDUtils.convertInputStreamToString(inputStream);
                Log.e(TAG, "RESULT " + result);
            } else
                result = "Did not work!";
        } catch (Exception e) {
            Log.e("InputStream", "" + e.getLocalizedMessage());
            if (!NDUtils.checkNetworkAvailability(this)) {
                Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
                startActivity(checkInternetIntent);

            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;

    }

    /**
     * Runs POST off the UI thread. Parsing, dialogs and receiver changes happen in onPostExecute
     * back on the UI thread.
     */
    private class HttpResendOTPAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... urls) {

            return POST(urls[0]);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ForgotPassword_VerifyOTP_Activity.this, R.style.AppCompact_Dialog_Transparent);
            // The dialog is shown only while the activity is not finishing, because showing a
            // dialog on a closing window can throw.
            if (!ForgotPassword_VerifyOTP_Activity.this.isFinishing()) {
                progressDialog.setIndeterminate(true);
                // Not cancelable, so the spinner stays up until onPostExecute dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.prograssbar_resend_otp));
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null) {
                String status;

                try {
                    JSONObject jsonObj = new JSONObject(result);
                    status = jsonObj.getString("status");
                    Log.e("ResendOTP", "jsonObj " + jsonObj);
                    Log.e("ResendOTP", "status  " + status);
                    // Status 0 means the code was resent, and the IncomingSms receiver is enabled
                    // again, undoing the disable done before verification. Status 1 shows the
                    // server-failure dialog. Any other status changes nothing on screen.
                    if (status.equalsIgnoreCase("0")) {
                        SharedPreferences sessionSettings = getSharedPreferences("SessionBean", MODE_PRIVATE);
                        SharedPreferences.Editor sessionEditor = sessionSettings.edit();
                        sessionEditor.apply();

                        NDUtils.enableBroadcastReceiver(ForgotPassword_VerifyOTP_Activity.this, IncomingSms.class);
                    } else if (status.equalsIgnoreCase("1")) {
                        //Showing alert dialog with OK button
                        DialogUtils.showDialogPositiveButton(ForgotPassword_VerifyOTP_Activity.this, getString(R.string.forgotpwd_dialog_title_opps), getString(R.string.forgotpwd_dialog_msg_connect_server), null);
                    }
                } catch (JSONException e) {
                    // An empty string from a failed POST is not valid JSON, so it reaches this
                    // block together with any other malformed response.
                    e.printStackTrace();
                    // Offline, POST has already opened the connectivity screen.
                    if (NDUtils.checkNetworkAvailability(ForgotPassword_VerifyOTP_Activity.this)) {
                        DialogUtils.showDialogPositiveButton(ForgotPassword_VerifyOTP_Activity.this, getString(R.string.forgotpwd_dialog_title_opps), getString(R.string.forgotpwd_dialog_msg_connect_server), null);
                    }
                }

            } else {

                Log.e("ForgotPasswordVerifyOTP", "Couldn't get any data from the url");
            }
        }
    }

    /**
     * Runs verifyOtpPOST in the background. Unlike the resend task, it uses the activity-level
     * progressDialog field.
     */
    private class HttpVerifyOtpAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {


            return verifyOtpPOST(urls[0]);
        }

        @Override
        protected void onPreExecute() {
            // The new dialog replaces whatever the field held before, so a second verify started
            // while one is running overwrites the reference to the first spinner.
            progressDialog = new ProgressDialog(ForgotPassword_VerifyOTP_Activity.this, R.style.AppCompact_Dialog_Transparent);
            if (!ForgotPassword_VerifyOTP_Activity.this.isFinishing()) {
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.progressbar_validate_otp));
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result != null) {
                String status;

                try {


                    JSONObject jsonObj = new JSONObject(result);
                    status = jsonObj.getString("status");
                    Log.e(TAG, "status : " + status);

                    // Status 0 stores otpVerified=true in SessionBean before opening
                    // ResetPasswordActivity. apply writes to disk asynchronously, but later reads
                    // of the same preferences see the value at once.
                    if (status.equalsIgnoreCase("0")) {
                        SharedPreferences sessionSettings = getSharedPreferences("SessionBean", MODE_PRIVATE);
                        SharedPreferences.Editor sessionEditor = sessionSettings.edit();
                        sessionEditor.putBoolean("otpVerified", true);
                        sessionEditor.apply();

                        Intent resetPassword = new Intent(getApplicationContext(), ResetPasswordActivity.class);
                        startActivity(resetPassword);
                    } else if (status.equalsIgnoreCase("1")) {
                        // Status 1 means the server rejected the code, and a mismatch error is
                        // shown on the field. Any status other than 0 or 1 leaves the screen
                        // unchanged.
                        inputLayoutOtp.setError(getString(R.string.err_msg_OTP_Mismatch));
                        inputLayoutOtp.setErrorEnabled(true);
                        inputOtp.setFocusable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An empty or non-JSON response from a failed request lands here: the
                    // connectivity screen opens if the network is down, else the failure dialog.
                    if (!NDUtils.checkNetworkAvailability(ForgotPassword_VerifyOTP_Activity.this)) {
                        Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
                        startActivity(checkInternetIntent);

                    } else {
                        DialogUtils.showDialogPositiveButton(ForgotPassword_VerifyOTP_Activity.this, getString(R.string.forgotpwd_dialog_title_opps), getString(R.string.forgotpwd_dialog_msg_connect_server), null);
                    }

                }

            } else {
                //verifying failed
                inputLayoutOtp.setError(getString(R.string.err_msg_OTP_Mismatch));
                // The null-result branch reports the same mismatch error as status 1.
                inputLayoutOtp.setErrorEnabled(true);
                inputOtp.setFocusable(true);

            }
        }

    }


}
