/*
 * Lets a customer request a password reset by mobile number. The submit button and the keyboard's
 * Done action both run forgotPassword, which validates the field and starts
 * HttpForgotPwdAsyncTask; that task calls POST on a worker thread and handles the reply on the UI
 * thread. mMobile is the state shared between these steps: it is set just before the task starts
 * and read when the reply arrives. On status "0" the number and the returned genId are saved to
 * the SessionBean preferences, the SMS receiver is enabled and the OTP verification screen opens.
 * When offline, the connectivity screen is opened, both at creation and after a failed request.
 */
package com.it.kattamitta.customer.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.common.IncomingSms;
import com.it.kattamitta.customer.common.utils.DialogUtils;
import com.it.kattamitta.customer.common.utils.NDUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {
    private final String TAG = ForgotPasswordActivity.class.getSimpleName();
    private TextInputLayout inputLayoutMobile;
    private EditText inputMobile;
    /**
     * Last number submitted; written in forgotPassword before the task starts and saved to
     * preferences by onPostExecute.
     */
    private String mMobile;
    private SharedPreferences sessionSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NDUtils.checkLocale(getBaseContext());

        // There is no return after starting the connectivity screen, so the layout and listeners
        // below are still set up and this activity stays underneath it.
        if (!NDUtils.checkNetworkAvailability(ForgotPasswordActivity.this)) {
            Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "ForgotPasswordActivity");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }

        setContentView(R.layout.content_forgot_password);
        inputLayoutMobile = (TextInputLayout) findViewById(R.id.input_layout_mobile);
        inputMobile = (EditText) findViewById(R.id.editTxtMobile);
        sessionSettings = getSharedPreferences("SessionBean", MODE_PRIVATE);

        Button btnResetPwd = (Button) findViewById(R.id.btn_resetpwd);
        assert btnResetPwd != null;
        btnResetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "button clicked ");
                forgotPassword();
            }
        });

        // Done hides the keyboard and then follows the same path as the button; returning false
        // for other actions leaves them to the default handling.
        inputMobile.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputMobile.getWindowToken(), 0);
                    forgotPassword();
                    handled = true;
                }
                return handled;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Compares the saved language with the one in the current configuration and saves only on
        // a mismatch; for example, saved "hi" against current "en" calls saveLocale("hi").
        SharedPreferences prefs = getSharedPreferences("Locale Preference", Context.MODE_PRIVATE);
        String sessionLang = prefs.getString("Saved Locale", "");

        Configuration config = getBaseContext().getResources().getConfiguration();
        String localeLang = config.locale.getLanguage();


        if (!sessionLang.equalsIgnoreCase(localeLang)) {
            NDUtils.saveLocale(sessionLang, getBaseContext());
        }
    }

    private void forgotPassword() {
        if (validateMobile()) {
            mMobile = inputMobile.getText().toString();
            Log.d(TAG, "Mobile verified.! ");

            // The URL and the number go in as two varargs, which doInBackground reads as urls[0]
            // and urls[1].
            new HttpForgotPwdAsyncTask().execute(NDUtils.getHostURL(ForgotPasswordActivity.this) + "lostPassword", mMobile);
        }
    }

    private boolean validateMobile() {
        boolean valid = true;
        String inMobile = inputMobile.getText().toString().trim();

        // Sets the error on the layout and refocuses the field when the trimmed text is empty or
        // fails the format check; a valid entry clears any earlier error.
        if (inMobile.isEmpty() || !validateMobileString(inputMobile.getText().toString().trim())) {
            inputLayoutMobile.setError(getString(R.string.err_msg_mobile));
            inputLayoutMobile.setErrorEnabled(true);
            requestFocus(inputMobile);
            valid = false;
        } else {
            inputLayoutMobile.setError(null);
            inputLayoutMobile.setErrorEnabled(false);
        }

        return valid;
    }

    private boolean validateMobileString(String mobile) {
        boolean valid = false;

        // Requires exactly 10 characters starting with 9, 8 or 7: "9876543210" passes, while
        // "6123456789" and the 11-character "98765432100" fail.
        if (!mobile.trim().isEmpty() && mobile.length() == 10 && (mobile.startsWith("9") || mobile.startsWith("8") || mobile.startsWith("7"))) {
            System.out.println("valid mobile.. returning true");
            valid = true;
        } else {
            System.out.println("invalid mobile.. returning false");
            valid = false;
        }

        return valid;
    }

    private void requestFocus(View view) {
        // Forces the soft keyboard visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Produces a two-element list, number then response body, for onPostExecute to consume.
     */
    private class HttpForgotPwdAsyncTask extends AsyncTask<String, Void, ArrayList> {
        private ProgressDialog progressDialog;

        @Override
        protected ArrayList doInBackground(String... urls) {
            // Blocking network call, allowed here because doInBackground runs off the UI thread.
            String result = POST(urls[0], urls[1]);
            Log.e(TAG, "result " + result);

            // Element order matters, because onPostExecute reads the body by index 1.
            ArrayList resultList = new ArrayList();
            resultList.add(urls[1]);
            resultList.add(result);
            return resultList;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is always created but shown only while the activity is not finishing,
            // which is why onPostExecute checks isShowing before dismissing it.
            progressDialog = new ProgressDialog(ForgotPasswordActivity.this, R.style.AppCompact_Dialog_Transparent);
            if (!ForgotPasswordActivity.this.isFinishing()) {
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.forgotpwd_progressbar_otp));
                progressDialog.show();
            }

        }

        @Override
        protected void onPostExecute(ArrayList result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result != null) {
                try {
                    // Index 1 holds the response body and index 0 the number, as built in
                    // doInBackground. The empty string POST returns after any exception fails to
                    // parse and lands in the catch.
                    JSONObject jsonObj = new JSONObject(result.get(1).toString());
                    String status = jsonObj.getString("status");
                    Log.e(TAG, "jsonObj " + jsonObj);
                    Log.e(TAG, "status  " + status);
                    // Status "0" means the reset request was accepted and "1" means the number is
                    // not registered; any other status shows nothing.
                    if (status.equalsIgnoreCase("0")) {
                        sessionSettings = getSharedPreferences("SessionBean", MODE_PRIVATE);
                        SharedPreferences.Editor sessionEditor = sessionSettings.edit();
                        sessionEditor.putString("mobile", mMobile);
                        // getString throws JSONException if genId is absent, which leads to the
                        // catch below instead of the OTP screen.
                        sessionEditor.putString("genId", jsonObj.getString("genId"));
                        // apply writes to disk in the background but updates the in-memory values
                        // at once, so the getString on the next line already sees the new genId.
                        sessionEditor.apply();
                        Log.e(TAG, "genId " + sessionSettings.getString("genId", ""));
                        // The SMS receiver is enabled before the OTP screen starts.
                        NDUtils.enableBroadcastReceiver(ForgotPasswordActivity.this, IncomingSms.class);
                        Intent verifyOtpIntent = new Intent(getApplicationContext(), ForgotPassword_VerifyOTP_Activity.class);
                        startActivity(verifyOtpIntent);
                    } else if (status.equalsIgnoreCase("1")) {
                        DialogUtils.showDialogPositiveButton(ForgotPasswordActivity.this, getString(R.string.forgotpwd_dialog_title_opps), getString(R.string.forgotpwd_dialog_unregistered_mobile), null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Offline, POST has already opened the connectivity screen.
                    if (NDUtils.checkNetworkAvailability(ForgotPasswordActivity.this)) {
                        DialogUtils.showDialogPositiveButton(ForgotPasswordActivity.this, getString(R.string.forgotpwd_dialog_title_opps), getString(R.string.forgotpwd_dialog_msg_connect_server), null);
                    }
                }
            } else {
                DialogUtils.showDialogPositiveButton(ForgotPasswordActivity.this, getString(R.string.forgotpwd_dialog_title_opps), getString(R.string.forgotpwd_dialog_msg_connect_server), null);
                Log.e(TAG, "Couldn't get any data from the url");
            }
        }

    }

    /**
     * Sends {"userID": mobile, "type": "customer"} as a UTF-8 JSON body and returns the response
     * text. Any exception, including the IOException getInputStream throws for HTTP error
     * statuses, leaves the result as "".
     */
    private String POST(String url, String mobile) {
        InputStream inputStream = null;
        String result = "";
        HttpURLConnection conn = null;
        try {
            URL postUrl = new URL(url);
            conn = (HttpURLConnection) postUrl.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Declares the JSON content type so the server parses the body written below.
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userID", mobile);
            jsonObject.put("type", "customer");

            Log.e(TAG, "" + jsonObject.toString());

            OutputStream os = conn.getOutputStream();
            os.write(jsonObject.toString().getBytes("UTF-8"));
            // The request body must be fully written and the stream closed before getInputStream
            // sends the request and waits for the reply.
            os.close();

            inputStream = conn.getInputStream();
            if (inputStream != null) {
                result = NDUtils.convertInputStreamToString(inputStream);
                Log.e(TAG, "RESULT " + result);
            } else result = "Did not work!";
        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
            // Only a lost connection leads to the connectivity screen; other failures just return
            // the empty result.
            if (!NDUtils.checkNetworkAvailability(ForgotPasswordActivity.this)) {
                Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
                startActivity(checkInternetIntent);
            }
        } finally {
            // Releases the connection whether the request succeeded or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }


    /**
     * Re-runs mobile validation after each edit when attached to the mobile field; for any other
     * view id it does nothing.
     */
    private class MyTextWatcher implements TextWatcher {

        private final View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.editTxtMobile:
                    validateMobile();
                    break;
            }
        }
    }


}
