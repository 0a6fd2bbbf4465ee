/*
 * Shows the signed-in customer's recent orders in a list that refreshes when the user swipes down.
 * When the view is created, the fragment checks login, locale and network, asks for the call
 * permission, and posts a first fetch. The fetch is an AsyncTask that POSTs to the host's
 * recentOrders path and parses the JSON reply into OrdersBean rows, each holding its
 * OrderItemsBean items. It stores them in the static orders list. The adapter and its click
 * listeners read that same list by position: rows show status, price, an item summary and pickup
 * details with a call button, and tapping a row opens MyOrders_SummaryDetailActivity with the
 * order's values as extras. The back key replaces this fragment with Home_Fragment.
 */
package com.it.kattamitta.customer.fragments;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.activities.CheckInternetStatusActivity;
import com.it.kattamitta.customer.activities.MyOrders_SummaryDetailActivity;
import com.it.kattamitta.customer.beans.OrderItemsBean;
import com.it.kattamitta.customer.beans.OrdersBean;
import com.it.kattamitta.customer.common.Utils;
import com.it.kattamitta.customer.common.database.OrdersRepo;
import com.it.kattamitta.customer.common.utils.DialogUtils;
import com.it.kattamitta.customer.common.utils.NDUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnRefreshListener lets the swipe gesture call onRefresh, which starts the same
 * fetch as the first load.
 */
