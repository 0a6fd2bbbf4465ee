/*
 * Shows the customer's wallet: it fetches the balance, bonus and earnings totals and a set of
 * promo codes from the server's balances endpoint, and lists the codes with the soonest expiry
 * first. onCreateView wires the views and starts HttpMyWalletAsyncTask, and each swipe refresh
 * starts another. Each task clears the shared list before its request, GET fetches the JSON off
 * the UI thread with the saved handshake token, and onPostExecute fills the totals and the list
 * before it builds a new CouponCodesAdapterClass. That adapter sorts the shared list in its
 * constructor and sets the empty-state view, so it must be built only after the list is filled.
 * The back key swaps in the home screen.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.activities.CheckInternetStatusActivity;
import com.it.kattamitta.customer.beans.WalletBean;
import com.it.kattamitta.customer.common.utils.DialogUtils;
import com.it.kattamitta.customer.common.utils.NDUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views, the shared promo list and the session preferences that the inner task and the
 * adapter both read. onCreateView sets all of them before the first task is started.
 */
public class MyWallet_Fragment extends Fragment{

    private RecyclerView mRecyclerView;
    private TextView txtViewBalance, txtViewBonus, txtViewEarnings;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout linearLayout;
    /**
     * Shared by the task and the adapter. onPreExecute clears it, onPostExecute appends one
     * WalletBean per code, and the adapter sorts it in place and binds rows from it by position.
     * Only UI-thread callbacks touch it, because doInBackground only calls GET.
     */
    List<WalletBean> list= new ArrayList<>();
    private String genID;
    private SharedPreferences sessionSettings;
    private static final String TAG = MyWallet_Fragment.class.getSimpleName();
    /**
     * JSON keys read from each wallet entry and from each promo-code object in the response.
     */
    private static final String BONUS = "bonus";
    private static final String TOTAL_BALANCE = "totalBalance";
    private static final String EARNINGS = "earnings";
    private static final String PROFILE_ID = "profileId";
    private static final String TAG_CUSTOMER_ID = "customerId";
    private static final String TAG_SELLER_ID = "sellerId";
    private static final String TAG_PROMO_CODE = "promoCode";
    private static final String TAG_DISCOUNT_PERCENTAGE = "discountPercentage";
    private static final String TAG_DISCOUNT_AMOUNT = "discountAmount";
    private static final String TAG_FROM_DATE = "fromDate";
    private static final String TAG_TO_DATE = "toDate";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /////// *************  Checking Session id  ************** ////////////////
        NDUtils.checkLogin(getActivity());

        /////// *************  Checking Language Locale  ************** ////////////////
        NDUtils.checkLocale(getActivity());

