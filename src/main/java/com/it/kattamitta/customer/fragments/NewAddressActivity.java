/*
 * An Android screen that lets a signed-in customer edit the profile address kept in the
 * "SessionBean" preferences and send it to the server. onCreate fills the field from those
 * preferences and checks its length as the user types. On Done, an unchanged address just returns
 * to the profile screen, while a changed one starts HttpProfileAsyncTask. That task runs PUT off
 * the main thread, then onPostExecute reads the reply's status and writes the new values back or
 * shows a dialog. The sessionSettings field is shared by all these steps and is assigned in
 * onCreate before any of them can run.
 */
package com.it.kattamitta.customer.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.activities.CheckInternetStatusActivity;
import com.it.kattamitta.customer.common.utils.DialogUtils;
import com.it.kattamitta.customer.common.utils.NDUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddressActivity extends AppCompatActivity {
    private EditText edtUserProfileAddress;
    private TextInputLayout inputLayoutProfileAddress;
    private Button btnDone;
    private Button btnCancel;
    private Context context;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NDUtils.checkLogin(getBaseContext());
        NDUtils.checkLogin(getBaseContext());

        // startActivity does not end this method, so when offline the layout below is still built
        // and this activity stays under the internet-status screen. The extra "caller" passes this
        // screen's name to that screen.
        if (! NDUtils.checkNetworkAvailability(this))
        {
            final Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "NewAddressActivity");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }

        setContentView(R.layout.activity_new_address);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.cart_btn_new_addr);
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

        edtUserProfileAddress = (EditText)findViewById(R.id.etAddress);
        btnDone = (Button)findViewById(R.id.buttonDone);
        btnCancel = (Button)findViewById(R.id.buttonCancel);
        inputLayoutProfileAddress = (TextInputLayout)findViewById(R.id.input_layout_profileAddress);
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.button_alpha);
        btnCancel.setAnimation(myAnim);
        btnDone.setAnimation(myAnim);

        // The watcher is added further down, so this setText does not trigger it. With no saved
        // address the field shows a single space, and the first edit that keeps that leading space
        // clears the whole field.
        edtUserProfileAddress.setText(sessionSettings.getString("profileAddress", " "));
        // finish() only marks the activity as finishing, so the fragment transaction below is
        // still committed on it afterwards.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                view.startAnimation(myAnim);
                finish();
                MyProfile_Fragment profileFragment = new MyProfile_Fragment();
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, profileFragment).commit();
            }
        });

        edtUserProfileAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        edtUserProfileAddress.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }


            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // A leading space clears the whole field
                if (charSequence.length() > 0) {
                    // Clearing the text fires onTextChanged again with an empty sequence, and the
                    // length check above ends that second call, so it does not loop.
                    if (charSequence.subSequence(0, 1).toString().equalsIgnoreCase(" ")) {
                        edtUserProfileAddress.setText("");
                    }
                }
            }


            // This runs after every edit. It only sets or clears the error text, and its return
            // value is ignored here.
            public void afterTextChanged(Editable editable) {
                validateAddress();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                view.startAnimation(myAnim);
                String updatedValue = edtUserProfileAddress.getText().toString();
                // The minimum is 10 characters. "12 Main St" is exactly 10 and passes, while "Main
                // St" has 7 and falls through to the error branch.
                if (updatedValue != null && updatedValue.length() >= 10) {
                    // Here the default is "", unlike the " " used when filling the field. So an
                    // empty saved address never matches a 10-character entry, and that entry is
                    // always sent.
                    if (updatedValue.equals(sessionSettings.getString("profileAddress", ""))) {
                        finish();
                        MyProfile_Fragment profileFragment = new MyProfile_Fragment();
                        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, profileFragment).commit();
                    } else {
                        inputLayoutProfileAddress.setErrorEnabled(false);
                        // Done stays disabled until onPostExecute turns it back on, which stops a
                        // second PUT from starting while one is running.
                        btnDone.setEnabled(false);

                        String restUrl = NDUtils.getHostURL(getApplicationContext());
                        // The argument order must match the indices read in doInBackground: url,
                        // name, email, address, genId, mobile.
                        new HttpProfileAsyncTask().execute(restUrl + "profile", sessionSettings.getString("name", ""), sessionSettings.getString("emailAddress", ""), updatedValue, sessionSettings.getString("genId", ""), sessionSettings.getString("mobile", ""));
                    }
                } else {
                    inputLayoutProfileAddress.setError(getString(R.string.address_not_changed));
                    inputLayoutProfileAddress.setErrorEnabled(true);
                }
            }
        });
    }


    /**
     * The isEmpty test is covered by the length test. A short address only gets the error text;
     * nothing is blocked here.
     */
    private boolean validateAddress() {
        String updatedAddress = edtUserProfileAddress.getText().toString();
        if (updatedAddress.isEmpty() || updatedAddress.length() < 10) {
            inputLayoutProfileAddress.setError(getString(R.string.address_not_changed));
            return false;
        }
        inputLayoutProfileAddress.setError(null);
        inputLayoutProfileAddress.setErrorEnabled(false);
        return true;
    }

    private void hideKeyboard(View v) {
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private SharedPreferences sessionSettings;

    /**
     * When the language saved under "Saved Locale" differs, ignoring case, from the current
     * configuration's language, it is handed to NDUtils.saveLocale each time the screen resumes.
     */
    public void onResume() {
        super.onResume();
        String sessionLang = getSharedPreferences("Locale Preference", Context.MODE_PRIVATE).getString("Saved Locale", "");
        Configuration config = getBaseContext().getResources().getConfiguration();
        String localeLang = config.locale.getLanguage();
        if (!sessionLang.equalsIgnoreCase(localeLang)) {
            NDUtils.saveLocale(sessionLang, getBaseContext());
        }
    }

    /**
     * Called from doInBackground, so it runs off the main thread. It returns the response body, or
     * "" on any exception. HttpURLConnection's getInputStream throws for error HTTP statuses, so a
     * server rejection also ends with "".
     */
    private String PUT(String url, String name, String email, String address, String genid, String mobile) {
        String result = "";
        try {
            URL requestUrl = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection)requestUrl.openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("PUT");
            httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The session token read from preferences is sent as the Authorization header.
            httpURLConnection.setRequestProperty("Authorization", sessionSettings.getString("profile_handshake_token", ""));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("profileID", genid);
            jsonObject.put("name", name);
            jsonObject.put("email", email);
            jsonObject.put("profileAddress", address);
            jsonObject.put("type", "customer");
            jsonObject.put("mobile", mobile);
            OutputStream os = httpURLConnection.getOutputStream();
            // The body is encoded as UTF-8 to match the charset declared in the Content-Type
            // header.
            os.write(jsonObject.toString().getBytes("UTF-8"));
            os.close();
            InputStream inputStream = httpURLConnection.getInputStream();
            if (inputStream != null) {
                result = NDUtils.convertInputStreamToString(inputStream);
            } else {
                result = "Did not work!";
            }
        } catch (Exception e) {

            // Only when the device is offline does the internet-status screen open. In either case
            // the caller still gets "".
            if(! NDUtils.checkNetworkAvailability(this)) {
                final Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
                startActivity(checkInternetIntent);
            }
        }
        return result;
    }

    /**
     * Takes six strings in the order given at execute. It returns a list of the five form values
     * followed by the raw PUT response, so the response is at index 5.
     */
    private class HttpProfileAsyncTask extends AsyncTask<String, Void, ArrayList> {
        private ProgressDialog progressDialog;

        protected ArrayList doInBackground(String... urls) {
            String result = PUT(urls[0], urls[1], urls[2], urls[3], urls[4], urls[5]);
            // The URL is left out, so every index is one lower than in urls: 0 is name, 1 email, 2
            // address, 3 genId, 4 mobile.
            ArrayList resultList = new ArrayList();
            resultList.add(urls[1]);
            resultList.add(urls[2]);
            resultList.add(urls[3]);
            resultList.add(urls[4]);
            resultList.add(urls[5]);
            resultList.add(result);
            return resultList;
        }

        protected void onPreExecute() {

            // The dialog is always created but only shown while the activity is not finishing.
            // That is why onPostExecute checks isShowing before dismissing it.
            progressDialog = new ProgressDialog(NewAddressActivity.this,R.style.AppCompact_Dialog_Transparent);
            if (!NewAddressActivity.this.isFinishing()) {
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.profile_progressbar));
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(ArrayList result) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Re-enabled whatever the outcome, so the user can retry after a failure.
            btnDone.setEnabled(true);

            if (result != null) {
                try {
                    // When PUT fails it returns "", and the JSONObject constructor throws on that.
                    // The exception is caught below, so no preference is written, and the
                    // update-failed message shows unless PUT has opened the internet-status screen.
                    JSONObject jsonObj = new JSONObject(result.get(5).toString());
                    String status = jsonObj.getString("status");
                    // Status "0" means success. Only name, email and address are written back;
                    // genId and mobile were sent unchanged.
                    if (status.equalsIgnoreCase("0")) {
                        sessionSettings = getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sessionSettings.edit();
                        editor.putString("name", result.get(0).toString());
                        editor.putString("emailAddress", result.get(1).toString());
                        editor.putString("profileAddress", result.get(2).toString());
                        editor.apply();
                        // commitAllowingStateLoss lets the transaction go through even if the
                        // activity state was already saved while the request ran.
                        if (!NewAddressActivity.this.isFinishing()) {
                            MyProfile_Fragment profileFragment = new MyProfile_Fragment();
                            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, profileFragment).commitAllowingStateLoss();
                            finish();
                        }
                    } else if (status.equalsIgnoreCase("1")) {
                        String errorMessage = jsonObj.getString("errorMessage");
                        if (!errorMessage.contains("Invalid Session")) {
                            DialogUtils.showDialogPositiveButton(NewAddressActivity.this, getString(R.string.dialog_title_opps), getString(R.string.profile_dialog_updated_fail), null);
                        } else {
                            DialogUtils.invalidSessionDialogPositiveButton(NewAddressActivity.this, getString(R.string.dialog_title_opps), errorMessage, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When the device is offline no dialog is shown here, leaving that case to the
                    // internet-status screen that PUT may have opened.
                    if (NDUtils.checkNetworkAvailability(NewAddressActivity.this)) {
                        DialogUtils.showDialogPositiveButton(NewAddressActivity.this, getString(R.string.dialog_title_opps), getString(R.string.profile_dialog_updated_fail), null);
                    }
                }
            } else {
                Log.e(TAG, "Couldn't get any data from the url");
            }
        }
    }

    /**
     * Used as the log tag for the error line in onPostExecute.
     */
    private static final String TAG = NewAddressActivity.class
            .getSimpleName();
}
