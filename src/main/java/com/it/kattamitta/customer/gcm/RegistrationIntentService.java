package com.it.kattamitta.customer.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.gcm.InstanceID;
import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.common.utils.NDConstants;
import com.it.kattamitta.customer.common.utils.NDUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Gets this device's push token and sends it to the server for the signed-in profile. Sets
 * SessionBean "sentTokenToServer" to the outcome and broadcasts REGISTRATION_COMPLETE.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sessionSettings = getSharedPreferences(NDConstants.PREFS_NAME, MODE_PRIVATE);
        boolean sent = false;
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.label_gcm_sender_id),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token: " + token);
            sent = sendRegistrationToServer(token, sessionSettings);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
        sessionSettings.edit().putBoolean(NDConstants.SENT_TOKEN_TO_SERVER, sent).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(NDConstants.REGISTRATION_COMPLETE));
    }

    /**
     * POSTs {"genId", "token"} with the session token as Authorization; true when the server
     * answers status "0".
     */
    private boolean sendRegistrationToServer(String token, SharedPreferences sessionSettings) throws Exception {
        URL postUrl = new URL(NDUtils.getHostURL(getApplicationContext()) + "customers/deviceToken");
        HttpURLConnection conn = (HttpURLConnection) postUrl.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("Authorization", sessionSettings.getString("profile_handshake_token", ""));

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("genId", sessionSettings.getString("genId", ""));
        jsonObject.put("token", token);

        OutputStream os = conn.getOutputStream();
        os.write(jsonObject.toString().getBytes("UTF-8"));
        os.close();

        InputStream inputStream = conn.getInputStream();
        String result = NDUtils.convertInputStreamToString(inputStream);
        Log.e(TAG, "RESULT " + result);
        return new JSONObject(result).getString("status").equalsIgnoreCase("0");
    }
}
