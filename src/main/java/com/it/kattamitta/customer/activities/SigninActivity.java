package com.it.kattamitta.customer.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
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

/**
 * The launcher: signs a customer in with an email or mobile and a password, and links to
 * registration and to the forgotten-password screens. A signed-in user goes straight on to
 * MainActivity.
 */
public class SigninActivity extends AppCompatActivity {
    private static final String TAG = SigninActivity.class.getSimpleName();
    private TextInputLayout inputLayoutUserId, inputLayoutPassword;
    private EditText inputUserId, inputPassword;
    private SharedPreferences sessionSettings;
    private int backButtonCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NDUtils.checkLocale(getBaseContext());

        sessionSettings = getSharedPreferences("SessionBean", MODE_PRIVATE);
        // Already signed in: no form, straight on to the main screen.
        if (sessionSettings.getBoolean("hasLoggedIn", false)) {
            openMainActivity();
            return;
        }

        if (!NDUtils.checkNetworkAvailability(this)) {
            Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "SigninActivity");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }

        setContentView(R.layout.activity_signin);
        // Registration and a password reset start here: IncomingSms reads their code with these.
        if (savedInstanceState == null) {
            MainActivity.requestMissingPermissions(this, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        }
        inputLayoutUserId = (TextInputLayout) findViewById(R.id.input_layout_userid);
        inputLayoutPassword = (TextInputLayout) findViewById(R.id.input_layout_password);
        inputUserId = (EditText) findViewById(R.id.input_userid);
        inputPassword = (EditText) findViewById(R.id.input_password);
        Button btnSignin = (Button) findViewById(R.id.btn_signin);
        Button btnRegister = (Button) findViewById(R.id.link_register);
        Button btnForgotPassword = (Button) findViewById(R.id.link_forgot_password);

        btnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signin();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
            }
        });

        btnForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ForgotPasswordActivity.class));
            }
        });

        inputPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputPassword.getWindowToken(), 0);
                    signin();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        backButtonCount = 0;
        SharedPreferences prefs = getSharedPreferences("Locale Preference", MODE_PRIVATE);
        String sessionLang = prefs.getString("Saved Locale", "");
        Configuration config = getBaseContext().getResources().getConfiguration();
        String localeLang = config.locale.getLanguage();
        if (!sessionLang.equalsIgnoreCase(localeLang)) {
            NDUtils.saveLocale(sessionLang, getBaseContext());
        }
    }

    private void signin() {
        // Both fields are checked, so both errors show at once.
        boolean validUserId = validateUserId();
        boolean validPassword = validatePassword();
        if (validUserId && validPassword) {
            new HttpSigninAsyncTask().execute(NDUtils.getHostURL(SigninActivity.this) + "login",
                    inputUserId.getText().toString().trim(), inputPassword.getText().toString());
        }
    }

    private boolean validateUserId() {
        String userId = inputUserId.getText().toString().trim();
        // An email address or a mobile number (10 digits starting with 7, 8 or 9).
        if (!new NDUtils().isUserIDValid(userId)) {
            inputLayoutUserId.setError(getString(R.string.label_err_msg_userid));
            inputLayoutUserId.setErrorEnabled(true);
            requestFocus(inputUserId);
            return false;
        }
        inputLayoutUserId.setError(null);
        inputLayoutUserId.setErrorEnabled(false);
        return true;
    }

    private boolean validatePassword() {
        if (inputPassword.getText().toString().trim().isEmpty()) {
            inputLayoutPassword.setError(getString(R.string.label_err_msg_signin_password));
            inputLayoutPassword.setErrorEnabled(true);
            requestFocus(inputPassword);
            return false;
        }
        inputLayoutPassword.setError(null);
        inputLayoutPassword.setErrorEnabled(false);
        return true;
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void openMainActivity() {
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The first Back only warns; the second one closes the app.
        if (backButtonCount >= 1) {
            backButtonCount = 0;
            finish();
        } else {
            Toast.makeText(getApplicationContext(), R.string.signin_toast_press_exit, Toast.LENGTH_SHORT).show();
            backButtonCount++;
        }
    }

    private class HttpSigninAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... urls) {
            // urls[0] is the endpoint, urls[1] the user ID and urls[2] the password.
            return POST(urls[0], urls[1], urls[2]);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SigninActivity.this, R.style.AppCompact_Dialog_Transparent);
            if (!SigninActivity.this.isFinishing()) {
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.label_progressbar_signin));
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                JSONObject jsonObj = new JSONObject(result);
                String status = jsonObj.getString("status");
                Log.e(TAG, "status  " + status);
                if (status.equalsIgnoreCase("0")) {
                    JSONObject profileObj = jsonObj.getJSONObject("profile");
                    SharedPreferences.Editor sessionEditor = sessionSettings.edit();
                    sessionEditor.putString("genId", profileObj.getString("profileID"));
                    sessionEditor.putString("mobile", profileObj.optString("mobile"));

                    // An account whose SMS code was never verified goes on to the code screen.
                    if (!"verified".equalsIgnoreCase(profileObj.optString("accountStatus"))) {
                        sessionEditor.putBoolean("hasLoggedIn", false);
                        sessionEditor.putBoolean("isAccountVerified", false);
                        sessionEditor.apply();
                        NDUtils.enableBroadcastReceiver(SigninActivity.this, IncomingSms.class);
                        startActivity(new Intent(getApplicationContext(), RegisterActivity2.class));
                        return;
                    }

                    sessionEditor.putBoolean("hasLoggedIn", true);
                    sessionEditor.putBoolean("isAccountVerified", true);
                    sessionEditor.putString("profile_handshake_token", jsonObj.getString("token"));
                    sessionEditor.putString("emailAddress", profileObj.optString("email"));
                    sessionEditor.putString("name", profileObj.optString("name"));
                    sessionEditor.putString("accountType", profileObj.optString("type", "customer"));
                    sessionEditor.putString("referralCode", profileObj.optString("code"));
                    sessionEditor.putString("profileAddress", profileObj.optString("profileAddress"));
                    sessionEditor.apply();

                    // The push token is sent once per sign-in session, as after registration.
                    if (!sessionSettings.getBoolean("sentTokenToServer", false)
                            && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SigninActivity.this) == ConnectionResult.SUCCESS) {
                        startService(new Intent(getApplicationContext(), RegistrationIntentService.class));
                    }
                    openMainActivity();
                } else {
                    String errMessage = jsonObj.optString("errorMessage", getString(R.string.label_signin_failed));
                    String desc = jsonObj.optString("description", getString(R.string.signin_dialog_title));
                    DialogUtils.showDialogPositiveButton(SigninActivity.this, desc, errMessage, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (!NDUtils.checkNetworkAvailability(SigninActivity.this)) {
                    Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
                    checkInternetIntent.putExtra("caller", "SigninActivity");
                    startActivity(checkInternetIntent);
                } else {
                    DialogUtils.showDialogPositiveButton(SigninActivity.this, getString(R.string.signin_dialog_title),
                            getString(R.string.label_signin_failed), null);
                }
            }
        }
    }

    /**
     * Sends {"userID", "password", "type": "customer"} as UTF-8 JSON and returns the response
     * body, or "" if anything throws.
     */
    private String POST(String url, String userID, String password) {
        InputStream inputStream;
        String result = "";
        try {
            URL postUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) postUrl.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userID", userID);
            jsonObject.put("password", password);
            jsonObject.put("type", "customer");

            OutputStream os = conn.getOutputStream();
            os.write(jsonObject.toString().getBytes("UTF-8"));
            os.close();

            // A refused sign-in may come with an error status; its body still carries the message.
            inputStream = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (inputStream != null) {
                result = NDUtils.convertInputStreamToString(inputStream);
                Log.e(TAG, "RESULT " + result);
            } else result = "Did not work!";
        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
        }
        return result;
    }
}