public class MyOrders_Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = MyOrders_Fragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout ;
    private RecyclerView.LayoutManager mLayoutManager;
    private OrdersRepo ordersRepo;
    /**
     * Static, so every instance of this fragment shares it. The adapter keeps no copy;
     * getItemCount, onBindViewHolder and both click listeners index this list directly. Each task
     * clears it before the request and again before parsing, so its contents always come from the
     * latest finished response.
     */
    private static List<OrdersBean> orders = new ArrayList<>();
    private SharedPreferences sessionSettings;
    private CardView cardViewNoRecords;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final static int REQUEST_CALL_PHONE = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NDUtils.checkLogin(getActivity());

        NDUtils.checkLocale(getActivity());

        // When offline, the connectivity screen is started with a caller extra, but the method
        // does not return, so the layout is still built and the first fetch is still posted.
        if(!NDUtils.checkNetworkAvailability(getActivity())){
            Intent checkInternetIntent = new Intent(getActivity(),CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller","MyOrders_Fragment");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
        }

        View view = inflater.inflate(R.layout.fragment_recentorders, container, false);

        // The permission is asked for every time the view is created, before any call button can
        // be tapped; if it is missing at tap time, the call listener catches the
        // SecurityException.
        showContactCallPermission();

        ordersRepo = new OrdersRepo(getActivity());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.listRecentOrders);
        // Row contents never change the RecyclerView's own size, so it can skip relayout of itself
        // when the data changes.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity()); //uses system-default values
        mRecyclerView.setLayoutManager(mLayoutManager);

        // This file supplies the Authorization token and the genId body used by the request.
        sessionSettings = this.getActivity().getSharedPreferences("SessionBean", Context.MODE_PRIVATE);
        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.accent_color);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Posting defers the first load until the view is attached and its message queue runs, so
        // the refreshing spinner has a laid-out layout to draw on.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "swipe to refresh ");
                mSwipeRefreshLayout.setRefreshing(true);
                fetchOrders();
            }
        });

        // The root must be focusable and focused, or its OnKeyListener receives no key events and
        // the back handling below never runs.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_UP is acted on, so one press replaces the fragment once instead of
                // on both down and up. Returning true consumes the back key, so the activity does
                // not also handle it.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {

                    Fragment fragment = new Home_Fragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    // replace without addToBackStack, so this fragment is not kept on the fragment
                    // back stack.
                    fragmentManager.beginTransaction().replace(R.id.main_content, fragment).commit();

                    return true;
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Nothing stops a second task from starting while one is running. Each task clears and refills
     * the same static list, and the last one to finish sets the adapter that is shown.
     */
    private void fetchOrders() { // call webservice to fetch orders
        Log.e(TAG, "swipe to refresh fetchOrders() ");
        mSwipeRefreshLayout.setRefreshing(true);
        // The full URL reaches doInBackground as args[0].
        new HttpOrdersAsyncTask().execute(NDUtils.getHostURL(getActivity()) + "/customers/recentOrders");
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * They hand the reply over only through the jsonObject field; the Boolean result is not used.
     */
    private  class HttpOrdersAsyncTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog progressDialog;
        /**
         * Null when the request failed or the body was not valid JSON; onPostExecute branches on
         * exactly this.
         */
        private JSONObject jsonObject;   // all records in json
        private boolean isInternetOff = false;


        @Override
        protected void onPreExecute() {
            // Emptied before the request starts, so the list never mixes old rows with new ones;
            // the shown list is told so at once.
            orders.clear();
            if (mRecyclerView.getAdapter() != null) mRecyclerView.getAdapter().notifyDataSetChanged();
            // The dialog is created even when the activity is finishing, but it is shown only
            // otherwise; onPostExecute checks isShowing, so dismissing a dialog that was never
            // shown is skipped.
            progressDialog = new ProgressDialog(getActivity(),R.style.AppCompact_Dialog_Transparent);
            if (!getActivity().isFinishing()) {
                progressDialog.setIndeterminate(true);
                // Cancelable, so back closes the dialog, but the request keeps running and
                // onPostExecute still fills the list.
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getString(R.string.progressbar_text_loading_orders));
                progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            Log.e(TAG, "displaying grid" );

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // If the fragment was detached while the request ran, this stops before getString,
            // getActivity and the views are used, which all need an attached fragment.
            if (!isAdded()) return;

            // Cleared again right before parsing, so the rows come only from this response even if
            // another task added rows in between.
            MyOrders_Fragment.orders.clear();

            if(jsonObject != null){
                try {
                    // "0" means success with an "object" array and "1" means failure with an
                    // errorMessage. Any other status loads nothing and shows no dialog; only the
                    // no-orders toast below appears.
                    if(jsonObject.getString("status").equalsIgnoreCase("0")) {
                        JSONArray ordersArray = this.jsonObject.getJSONArray("object");

                        for (int orderRows = 0; orderRows < ordersArray.length(); orderRows++) {

                            JSONObject row = ordersArray.getJSONObject(orderRows);
                            Log.e(TAG, "Json data" + row);

                            OrdersBean ordersBean = new OrdersBean();
                            // Every getX throws JSONException when the key is missing or has the
                            // wrong type. One bad field drops this row and every later row, while
                            // rows already added stay in the list.
                            ordersBean.setOrderId(row.getInt("orderId"));
                            ordersBean.setCustomerId(row.getInt("customerId"));
                            ordersBean.setCustomerName(row.getString("customerName"));
                            ordersBean.setSellerId(row.getInt("sellerId"));
                            ordersBean.setKitchenName(row.getString("kitchenName"));
                            ordersBean.setKitchenMobile(row.getString("kitchenMobile"));
                            ordersBean.setCartValue(row.getDouble("cartValue"));
                            // getInt truncates a fractional JSON number, so a value of 12.75 is
                            // stored as 12; listingPrice and discount below are read the same way.
                            ordersBean.setTotalTaxesApplied(row.getInt("totalTaxesApplied"));
                            ordersBean.setTotalDeliveryCharges(row.getDouble("totalDeliveryCharges"));
                            ordersBean.setCouponCode(row.getString("couponCode"));
                            ordersBean.setCouponDiscount(row.getDouble("couponDiscount"));
                            ordersBean.setWalletCashDiscount(row.getDouble("walletCashDiscount"));
                            ordersBean.setDiscountApplied(row.getDouble("discountApplied"));

                            ordersBean.setOrderValue(row.getDouble("orderValue"));
                            ordersBean.setShippingAddrId(row.getInt("shippingAddrId"));
                            ordersBean.setDeliveryMode(row.getString("deliveryMode"));
                            ordersBean.setDeliveryAddress(row.getString("deliveryAddress"));
                            ordersBean.setPaymentType(row.getString("paymentType"));
                            ordersBean.setPaymentStatus(row.getString("paymentStatus"));
                            ordersBean.setTrasactionId(row.getString("trasactionId"));
                            ordersBean.setDateCreated(row.getString("dateCreated"));
                            ordersBean.setStatus(row.getString("status"));

                            // orderItems must be an array, even if empty; a row without it throws
                            // and ends parsing here.
                            JSONArray items = row.getJSONArray("orderItems");

                            for (int itemRows = 0; itemRows < items.length(); itemRows++) {

                                JSONObject item = items.getJSONObject(itemRows);

                                // Argument order must match the OrderItemsBean constructor's
                                // parameter order, since all the values are positional.
                                OrderItemsBean itemBean = new OrderItemsBean(item.getInt("orderItemId"),
                                                                             item.getInt("orderId"),
                                                                             item.getInt("productId"),
                                                                             item.getString("sku"),
                                                                             item.getString("productTitle"),
                                                                             item.getString("sellerProductTitle"),
                                                                             item.getInt("listingPrice"),
                                                                             item.getInt("units"),
                                                                             item.getDouble("taxes"),
                                                                             item.getDouble("shippingCharges"),
                                                                             item.getString("promoCode"),
                                                                             item.getInt("discount"),
                                                                             item.getDouble("effectiveSellingPrice"),
                                                                             item.getString("status"));

                                ordersBean.addItem(itemBean);
                            }


                            // The order is added only after all of its items have parsed, so a
                            // half-built order never reaches the list.
                            MyOrders_Fragment.orders.add(ordersBean);
                        }

                    }else if(jsonObject.getString("status").equalsIgnoreCase("1")) {

                        String errorMessage = this.jsonObject.getString("errorMessage");

                        // A message containing the text "Invalid Session" uses the invalid-session
                        // dialog; any other error message gets the plain positive-button dialog.
                        if (errorMessage.contains("Invalid Session"))
                        {
                            DialogUtils.invalidSessionDialogPositiveButton(getActivity(),
                                    getString(R.string.signin_dialog_title),
                                    errorMessage, null);
                        }else{
                            DialogUtils.showDialogPositiveButton(getActivity(),
                                    getString(R.string.signin_dialog_title),
                                    errorMessage, null);
                        }
                    }

                } catch (JSONException e) {
                    // Only logged; rows parsed before the failure are still shown, and if there
                    // are none the no-orders toast appears.
                    e.printStackTrace();
                }
                Log.e(TAG, "size of orders just pulled : " +MyOrders_Fragment.orders.size());
            } else if (NDUtils.checkNetworkAvailability(getActivity())) {
                // The request failed while the network is up; offline, doInBackground has opened
                // CheckInternetStatusActivity.
                DialogUtils.showDialogPositiveButton(getActivity(), getString(R.string.dialog_title_opps),
                        getString(R.string.dialog_wrong_msg), null);
            }

            // Shown whenever an answer came but loaded nothing: no orders or a server error.
            if(jsonObject != null && MyOrders_Fragment.orders.isEmpty()){
                // The application context keeps the toast independent of this fragment's view.
                Toast.makeText(MyOrders_Fragment.this.getActivity().getApplicationContext(),
                                R.string.no_orders_inur_account,
                                Toast.LENGTH_SHORT).show();
            }
            // A fresh adapter is set on each load; it holds no data, so it binds whatever the
            // static list holds now, including an empty list after a failure.
            RecentOrderAdapterClass adapter = new RecentOrderAdapterClass();
            mRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The spinner is turned off here whether the load succeeded, failed, or returned an
            // error status.
            if(mSwipeRefreshLayout.isRefreshing()){
                mSwipeRefreshLayout.setRefreshing(false);
            }

        }

        @Override
        protected Boolean doInBackground(String... args) {

            // Stays null unless the whole body is read and parsed; every catch branch leaves it
            // null.
            JSONObject json = null;
            String myUrl = args[0];
            Log.e(TAG, "bringing json "+myUrl  );
            try {
                URL postUrl = new URL(myUrl);
                HttpURLConnection conn = (HttpURLConnection) postUrl.openConnection();
                // setDoOutput with POST makes the request carry a body.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // The Authorization header is the stored handshake token from the SessionBean
                // preferences.
                conn.setRequestProperty("Authorization",sessionSettings.getString("profile_handshake_token",""));
                Log.e(TAG, "gen id "+sessionSettings.getString("genId",""));
                OutputStream os = conn.getOutputStream();
                // The stored genId string, encoded as UTF-8 bytes, is the entire request body,
                // with no JSON wrapper added here.
                os.write(sessionSettings.getString("genId","").getBytes("UTF-8"));
                os.close();
                // HttpURLConnection throws IOException from getInputStream for an HTTP error
                // status such as 401 or 500, so those replies end in the IOException branch with
                // json left null.
                InputStream inputStream = conn.getInputStream();
                Log.e(TAG, "inputStream 1" +inputStream  );
                if (inputStream != null) {
                    // A body that is not a JSON object makes the JSONObject constructor throw
                    // JSONException, which leaves json null.
                    String response = NDUtils.convertInputStreamToString(inputStream);
                    json = new JSONObject(response);
                    Log.e(TAG, "JSON D : "+response );
                    Log.e(TAG, "JSONoBJECT "+json.toString());
                } else {
                    json = null;
                }


            }catch (NetworkOnMainThreadException nom){
                nom.printStackTrace();
                this.isInternetOff = true;
            }catch (JSONException js){
                js.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException mal) {
                mal.printStackTrace();
            } catch (IOException e) {
                // The connectivity screen opens only when the network is really down; any other
                // I/O failure leaves jsonObject null, and onPostExecute shows the failure.
                if(!NDUtils.checkNetworkAvailability(MyOrders_Fragment.this.getActivity())){
                    Intent checkInternetIntent = new Intent(MyOrders_Fragment.this.getActivity(),CheckInternetStatusActivity.class);
                    startActivity(checkInternetIntent);
                }
            }

            Log.e(TAG, "json "+json  );
            // onPostExecute reads this field, not the returned value.
            this.jsonObject = json;
            return null;
        }


    }


    /**
     * Holds no data of its own: the row count and every row come from the static orders list at
     * the moment of each call.
     */
    private class RecentOrderAdapterClass extends RecyclerView.Adapter<RecentOrderAdapterClass.ViewHolder> {

        public RecentOrderAdapterClass() {
        }

        @Override
        public RecentOrderAdapterClass.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){

            // Inflating with the parent but without attaching lets the row take its layout
            // parameters from the RecyclerView, which attaches the row itself.
            View itemLayoutView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recentorders_items, viewGroup, false);
            return new RecentOrderAdapterClass.ViewHolder(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(RecentOrderAdapterClass.ViewHolder viewHolder, final int position) {


            // The adapter position is used directly as the index into the shared static list.
            final OrdersBean order = MyOrders_Fragment.orders.get(position);

            final StringBuilder itemNames = new StringBuilder();

            // Builds a summary like "2x Paneer, 1x Roti, " from the items; the trailing separator
            // is cut off when the text is set.
            for(OrderItemsBean item : order.getItems()) {

                // The seller's title is preferred unless it is null, empty, or the literal text
                // "null", which is what getString returns for a JSON null; otherwise the product
                // title is used.
                if (item.getSellerProductTitle() != null && !item.getSellerProductTitle().isEmpty() && !item.getSellerProductTitle().equals("null")) {
                    itemNames.append( item.getUnits() + "x " + item.getSellerProductTitle().trim() + ", ");
                } else{
                    itemNames.append( item.getUnits() + "x " + item.getProductTitle().trim() + ", ");
                }
            }

            Log.e(TAG, "date  " +order.getDateCreated() );
            Log.e(TAG, "status  " +order.getStatus() );
            Log.e(TAG, "cost  " +String.valueOf(order.getOrderValue()) );
            // Cutting two characters removes the final ", ". For an order with no items the length
            // is 0, and Math.max keeps the substring at "" instead of throwing.
            Log.e(TAG, "product name  " +itemNames.substring(0, Math.max(0, itemNames.length() - 2)));


            // The status is shown uppercased with underscores turned into spaces, e.g.
            // "out_for_delivery" becomes "OUT FOR DELIVERY".
            String orderStatus = order.getStatus().toUpperCase().replaceAll("_", " ");
            Log.e(TAG, "order status  " +orderStatus);
            viewHolder.txtOrderDateAndTime.setText(Utils.convertToDetailedDateIST(order.getDateCreated()));

            //Set status of order

            if(order.getStatus().equalsIgnoreCase("completed") || order.getStatus().equalsIgnoreCase("rejected")) {
                viewHolder.txtOrderStatus.setTextColor(Color.parseColor("#d50000"));
                viewHolder.txtOrderStatus.setText(orderStatus);
            }else{
                viewHolder.txtOrderStatus.setTextColor(Color.parseColor("#66BB6A"));
                viewHolder.txtOrderStatus.setText(orderStatus);
            }


            viewHolder.txtOrderPrice.setText(String.valueOf(order.getOrderValue()));

            // Pickup orders that are not completed show the pickup panel with address, mobile and
            // call button. A "Deliver" order hides it. Example: mode "pickup" with status
            // "completed" fails the first two tests and reaches the third branch, which hides the
            // panel.
            if(order.getDeliveryMode().equalsIgnoreCase("pickup") && !order.getStatus().equalsIgnoreCase("completed")) {
                viewHolder.txtKitchenAddress.setText(String.valueOf(order.getDeliveryAddress()));
                viewHolder.txtKitchenMobile.setText(String.valueOf(order.getKitchenMobile()));
                viewHolder.txtDeliveryMode.setText(String.valueOf(order.getDeliveryMode()));
                // The call button's listener captures this position and looks up the order only
                // when it is tapped.
                viewHolder.btnPhoneCall.setOnClickListener(onClickListener(position));
                viewHolder.txtOrderStatus.setText(orderStatus);
                viewHolder.linearLayout.setVisibility(View.VISIBLE);
            } else if(order.getDeliveryMode().equalsIgnoreCase("Deliver")){
                viewHolder.linearLayout.setVisibility(View.GONE);
                viewHolder.txtKitchenAddress.setText("");
                viewHolder.txtKitchenMobile.setText("");
                viewHolder.txtDeliveryMode.setText(String.valueOf(order.getDeliveryMode()));
                viewHolder.txtOrderStatus.setText(orderStatus);
            }else if(order.getStatus().equalsIgnoreCase("completed")){
                Log.e(TAG, "status  completed invisible" +order.getStatus() );
                viewHolder.linearLayout.setVisibility(View.GONE);
                viewHolder.txtKitchenAddress.setText("");
                viewHolder.txtKitchenMobile.setText("");
                viewHolder.txtDeliveryMode.setText(String.valueOf(order.getDeliveryMode()));
            }

            viewHolder.txtOrderListOfProducts.setText(itemNames.substring(0, Math.max(0, itemNames.length() - 2)));
            viewHolder.txtOrderKitchenName.setText(order.getKitchenName());
            // isSummary is true here, so tapping the row opens the summary screen; the listener
            // captures the position at bind time.
            viewHolder.container.setOnClickListener(onClickListener(true,position,false));


        }

        /**
         * ACTION_CALL dials the kitchen at once and needs CALL_PHONE. Without it, startActivity
         * throws SecurityException, which is caught and logged, so the tap does nothing visible.
         */
        private View.OnClickListener onClickListener(final int position) {
            return new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    try {

                        final OrdersBean order = MyOrders_Fragment.orders.get(position);
                        Log.e(TAG, "view clicked"+order );
                        Log.e(TAG, "phone number "+order.getKitchenMobile() );

                        // The mobile number is trimmed before being put into a tel: URI.
                        Intent callIntent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:"+order.getKitchenMobile().trim()));
                        // FLAG_ACTIVITY_NEW_TASK lets the call activity start as its own task.
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(callIntent);

                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        /**
         * Does something only when isSummary is true; for false, the returned listener ignores
         * clicks.
         */
        private View.OnClickListener onClickListener(final boolean isSummary, final int rowId,final boolean isConfirmed) {
            return new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    if(isSummary){

                        final OrdersBean order = MyOrders_Fragment.orders.get(rowId);
                        Log.e(TAG, "view clicked"+order );

                        Intent intent = new Intent(getActivity(),MyOrders_SummaryDetailActivity.class);
                        // The whole bean goes in as one extra, and several of its values are also
                        // added as separate primitive or string extras.
                        intent.putExtra("selectedOrder",order);

                        intent.putExtra("cartValue", order.getCartValue());
                        intent.putExtra("orderValue", order.getOrderValue());
                        intent.putExtra("deliveryAddr", order.getDeliveryAddress());
                        intent.putExtra("paymentType", order.getPaymentType());
                        intent.putExtra("deliveryMode",order.getDeliveryMode());
                        intent.putExtra("couponCode",order.getCouponCode());
                        intent.putExtra("discountApplied",order.getDiscountApplied());
                        intent.putExtra("couponDiscount",order.getCouponDiscount());
                        intent.putExtra("walletCashDiscount",order.getWalletCashDiscount());

                        List<Map<String, Object>> items = new ArrayList<>();

                        for(OrderItemsBean item : order.getItems()) {
                            Log.e(TAG, "OrderItemsBean items "+item.toString() );
                            Map<String, Object> itemDetails = new HashMap<String, Object>();

                            // The title uses the same rule as the row summary: the seller's title
                            // unless it is null, empty or "null", else the product title.
                            itemDetails.put("title", item.getSellerProductTitle() != null && !item.getSellerProductTitle().isEmpty() && !item.getSellerProductTitle().equals("null")  ? item.getSellerProductTitle() :item.getProductTitle());
                            itemDetails.put("units", item.getUnits());
                            itemDetails.put("price", item.getEffectiveSellingPrice());
                            // The line cost is units times the effective selling price, e.g. 3
                            // units at 40.5 gives 121.5; the int times double yields a double.
                            itemDetails.put("cost", item.getUnits() * item.getEffectiveSellingPrice());
                            items.add(itemDetails);
                        }

                        intent.putExtra("shippingCharges", order.getTotalDeliveryCharges());
                        // ArrayList and HashMap are Serializable, and the values put in the maps
                        // are String, Integer and Double, so the whole list can travel as one
                        // Serializable extra.
                        intent.putExtra("itemsList",(Serializable)items);
                        Log.e(TAG, "getTotalDeliveryCharges  "+order.getTotalDeliveryCharges() );
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The activity is started from the host activity, since the listener runs
                        // inside the adapter.
                        getActivity().startActivity(intent);

                    }
                }

            };

        }
        @Override
        public int getItemCount() {
            // The count always follows the static list's current size, so it matches what
            // onBindViewHolder can index.
            return MyOrders_Fragment.orders != null ?  MyOrders_Fragment.orders.size() : 0;
        }

        /**
         * Looks up each row's views once so that binding a recycled row needs no findViewById
         * calls.
         */
        protected class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView txtOrderDateAndTime;
            private final TextView txtOrderStatus;
            private final TextView txtOrderPrice;
            private final TextView txtOrderListOfProducts;
            private final TextView txtDeliveryMode;
            private final TextView txtKitchenMobile;
            private final TextView txtKitchenAddress;
            private final ImageView btnPhoneCall;
            private final LinearLayout linearLayout;
            private final TextView txtOrderKitchenName;
            private final View container;


            public ViewHolder(View view) {
                super(view);

                txtOrderDateAndTime = (TextView)view.findViewById(R.id.tvOrderDateNTime);
                txtOrderStatus = (TextView)view.findViewById(R.id.tvOrderStatus);
                txtOrderPrice = (TextView)view.findViewById(R.id.tvOrderPrice);
                txtOrderListOfProducts = (TextView)view.findViewById(R.id.tvOrderProductNames);
                txtDeliveryMode = (TextView) view.findViewById(R.id.tvDeliveryMode);
                txtKitchenMobile = (TextView) view.findViewById(R.id.tvKitchenMobile);
                txtKitchenAddress = (TextView) view.findViewById(R.id.tvPickupAddress);
                btnPhoneCall = (ImageView)view.findViewById(R.id.btnPhoneCall);
                // This layout is the whole pickup panel, shown or hidden as one unit in
                // onBindViewHolder.
                linearLayout = (LinearLayout)view.findViewById(R.id.tvPickupDetails);
                txtOrderKitchenName = (TextView)view.findViewById(R.id.tvOrderKitchenName);
                // Root of the row that receives the tap opening the summary screen.
                container = view.findViewById(R.id.order_item);


            }


        }


    }

    private void showContactCallPermission() {
        // Check if the Call permission has been granted
        int permissionCall = ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.CALL_PHONE);

        if (permissionCall != PackageManager.PERMISSION_GRANTED) {
            // Permission is missing and must be requested.
            requestCallPhonePermission();

        }
    }

    /**
     * Requests the {@link android.Manifest.permission#CALL_PHONE} permission.
     * If an additional rationale should be displayed, the user has to launch the request from
     * a dialog that includes additional information.
     */
    private void requestCallPhonePermission(){
        Log.e(TAG, "CALL_PHONE permission has NOT been granted. Requesting permission.");

        // This returns true after an earlier denial that was not marked "don't ask again"; in that
        // case the rationale dialog comes first, and its button makes the actual request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(),
                Manifest.permission.CALL_PHONE)) {
            Log.e(TAG, "Displaying CALL permission rationale to provide additional context.");
            showDialogCallPhone();
        } else {

            // Call permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_CALL_PHONE);
        }
    }

    // Rationale dialog whose button requests the call permission
    private void showDialogCallPhone(){

        // A custom Dialog with the app's dialog theme and a single positive button.
        final Dialog dialog = new Dialog(getActivity(), R.style.KM_Dialog_Theme);
        dialog.setContentView(R.layout.layout_positivebtn_dialog);
        // Any key, not only back, dismisses the dialog; returning false lets the dialog also
        // handle the key itself.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                return false;
            }
        });

        final TextView dialogMessage = (TextView)dialog.findViewById(R.id.dialogMessage);
        dialogMessage.setText("Call permission is required to calls");

        Button dialogButton = (Button) dialog.findViewById(R.id.buttonOk);
        dialogButton.setText("ENABLE");

        // if button is clicked, request the permission and close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes through the activity, as in requestCallPhonePermission, and
                // uses the same request code.
                ActivityCompat.requestPermissions(MyOrders_Fragment.this.getActivity(),
                        new String[]{Manifest.permission.CALL_PHONE},
                        REQUEST_CALL_PHONE);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The requests are made through the activity, so this method runs only if the hosting activity
     * passes the result on to its fragments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CALL_PHONE) {
            Log.e(TAG, "Received response for CALL permission request.");

            // The permission counts as granted only when there is exactly one result and it is
            // granted. An empty array, as from an interrupted request, takes the denied path and
            // shows the settings dialog.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "CALL permission has now been granted. Showing preview.");


            } else {
                Log.e(TAG, "CAll permission was NOT granted.");
                DialogUtils.showSettingsDialogPositiveButton(this.getActivity(),
                        getString(R.string.no_network_dialog_title),
                        "Go to settings and enable phone call permissions",
                        "ENABLE NOW");
            }

        } else {
            // Results for any other request code are passed on to the base class unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The saved locale and the current configuration's language are compared on every resume.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Locale Preference", Context.MODE_PRIVATE);
        String sharedLang = sharedPreferences.getString("Saved Locale","");
        Configuration config = getActivity().getResources().getConfiguration();
        String lang = config.locale.getLanguage();

        if(!sharedLang.equalsIgnoreCase(lang)){
            // When they differ, the saved value is applied again through NDUtils.saveLocale.
            NDUtils.saveLocale(sharedLang,getActivity());
        }
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.title_my_orders);
    }

    /**
     * Called by the swipe gesture; it starts a new fetch, which clears the list and shows the
     * progress dialog again.
     */
    @Override
    public void onRefresh() {
        fetchOrders();
    }
}
