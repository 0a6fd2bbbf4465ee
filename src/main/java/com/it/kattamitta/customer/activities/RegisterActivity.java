/*
 * Runs the customer sign-up screen: it validates mobile, password, email and name as the user
 * types and again on submit, then posts the details as JSON to the host's "profile" endpoint on a
 * background task. next() copies the field texts into the m* fields, HttpRegisterAsyncTask builds
 * registerBean from them and calls POST, and onPostExecute reads the same bean back to fill the
 * "SessionBean" preferences. On a "0" status it opens RegisterActivity2 and enables the
 * IncomingSms receiver; on "1" it maps the server's error text to a local message in a dialog.
 * Going offline at start or during the request opens CheckInternetStatusActivity.
 */
package com.it.kattamitta.customer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.beans.RegisterBean;
import com.it.kattamitta.customer.common.IncomingSms;
import com.it.kattamitta.customer.common.utils.DialogUtils;
import com.it.kattamitta.customer.common.utils.NDUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    private static final String TAG = RegisterActivity.class.getSimpleName();
    private static final String PREFS_NAME = "MyPrefsFile";
    private TextInputLayout inputLayoutMobile, inputLayoutPassword, inputLayoutEmail, inputLayoutName;
    private EditText inputMobile, inputPassword, inputEmail, inputName, inputReferralCode;
    /**
     * Filled in doInBackground and read later in onPostExecute, so a result is always paired with
     * the bean of the request that produced it.
     */
    private RegisterBean registerBean;
    /**
     * Snapshot of the field texts taken in next() on the UI thread, so the background task never
     * reads the EditText views directly.
     */
    private String mMobile, mPassword, mEmail, mName, mReferralCode;
    private CheckBox tcCheckbox;
    private boolean isUniquenessChecked = false;
    private boolean isNameUnique = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NDUtils.checkLocale(getBaseContext());
        // When offline, the connectivity screen is started but this method still goes on to build
        // the layout, so this activity sits beneath it.
        if (!NDUtils.checkNetworkAvailability(this)) {
            Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "RegisterActivity");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        setContentView(R.layout.activity_register);

        inputLayoutMobile = (TextInputLayout) findViewById(R.id.input_layout_mobile);
        inputLayoutPassword = (TextInputLayout) findViewById(R.id.input_layout_password);
        inputLayoutEmail = (TextInputLayout) findViewById(R.id.input_layout_email);
        inputLayoutName = (TextInputLayout) findViewById(R.id.input_layout_name);
        TextInputLayout inputLayoutReferralCode = (TextInputLayout) findViewById(R.id.input_layout_referralCode);
        inputMobile = (EditText) findViewById(R.id.input_mobile);
        inputPassword = (EditText) findViewById(R.id.input_password);
        inputEmail = (EditText) findViewById(R.id.input_email);
        inputName = (EditText) findViewById(R.id.input_name);
        inputReferralCode = (EditText) findViewById(R.id.input_referralCode);
        Button btnNext = (Button) findViewById(R.id.btn_next);

        inputMobile.addTextChangedListener(new MyTextWatcher(inputMobile));
        inputPassword.addTextChangedListener(new MyTextWatcher(inputPassword));
        inputEmail.addTextChangedListener(new MyTextWatcher(inputEmail));
        inputName.addTextChangedListener(new MyTextWatcher(inputName));
        // This watcher gets the layout rather than the EditText, so its id matches no case in
        // afterTextChanged and typing a referral code triggers no validation.
        inputReferralCode.addTextChangedListener(new MyTextWatcher(inputLayoutReferralCode));

        assert btnNext != null;
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        // Pressing the keyboard's Done action on the last field hides the keyboard and submits
        // exactly as the Next button does; other actions are left to the system by returning
        // false.
        inputReferralCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputReferralCode.getWindowToken(), 0);
                    next();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onResume() {  // After a pause OR at startup
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("Locale Preference", MODE_PRIVATE);
        String sessionLang = prefs.getString("Saved Locale", "");
        Configuration config = getBaseContext().getResources().getConfiguration();
        String localeLang = config.locale.getLanguage();
        // With no locale stored, the empty default differs from any real language, so saveLocale
        // runs on every resume until one is saved.
        if (!sessionLang.equalsIgnoreCase(localeLang)) {
            NDUtils.saveLocale(sessionLang, getBaseContext());
        }
    }

    /**
     * Reads the raw, untrimmed text of every field into the shared fields, and starts one request
     * only when all checks pass.
     */
    private void next() {
        mMobile = inputMobile.getText().toString();
        mPassword = inputPassword.getText().toString();
        mEmail = inputEmail.getText().toString();
        mName = inputName.getText().toString();
        mReferralCode = inputReferralCode.getText().toString();
        if (validateScreen()) {
            // The endpoint is the configured host URL with "profile" appended, so the host value
            // must end with its own separator.
            new HttpRegisterAsyncTask().execute(NDUtils.getHostURL(getApplicationContext()) + "profile");
        }
    }

    /**
     * Each validator is called first in its expression, so all of them run even after one fails
     * and every field shows its own error. Writing valid && validateX() would short-circuit and
     * leave later errors hidden.
     */
    private boolean validateScreen() {
        boolean valid = validateMobile();
        valid = validatePassword() && valid;
        valid = validateEmail() && valid;
        valid = validateName() && valid;
        return valid;
    }

    /**
     * Accepts exactly ten characters beginning with 7, 8 or 9. For example "9876543210" passes,
     * while "6123456789" (wrong first digit) and "987654321" (nine characters) fail. Only the
     * first character is checked, not that the rest are digits.
     */
    private boolean validateMobileString(String mobile) {

        if (mobile.trim().isEmpty() || mobile.length() != 10 || !(mobile.startsWith("9") || mobile.startsWith("8") || mobile.startsWith("7"))) {
            return false;
        } else {
            return true;
        }
    }

    private boolean validateMobile() {

        // The input is trimmed before the length check, so leading or trailing spaces around a
        // ten-digit number do not make it fail.
        if (!inputMobile.getText().toString().trim().isEmpty() && validateMobileString(inputMobile.getText().toString().trim())) {
            inputLayoutMobile.setError(null);
            // Clearing the error text alone leaves the error area reserved, so error display is
            // also switched off to collapse it.
            inputLayoutMobile.setErrorEnabled(false);
            return true;
        } else {
            inputLayoutMobile.setError(getString(R.string.err_msg_mobile));
            return false;
        }

    }

    /**
     * A password is required, and must be at least three characters after trimming; "ab " trims to
     * "ab" and gets the minimum-length message.
     */
    private boolean validatePassword() {
        if (inputPassword.getText().toString().trim().isEmpty()) {
            inputLayoutPassword.setError(getString(R.string.err_msg_password));
            return false;
        } else if (inputPassword.getText().toString().trim().length() < 3) {
            inputLayoutPassword.setError(getString(R.string.err_msg_password_minlength));
            return false;
        } else {
            inputLayoutPassword.setError(null);
            inputLayoutPassword.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Email is optional: an empty field passes and clears any error, and only non-empty text must
     * match the platform email pattern.
     */
    private boolean validateEmail() {
        String email = inputEmail.getText().toString().trim();
        if (!email.isEmpty() && !isValidEmail(email)) {
            inputLayoutEmail.setError(getString(R.string.err_msg_emailAddress));
            return false;
        } else {
            inputLayoutEmail.setError(null);
            inputLayoutEmail.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * A name is required and must have at least two characters after trimming, so " a " is
     * rejected with the minimum-length message.
     */
    private boolean validateName() {
        String name = inputName.getText().toString().trim();
        if (name.isEmpty()) {
            inputLayoutName.setError(getString(R.string.err_msg_name));
            return false;
        } else if (name.length() < 2) {
            inputLayoutName.setError(getString(R.string.err_msg_name_minlength));
            return false;
        } else {
            inputLayoutName.setError(null);
            inputLayoutName.setErrorEnabled(false);
            return true;
        }
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Re-runs the matching validator after every edit, so an error appears or disappears while the
     * user types instead of only on submit.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // The switch keys on the id of the view passed to the constructor, so only the
            // password, mobile, email and name fields are checked here.
            switch (view.getId()) {
                case R.id.input_password:
                    validatePassword();
                    break;
                case R.id.input_mobile:
                    validateMobile();
                    break;
                case R.id.input_email:
                    validateEmail();
                    break;
                case R.id.input_name:
                    validateName();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The keyboard is forced visible only when the view actually takes focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Runs the registration request: onPreExecute and onPostExecute run on the UI thread, and
     * doInBackground runs the blocking network call between them.
     */
    private class HttpRegisterAsyncTask extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... urls) {
            registerBean = new RegisterBean();
            registerBean.setMobile(mMobile);
            registerBean.setPassword(mPassword);
            registerBean.setEmailAddr(mEmail);
            registerBean.setName(mName);
            registerBean.setReferralCode(mReferralCode);
            return POST(urls[0], registerBean);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(RegisterActivity.this, R.style.AppCompact_Dialog_Transparent);
            // The dialog is shown only while the activity is not finishing, since showing a window
            // for a finishing activity can fail.
            if (!isFinishing()) {
                progressDialog.setIndeterminate(true);
                // Not cancelable, so the user cannot dismiss it and submit a second request while
                // this one is running.
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.progressbar_creating_account));
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Checked before dismissing because the dialog may never have been shown if the
            // activity was finishing in onPreExecute.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Log.e(TAG, "result   " + result);
            // POST returns an empty string rather than null when the request fails; that text
            // fails JSON parsing, so failures end in the catch block below.
            if (result != null) {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(result);
                    String status = jsonObj.getString("status");
                    Log.e(TAG, "jsonObj " + jsonObj);
                    Log.e(TAG, "status  " + status);
                    // Status "0" means the account was created. Any status other than "0" or "1"
                    // falls through both branches and shows nothing.
                    if (status.equalsIgnoreCase("0")) {
                        // Stores the new account as unverified and not logged in, keyed by the
                        // server's genId, for later screens to read from "SessionBean".
                        SharedPreferences sharedPreferences = getSharedPreferences("SessionBean", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("accountType", "customer");
                        editor.putString("genId", jsonObj.getString("genId"));
                        editor.putBoolean("isAccountVerified", false);
                        editor.putBoolean("hasLoggedIn", false);
                        editor.putString("mobile", registerBean.getMobile());
                        editor.putString("emailAddress", registerBean.getEmailAddr());
                        editor.putString("password", registerBean.getPassword());
                        editor.putString("name", registerBean.getName());
                        editor.apply();
                        // The SMS receiver is enabled only after a successful sign-up, just before
                        // the next registration step opens.
                        NDUtils.enableBroadcastReceiver(RegisterActivity.this, IncomingSms.class);
                        Intent newRegister = new Intent(RegisterActivity.this.getApplicationContext(), RegisterActivity2.class);
                        RegisterActivity.this.startActivity(newRegister);
                    } else if (status.equalsIgnoreCase("1")) {
                        String incomingMsg = jsonObj.getString("errorMessage");
                        String errMessage;
                        // The server message is matched by substring against local strings in this
                        // order, so the first match wins; anything unmatched gets the generic
                        // error text.
                        if (incomingMsg.contains(getString(R.string.email_already_registered))) {
                            errMessage = getString(R.string.profile_email_alreday_use);
                        } else if (incomingMsg.contains(getString(R.string.email_mobile_number_already_registered))) {
                            errMessage = getString(R.string.email_mobile_number_already_registered_err_msg);
                        } else if (incomingMsg.contains(getString(R.string.mobile_already_registered))) {
                            errMessage = getString(R.string.dialog_register_email);
                        } else {
                            errMessage = getString(R.string.dialog_wrong_msg);
                        }
                        // The server's "description" becomes the dialog title and the mapped local
                        // text its message.
                        String desc = jsonObj.getString("description");
                        DialogUtils.showDialogPositiveButton(RegisterActivity.this, desc, errMessage, null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Offline, POST has already opened the connectivity screen.
                    if (NDUtils.checkNetworkAvailability(RegisterActivity.this)) {
                        DialogUtils.showDialogPositiveButton(RegisterActivity.this, getString(R.string.dialog_title_opps), getString(R.string.dialog_wrong_msg), null);
                    }
                }
            } else {
                Log.e(TAG, "Couldn't get any data from the url");
            }
        }
    }


    /**
     * Returns the response body as a string, or an empty string when any step throws. A response
     * code of 400 or above makes getInputStream throw, so server-side errors also produce an empty
     * result rather than the error body.
     */
    public String POST(String url, RegisterBean registerBean) {
        InputStream inputStream;
        String result = "";
        HttpURLConnection conn = null;
        try {
            // 1. create URL
            URL postUrl = new URL(url);

            // 2. make POST request to the given URL
            conn = (HttpURLConnection) postUrl.openConnection();
            // Output must be enabled before getOutputStream is called, otherwise the request body
            // cannot be written.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            Log.e(TAG, "POST REGI " + registerBean.getEmailAddr());
            Log.e(TAG, "POST REGI " + registerBean.getMobile());
            Log.e(TAG, "POST REGI " + registerBean.getName());
            Log.e(TAG, "POST regi referral code " + registerBean.getReferralCode());

            // The request body uses the server's key names, which differ from the bean's:
            // emailAddr is sent as "email" and the referral code as "code", with "type" fixed to
            // "customer".
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", registerBean.getEmailAddr());
            jsonObject.put("password", registerBean.getPassword());
            jsonObject.put("type", "customer");
            jsonObject.put("mobile", registerBean.getMobile());
            jsonObject.put("name", registerBean.getName());
            jsonObject.put("code", registerBean.getReferralCode());

            // Send the JSON as a String
            OutputStream os = conn.getOutputStream();
            // The body is encoded as UTF-8 to match the charset declared in the Content-Type
            // header.
            os.write(jsonObject.toString().getBytes("UTF-8"));
            os.close();

            // 3. open input stream to read the response
            inputStream = conn.getInputStream();

            // 4. Process data we get in InputStream from Server
            if (inputStream != null) {
                result = NDUtils.convertInputStreamToString(inputStream);
                Log.e(TAG, "RESULT " + result);
            } else {
                result = "Did not work!";
            }
        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
            // Only a failure while offline opens the connectivity screen; an online failure just
            // returns the empty result for onPostExecute to handle.
            if (!NDUtils.checkNetworkAvailability(this)) {
                Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
                startActivity(checkInternetIntent);
            }
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the connection whether the request succeeded
                // or threw.
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * True only when an active network exists and reports itself connected; a missing active
     * network counts as offline.
     */
    public boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), SigninActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
