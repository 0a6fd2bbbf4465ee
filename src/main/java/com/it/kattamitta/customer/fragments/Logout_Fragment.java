/*
 * Signs the user out as a side effect of building the view. After the usual session, locale and
 * network checks, it wipes the session, orders and configuration preference files. It then empties
 * the shared cart, resets the local orders store and opens SigninActivity.
 */
package com.it.kattamitta.customer.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.it.kattamitta.customer.activities.CheckInternetStatusActivity;
import com.it.kattamitta.customer.activities.SigninActivity;
import com.it.kattamitta.customer.common.database.OrdersRepo;
import com.it.kattamitta.customer.common.utils.CartManager;
import com.it.kattamitta.customer.common.utils.NDUtils;

public class Logout_Fragment extends Fragment {

    public Logout_Fragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        NDUtils.checkLogin(getActivity());
        NDUtils.checkLocale(getActivity());
        if (!NDUtils.checkNetworkAvailability(getActivity())) {
            Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "Logout_Fragment");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }
        SharedPreferences sessionSettings = getActivity().getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sessionSettings.edit();
        // Clearing first and then writing hasLoggedIn=false leaves the flag present and false
        // rather than absent; apply() writes to disk in the background.
        editor.clear();
        editor.putBoolean("hasLoggedIn", false);
        editor.apply();

        SharedPreferences sessionOrders = getActivity().getSharedPreferences("Orders Session", Context.MODE_PRIVATE);
        sessionOrders.edit().clear().apply();

        SharedPreferences configPreferences = getActivity().getSharedPreferences("configurations", Context.MODE_PRIVATE);
        configPreferences.edit().clear().apply();

        CartManager.getInstance().clearCart();
        // A failure while resetting the local orders store is swallowed so the sign-in screen
        // still opens.
        try {
        OrdersRepo orderDBRepo = new OrdersRepo(getActivity());
        orderDBRepo.reset();
        } catch(Exception ignored) {}

        Intent signinIntent = new Intent(getActivity(), SigninActivity.class);
        startActivity(signinIntent);
        // Returns no view, so the fragment shows nothing while the sign-in screen starts.
        return null;
    }
}
