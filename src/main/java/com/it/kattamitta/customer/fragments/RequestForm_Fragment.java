/*
 * Shows a form where the user picks a request type from a spinner and types a message, then posts
 * both with the stored profile id as JSON to the host's "userRequest" endpoint. Submission runs on
 * an AsyncTask: the progress dialog is shown on the UI thread, POST runs in the background, and
 * the reply's "status" field decides which dialog appears. The "SessionBean" preferences are
 * loaded in onCreateView and read later by submit and POST, so the view must exist before either
 * runs. The success dialog's OK button and the back key both replace the screen with
 * Home_Fragment.
 */
package com.it.kattamitta.customer.fragments;

import android.app.Dialog;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.activities.CheckInternetStatusActivity;
import com.it.kattamitta.customer.adapter.NothingSelectedSpinnerAdapter;
import com.it.kattamitta.customer.common.utils.DialogUtils;
import com.it.kattamitta.customer.common.utils.NDUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestForm_Fragment extends Fragment {

    private static final String TAG = RequestForm_Fragment.class.getSimpleName();

    /**
     * Assigned in onCreateView and read both on the UI thread (genId in submit) and in the
     * background (the handshake token in POST).
     */
    private SharedPreferences sessionSettings;
    /**
     * Stays "" until a real row is picked, and only rows above the placeholder overwrite it, so it
     * keeps the last real choice; submit treats "" as no choice.
     */
    private String selectedRequest = "";
    private EditText edFeedBack;

    public RequestForm_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Login and locale checks run before the layout is inflated.
        NDUtils.checkLogin(getActivity());
        NDUtils.checkLocale(getActivity());

        // When offline, the internet-status screen is started with this fragment's name as
        // "caller", but the view is still inflated and returned afterwards.
        if (!NDUtils.checkNetworkAvailability(getActivity())) {
            Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "RequestForm_Fragment");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_requestform, container, false);
        sessionSettings = getActivity().getSharedPreferences("SessionBean", Context.MODE_PRIVATE);

        final Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner);
        edFeedBack = (EditText) rootView.findViewById(R.id.EditTextFeedbackBody);
        Button btnFeedBack = (Button) rootView.findViewById(R.id.ButtonSendFeedback);


        // Entries come from R.array.object_array and are wrapped in NothingSelectedSpinnerAdapter,
        // which supplies the extra placeholder row.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.object_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setPrompt(getString(R.string.request_form_spinner_select));
        spinner.setAdapter(
                new NothingSelectedSpinnerAdapter(
                        adapter,
                        R.layout.contact_spinner_row_nothing_selected,
                        getActivity()));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the "nothing selected" placeholder row
                if (position > 0) {
                    // The item's text is sent as "requestType" exactly as displayed.
                    selectedRequest = (parent.getItemAtPosition(position).toString());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        btnFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        return rootView;
    }

    private void submit() {

        String requestText = edFeedBack.getText().toString();

        // Neither value is trimmed, so a message of only spaces passes; with a type picked and an
        // empty message, the dialog shows and no request is made.
        if (selectedRequest.isEmpty() || requestText.isEmpty()) {
            DialogUtils.showDialogPositiveButton(getActivity(), getString(R.string.dialog_title_opps),
                    getString(R.string.request_form_dialog_all_fields), null);
        } else {
            // The parameter order is url, genId (defaulting to ""), request type, text;
            // doInBackground and POST read them by index 0 to 3 in that order.
            new HttpUserRequestAsyncTask().execute(NDUtils.getHostURL(getActivity())
                            + "userRequest",
                    sessionSettings.getString("genId", ""),
                    selectedRequest,
                    requestText);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The saved language is compared with the current configuration; when they differ, the
        // saved one is reapplied, including when nothing was saved and the value is "".
        String sessionLang = getActivity().getSharedPreferences("Locale Preference",
                Context.MODE_PRIVATE).getString("Saved Locale", "");
        Configuration config = getActivity().getResources().getConfiguration();
        String localeLang = config.locale.getLanguage();

        if (!sessionLang.equalsIgnoreCase(localeLang)) {
            NDUtils.saveLocale(sessionLang, getActivity());
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.contactus_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Back key returns to the home fragment
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press triggers a single navigation even though
                // both down and up events arrive.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.e("gif--", "fragment back key is clicked");

                    Fragment frag = new Home_Fragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.main_content, frag).addToBackStack(null).commit();
                    // Pops the entry named "frag" and everything above it.
                    getActivity().getSupportFragmentManager().popBackStack("frag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // Returning true consumes the key, so the activity's default back handling
                    // does not also run.
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * The result list holds the three inputs at indices 0 to 2 and the raw reply at index 3;
     * onPostExecute reads only index 3.
     */
    private class HttpUserRequestAsyncTask extends AsyncTask<String, Void, ArrayList> {
        private ProgressDialog progressDialog;

        @Override
        protected ArrayList doInBackground(String... urls) {
            // POST returns "" when anything in the request throws, so a failed call still yields a
            // four-element list.
            String result = POST(urls[0], urls[1], urls[2], urls[3]);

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

            // The dialog is created every time but shown only if the activity is not finishing,
            // which is why onPostExecute checks isShowing before dismissing.
            progressDialog =
                    new ProgressDialog(RequestForm_Fragment.this.getActivity(), R.style.AppCompact_Dialog_Transparent);
            if (!RequestForm_Fragment.this.getActivity().isFinishing()) {
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.request_form_progressbar));
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(ArrayList result) {

            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The dialog is dismissed first, then a detached fragment stops here, because
            // getActivity and getString need the fragment to be attached.
            if (!isAdded()) return;

            if (result != null) {
                try {
                    // After a failed POST the reply is "", which throws JSONException here and is
                    // caught; the generic failure dialog then shows, unless POST has already opened
                    // the internet-status screen.
                    JSONObject jsonObj = new JSONObject(result.get(3).toString());
                    // "0" means success and "1" means failure with "errorMessage" and
                    // "description"; any other status value shows no dialog.
                    String status = jsonObj.getString("status");
                    if (status.equalsIgnoreCase("0")) {

                        showDialogPositiveButton(getActivity(),
                                getString(R.string.requestform_dialog_title),
                                getString(R.string.request_form_dialog_submitted), null);

                    } else if (status.equalsIgnoreCase("1")) {

                        String errMessage = jsonObj.getString("errorMessage");
                        String desc = jsonObj.getString("description");
                        // A message containing "Invalid Session" gets the session dialog from
                        // DialogUtils, while other errors show the description as title and the
                        // message as body.
                        if (errMessage.contains("Invalid Session")) {
                            DialogUtils.invalidSessionDialogPositiveButton(getActivity(),
                                    desc, errMessage, null);
                        } else {
                            DialogUtils.showDialogPositiveButton(getActivity(), desc, errMessage, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The generic dialog appears only while the network is available, because in
                    // the offline case POST may already have started the internet-status screen.
                    if (NDUtils.checkNetworkAvailability(getActivity())) {
                        DialogUtils.showDialogPositiveButton(getActivity(), getString(R.string.dialog_title_opps),
                                getString(R.string.dialog_wrong_msg), null);
                    }
                }

            } else {
                Log.e("RegisterActivity", "Couldn't get any data from the url");
            }
        }
    }

    /**
     * Runs on the background thread, sends one JSON object with the Authorization header taken
     * from preferences, and returns the reply body. Any exception leaves the result as "".
     */
    private String POST(String url, String genId,String selectRequestType, String feedBack) {
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        String result = "";
        try {

            URL postUrl = new URL(url);

            conn = (HttpURLConnection) postUrl.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            // When no token is stored, an empty header value is sent.
            conn.setRequestProperty("Authorization", sessionSettings.getString("profile_handshake_token", ""));

            // build jsonObject
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("profileId", genId);
            jsonObject.put("requestType", selectRequestType);
            jsonObject.put("requestText", feedBack);

            // Writing and closing the stream sends the body; the request itself goes out once
            // output or input is first used.
            OutputStream os = conn.getOutputStream();
            os.write(jsonObject.toString().getBytes("UTF-8"));
            os.close();

            Log.e(TAG, "jsonObject " + jsonObject);

            // For HTTP error statuses, getInputStream throws, so those replies also end in the
            // catch block and return "".
            inputStream = conn.getInputStream();
            // convert inputstream to string
            if (inputStream != null) {
                result = NDUtils.convertInputStreamToString(inputStream);
                Log.e(TAG, "RESULT " + result);
            } else {
                result = "Did not work!";
            }


        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());

            // If the failure happens while offline, the internet-status screen is started, in this
            // case without a "caller" extra.
            if (!NDUtils.checkNetworkAvailability(getActivity())) {
                Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
                startActivity(checkInternetIntent);
            }
        } finally {
            // The connection is disconnected on both the success and the exception path.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }
    /**
     * Used for the success case: the dialog cannot be cancelled, so the user must press OK, which
     * opens Home_Fragment before dismissing it. A null buttonText keeps the label from the layout.
     */
    private void showDialogPositiveButton(Context ctx, String title, String message, String buttonText) {
        final Dialog dialog = new Dialog(ctx, R.style.KM_Dialog_Theme);
        dialog.setContentView(R.layout.layout_positivebtn_dialog);
        dialog.setCancelable(false);
        TextView msg = (TextView) dialog.findViewById(R.id.dialogMessage);
        msg.setText(message);
        Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
        if (buttonText != null) {
            okButton.setText(buttonText);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment frag = new Home_Fragment();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.main_content, frag).addToBackStack(null).commit();

                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
