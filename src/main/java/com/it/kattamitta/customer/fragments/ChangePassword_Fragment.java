/*
 * Lets a signed-in customer change their password. Three text fields are checked on the main
 * thread, then an AsyncTask sends a JSON PUT to the host's reset endpoint and acts on the status
 * in the reply. changePassword validates the input and starts HttpChangePasswordAsyncTask; its
 * doInBackground calls PUT, and its onPostExecute shows a toast or dialog on the UI thread. All of
 * these share the "SessionBean" SharedPreferences that onCreateView opens, so onCreateView must
 * run before any click. Cancel, the back key and a successful change each put Home_Fragment in the
 * main_content container.
 */
package com.it.kattamitta.customer.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class ChangePassword_Fragment extends Fragment {

    private static final String TAG = ChangePassword_Fragment.class.getSimpleName();
    /**
     * Session store opened in onCreateView. It is read for "genId", "mobile" and
     * "profile_handshake_token", and is reopened in onPostExecute after a successful change.
     */
    private SharedPreferences sessionSettings;
    private Toolbar toolbar;
    private Button btnChange, btnCancel;
    private EditText editTxtCurrentPwd, editTxtNewPwd, editTxtReEnterPwd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        //check a session exists
        NDUtils.checkLogin(getActivity());
        NDUtils.checkLocale(getActivity());

        //check network availability
        if (!NDUtils.checkNetworkAvailability(getActivity())) {
            // With no network, the internet-status screen is started with this fragment's name as
            // "caller" and FLAG_ACTIVITY_CLEAR_TOP, but the view below is still inflated and
            // returned.
            Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "ChangePassword_Fragment");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }

        // The dialog_multi_item layout must contain etCurrentPwd, etNewPwd, etReEnterPwd,
        // buttonCancel and buttonChange. If a button is missing, findViewById gives null and
        // setting its listener throws a NullPointerException.
        View rootView = inflater.inflate(R.layout.dialog_multi_item, container, false);
        sessionSettings = getActivity().getSharedPreferences("SessionBean", Context.MODE_PRIVATE);

        editTxtCurrentPwd = (EditText) rootView.findViewById(R.id.etCurrentPwd);
        editTxtNewPwd = (EditText) rootView.findViewById(R.id.etNewPwd);
        editTxtReEnterPwd = (EditText) rootView.findViewById(R.id.etReEnterPwd);

        btnCancel = (Button) rootView.findViewById(R.id.buttonCancel);
        btnChange = (Button) rootView.findViewById(R.id.buttonChange);


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel swaps in a new Home_Fragment and adds the transaction to the back stack
                // under no name, so pressing Back reverses it and brings this screen back.
                Fragment frag = new Home_Fragment();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.main_content, frag).addToBackStack(null).commit();
            }
        });


        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // This starts validation and the network call. The log line reads "mobile" from
                // the session right away, before the request has finished, because the task runs
                // asynchronously.
                changePassword();
                Log.e(TAG, "mobile value   " + sessionSettings.getString("mobile", ""));
            }
        });





        // The root view takes focus so that hardware key events, Back included, reach the key
        // listener set below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // One press of Back delivers both ACTION_DOWN and ACTION_UP, so acting only on
                // ACTION_UP runs one transaction per press. Returning true consumes the key, so
                // the activity does not also handle Back.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    Log.v(TAG,"back pressed in cp fragment");
                    Fragment frag = new Home_Fragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    // commitAllowingStateLoss lets the replace go through even after state has
                    // been saved. The pop that follows removes the back-stack entry named "frag"
                    // and every entry above it, if such an entry exists.
                    fragmentManager.beginTransaction().replace(R.id.main_content, frag).addToBackStack(null).commitAllowingStateLoss();
                    getActivity().getSupportFragmentManager().popBackStack("frag", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    return true;

                } else {
                    return false;
                }
            }
        });
        getActivity().setTitle(R.string.change_pwd_title);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the saved language when it differs, ignoring case, from the current
        // configuration. For example, a saved "kn" against a current "en" calls saveLocale("kn").
        // The title cast below needs the host to be an AppCompatActivity with a support action
        // bar.
        SharedPreferences localePrefs = getActivity().getSharedPreferences("Locale Preference", Context.MODE_PRIVATE);
        String sessionLang = localePrefs.getString("Saved Locale", "");
        Configuration config = getActivity().getResources().getConfiguration();
        String localeLang = config.locale.getLanguage();
        if (!sessionLang.equalsIgnoreCase(localeLang)) {
            NDUtils.saveLocale(sessionLang, getActivity());
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.change_pwd_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A view holds only one key listener, so this one replaces the listener set in
        // onCreateView. From here on Back uses commit(), which throws IllegalStateException if the
        // activity state has already been saved.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                Log.e("gif--","fragment back key is clicked");
                Fragment frag = new Home_Fragment();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.main_content, frag).addToBackStack(null).commit();
                getActivity().getSupportFragmentManager().popBackStack("frag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return true;
            } else {
                return false;
            }
        }
    });
}



    /**
     * Arguments go to the task in this order: URL (host URL plus "reset"), genId, current
     * password, re-entered password. doInBackground reads them by those positions.
     */
    private void changePassword() {
        Log.e(TAG, "changePassword())");

        String currentPwd = editTxtCurrentPwd.getText().toString();
        String newPwd = editTxtNewPwd.getText().toString();
        String reEnteredPwd = editTxtReEnterPwd.getText().toString();



        // Checks run in the order current, new, re-entered, then equality, and only the first
        // failure is shown; a length under 3 already covers the empty case. For example, current
        // "abcd", new "xyz1" and re-entered "xyz2" pass every length check and fail the match with
        // err_msg_passwords_didnot_match.
        if ((currentPwd.length() < 3 || currentPwd.isEmpty())) {

            userValidation(getString(R.string.err_msg_currentpwd_combined), 1);


        } else if ((newPwd.length() < 3 || newPwd.isEmpty())) {
            userValidation(getString(R.string.err_msg_newpassword_combined), 2);


        } else if ((reEnteredPwd.length() < 3 || reEnteredPwd.isEmpty())) {

            userValidation(getString(R.string.err_msg_reenterpassword_combined), 3);


        } else if (!newPwd.equals(reEnteredPwd)) {

            userValidation(getString(R.string.err_msg_passwords_didnot_match), 5);

        } else {
            //passing the values to the async task that changes the password on the server
            new HttpChangePasswordAsyncTask().execute(NDUtils.getHostURL(getActivity()) + "reset",
                    sessionSettings.getString("genId", ""),
                    currentPwd,
                    reEnteredPwd);
        }

    }

    private void userValidation(String alertMessage, int flag) {

        // Shows the message in a one-button dialog titled dialog_title_opps, with no click
        // handler.
        DialogUtils.showDialogPositiveButton(getActivity(), getString(R.string.dialog_title_opps), alertMessage, null);
    }

    // This method sends the password change to our api
    private String PUT(String url, String genid, String currentPwd, String newPwd) {
        // Runs on the worker thread from doInBackground. It returns the response body, or "Did not
        // work!" if no stream came back, or "" when any step throws. That includes HTTP error
        // statuses, since HttpURLConnection's getInputStream throws for them.
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        String result = "";
        try {

            URL postUrl = new URL(url);
            conn = (HttpURLConnection) postUrl.openConnection();
            conn.setDoOutput(true);

            conn.setRequestMethod("PUT");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The handshake token is sent both as the Authorization header and as "identifier" in
            // the body; genid is only logged.
            conn.setRequestProperty("Authorization", sessionSettings.getString("profile_handshake_token", ""));
            JSONObject jsonObject = new JSONObject();


            jsonObject.put("identifier", sessionSettings.getString("profile_handshake_token", ""));
            jsonObject.put("type", "customer");
            jsonObject.put("oldPassword", currentPwd);
            jsonObject.put("newPassword", newPwd);




            Log.e(TAG, "genid " + genid);


            OutputStream os = conn.getOutputStream();
            // The body is written as UTF-8 to match the charset in Content-Type. The stream is
            // closed before the response is requested.
            os.write(jsonObject.toString().getBytes("UTF-8"));

            os.close();
            // receive response as inputStream
            inputStream = conn.getInputStream();

            // convert inputstream to string
            if (inputStream != null) {

                result = NDUtils.convertInputStreamToString(inputStream);
                Log.e("ProfileUserFragment", "RESULT " + result);


            } else {
                result = "Did not work!";
            }

        } catch (Exception e) {


            // After a failure the internet-status screen opens only if the network check also
            // fails; otherwise result stays "".
            Log.e("InputStream", "" + e.getLocalizedMessage());
            //check network availability
            if (!NDUtils.checkNetworkAvailability(getActivity())) {
                Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);

                startActivity(checkInternetIntent);
            }
        } finally {
            // The connection is released on every path, after the body has already been copied
            // into result.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    ///Aysnc Task to perform validation of password, and store the new password on server

    private class HttpChangePasswordAsyncTask extends AsyncTask<String, Void, ArrayList> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog;

        @Override
        protected ArrayList doInBackground(String... urls) {

            // Runs off the main thread. The returned list holds genId, current password, new
            // password and the server reply at indexes 0 to 3, and onPostExecute reads only index
            // 3.
            String result = PUT(urls[0],
                    urls[1],
                    urls[2],
                    urls[3]);
            Log.e(TAG, "result " + result);
            ArrayList resultList = new ArrayList();
            resultList.add(urls[1]);
            resultList.add(urls[2]);
            resultList.add(urls[3]);
            resultList.add(result);
            return resultList;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is built every time but shown only while the activity is not finishing.
            // It cannot be cancelled, so the user waits for the reply.
            progressDialog = new ProgressDialog(getActivity(), R.style.AppCompact_Dialog_Transparent);
            if (!getActivity().isFinishing()) {
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.change_pwd_fragment_progressbar));
                progressDialog.show();
            }

        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(ArrayList result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The spinner is dismissed first so it never stays up. The method then stops if the
            // fragment is detached, because the toast, dialogs and transaction below need its
            // activity and fragment manager.
            if (!isAdded()) return;
            if (result != null) {

                try {

                    // An empty or non-JSON response throws JSONException, which shows the generic
                    // failure dialog unless PUT has already opened the internet-status screen.
                    // Status "0" means success and "1" means error; any other value does nothing.
                    JSONObject jsonObj = new JSONObject(result.get(3).toString());
                    String status = jsonObj.getString("status");

                    Log.e(TAG, "jsonObj " + jsonObj);
                    Log.e(TAG, "status  " + status);

                    if (status.equalsIgnoreCase("0")) {

                        sessionSettings = getActivity().getSharedPreferences("SessionBean", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = sessionSettings.edit();

                        editor.apply();

                        // On success, a long toast is shown and Home_Fragment is swapped in with a
                        // back-stack entry.
                        Toast.makeText(getActivity(), R.string.change_pwd_success_toast, Toast.LENGTH_LONG).show();

                        Fragment frag = new Home_Fragment();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.main_content, frag).addToBackStack(null).commit();

                    } else if (status.equalsIgnoreCase("1")) {

                        // Both keys are required. If either is missing, getString throws
                        // JSONException and the generic dialog in the catch appears instead. An
                        // errorMessage containing neither phrase below shows nothing.
                        String errMessage = jsonObj.getString("errorMessage");
                        String desc = jsonObj.getString("description");

                        if (errMessage.contains("did not match")) {
                            errMessage = getString(R.string.err_msg_old_pwd_didnot_match);
                            // The server's description becomes the dialog title, and the message
                            // is replaced with the localized text.
                            DialogUtils.showDialogPositiveButton(getContext(), desc, errMessage , null);

                        } else if (errMessage.contains("Invalid Session")) {

                            // Session errors go to the invalid-session dialog with the server's
                            // message unchanged.
                            DialogUtils.invalidSessionDialogPositiveButton(getActivity(), getString(R.string.dialog_title_opps), errMessage, null);
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (NDUtils.checkNetworkAvailability(getActivity())) {
                        DialogUtils.showDialogPositiveButton(getActivity(), getString(R.string.dialog_title_opps), getString(R.string.dialog_wrong_msg), null);
                    }
                }
            } else { //if result is null

                // doInBackground always returns a list, so this branch is reached only if that
                // changes, and it only logs.
                Log.e("RegisterActivity", "Couldn't get any data from the url");
            }
        }
    }


}
