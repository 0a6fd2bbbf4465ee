/*
 * Shows the signed-in user's name, email, address and profile picture from the "SessionBean"
 * preferences and lets the user replace the picture or open screens to edit the other fields. The
 * picture is read from a local file whose path is kept in "ImageLocs" under "profile_<genId>",
 * with a server download when no bitmap is read. Picking a new one goes selectImage, gallery
 * chooser, onActivityResult, which downsamples, saves locally, records the path and starts
 * UploadImage. onResume re-reads the fields so edits show on return, and reconciles the stored
 * language.
 */
package com.it.kattamitta.customer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.activities.CheckInternetStatusActivity;
import com.it.kattamitta.customer.common.utils.ImageUtils;
import com.it.kattamitta.customer.common.utils.NDUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyProfile_Fragment extends Fragment {

    private static final String TAG = MyProfile_Fragment.class.getSimpleName();
    private static final int GALLERY = 1;
    private TextView editTextUser, editTextEmail, editTextAddress;
    private ImageView imageViewBtnProfile, imageViewProfilePic, imageViewUser, imageViewEmail, imageViewAddress;
    private static Bitmap rotateImage = null;
    private Context context;
    private static final int REQUEST_CODE_AUTOCOMPLETE = 1;
    /**
     * Per-user store read for name, emailAddress, profileAddress, genId and the upload's
     * Authorization token.
     */
    private SharedPreferences sessionSettings;
    /**
     * Maps "profile_<genId>" to the file path of the locally saved picture.
     */
    private SharedPreferences imageLocations;
    private Bundle bundle;
    int flag = 1;
    private SharedPreferences.Editor editor;


    public MyProfile_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NDUtils.checkLogin(getActivity());
        NDUtils.checkLocale(getActivity());
        if (!NDUtils.checkNetworkAvailability(getActivity())) {
            Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "MyProfile_Fragment");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }

        View rootView = inflater.inflate(R.layout.fragment_profile, container,
                false);
        imageViewBtnProfile = (ImageView) rootView
                .findViewById(R.id.imageViewbtnProfile);

        imageViewProfilePic = (ImageView) rootView.findViewById(R.id.imgProfilePic);
        imageViewUser = (ImageView) rootView.findViewById(R.id.imageViewbtnUser);
        editTextUser = (TextView) rootView.findViewById(R.id.edtUser);
        imageViewEmail = (ImageView) rootView.findViewById(R.id.imageviewbtnEmail);
        editTextEmail = (TextView) rootView.findViewById(R.id.edtEmail);
        imageViewAddress = (ImageView) rootView.findViewById(R.id.imageViewbtnAddress);
        editTextAddress = (TextView) rootView.findViewById(R.id.edtAddress);
        sessionSettings = getActivity().getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
        imageLocations = getActivity().getSharedPreferences("ImageLocs", Context.MODE_PRIVATE);

        editTextUser.setText(sessionSettings.getString("name", ""));
        editTextEmail.setText(sessionSettings.getString("emailAddress", ""));
        editTextAddress.setText(sessionSettings.getString("profileAddress", ""));

        Log.e(TAG, "profileAddress" + sessionSettings.getString("profileAddress", ""));
        Log.e(TAG, "profileAddress lat " + sessionSettings.getString("latitude", ""));
        Log.e(TAG, "profileAddress lng " + sessionSettings.getString("longitude", ""));
        editor = sessionSettings.edit();
        imageLocations.edit();
        // genId defaults to "1", so with no stored id the key is "profile_1"; with genId "42" it
        // is "profile_42". When this read yields no bitmap, the download below is tried.
        Bitmap profileImage = ImageUtils.readImageFromAppFiles(getActivity(),
                imageLocations.getString("profile_" + sessionSettings.getString("genId", "1"), ""));
        if (profileImage != null) {
            imageViewProfilePic.setImageBitmap(profileImage);
        } else {
            Log.e(TAG, "downloading it");
            // The URL is the NDUtils host plus "images/profile/" plus genId, e.g. ending
            // "images/profile/42"; if this also yields null the view keeps its layout image.
            profileImage = ImageUtils.loadImageBitmap(NDUtils.getHostURL(getActivity()) + "images/profile/" +
                    sessionSettings.getString("genId", "1"), getActivity());
            if (profileImage != null) {
                imageViewProfilePic.setImageBitmap(profileImage);
            }
        }

        imageViewBtnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        // The user and email buttons open the same edit screen and tell it which field via "flag"
        // ("1" name, "2" email) and the current value via "etValue". Both are written with apply()
        // before the start, so the in-memory values are already visible when that screen reads the
        // same preferences.
        imageViewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putString("flag", "1");
                editor.putString("etValue", "" + sessionSettings.getString("name", ""));
                editor.apply();
                Intent intent = new Intent(getActivity(), ProfileUserFragment.class);
                startActivity(intent);

            }
        });

        imageViewEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ProfileUserFragment.class);
                editor.putString("flag", "2");
                editor.putString("etValue", "" + sessionSettings.getString("emailAddress", ""));
                editor.apply();
                startActivity(intent);

            }
        });

        // Address editing passes nothing through preferences; onResume shows whatever address ends
        // up stored.
        imageViewAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewAddressActivity.class);
                startActivity(intent);

            }
        });

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // On the back key's release Home_Fragment replaces this fragment, and this transaction is
        // not added to the back stack.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Fragment fragment = new Home_Fragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.main_content, fragment).commit();
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    private void selectImage() {
        // Items are told apart by their position, whatever the language. Only the first item opens
        // the picker; any other item just dismisses the dialog.
        final CharSequence[] items = { getString(R.string.myprofile_fragment_choose_gallery), getString(R.string.myprofile_fragment_cancel) };
        // Back and outside touches do not close this dialog; only choosing an item does.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The picked image comes back to onActivityResult under request code GALLERY.
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                            MyProfile_Fragment.GALLERY);
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Proceeds only for this request code, a result other than canceled and a returned content
        // Uri; otherwise nothing changes.
        if (requestCode == GALLERY) {
            if (resultCode != Activity.RESULT_CANCELED) {
                if (data.getData() != null) {
                    Uri imageUri = data.getData();
                    Log.e(TAG, imageUri.getPath());
                    Bitmap image = null;
                    try {
                        // The 150 by 150 target only chooses the sample factor through
                        // ImageUtils.calculateInSampleSize; both sides shrink by the same factor,
                        // so the aspect ratio is kept rather than cropped or stretched.
                        image = decodeSampledBitmapFromUri(imageUri, 150, 150);
                        Log.e(TAG, imageUri.getPath());
                        // Saved under "profile_pics" with genId as the name; the returned path
                        // goes into ImageLocs so the next onCreateView loads this file instead of
                        // downloading.
                        String filePath = ImageUtils.writeImageToAppFiles(getActivity(), "profile_pics",
                                sessionSettings.getString("genId", "1"), image);
                        Log.e(TAG, imageUri.getPath());
                        Log.e(TAG, filePath);
                        String genId = sessionSettings.getString("genId", "1");
                        imageLocations.edit().putString("profile_" + genId, filePath).apply();
                        imageViewProfilePic.setImageBitmap(image);
                        System.out.println(genId);
                        // An IOException while decoding or writing skips the path record, preview
                        // and upload alike.
                        new UploadImage(image, genId).execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, only fills options with the
     * picture's size and allocates no pixels; the second decodes at the computed inSampleSize. The
     * stream is opened twice because the first pass consumes it.
     */
    private Bitmap decodeSampledBitmapFromUri(Uri uri, int reqWidth, int reqHeight) throws IOException {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream stream = getActivity().getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(stream, null, options);
        stream.close();


        // Calculate inSampleSize
        options.inSampleSize = ImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        stream = getActivity().getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        stream.close();
        return bitmap;
    }

    /**
     * Posts the picked bitmap off the main thread and reports the outcome with a toast; pid
     * carries the user's genId.
     */
    private class UploadImage extends AsyncTask<Void, Void, String> {

        final Bitmap image;
        final String pid;

        public UploadImage(Bitmap image, String pid) {
            this.image = image;
            this.pid = pid;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String urlString = NDUtils.getHostURL(getActivity()) + "profile/images";
            URL url;
            String response = "";
            try {

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // JPEG at quality 30 keeps the body small; Base64.DEFAULT inserts line breaks,
                // which the form encoding then escapes.
                image.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(30000);
                conn.setConnectTimeout(30000);
                conn.setRequestMethod("POST");
                // Sends the value stored under profile_handshake_token as the Authorization
                // header, or an empty header when none is stored.
                conn.setRequestProperty("Authorization", sessionSettings.getString("profile_handshake_token", ""));
                conn.setDoInput(true);
                conn.setDoOutput(true);

                Map<String, String> postDataParams = new HashMap<>();
                postDataParams.put("image", encodedImage);
                postDataParams.put("pid", this.pid);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // Body is form-style, such as "image=...&pid=42", in HashMap iteration order.
                writer.write(buildPostParameters(postDataParams));

                writer.flush();
                writer.close();
                os.close();
                // Only HTTP 200 counts as success; its body lines are joined with no separator,
                // and any other status leaves the response empty.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                } else {
                    response = "";
                }

            } catch (UnsupportedEncodingException e) {
                // Both caught exceptions leave the response empty; this branch also opens the
                // connectivity screen when the network is down.
                if (!NDUtils.checkNetworkAvailability(getActivity())) {
                    Intent checkInternetIntent = new Intent(getActivity(),
                            CheckInternetStatusActivity.class);
                    startActivity(checkInternetIntent);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Runs on the main thread after every doInBackground return, including after a caught
         * exception or a non-200 code, which leave the response empty and show the generic failure
         * message instead of "uploaded".
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The task can finish after the fragment has been detached, when getActivity() would
            // return null; then no toast is shown.
            if (!isAdded()) return;
            Toast.makeText(getActivity().getApplicationContext(), getString(response.isEmpty() ? R.string.dialog_wrong_msg : R.string.myprofile_fragment_toast_uploaded),
                    Toast.LENGTH_SHORT).show();
        }

        /**
         * Turns a body into a string: a String or JSON value through toString, a Map into an
         * encoded query such as "pid=42&image=a%2Bb", and anything else, null included, into null.
         */
        public String buildPostParameters(Object content) {
            String output = null;
            if ((content instanceof String) ||
                    (content instanceof JSONObject) ||
                    (content instanceof JSONArray)) {
                output = content.toString();
            } else if (content instanceof Map) {
                Uri.Builder builder = new Uri.Builder();
                // A Map argument must be a HashMap for this cast to hold. Each entry is removed as
                // it is appended, so the caller's map is empty afterward.
                HashMap hashMap = (HashMap) content;
                if (hashMap != null) {
                    Iterator entries = hashMap.entrySet().iterator();
                    while (entries.hasNext()) {
                        Map.Entry entry = (Map.Entry) entries.next();
                        builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                        entries.remove();
                    }
                    output = builder.build().getEncodedQuery();
                }
            }
            return output;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so values changed by the edit screens appear on return.
        editTextUser.setText(sessionSettings.getString("name", ""));
        editTextEmail.setText(sessionSettings.getString("emailAddress", ""));
        String address = sessionSettings.getString("profileAddress", "");
        Log.e(TAG, "address " + address);
        // An empty stored address leaves the current text as it is instead of blanking it.
        if (!address.isEmpty() && address != null) {
            editTextAddress.setText(sessionSettings.getString("profileAddress", ""));
        }

        String sessionLang = getActivity().getSharedPreferences("Locale Preference", Context.MODE_PRIVATE).getString("Saved Locale", "");
        Configuration config = getActivity().getResources().getConfiguration();
        String localeLang = config.locale.getLanguage();
        // A stored code that differs from the active configuration's language, including an empty
        // one, is passed to NDUtils.saveLocale.
        if (!sessionLang.equalsIgnoreCase(localeLang)) {
            NDUtils.saveLocale(sessionLang, getActivity());
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.my_profile_title);

    }
}
