package com.it.kattamitta.customer.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.common.utils.NDConstants;
import com.it.kattamitta.customer.common.utils.NDUtils;
import com.it.kattamitta.customer.fragments.ChangePassword_Fragment;
import com.it.kattamitta.customer.fragments.Feedback_Fragment;
import com.it.kattamitta.customer.fragments.Home_Fragment;
import com.it.kattamitta.customer.fragments.Language_Fragment;
import com.it.kattamitta.customer.fragments.Logout_Fragment;
import com.it.kattamitta.customer.fragments.MyOrders_Fragment;
import com.it.kattamitta.customer.fragments.MyProfile_Fragment;
import com.it.kattamitta.customer.fragments.MyWallet_Fragment;
import com.it.kattamitta.customer.fragments.NotificationHub_Fragment;
import com.it.kattamitta.customer.fragments.RequestForm_Fragment;
import com.it.kattamitta.customer.fragments.ShareAndEarn_Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a toolbar, a drawer with every screen of the app, and the fragment container
 * main_content. Home is shown first, or the notifications when started from a push.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private static final int REQUEST_LOCATION = 199;
    private static final int REQUEST_LOCATION_UPDATES = 100;

    public static BroadcastReceiver mRegistrationBroadcastReceiver;
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NDUtils.checkLocale(getBaseContext());
        // Not signed in: checkLogin clears the session and opens the sign-in screen.
        if (!getSharedPreferences("SessionBean", MODE_PRIVATE).getBoolean("hasLoggedIn", false)) {
            NDUtils.checkLogin(this);
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.label_drawer_open, R.string.label_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean sentToken = getSharedPreferences("SessionBean", MODE_PRIVATE)
                        .getBoolean(NDConstants.SENT_TOKEN_TO_SERVER, false);
                Log.e(TAG, "Push token sent to server: " + sentToken);
            }
        };

        if (savedInstanceState == null) {
            // A tapped push carries "title" and "message": its screen lists the notifications.
            Fragment first;
            if (getIntent().getStringExtra("message") != null) {
                first = new NotificationHub_Fragment();
                navigationView.setCheckedItem(R.id.nav_notifications);
            } else {
                first = new Home_Fragment();
                navigationView.setCheckedItem(R.id.nav_home);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, first).commit();
            requestMissingPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.CALL_PHONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the sign-in screen after a logout: nothing to show here any more.
        if (!getSharedPreferences("SessionBean", MODE_PRIVATE).getBoolean("hasLoggedIn", false)) {
            finish();
            return;
        }
        SharedPreferences prefs = getSharedPreferences("Locale Preference", MODE_PRIVATE);
        String sessionLang = prefs.getString("Saved Locale", "");
        Configuration config = getBaseContext().getResources().getConfiguration();
        if (!sessionLang.equalsIgnoreCase(config.locale.getLanguage())) {
            NDUtils.saveLocale(sessionLang, getBaseContext());
        }
        if (mRegistrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(NDConstants.REGISTRATION_COMPLETE));
        }
    }

    @Override
    protected void onPause() {
        if (mRegistrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        }
        super.onPause();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.nav_my_orders:
                fragment = new MyOrders_Fragment();
                break;
            case R.id.nav_wallet:
                fragment = new MyWallet_Fragment();
                break;
            case R.id.nav_feedbacks:
                fragment = new Feedback_Fragment();
                break;
            case R.id.nav_my_profile:
                fragment = new MyProfile_Fragment();
                break;
            case R.id.nav_notifications:
                fragment = new NotificationHub_Fragment();
                break;
            case R.id.nav_contact_us:
                fragment = new RequestForm_Fragment();
                break;
            case R.id.nav_share_earn:
                fragment = new ShareAndEarn_Fragment();
                break;
            case R.id.nav_change_password:
                fragment = new ChangePassword_Fragment();
                break;
            case R.id.nav_language:
                fragment = new Language_Fragment();
                break;
            case R.id.nav_logout:
                fragment = new Logout_Fragment();
                break;
            default:
                fragment = new Home_Fragment();
                break;
        }
        // Named "frag": the fragments' Back pops every entry of that name, back to the first Home.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment)
                .addToBackStack("frag").commit();
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Asks once, in one request, for those of the wanted permissions that are not granted yet:
     * here the location, SMS and phone permissions that the screens only check, and on the
     * sign-in screen the SMS ones.
     */
    static void requestMissingPermissions(Activity activity, String... wanted) {
        List<String> missing = new ArrayList<>();
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests made by a fragment itself (high bits set) were delivered by super; requests
        // made on this Activity (MyOrders_Fragment's CALL_PHONE, code 0) go to the shown fragment.
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            boolean locationGranted = false;
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (permissions[i].startsWith("android.permission.ACCESS_") && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    locationGranted = true;
                }
            }
            // Home set its map up without the permission: set it up again now.
            if (locationGranted && fragment instanceof Home_Fragment && fragment.isAdded()) {
                ((Home_Fragment) fragment).onConnected(null);
            }
        } else if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests a fragment started itself were delivered by super. The location
        // settings prompts (199, 100) are started on this Activity by Home_Fragment.
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
            if ((requestCode == REQUEST_LOCATION || requestCode == REQUEST_LOCATION_UPDATES)
                    && resultCode == Activity.RESULT_OK && fragment instanceof Home_Fragment && fragment.isAdded()) {
                ((Home_Fragment) fragment).onConnected(null);
            }
        }
    }
}
