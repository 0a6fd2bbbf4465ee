/*
 * Lets a signed-in customer set a new password, checking both fields as they are typed and again
 * on submit, then sending the password to the server on a background thread. Done runs
 * validateFields, then updatePassword, which starts HttpResetPwdAsyncTask; its doInBackground
 * calls PUT, which builds a JSON body from the "genId" value in the "SessionBean" preferences and
 * the text of the new-password field. onPostExecute reads the reply's "status": "0" clears the
 * session preferences and opens a dialog whose OK button goes to sign-in, while "1" shows a retry
 * dialog. Cancel and Back both open the same confirmation dialog instead of closing the screen.
 */
package com.it.kattamitta.customer.activities;

import android.app.Dialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.common.utils.DialogUtils;
import com.it.kattamitta.customer.common.utils.NDUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity {

    private static final String TAG = ResetPasswordActivity.class.getSimpleName();
    private ProgressDialog progressDialog;

    private TextInputLayout inputLayoutNew, inputLayoutReenter;
    private EditText inputNewPwd, inputReenterPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        NDUtils.checkLocale(getBaseContext());

        // When offline, the connectivity screen is started, but the rest of onCreate still runs,
        // so the layout below is built either way.
        if(!NDUtils.checkNetworkAvailability(this)){
            Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "ResetPasswordActivity");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }

        setContentView(R.layout.activity_reset_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.resetToolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.title_activity_reset_password));

        inputLayoutNew = (TextInputLayout)findViewById(R.id.input_layout_resetNew);
        inputLayoutReenter = (TextInputLayout)findViewById(R.id.input_layout_resetReenter);
        inputNewPwd = (EditText)findViewById(R.id.etResetNewPassword);
        inputReenterPwd = (EditText)findViewById(R.id.etResetReenterPassword);

        // One watcher class serves both fields; each instance keeps its own EditText so
        // afterTextChanged can pick the matching single-field check.
        inputNewPwd.addTextChangedListener(new MyTextWatcher(inputNewPwd));
        inputReenterPwd.addTextChangedListener(new MyTextWatcher(inputReenterPwd));


        Button btnCancel = (Button)findViewById(R.id.buttonCancel);
        Button btnDone = (Button)findViewById(R.id.buttonDone);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog as onBackPressed, so both ways of leaving go through one
                // confirmation.
                DialogUtils.showDialogTwoActionsToSignin(ResetPasswordActivity.this,
                        getString(R.string.forgotpwd_otp_dialog_title),
                        getString(R.string.dialog_loose_progress),
                        getString(R.string.dialog_yes_btn),
                        getString(R.string.dialog_no_btn));
            }
        });


        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // validateFields runs here and again inside updatePassword; both give the same
               // result because the fields cannot change between the two calls on the UI thread.
               if (validateFields()){
                   updatePassword();
               }
            }
        });


    }

    @Override
    public void onResume(){
        super.onResume();

        // Compares the language stored in "Saved Locale" with the current configuration,
        // case-insensitively; for example, a stored "kn" against a current "en" reapplies "kn"
        // through NDUtils.saveLocale, while a matching pair does nothing.
        SharedPreferences sharedPref = getSharedPreferences("Locale Preference", Context.MODE_PRIVATE);
        String sessionLang = sharedPref.getString("Saved Locale", "");

        Configuration config = getBaseContext().getResources().getConfiguration();

        String localeLang = config.locale.getLanguage();

        if(!sessionLang.equalsIgnoreCase(localeLang)){
            NDUtils.saveLocale(sessionLang, getBaseContext());
        }

    }

    private void updatePassword()
    {
        if (validateFields())
        {
            // Task parameters are the full URL (host plus "reset") and the trimmed new password;
            // PUT reads the password from the field again itself, and the second parameter only
            // comes back as element 0 of the task's result list.
            new HttpResetPwdAsyncTask().execute(NDUtils.getHostURL(this)+ "reset", inputNewPwd.getText().toString().trim());

        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: new password length, then
     * re-entered length, then equality, all after trimming with a minimum of 3 characters. For
     * example, "ab" flags the new field, while "abc" and "abd" pass both length checks and flag
     * the re-entered field as not matching. Only full success turns off the errors on both
     * layouts.
     */
    private boolean validateFields(){

        boolean isVerified = false;

        String newPwd = inputNewPwd.getText().toString().trim();
        String retypePwd = inputReenterPwd.getText().toString().trim();

        if (newPwd.isEmpty() || newPwd.length() < 3) {
            inputLayoutNew.setErrorEnabled(true);
            inputLayoutNew.setError(getString(R.string.err_msg_password_minlength));
        }
        else if (retypePwd.isEmpty() || retypePwd.length() < 3) {
            inputLayoutReenter.setErrorEnabled(true);
            inputLayoutReenter.setError(getString(R.string.err_msg_password_minlength));
        }else if(!newPwd.equals(retypePwd)){
            inputLayoutReenter.setErrorEnabled(true);
            inputLayoutReenter.setError(getString(R.string.resetpwd_didnt_match));
        }else {
            inputLayoutNew.setErrorEnabled(false);
            inputLayoutReenter.setErrorEnabled(false);
            isVerified = true;
        }

        return isVerified;
    }

    /**
     * Live check for the re-entered field while typing; it tests length only, so a mismatch with
     * the new password is reported only by validateFields on submit. Clearing the error text
     * before disabling the error removes the old message.
     */
    private boolean validateReenterPassword() {

        boolean isVerified = false;

        String retypePwd = inputReenterPwd.getText().toString().trim();

        if (retypePwd.isEmpty() || retypePwd.length() < 3) {
            inputLayoutReenter.setError(getString(R.string.err_msg_password_minlength));

        } else{
            inputLayoutReenter.setError(null);
            inputLayoutReenter.setErrorEnabled(false);
            isVerified = true;
        }

        return isVerified;
    }

    /**
     * Live check for the new-password field, with the same 3-character rule and error clearing as
     * validateReenterPassword.
     */
    private boolean validateNewPassword() {

        boolean isVerified = false;

        String newPwd = inputNewPwd.getText().toString().trim();

        if (newPwd.isEmpty() || newPwd.length() < 3) {
            inputLayoutNew.setError(getString(R.string.err_msg_password_minlength));

        } else{
            inputLayoutNew.setError(null);
            inputLayoutNew.setErrorEnabled(false);
            isVerified = true;
        }

        return isVerified;

    }

    /**
     * Titles go to the support action bar; if no bar is set, the title is dropped. onCreate calls
     * this after setSupportActionBar, so the bar exists there.
     */
    @Override
    public void setTitle(CharSequence title) {
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onBackPressed(){
        DialogUtils.showDialogTwoActionsToSignin(ResetPasswordActivity.this,
                        getString(R.string.forgotpwd_otp_dialog_title),
                        getString(R.string.dialog_loose_progress),
                        getString(R.string.dialog_yes_btn),
                        getString(R.string.dialog_no_btn));
    }

    /**
     * Returns the response body as a string, "Did not work!" if no stream was obtained, or "" if
     * anything threw. Neither fallback string is valid JSON, so both end in the JSONException
     * branch of onPostExecute.
     */
    private String PUT(String url){
        InputStream inputStream = null;
        String result = "";
        HttpURLConnection urlConnection = null;

        try {
            URL urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();

            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("PUT");

            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            JSONObject json = new JSONObject();

            SharedPreferences sessionSettings = getSharedPreferences("SessionBean", Context.MODE_PRIVATE);

            // The identifier comes from the session preferences written before this screen; the
            // request also carries the fixed type "customer", the action "RESET_PASSWORD" and the
            // trimmed new password.
            json.put("identifier", sessionSettings.getString("genId", null));
            json.put("type", "customer");
            json.put("action", "RESET_PASSWORD");

            json.put("newPassword", inputNewPwd.getText().toString().trim());

            Log.e(TAG, "genId "+ sessionSettings.getString("genId", null));
            OutputStream os = urlConnection.getOutputStream();
            os.write(json.toString().getBytes("UTF-8"));
            os.close();
            // HttpURLConnection.getInputStream throws for error HTTP statuses, so a 4xx or 5xx
            // reply lands in the catch block and the method returns "".
            inputStream = urlConnection.getInputStream();

            if (inputStream != null) {
                result = NDUtils.convertInputStreamToString(inputStream);
                Log.e(TAG, "RESULT "+ result);
            } else {

                result = "Did not work!";
            }
        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
            // The connectivity screen opens only when the failure coincides with having no
            // network; other failures just return "".
            if(!NDUtils.checkNetworkAvailability(this)) {
                Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
                startActivity(checkInternetIntent);
            }
        } finally {
            // Runs on success and on failure, releasing the connection before the result is
            // returned.
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    /**
     * Takes [url, password] and yields a list of [password, server reply]; onPostExecute reads
     * only the reply at index 1.
     */
    private class HttpResetPwdAsyncTask extends AsyncTask<String, Void, ArrayList> {

        private ProgressDialog progressDialog;

        @Override
        protected ArrayList doInBackground(String... urls) {

            // Network work runs here on the worker thread, away from the UI thread.
            String result = PUT(urls[0]);
            Log.e(TAG, "result "+ result);

            ArrayList resultList = new ArrayList();
            resultList.add(urls[1]);
            resultList.add(result);

            return resultList;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is built each time but shown only if the activity is not finishing;
            // onPostExecute checks isShowing before dismissing, so a dialog that was never shown
            // is left alone.
            progressDialog =  new ProgressDialog(ResetPasswordActivity.this, R.style.AppCompact_Dialog_Transparent);
            if(!isFinishing()) {
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.progressbar_cfg_pwd));
                progressDialog.show();
            }

        }

        @Override
        protected void onPostExecute(ArrayList result) {

            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            System.out.println(result);
            if (result!=null) {
                try {
                    // JSONObject.getString coerces values to text, so a numeric 0 or 1 in the
                    // reply matches the string comparisons below. Any other status value shows
                    // nothing once the progress dialog is gone.
                    JSONObject jsonObj = new JSONObject(result.get(1).toString());
                    String status = jsonObj.getString("status");
                    Log.e(TAG, "jsonObj "+ jsonObj);
                    Log.e(TAG, "status  "+ status);

                    if(status.equalsIgnoreCase("0")){

                        // Clearing every session preference removes "genId" too, so no further
                        // request can be sent from this session after a successful reset.
                        SharedPreferences sessionSettings = getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
                        SharedPreferences.Editor sessionEditor = sessionSettings.edit();
                        sessionEditor.clear();
                        sessionEditor.apply();

                        showDialog();

                    }else if (status.equalsIgnoreCase("1")){
                        DialogUtils.showDialogPositiveButton(ResetPasswordActivity.this,
                                getString(R.string.dialog_title_opps),
                                getString(R.string.dialog_failed_process_req)+getString(R.string.dialog_try_again),
                                null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Offline, PUT has already opened the connectivity screen.
                    if(NDUtils.checkNetworkAvailability(ResetPasswordActivity.this)) {
                        DialogUtils.showDialogPositiveButton(ResetPasswordActivity.this,
                                getString(R.string.dialog_title_opps),
                                getString(R.string.dialog_failed_process_req)+getString(R.string.dialog_try_again),
                                null);
                    }
                }

            }else{
                Log.e(TAG, "Couldn't get any data from the url");
            }

        }

        private void showDialog(){
            // The dialog cannot be dismissed with Back, so OK is the only way out after a
            // successful reset.
            final Dialog dialog = new Dialog(ResetPasswordActivity.this, R.style.KM_Dialog_Theme);
            dialog.setContentView(R.layout.layout_positivebtn_dialog);
            dialog.setCancelable(false);

            TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialogMessage);
            dialogMessage.setText(R.string.resetpwd_changed);

            Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
            okButton.setText(getString(R.string.dialog_btn_ok));
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The session preferences are cleared again here, right before the screen
                    // switches to sign-in.
                    SharedPreferences sessionSettings = getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
                    SharedPreferences.Editor sessionEditor = sessionSettings.edit();
                    sessionEditor.clear();
                    sessionEditor.apply();

                    Intent signinIntent = new Intent(getApplicationContext(), SigninActivity.class);
                    // CLEAR_TOP and CLEAR_TASK are both added so that earlier screens of the reset
                    // flow are not kept above sign-in.
                    signinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    signinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The dialog is dismissed before the next activity starts, so it is not left
                    // attached to this activity's window.
                    dialog.dismiss();
                    startActivity(signinIntent);
                }
            });

            dialog.show();
        }
    }

    /**
     * Only afterTextChanged acts; it runs the single-field check for the EditText this watcher was
     * built with, and any other view id is ignored.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.etResetNewPassword:
                    validateNewPassword();
                    break;
                case R.id.etResetReenterPassword:
                    validateReenterPassword();
                    break;
            }
        }
    }



}