        // When offline, this opens the connectivity screen with this fragment named as the caller.
        // Setup below still runs and the first request is still started, so that request's failure
        // path in GET applies as well.
        if(!NDUtils.checkNetworkAvailability(getActivity())) {
            Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "MyWallet_Fragment");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }

        View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
        // get reference to the views
        txtViewBalance = (TextView) rootView.findViewById(R.id.tvTotalBal);
        txtViewBonus = (TextView) rootView.findViewById(R.id.tvBonus);
        txtViewEarnings = (TextView) rootView.findViewById(R.id.tvEarnings);
        // These preferences supply both the customer id used in the URL and the token that GET
        // sends.
        sessionSettings = getActivity().getSharedPreferences("SessionBean",Context.MODE_PRIVATE);
        linearLayout = (LinearLayout) rootView.findViewById(R.id.imgNoCoupons);

        genID = sessionSettings.getString("genId","");
        Log.e(TAG, "gen ID --> " + genID);
        {
            // Creating the RecyclerView view and set its properties
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_coupons);
            mRecyclerView.setHasFixedSize(true);
            // Creating a LayoutManager
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

            // Setting the LayoutManager
            mRecyclerView.setLayoutManager(mLayoutManager);

            // The URL is the configured host followed by customer/, the saved id and /balances.
            // The swipe listener below builds the same URL.
            new HttpMyWalletAsyncTask().execute(NDUtils.getHostURL(getActivity())+"customer/"+genID+"/balances");
        }

        // my wallet swipe code
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // Each pull starts a fresh task. onPostExecute stops the spinner once the
                        // response is handled, whatever its outcome, unless the fragment has been
                        // detached by then.
                        new HttpMyWalletAsyncTask().execute(NDUtils.getHostURL(getActivity())+"customer/"+genID+"/balances");
                    }

                }
        );
        // Configure the refreshing colors
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);

        // The root view must hold focus to receive key events; without it the back listener below
        // never fires.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acts on key release only, so one press replaces the screen once. Returning true
                // consumes the back key so the activity does not handle it as well.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // handle back button's click listener
                    Fragment fragment = new Home_Fragment();
                    // Insert the fragment by replacing any existing fragment
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.main_content, fragment).commit();
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onResume(){

        super.onResume();
        // Re-applies the saved language when it differs from the one the resources use. For
        // example, a saved "hi" with a configuration in "en" calls saveLocale("hi").
        String sessionLang = getActivity().getSharedPreferences("Locale Preference", Context.MODE_PRIVATE).getString("Saved Locale", "");
        Configuration config = getActivity().getResources().getConfiguration();
        String localeLang = config.locale.getLanguage();
        if(!sessionLang.equalsIgnoreCase(localeLang)){
            NDUtils.saveLocale(sessionLang, getActivity());
        }
        // Set title
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.balances_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Fetches and renders the wallet. onPreExecute resets the list and shows a progress dialog,
     * doInBackground runs GET on a worker thread, and onPostExecute parses the JSON and installs a
     * new adapter.
     */
    private class HttpMyWalletAsyncTask extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request starts, so a swipe refresh rebuilds the
            // list from scratch instead of appending to the previous codes; the shown list is told
            // so at once.
            list.clear();
            if (mRecyclerView.getAdapter() != null) mRecyclerView.getAdapter().notifyDataSetChanged();
            // The dialog is shown only while the activity is not finishing. onPostExecute
            // dismisses it only if it is showing, so a dialog that was never shown is left alone.
            progressDialog = new ProgressDialog(getActivity(), R.style.AppCompact_Dialog_Transparent);
            if (!getActivity().isFinishing()) {
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.mywallet_progressbar));
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return GET(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Everything below needs an attached fragment for getActivity, getString and the
            // views. A task that finishes after the user leaves stops here, with its dialog
            // already dismissed.
            if (!isAdded()) return;

            Log.e(TAG, "" + " json result " + result);
            JSONObject jsonObj;
            if(result!=null) {
                try {
                    jsonObj = new JSONObject(result);

                    // Status "0" carries the wallet data and "1" carries an error message. Any
                    // other status parses nothing, but the adapter is still built from the cleared
                    // list, so the empty-state view shows.
                    if (jsonObj.getString("status").equalsIgnoreCase("0")) {


                        JSONArray objectArray = jsonObj.getJSONArray("object");
                        // Every entry overwrites the three totals, so with several entries the
                        // last one's values stay on screen. The codes of all entries accumulate in
                        // the list.
                        for (int k = 0; k < objectArray.length(); k++) {

                            JSONObject walletEntry = objectArray.getJSONObject(k);

                            String totalBalance = walletEntry.getString(TOTAL_BALANCE);
                            String bonus = walletEntry.getString(BONUS);
                            String earnings = walletEntry.getString(EARNINGS);

                            txtViewBalance.setText(totalBalance);
                            txtViewBonus.setText(bonus);
                            txtViewEarnings.setText(earnings);

                            JSONArray codes = walletEntry.getJSONArray("codes");

                            String codesText = walletEntry.getString("codes");
                            if (codesText != null && !codesText.isEmpty()) {
                                // Builds one WalletBean per code object. All seven keys must be
                                // present, or getString throws JSONException and the catch below
                                // runs; codes added before that stay in the list and are still
                                // shown.
                                for (int i = 0; i < codes.length(); i++) {

                                    JSONObject promoObject = codes.getJSONObject(i);
                                    Log.e(TAG, "" + "data is 22 " + codes);

                                    String promoCode = promoObject.getString(TAG_PROMO_CODE);
                                    String discountPercentage = promoObject.getString(TAG_DISCOUNT_PERCENTAGE);
                                    String discountAmount = promoObject.getString(TAG_DISCOUNT_AMOUNT);
                                    String fromDate = promoObject.getString(TAG_FROM_DATE);
                                    String toDate = promoObject.getString(TAG_TO_DATE);
                                    String promoType = promoObject.getString("promoType");
                                    String kitchenName = promoObject.getString("kitchenName");

                                    WalletBean promo = new WalletBean();
                                    promo.setPromoCode(promoCode);
                                    promo.setDiscountPercentage(discountPercentage);
                                    promo.setDiscountAmount(discountAmount);
                                    promo.setFromDate(fromDate);
                                    promo.setToDate(toDate);
                                    promo.setPromoType(promoType);
                                    promo.setKitchenName(kitchenName);


                                    list.add(promo);
                                }
                            }
                            else
                            {

                                Toast.makeText(getContext(), "data is null ", Toast.LENGTH_LONG).show();
                                Log.e(TAG, "" + "data is null " + codes);
                                linearLayout.setVisibility(View.VISIBLE);
                            }
                            Log.e(TAG, "" + "jsonObj " + jsonObj);

                        }

                    } else if (jsonObj.getString("status").equalsIgnoreCase("1")) {
                        String errorMessage = jsonObj.getString("errorMessage");
                        // A message about an expired session gets the dedicated invalid-session
                        // dialog. Any other server message is shown in a plain single-button
                        // dialog.
                        if(errorMessage.contains("Invalid Session")) {
                            DialogUtils.invalidSessionDialogPositiveButton(getActivity(),getString(R.string.signin_dialog_title), errorMessage,null);
                        }
                        else {
                            DialogUtils.showDialogPositiveButton(getActivity(),getString(R.string.signin_dialog_title), errorMessage,null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // GET's "" after a failed request lands here too; offline, GET has opened
                    // CheckInternetStatusActivity.
                    if (NDUtils.checkNetworkAvailability(getActivity())) {
                        DialogUtils.showDialogPositiveButton(getActivity(), getString(R.string.dialog_title_opps),
                                getString(R.string.dialog_wrong_msg), null);
                    }
                }
            }
            else{
                Log.e(TAG, "Couldn't get any data from the url");
            }
            // specify an adapter
            CouponCodesAdapterClass adapter = new CouponCodesAdapterClass();
            mRecyclerView.setAdapter(adapter);

            // Stop refresh animation
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

        }
    }

    /**
     * Returns "" when anything throws. That text fails the JSON parse in onPostExecute, so a
     * failed request ends with the cleared list, the empty-state view and, while the network is
     * up, the failure dialog.
     */
    private String GET(String url) {
        InputStream inputStream;
        String result = "";
        try {
            // create URL
            URL requestUrl = new URL(url);
            // create HttpURLConnection
            HttpURLConnection conn  = (HttpURLConnection) requestUrl.openConnection();
            // make GET request to the given URL
            conn.setRequestMethod("GET");
            // The stored handshake token is sent as the whole Authorization value, with no scheme
            // prefix.
            conn.setRequestProperty("Authorization", sessionSettings.getString("profile_handshake_token",""));

            // receive response as inputStream
            inputStream = conn.getInputStream();
            // convert inputstream to string
            if(inputStream != null)
                result = NDUtils.convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
            // This runs on the task's worker thread. If connectivity is lost, it opens the
            // connectivity screen, this time without the caller extra or the CLEAR_TOP flag.
            if(!NDUtils.checkNetworkAvailability(getActivity())) {
                Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
                startActivity(checkInternetIntent);
            }
        }
        // return result
        return result;
    }


    /**
     * Binds the shared list as promo-code rows. A new instance is made for each response instead
     * of reusing one, which is how the sort and the empty-state toggle run again.
     */
    private class CouponCodesAdapterClass extends RecyclerView.Adapter<CouponCodesAdapterClass.ViewHolder> {


        private static final int CURRENTMONTH = 11;

        public CouponCodesAdapterClass(){

            // sort the codes by expiry date
            Collections.sort(list, new Comparator<WalletBean>() {
                @Override
                public int compare(final WalletBean object1, final WalletBean object2) {
                    // Locale.US is pinned so the day, month and year digits parse the same
                    // whatever the device language is.
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy" , Locale.US);

                    Date date1 = null;
                    Date date2 = null;
                    int value = 0;
                    try {
                        date1 = dateFormat.parse(object1.getToDate());
                        date2 = dateFormat.parse(object2.getToDate());
                        value = date1.compareTo(date2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    return value ;
                }
            });
            System.out.println(list.size());

            // Every response builds a new adapter, so the no-coupons view is shown or hidden again
            // after each load.
            if (list.isEmpty()) {

                linearLayout.setVisibility(View.VISIBLE);
            } else {

                linearLayout.setVisibility(View.GONE);
            }
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        protected class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * rsIcon and pcIcon are the amount and percent markers, and onBindViewHolder makes
             * exactly one of them visible per row.
             */
            private final TextView txtPromoCode, txtDiscountPercentage, txtExpDate, rsIcon, pcIcon, txtKitchenName;
            private final LinearLayout linearLayoutKitchenName;
            public ViewHolder(View v) {
                super(v);
                Log.e(TAG, " " + "ViewHolder class");
                txtPromoCode = (TextView) v.findViewById(R.id.tvPromoCode);
                txtDiscountPercentage = (TextView) v.findViewById(R.id.tvPromoCodeDiscountPer);
                txtExpDate = (TextView) v.findViewById(R.id.tvPromoCodeExpDate);
                rsIcon = (TextView) v.findViewById(R.id.discountAmount);
                pcIcon = (TextView) v.findViewById(R.id.discountPercentage);
                txtKitchenName = (TextView) v.findViewById(R.id.tvKitchenName);
                linearLayoutKitchenName = (LinearLayout) v.findViewById(R.id.linearLayoutKitchenName);
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public CouponCodesAdapterClass.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
            // create a new view
            View v = LayoutInflater.from(getActivity())
                    .inflate(R.layout.fragment_promocodes_items, parent, false);

            CouponCodesAdapterClass.ViewHolder vh = new CouponCodesAdapterClass.ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(CouponCodesAdapterClass.ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            holder.txtPromoCode.setText(list.get(position).getPromoCode());
            // The percentage is used only when it is non-empty and non-zero and the discount
            // amount is empty or zero. Otherwise the amount is shown with the amount icon, as the
            // cart applies a set amount before a percentage. Non-empty values must be numeric text
            // for Double.valueOf.
            if(list.get(position).getDiscountPercentage()!=null && !list.get(position).getDiscountPercentage().isEmpty()&&(list.get(position).getDiscountPercentage()==null|| Double.valueOf(list.get(position).getDiscountPercentage())!= 0)
                    // show the percentage only when no discount amount is set
                    && (list.get(position).getDiscountAmount()==null || list.get(position).getDiscountAmount().isEmpty()||(list.get(position).getDiscountAmount()!=null&& Double.valueOf(list.get(position).getDiscountAmount())== 0))) {
                // Worked cases: percentage "10" with amount "0" shows 10 with the percent marker.
                // Percentage "10" with amount "50" takes the else branch and shows 50 with the
                // amount marker. An empty percentage also shows the amount.
                holder.txtDiscountPercentage.setText(list.get(position).getDiscountPercentage());
                holder.rsIcon.setVisibility(View.GONE);
                holder.pcIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.txtDiscountPercentage.setText(list.get(position).getDiscountAmount());
                holder.rsIcon.setVisibility(View.VISIBLE);
                holder.pcIcon.setVisibility(View.GONE);
            }

            // keep only the date part of the expiry date
            String cutExpDate = list.get(position).getToDate();
            // The lookahead regex splits before each space without consuming it. A date followed
            // by a space and a time leaves only the date in parts[0], and a value with no space is
            // kept whole.
            String[] parts = cutExpDate.split("(?= )");
            String date = parts[0];
            Log.e(TAG, "" + "Timee " + date);
            holder.txtExpDate.setText(date);

            // Only vendor_only codes show the kitchen row. The else branch resets the row to GONE,
            // because a recycled holder may still show it from an earlier position.
            if(list.get(position).getPromoType().equalsIgnoreCase("vendor_only")){
                holder.linearLayoutKitchenName.setVisibility(View.VISIBLE);
                holder.txtKitchenName.setText(list.get(position).getKitchenName());
            } else {
                holder.linearLayoutKitchenName.setVisibility(View.GONE);
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Reads the live list, so after onPreExecute clears it and notifies, the old adapter
            // reports zero rows until the new one is installed.
            return list != null ? list.size() : 0;
        }


    }
}
