/*
 * Shows a retry screen while the device is offline and, once a network check passes, sends the
 * user on to another screen. The try-again button, the back button and the back key all run the
 * same routing. The saved "SessionBean" login flags pick a default target, and a "caller" extra
 * from the launching screen overrides it. This screen then finishes and the target starts with
 * clear flags. While still offline each path only shows a toast, so none of them leaves the
 * screen. On resume, the saved locale language is reapplied when it differs from the current one.
 */
package com.it.kattamitta.customer.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.common.utils.NDUtils;

public class CheckInternetStatusActivity extends AppCompatActivity {

    private String TAG = CheckInternetStatusActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //To check locale language of the device
        NDUtils.checkLocale(getBaseContext());
        setContentView(R.layout.activity_check_internet_status);
        Button btnTryAgain = (Button) findViewById(R.id.button);
        assert btnTryAgain != null;
        btnTryAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap rechecks the network. Offline, the toast below is the only effect and
                // this screen stays open.
                if (NDUtils.checkNetworkAvailability(CheckInternetStatusActivity.this)) {

                    finish();

                    String caller = getIntent().getStringExtra("caller");
                    try {

                        // The default is MainActivity. If either session flag is missing, the user
                        // goes to SigninActivity. Logged in and verified goes to MainActivity, and
                        // neither goes to RegisterActivity2. A mixed pair, such as logged in but
                        // not verified, matches no branch and keeps MainActivity.
                        Class callerClass = MainActivity.class;
                        SharedPreferences sessionSettings = getSharedPreferences("SessionBean", MODE_PRIVATE);
                        if (!sessionSettings.contains("hasLoggedIn") || !sessionSettings.contains("isAccountVerified")) {
                            callerClass = SigninActivity.class;
                        } else {
                            boolean isLoggedIn = sessionSettings.getBoolean("hasLoggedIn", false);
                            boolean isVerified = sessionSettings.getBoolean("isAccountVerified", false);
                            if (isLoggedIn && isVerified) {
                                callerClass = MainActivity.class;
                            } else if (!isLoggedIn && !isVerified) {
                                callerClass = RegisterActivity2.class;
                            }
                        }
                        // A caller extra overrides the session choice. Its simple name is resolved to
                        // its Activity; a fragment's screen is MainActivity.
                        if (caller != null) {
                            callerClass = Class.forName(callerClassName(caller));
                        }
                        // This screen has finished before the target starts, so leaving the target
                        // does not return to the retry screen.
                        Intent intent = new Intent(CheckInternetStatusActivity.this, callerClass);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        finish();
                        startActivity(intent);


                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    Toast.makeText(CheckInternetStatusActivity.this, R.string.nointernet_toast_msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Compares the saved language with the configuration's language, ignoring case, and
        // reapplies the saved one when they differ. For example, a saved "fr" on a device set to
        // "en" calls saveLocale("fr"), while "EN" against "en" does nothing.
        SharedPreferences localePref = getSharedPreferences("Locale Preference", MODE_PRIVATE);
        String sessionLang = localePref.getString("Saved Locale", "");
        Configuration config = getBaseContext().getResources().getConfiguration();
        String systemLocale = config.locale.getLanguage();

        if (!sessionLang.equalsIgnoreCase(systemLocale)) {
            NDUtils.saveLocale(sessionLang, getBaseContext());
        }
    }

    @Override
    public void onBackPressed() {
        // Back repeats the button's routing instead of calling super. Offline, it only shows the
        // toast and the screen stays.
        if (NDUtils.checkNetworkAvailability(CheckInternetStatusActivity.this)) {

            finish();
            String caller = getIntent().getStringExtra("caller");
            try {

                Class callerClass = MainActivity.class;
                SharedPreferences sessionSettings = getSharedPreferences("SessionBean", MODE_PRIVATE);
                if (!sessionSettings.contains("hasLoggedIn") || !sessionSettings.contains("isAccountVerified")) {
                    callerClass = SigninActivity.class;
                } else {
                    boolean isLoggedIn = sessionSettings.getBoolean("hasLoggedIn", false);
                    boolean isVerified = sessionSettings.getBoolean("isAccountVerified", false);
                    if (isLoggedIn && isVerified) {
                        callerClass = MainActivity.class;
                    } else if (!isLoggedIn && !isVerified) {
                        callerClass = RegisterActivity2.class;
                    }
                }
                if (caller != null) {
                    callerClass = Class.forName(callerClassName(caller));
                }
                Intent intent = new Intent(CheckInternetStatusActivity.this, callerClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
                startActivity(intent);


            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                finish();
            }
        } else {
            Toast.makeText(CheckInternetStatusActivity.this, R.string.nointernet_toast_msg, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets the same routing here and is consumed, so super does not run
        // onBackPressed for it a second time. Other keys go to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (NDUtils.checkNetworkAvailability(CheckInternetStatusActivity.this)) {

                finish();
                String caller = getIntent().getStringExtra("caller");
                try {

                    Class callerClass = MainActivity.class;
                    SharedPreferences sessionSettings = getSharedPreferences("SessionBean", MODE_PRIVATE);
                    if (!sessionSettings.contains("hasLoggedIn") || !sessionSettings.contains("isAccountVerified")) {
                        callerClass = SigninActivity.class;
                    } else {
                        boolean isLoggedIn = sessionSettings.getBoolean("hasLoggedIn", false);
                        boolean isVerified = sessionSettings.getBoolean("isAccountVerified", false);
                        if (isLoggedIn && isVerified) {
                            callerClass = MainActivity.class;
                        } else if (!isLoggedIn && !isVerified) {
                            callerClass = RegisterActivity2.class;
                        }
                    }
                    if (caller != null) {
                        callerClass = Class.forName(callerClassName(caller));
                    }
                    Intent intent = new Intent(CheckInternetStatusActivity.this, callerClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    finish();
                    startActivity(intent);


                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    finish();
                }
            } else {
                Toast.makeText(CheckInternetStatusActivity.this, R.string.nointernet_toast_msg, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** The full name of the Activity behind a simple "caller" name; a fragment's screen is MainActivity. */
    private String callerClassName(String caller) {
        // Three candidates are tried in order: the caller as a full class name, then under the
        // activities package, then under the fragments package. The first that loads and is an
        // Activity subclass is returned. For example, "DeliveryOptionActivity" fails as a bare
        // name, then loads under activities and is returned.
        for (String name : new String[]{caller, "com.it.kattamitta.customer.activities." + caller, "com.it.kattamitta.customer.fragments." + caller}) {
            try {
                if (android.app.Activity.class.isAssignableFrom(Class.forName(name))) return name;
            } catch (ClassNotFoundException ignored) { }
        }
        // Reached when a candidate loads but is not an Activity subclass, or when no candidate
        // loads at all.
        return MainActivity.class.getName();
    }

    @Override
    protected void onPause() {
        // Adds nothing to the default pause handling.
        super.onPause();
    }
}
