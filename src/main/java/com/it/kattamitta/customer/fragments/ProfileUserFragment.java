/*
 * An activity lets a signed-in customer edit one profile value, either the name or the email
 * address, and send it to the server. The "flag" entry in the "SessionBean" preferences picks
 * which value is edited. Done checks the text locally. A name goes straight to a PUT on the
 * "profile" endpoint. An email first goes through a POST to "isUnique", whose task then starts the
 * same PUT. When the PUT reports success, the stored name, email and address are rewritten and the
 * activity closes into MyProfile_Fragment.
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

/**
 * Screen state lives in the fields set in onCreate, and the two nested AsyncTasks read and write
 * it from their onPostExecute callbacks on the main thread.
 */
public class ProfileUserFragment extends AppCompatActivity
{
    private static final String TAG = ProfileUserFragment.class.getSimpleName();
    private EditText edtUserProfile;
    private Button btnDone;
    private Button btnCancel;
    private TextInputLayout inputLayoutProfileText;
    /**
     * Session values (flag, name, emailAddress, profileAddress, genId, mobile, the auth token) are
     * read from here; a successful update writes name, email and address back through it.
     */
    private SharedPreferences sessionSettings ;
    private Context context ;
    /**
     * Builds the screen and wires the listeners; every network call starts from the Done handler.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        NDUtils.checkLogin(this.getBaseContext());
        NDUtils.checkLogin(this.getBaseContext());
        // With no network the internet-status screen is started with a caller extra, but the setup
        // below still runs.
        if(!NDUtils.checkNetworkAvailability(this))
        {
            Intent intent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
            intent.putExtra("caller", "ProfileUserFragment");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        setContentView(R.layout.activity_profile);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.profileUserfrg_title);
        }

        // The toolbar's up arrow behaves like the back button.
        if(toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

         sessionSettings = getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
         edtUserProfile = (EditText)findViewById(R.id.etUser);
         btnDone = (Button)findViewById(R.id.buttonDone);
        btnCancel = (Button)findViewById(R.id.buttonCancel);
        inputLayoutProfileText = (TextInputLayout) findViewById(R.id.input_layout_profileText);

        // One Animation instance is shared by both buttons and replayed on each click.
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.button_alpha);
        btnCancel.setAnimation(myAnim);
        btnDone.setAnimation(myAnim);

        // The text is set before the watcher below is attached, so a leading space here, such as
        // the single-space default when "etValue" is absent, is not cleared by it.
        edtUserProfile.setText(sessionSettings.getString("etValue"," "));

        // Cancel closes the activity and puts MyProfile_Fragment into the content view without
        // sending anything.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(myAnim);
                finish();
                MyProfile_Fragment profileFragment = new MyProfile_Fragment();
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content,profileFragment).commit();
            }
        });

        // The soft keyboard is hidden whenever the field loses focus.
        edtUserProfile.setOnFocusChangeListener(new View.OnFocusChangeListener() /** event handler for focus changes */
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(!hasFocus) {/** if the view is losing the focus */
                    hideKeyboard(v);
                }
            }
        });


        edtUserProfile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A first character that is a space wipes the whole field, so " Ann" becomes empty
                // rather than "Ann".
                if (charSequence.length() > 0 && charSequence.subSequence(0, 1).toString().equalsIgnoreCase(" ")) {
                    edtUserProfile.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs the length check on every edit so the error under the field follows the
                // typing.
                validateEdtUserProfile();
            }
        });


        btnDone.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                view.startAnimation(myAnim);
                String updatedValue = edtUserProfile.getText().toString();
                // The flag decides the path: "1" edits the name, "2" edits the email, and any
                // other value sends nothing.
                String flag = sessionSettings.getString("flag","");
                // Entries under 2 characters are rejected untrimmed; for example, "A" fails, while
                // "Al" moves on to the per-flag checks.
                if (updatedValue == null || updatedValue.length() < 2)
                {
                    switch (flag){
                        case "1": // NAME
                            inputLayoutProfileText.setError(getString(R.string.name_not_changed));
                            break;
                        case "2": // EMAIL
                            inputLayoutProfileText.setError(getString(R.string.emial_not_changed));
                            break;
                    }
                    inputLayoutProfileText.setErrorEnabled(true);

                }else {
                    switch (flag){
                        case "1": // NAME
                            // A changed name goes straight to the PUT with no uniqueness check; an
                            // unchanged name just closes the screen.
                            if(!updatedValue.equals(sessionSettings.getString("name", ""))) {
                                // Disabled to stop repeat submits. It is re-enabled when the
                                // uniqueness check reports a clash or the update's answer comes back.
                                btnDone.setEnabled(false);
                                inputLayoutProfileText.setError(null);
                                inputLayoutProfileText.setErrorEnabled(false);
                                HttpProfileAsyncTask profileTask = new HttpProfileAsyncTask();
                                // Argument order is URL, name, email, address, genId, mobile,
                                // which HttpProfileAsyncTask passes to PUT by position.
                                profileTask.execute(NDUtils.getHostURL(getApplicationContext()) + "profile", updatedValue, sessionSettings.getString("emailAddress", ""),sessionSettings.getString("profileAddress", ""), sessionSettings.getString("genId", ""), sessionSettings.getString("mobile", ""));

                            } else{
                                finish();
                                MyProfile_Fragment profileFragment = new MyProfile_Fragment();
                                getSupportFragmentManager().beginTransaction().replace(android.R.id.content,profileFragment).commit();
                            }

                            break;
                        case "2": // EMAIL
                            // The email must pass NDUtils.isEmailValid before anything is sent.
                            if (!NDUtils.isEmailValid(updatedValue)) {
                                inputLayoutProfileText.setError(getString(R.string.emial_not_changed));
                                inputLayoutProfileText.setErrorEnabled(true);
                            } else {
                                // Only a changed email is checked for uniqueness; the same email
                                // as stored just returns to the profile screen.
                                if (!updatedValue.equals(sessionSettings.getString("emailAddress", ""))){
                                    btnDone.setEnabled(false);
                                    inputLayoutProfileText.setError(null);
                                    inputLayoutProfileText.setErrorEnabled(false);
                                    HttpIsUniqueAsyncTask httpIsUniqueAsyncTask = new HttpIsUniqueAsyncTask();
                                    // The third argument "true" marks the value as an email;
                                    // HttpIsUniqueAsyncTask reads it back to pick the field it
                                    // updates and the error text it shows.
                                    httpIsUniqueAsyncTask.execute(NDUtils.getHostURL(getApplicationContext()) + "isUnique", updatedValue, "true");
                                }else{
                                    finish();
                                    MyProfile_Fragment profileFragment = new MyProfile_Fragment();
                                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content,profileFragment).commit();
                                }

                            }
                            break;
                    }
                }
            }
        });

    }
    /**
     * The text is trimmed and must be at least 3 characters. For example, "  Jo " trims to "Jo"
     * and gets the flag's error text, while "Joe" clears the error and returns true.
     */
    private boolean validateEdtUserProfile() {
        boolean isValid = false;
        String updatedValue = edtUserProfile.getText().toString().trim();
        String flag = sessionSettings.getString("flag","");
        if (updatedValue != null && updatedValue.length() < 3 ) {
            switch (flag){
                case "1": // NAME
                    inputLayoutProfileText.setError(getString(R.string.name_not_changed));
                    break;
                case "2": // EMAIL
                    inputLayoutProfileText.setError(getString(R.string.emial_not_changed));
                    break;
            }
        } else {
            inputLayoutProfileText.setError(null);
            inputLayoutProfileText.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    /**
     * The keyboard is hidden against the window token of the view that lost focus.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); /** hiding the keyboard */
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onResume(){
        super.onResume();
        SharedPreferences sharedpreferences = getSharedPreferences("Locale Preference", Context.MODE_PRIVATE);
        String lang = sharedpreferences.getString("Saved Locale", "");
        Configuration config = getBaseContext().getResources().getConfiguration();
        String localeLang = config.locale.getLanguage();
        if(!lang.equalsIgnoreCase(localeLang)) {
            NDUtils.saveLocale(lang, getBaseContext());
        }
    }

    /**
     * The update is sent as a JSON body with a PUT. The method returns the raw response text, or
     * an empty string when any exception is thrown.
     */
    private  String PUT(String url, String name ,String email , String address , String genid , String mobile)
    {
        String result = "";
        InputStream inputStream = null;

        try {
            URL requestUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("PUT");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The Authorization header carries the stored "profile_handshake_token" value as is.
            conn.setRequestProperty("Authorization",  sessionSettings.getString("profile_handshake_token", ""));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("profileID", genid);
            jsonObject.put("name", name);
            jsonObject.put("email", email);
            jsonObject.put("profileAddress", address);
            jsonObject.put("mobile", mobile);
            // Every update is tagged as a customer profile and sends all five profile fields, so
            // the values that were not edited are re-sent from the session.
            jsonObject.put("type", "customer");

            Log.e(TAG, "name  "+name);
            Log.e(TAG, "genid "+genid);
            Log.e(TAG, "address  "+address);
            Log.e(TAG, "email "+email);
            Log.e(TAG, "mobile "+mobile);
            Log.e(TAG, ""+jsonObject.toString());
            OutputStream os = conn.getOutputStream();
            os.write(jsonObject.toString().getBytes("UTF-8"));
            os.close();

            // getInputStream throws on an HTTP error status, so those replies fall into the catch
            // and leave the result empty.
            inputStream = conn.getInputStream();
            if (inputStream != null) {
                result = NDUtils.convertInputStreamToString(inputStream);
                Log.e(TAG, "RESULT " + result);
            }
            else
                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
            // After a failure, the internet-status screen is opened only if the device has no
            // network; otherwise the empty result is returned quietly.
            if (!NDUtils.checkNetworkAvailability(this)) {
                Intent intent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
                startActivity(intent);
            }
        }

        return result;
    }

    /**
     * Posts data to server
     *
     * @param url
     *            Server's URL
     * @param data
     *            Data to be posted
     * @param isEmail
     *            "true" if data is an email address, otherwise it is a name
     * @return Response
     */
    private String POST(String url, String data, String isEmail)
    {
        // isUnique is only logged; callers read the returned string.
        boolean isUnique = false;
        try {
            URL requestUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            JSONObject json = new JSONObject();

            // isEmail must be the exact string "true" to send an "email" field; any other value
            // sends the data as "name".
            if(isEmail.equals("true")){
                json.put("email",data);
            }else {
                json.put("name", data);

            }
            json.put("type", "customer");
            Log.e(TAG, "" + json.toString());

            OutputStream os = conn.getOutputStream();
            os.write(json.toString().getBytes("UTF-8"));
            os.close();

            // convert inputstream to string
            InputStream inputStream = conn.getInputStream();
            String result;

            if (inputStream != null) {
                result = NDUtils.convertInputStreamToString(inputStream);
                Log.e(TAG, "Uniqueness RESULT " + result);


                // The server's reply text is returned as is, and "true" means the value is unused.
                if(result.equals("true")){
                    isUnique = true;
                }

                Log.e(TAG, "Uniqueness isUnique " + isUnique);
                return result;
            }else {
                Log.d(TAG, "No error. Setting result to false");
                // A missing stream and any exception both come back as "false", which the task
                // reads as "already in use".
                return "false";
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.d(TAG, "Setting result to false");
        return "false";
    }


    // Checks whether the value is unique, uses POST Method
    private class HttpIsUniqueAsyncTask extends AsyncTask<String, Void, ArrayList> {
        /**
         * Runs POST off the main thread and returns a list of the URL, the value, the isEmail flag
         * and the reply, at indexes 0 to 3.
         */
        @Override
        protected ArrayList doInBackground(String... urls) {
            String result = POST(urls[0], urls[1], urls[2]);
            Log.e(TAG, "result " + result);
            ArrayList<String> resultList = new ArrayList<>() ;
            resultList.add(urls[0]);
            resultList.add(urls[1]);
            resultList.add(urls[2]);
            resultList.add(result);
            return resultList;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(ArrayList result) {
            // A "true" reply starts the PUT, "false" shows the already-in-use error and re-enables
            // Done, and any other reply changes nothing.
            if (result != null) {
                String status = result.get(3).toString();
                if (status.equalsIgnoreCase("true")) {
                    Log.e(TAG, "true");
                    inputLayoutProfileText.setErrorEnabled(false);
                    // For an email update the new email (index 1) goes in the email slot and the
                    // stored name is kept; for a name update the roles swap.
                    if(result.get(2).toString().equals("true")){
                        //UPDATING EMAIL
                        HttpProfileAsyncTask profileTask = new HttpProfileAsyncTask();
                        profileTask.execute(NDUtils.getHostURL(getApplicationContext()) + "profile", sessionSettings.getString("name", ""), result.get(1).toString(), sessionSettings.getString("profileAddress","") ,sessionSettings.getString("genId", ""), sessionSettings.getString("mobile", ""));

                    }else{
                        //UPDATING NAME
                        HttpProfileAsyncTask profileTask = new HttpProfileAsyncTask();

                        profileTask.execute(NDUtils.getHostURL(getApplicationContext()) + "profile", result.get(1).toString(), sessionSettings.getString("emailAddress", ""), sessionSettings.getString("profileAddress", ""), sessionSettings.getString("genId", ""), sessionSettings.getString("mobile", ""));
                    }

                } else {
                    // The email and name cases show different already-in-use messages, chosen by
                    // index 2.
                    if (status.equalsIgnoreCase("false")) {
                        Log.e(TAG, "false");
                        if (result.get(2).toString().equals("true")) {

                            inputLayoutProfileText.setError(getString(R.string.profile_email_alreday_use));

                        }else{
                            inputLayoutProfileText.setError(getString(R.string.profile_name_already_use));
                        }
                        btnDone.setEnabled(true);
                        inputLayoutProfileText.setErrorEnabled(true);


                    }
                }
            } else {

                Log.e(TAG, "setting false");
                if (result.get(2).toString().equals("true")) {

                    inputLayoutProfileText.setError(getString(R.string.profile_email_alreday_use));

                }else{
                    inputLayoutProfileText.setError(getString(R.string.profile_name_already_use));
                }
                btnDone.setEnabled(true);
                inputLayoutProfileText.setErrorEnabled(true);
            }
        }
    }

    /**
     * Shows a progress dialog while PUT runs, then reads the JSON "status" of the reply to either
     * save the new values or show an error dialog.
     */
    private class HttpProfileAsyncTask extends AsyncTask<String, Void, ArrayList> {
        private ProgressDialog progressDialog;
        @Override
        protected ArrayList doInBackground(String... urls) {
            // The list holds name, email, address, genId and mobile at indexes 0 to 4 and the raw
            // reply at 5; onPostExecute depends on this order.
            String result = PUT(urls[0], urls[1], urls[2], urls[3], urls[4], urls[5]);
            Log.e(TAG, "result " + result);
            ArrayList<String> resultList = new ArrayList<>() ;
            resultList.add(urls[1]);
            resultList.add(urls[2]);
            resultList.add(urls[3]);
            resultList.add(urls[4]);
            resultList.add(urls[5]);
            resultList.add(result);
            return resultList;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown only if the activity is not already finishing, since showing it
            // on a closing window can fail.
            progressDialog = new ProgressDialog(ProfileUserFragment.this,R.style.AppCompact_Dialog_Transparent);
            if(!isFinishing()){
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.profile_progressbar));
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            // The dialog is dismissed and Done re-enabled before the reply is parsed, so the
            // button comes back whatever the outcome.
            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            btnDone.setEnabled(true);

            if(result != null)
        {
            try {
                // The response must be a JSON object with a "status" field. An empty result from a
                // failed PUT throws JSONException here, which shows the update-failed message unless
                // PUT has already opened the internet-status screen; Done is usable again.
                JSONObject jsonObj = new JSONObject(result.get(5).toString());
                // getString throws JSONException when "status" is missing, which takes the same
                // path as an unparseable reply.
                String status = jsonObj.getString("status");
                Log.e(TAG, "jsonObj "+jsonObj);
                Log.e(TAG, "status  "+status);


            // Status "0" is success: the sent name, email and address become the new session
            // values.
            if(status.equalsIgnoreCase("0")) {
                // The preferences are fetched again before editing; apply() writes them
                // asynchronously.
                sessionSettings = getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sessionSettings.edit();
                editor.putString("name", result.get(0).toString());
                editor.putString("emailAddress", result.get(1).toString());
                editor.putString("profileAddress", result.get(2).toString());
                editor.apply();

                Log.e(TAG, "************************************************* ");
                Log.e(TAG, "POST  onPoset name " + result.get(0).toString());
                Log.e(TAG, "POST onPoset email " + result.get(1).toString());
                Log.e(TAG, "POST onPoset address " + result.get(2).toString());

                Log.e(TAG, "************************************************* ");

                Log.e(TAG, "POST  onPoset name " + result.get(0).toString());
                Log.e(TAG, "POST onPoset email " + result.get(1).toString());
                Log.e(TAG, "POST onPoset address " + result.get(2).toString());

                // commitAllowingStateLoss lets the transaction go through even if the activity
                // state has already been saved, and finish then closes this screen.
                if (!isFinishing()) {
                    MyProfile_Fragment profileFragment = new MyProfile_Fragment();
                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, profileFragment).commitAllowingStateLoss();
                    finish();
                }
            }else if(status.equalsIgnoreCase("1")) {
                // Status "1" carries an errorMessage; a message containing "Invalid Session" gets
                // the session dialog showing that text, and any other message gets the generic
                // failure dialog.
                String errorMsg = jsonObj.getString("errorMessage");
                if (!errorMsg.contains("Invalid Session")) {
                    DialogUtils.showDialogPositiveButton(ProfileUserFragment.this, getString(R.string.dialog_title_opps), getString(R.string.profile_dialog_updated_fail), null);
                }else{
                    DialogUtils.invalidSessionDialogPositiveButton(ProfileUserFragment.this, getString(R.string.dialog_title_opps), errorMsg, null);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The failure dialog appears only when a network is present, because without one PUT
            // has already opened the internet-status screen.
            if (NDUtils.checkNetworkAvailability(ProfileUserFragment.this)) {
                DialogUtils.showDialogPositiveButton(ProfileUserFragment.this, getString(R.string.dialog_title_opps), getString(R.string.profile_dialog_updated_fail), null);
            }
        }
        } else {
            // A null list means no reply was built; only a log line is written and Done is already
            // enabled above.
            Log.e(TAG, "Couldn't get any data from the url");
        }
    }
}
}
