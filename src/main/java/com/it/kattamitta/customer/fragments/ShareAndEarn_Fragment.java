/*
 * Shows the logged-in user's referral code from the "SessionBean" preferences and two buttons that
 * open a ShareDialogFragment, passing "vendor" or "customer" under the "shareApp" argument. The
 * checks in onCreateView (login, locale, network) run before the layout is inflated. onResume
 * reapplies the saved locale and sets the action bar title, and the back key replaces the screen
 * with Home_Fragment. An optional listener gets URIs through onButtonPressed and is cleared on
 * detach.
 */
package com.it.kattamitta.customer.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.activities.CheckInternetStatusActivity;
import com.it.kattamitta.customer.common.utils.NDUtils;

public class ShareAndEarn_Fragment extends Fragment {

    private static final String TAG = ShareAndEarn_Fragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    public ShareAndEarn_Fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ShareAndEarn_Fragment.
     */
    public static ShareAndEarn_Fragment newInstance(String param1, String param2) {
        // Stores both values in the arguments bundle under ARG_PARAM1 and ARG_PARAM2, so they
        // survive the fragment being recreated.
        ShareAndEarn_Fragment fragment = new ShareAndEarn_Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        NDUtils.checkLogin(getActivity());
        NDUtils.checkLocale(getActivity());

        // When offline, the internet-status screen is started with "ShareAndEarn_Fragment" as
        // caller and CLEAR_TOP, and the view is still built afterwards.
        if (!NDUtils.checkNetworkAvailability(getActivity())) {
            Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "ShareAndEarn_Fragment");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_share_and_earn, container, false);
        Button btnShareVendor = (Button) rootView.findViewById(R.id.btnVendor);

        Button btnShareCustomer = (Button) rootView.findViewById(R.id.btnCustomer);

        TextView tvReferralCode = (TextView) rootView.findViewById(R.id.tvReferralCode);
        // A missing key yields "".
        String referralCode = getActivity().
                getSharedPreferences("SessionBean", Context.MODE_PRIVATE).getString("referralCode", "");

        Log.e(TAG, "referral code  --> " + referralCode);
        // The literal text "null" is treated as no code: a stored "null" shows blank, and so does
        // a missing key (""); any other value is shown as stored.
        if (!referralCode.equals("null")) {
            tvReferralCode.setText(referralCode);
        } else {
            tvReferralCode.setText("");
        }
        btnShareVendor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialogFragment dialogFragment = new ShareDialogFragment();
                Bundle args = new Bundle();
                Log.e(TAG, "share vendor app: ");
                // Both buttons build the same dialog under the tag "dialog", and only this
                // argument tells it which app to share.
                args.putString("shareApp", "vendor");
                dialogFragment.setArguments(args);
                dialogFragment.show(ShareAndEarn_Fragment.this.getFragmentManager(), "dialog");
            }
        });

        btnShareCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialogFragment dialogFragment = new ShareDialogFragment();
                Bundle args = new Bundle();
                Log.e(TAG, "share customer app: ");
                args.putString("shareApp", "customer");
                dialogFragment.setArguments(args);
                dialogFragment.show(ShareAndEarn_Fragment.this.getFragmentManager(), "dialog");
            }
        });
        return rootView;
    }

    /**
     * The URI is forwarded only when a listener is set; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String sessionLang = getActivity().getSharedPreferences("Locale Preference",
                Context.MODE_PRIVATE).getString("Saved Locale", "");
        Configuration config = getActivity().getResources().getConfiguration();
        String localeLang = config.locale.getLanguage();

        // The saved language is compared case-insensitively with the configuration's language and
        // reapplied when they differ, even when it is the default "".
        if (!sessionLang.equalsIgnoreCase(localeLang)) {
            NDUtils.saveLocale(sessionLang, getActivity());
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.sharenearn_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Back key returns to the home fragment
        getView().setFocusableInTouchMode(true);
        // Focus is needed for the root view's key listener to receive the back key.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting on ACTION_UP alone stops one press from navigating twice.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.e("gif--", "fragment back key is clicked");
                    Fragment frag = new Home_Fragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.main_content, frag).addToBackStack(null).commit();
                    // Removes the entry named "frag" and all entries above it.
                    getActivity().getSupportFragmentManager().popBackStack("frag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    // Consuming the key stops the activity's own back handling.
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach keeps onButtonPressed from calling into a host that is
        // gone.
        mListener = null;
    }

    /**
     * Callback for interactions in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
