/*
 * Shows the signed-in customer's order feedback entries in a pull-to-refresh list. Rows with
 * pending feedback open a feedback form, and rows with completed feedback open an order summary.
 * When the view is created, the fragment checks login, locale and network, wires the RecyclerView
 * and swipe layout, and posts a first load. onResume and swipe gestures start further loads. Each
 * load is an AsyncTask that POSTs the stored genId to the feedbacks endpoint, parses the JSON
 * reply into OrdersBean objects in the static orders list, and then installs a fresh adapter that
 * reads that shared list directly at bind and click time.
 */
package com.it.kattamitta.customer.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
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
import android.widget.TextView;
import android.widget.Toast;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.activities.CheckInternetStatusActivity;
import com.it.kattamitta.customer.activities.GiveFeedbackActivity;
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
import java.io.UnsupportedEncodingException;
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
 * Registered as its own swipe listener in onCreateView, so a pull gesture lands in onRefresh and
 * starts another load.
 */
public class Feedback_Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = Feedback_Fragment.class.getSimpleName();

	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private FeedbackAdapterClass adapter;
	private SharedPreferences sessionSettings;
	/**
	 * Static, so the list is shared by every instance of this fragment and outlives a recreated
	 * view; the adapter keeps no copy and indexes this list by row position.
	 */
	private static List<OrdersBean> orders = new ArrayList<OrdersBean>();
	private CardView cardViewNoRecords;
	private OrdersRepo ordersRepo;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The login and locale checks run before any view is built. Being offline only launches
		// CheckInternetStatusActivity; the view is still inflated and the first load is still
		// posted.
		NDUtils.checkLogin(getActivity());

		NDUtils.checkLocale(getActivity());

		if (!NDUtils.checkNetworkAvailability(getActivity())) {
			Intent checkInternetIntent = new Intent(getActivity(),
					CheckInternetStatusActivity.class);
			checkInternetIntent.putExtra("caller", "Feedback_Fragment");
			checkInternetIntent.addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP); // closes activities above CheckInternetStatusActivity if it is already running
			startActivity(checkInternetIntent);
		}
		View view = inflater.inflate(R.layout.fragment_recentorders, container, false); // Reuse the recentorders Recycler View and Layout Manager for implementing Feedbacks.
		this.sessionSettings = getActivity().getSharedPreferences("SessionBean", Activity.MODE_PRIVATE);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.listRecentOrders);
		// The list's own size does not change with its content, so RecyclerView can skip relayout
		// of the whole view when rows change.
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);

		// SwipeRefreshLayout
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.accent_color);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		/**
		 * Showing Swipe Refresh animation on activity create
		 * As animation won't start on onCreate, post runnable is used
		 */
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
				fetchFeedbacks();
			}
		});

		// The root view must be focusable and hold focus, or the key listener below never receives
		// the back key.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener( new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the release of the back key is acted on, and returning true consumes it, so
				// the host activity does not also handle it. The fragment in main_content is then
				// replaced by Home_Fragment.
				if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
				{
					Fragment fragment = new Home_Fragment();
					FragmentManager fragmentManager = getFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.main_content, fragment).commit();
					return true;
				}
				return false;
			}
		} );

		return view;
	}

	/**
	 * Turns the spinner on and starts a new task each time it is called; callers are the posted
	 * first load and onRefresh.
	 */
	private void fetchFeedbacks() {
		mSwipeRefreshLayout.setRefreshing(true);
		new HttpFeedbacksAsyncTask().execute(NDUtils.getHostURL(getActivity()) + "customers/feedbacks");
	}

	/**
	 * Runs on every resume, including the first one after onCreateView, so a newly shown fragment
	 * starts two requests: this one and the posted one.
	 */
	@Override
	public void onResume() {
		super.onResume();
		new HttpFeedbacksAsyncTask().execute(NDUtils.getHostURL(getActivity()) + "customers/feedbacks");

		// When the language saved in "Locale Preference" differs from the current configuration's
		// language (case ignored), NDUtils.saveLocale is called with the saved one.
		String sessionLang = getActivity().getSharedPreferences("Locale Preference", Activity.MODE_PRIVATE).getString("Saved Locale", "");
		Configuration config = getActivity().getResources().getConfiguration();
		String localeLang = config.locale.getLanguage();
		if(!sessionLang.equalsIgnoreCase(localeLang)){
			NDUtils.saveLocale(sessionLang, getActivity());
		}
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.feedbacks_title);
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
	 * The parsed reply is handed over through the jsonObject field; the Boolean result is always
	 * null and onPostExecute goes by jsonObject instead.
	 */
	private class HttpFeedbacksAsyncTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog progressDialog;
		private JSONObject jsonObject;

		@Override
		protected void onPreExecute() {
			// Clearing here empties the shared list while the request runs, and the shown list is
			// told so at once; onPostExecute clears it again before refilling, so no rows from an
			// earlier response are kept.
			orders.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			// The dialog is built every time but only shown while the activity is not finishing.
			// Being cancelable, the user can dismiss it, but that does not stop the request.
			progressDialog = new ProgressDialog(getActivity(), R.style.AppCompact_Dialog_Transparent);
			if (!getActivity().isFinishing()) {
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.setMessage(getString(R.string.feedbacks_progress_bar_text));
				progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
				progressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The dialog is dismissed first so it cannot outlive a detached fragment. isAdded then
			// stops everything below, which needs getActivity and the views.
			if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			if (!isAdded()) return;
			if(jsonObject != null) {
				orders.clear();
				try {
					Log.d(TAG, ""+jsonObject);
					// Status "0" carries the rows in "object", and status "1" carries an
					// errorMessage. With any other status neither branch runs, the list stays
					// empty and the no-feedback toast is shown.
					if(jsonObject.getString("status").equalsIgnoreCase("0")){
						JSONArray feedbackArray = jsonObject.getJSONArray("object");
						// Any missing key in a row throws JSONException, caught below. Rows added
						// before the failing one stay in the list, and that row and all later ones
						// are dropped.
						for(int feedbackRows = 0; feedbackRows<feedbackArray.length();feedbackRows++) {
							JSONObject row = feedbackArray.getJSONObject(feedbackRows);
							Log.e(TAG, "row " + row.toString());
							OrdersBean ordersBean = new OrdersBean();
							ordersBean.setFeedbackId(row.getString("id"));
							ordersBean.setFeedbackComment(row.getString("comment"));
							ordersBean.setFeedbackStatus(row.getString("status"));
							ordersBean.setRating(row.getString("rating"));

							// Each feedback row nests its full order, and these fields are copied
							// so the two target activities can be fed without another request.
							JSONObject order = row.getJSONObject("order");
							ordersBean.setOrderId(order.getInt("orderId"));
							ordersBean.setCustomerId(order.getInt("customerId"));
							ordersBean.setCustomerName(order.getString("customerName"));
							ordersBean.setSellerId(order.getInt("sellerId"));
							ordersBean.setKitchenName(order.getString("kitchenName"));
							ordersBean.setCartValue(order.getDouble("cartValue"));
							ordersBean.setTotalTaxesApplied(order.getInt("totalTaxesApplied"));
							ordersBean.setTotalDeliveryCharges(order.getDouble("totalDeliveryCharges"));
							ordersBean.setCouponCode(order.getString("couponCode"));
							ordersBean.setCouponDiscount(order.getDouble("couponDiscount"));
							ordersBean.setWalletCashDiscount(order.getDouble("walletCashDiscount"));
							ordersBean.setDiscountApplied(order.getDouble("discountApplied"));
							ordersBean.setOrderValue(order.getDouble("orderValue"));
							ordersBean.setShippingAddrId(order.getInt("shippingAddrId"));
							ordersBean.setDeliveryMode(order.getString("deliveryMode"));
							ordersBean.setDeliveryAddress(order.getString("deliveryAddress"));
							ordersBean.setPaymentType(order.getString("paymentType"));
							ordersBean.setPaymentStatus(order.getString("paymentStatus"));
							ordersBean.setTrasactionId(order.getString("trasactionId"));
							ordersBean.setDateCreated(order.getString("dateCreated"));
							ordersBean.setStatus(order.getString("status"));
							// Items are added to the bean in the order the server lists them,
							// which is also the order of the product text and item lists built
							// later.
							JSONArray items = order.getJSONArray("orderItems");
							for(int itemRows = 0; itemRows < items.length(); itemRows++) {
								JSONObject item = items.getJSONObject(itemRows);
								OrderItemsBean itemBean = new OrderItemsBean(
										item.getInt("orderItemId"),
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
										item.getString("status")
								);
								ordersBean.addItem(itemBean);
							}
							orders.add(ordersBean);
							Log.e(TAG, "size of map just orders : " + orders.size());
						}
					}
					else if(jsonObject.getString("status").equalsIgnoreCase("1")) {
						String errorMessage = jsonObject.getString("errorMessage");
						// A message containing "Invalid Session" gets the invalid-session dialog;
						// any other error message gets a plain dialog with the same title.
						if(errorMessage.contains("Invalid Session")) {
							DialogUtils.invalidSessionDialogPositiveButton(getActivity(), getString(R.string.signin_dialog_title),
									errorMessage, null);
						} else {
							DialogUtils.showDialogPositiveButton(getActivity(), getString(R.string.signin_dialog_title),
									errorMessage, null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (NDUtils.checkNetworkAvailability(getActivity())) {
				// The request failed while the network is up; offline, doInBackground has opened
				// CheckInternetStatusActivity.
				DialogUtils.showDialogPositiveButton(getActivity(), getString(R.string.dialog_title_opps),
						getString(R.string.dialog_wrong_msg), null);
			}
			// The toast appears whenever a reply arrived but yielded no rows, including error
			// replies and rows lost to a parse failure.
			if(jsonObject != null && orders.isEmpty()) {
				Toast.makeText(getActivity().getApplicationContext(), R.string.no_feedbacks_inur_account, Toast.LENGTH_SHORT).show();
			}

			// A new adapter is installed after every load; since it reads the shared list, this
			// just rebinds all rows to the current contents.
			adapter = new FeedbackAdapterClass();
			mRecyclerView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			if (mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}

		/**
		 * Any failure leaves json null, which onPostExecute reads as "no reply".
		 */
		@Override
		protected Boolean doInBackground(String[] urls) {

			String myUrl = urls[0];
			JSONObject json = null;
			OutputStream os;

			try {
				URL postUrl = new URL(myUrl);

				HttpURLConnection conn = (HttpURLConnection) postUrl.openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				// The Authorization header is whatever token is stored under
				// "profile_handshake_token" in SessionBean, or an empty string if none is stored.
				conn.setRequestProperty("Authorization",sessionSettings.getString("profile_handshake_token", ""));


				os = conn.getOutputStream();
				Log.e(TAG,"GEND ID : "+sessionSettings.getString("genId", ""));
				// The request body is the stored genId string itself, encoded as UTF-8 bytes.
				os.write(sessionSettings.getString("genId", "").getBytes("UTF-8"));
				os.close();



				// HttpURLConnection throws IOException here for an error status such as 404 or
				// 500, so those replies end in the IOException branch below rather than being
				// parsed.
				InputStream inputStream = conn.getInputStream();

				if (inputStream != null) {
					String response = NDUtils.convertInputStreamToString(inputStream);
					Log.e(TAG,"JSON D : "+response);
					json = new JSONObject(response);

				} else {
					json = null;
				}
			} catch (NetworkOnMainThreadException ne) {
				ne.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// The network check runs only for IOException; if the network is up, jsonObject stays
				// null and onPostExecute shows the failure.
				if (!NDUtils.checkNetworkAvailability(getActivity())) {
					Intent checkInternetIntent = new Intent(getActivity(), CheckInternetStatusActivity.class);
					startActivity(checkInternetIntent);
				}
			}

			// Written on the worker thread and read in onPostExecute. AsyncTask guarantees that
			// onPostExecute sees the value set here.
			this.jsonObject = json;
			return null;
		}
	}

	/**
	 * Binds each entry of the static orders list to a row of the recent-orders item layout, and
	 * attaches a click listener that starts the matching detail activity.
	 */
	private class FeedbackAdapterClass extends RecyclerView.Adapter<FeedbackAdapterClass.ViewHolder> {
		private List<OrdersBean> pendingFeedbackOrders = new ArrayList<OrdersBean>();


		public FeedbackAdapterClass() { }

		/**
		 * Caches the row's text views and the clickable order_item container so binding does not
		 * look them up again.
		 */
		protected class ViewHolder extends RecyclerView.ViewHolder {
			private final TextView txtOrderDateAndTime, txtOrderStatus, txtOrderPrice, txtOrderListOfProducts, txtOrderKitchenName;
			private final View container;

			public ViewHolder(View view) {
				super(view);
				txtOrderDateAndTime = (TextView) view.findViewById(R.id.tvOrderDateNTime);
				txtOrderStatus = (TextView) view.findViewById(R.id.tvOrderStatus);
				txtOrderPrice = (TextView) view.findViewById(R.id.tvOrderPrice);
				txtOrderListOfProducts = (TextView) view.findViewById(R.id.tvOrderProductNames);
				txtOrderKitchenName = (TextView) view.findViewById(R.id.tvOrderKitchenName);
				container = view.findViewById(R.id.order_item);
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recentorders_items, viewGroup, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder orderViewHolder, int position) {
			// The row is read from the shared list at bind time, so the row count and content must
			// come from the same list.
			OrdersBean orderSummary = orders.get(position);
			StringBuilder itemNames = new StringBuilder();

			// The seller's title is preferred. The product title is used when the seller title is
			// null, empty, or the text "null", which org.json's getString returns for a JSON null.
			// For example, units 2, seller title "" and product title "Idli " give "2x Idli, ".
			for(OrderItemsBean item: orderSummary.getItems()) {
				if ((item.getSellerProductTitle() == null) ||
						(item.getSellerProductTitle().isEmpty()) || (item.getSellerProductTitle().equals("null"))) {
					itemNames.append(item.getUnits() + "x " + item.getProductTitle().trim() + ", ");
				} else {
					itemNames.append(item.getUnits() + "x " + item.getSellerProductTitle().trim() + ", ");
				}
			}
			orderViewHolder.txtOrderDateAndTime.setText(Utils.convertToDetailedDateIST(orderSummary.getDateCreated()));
			// Completed feedback shows the rating, such as "4 stars"; any other status is shown
			// uppercased, such as "PENDING".
			if(orderSummary.getFeedbackStatus().equalsIgnoreCase("completed")) {
				orderViewHolder.txtOrderStatus.setText(orderSummary.getRating() + " stars");
			} else {
				orderViewHolder.txtOrderStatus.setText(orderSummary.getFeedbackStatus().toUpperCase());
			}
			// String.valueOf on the double prints the raw value, so 250 appears as "250.0".
			orderViewHolder.txtOrderPrice.setText(String.valueOf(orderSummary.getOrderValue()));
			orderViewHolder.txtOrderKitchenName.setText(orderSummary.getKitchenName());
			// Each appended entry ends with ", ", so the last two characters are cut: "2x Idli, 1x
			// Vada, " becomes "2x Idli, 1x Vada"; an order with no items gets an empty text.
			orderViewHolder.txtOrderListOfProducts.setText(itemNames.substring(0, Math.max(0, itemNames.length()-2)));
			// Only the position and the product text are captured at bind time; the order itself
			// is fetched from the shared list again when the row is clicked.
			orderViewHolder.container.setOnClickListener(onClickListener(true, position, false, itemNames.substring(0, Math.max(0, itemNames.length()-2))));
		}

		private View.OnClickListener onClickListener(final boolean isSummary, final int position, final boolean isConfirmed, final String listOfItems) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Binding always passes isSummary as true. Inside, only pending and completed
					// feedback open an activity, and a click on a row with any other status does
					// nothing.
					if(isSummary) {
						OrdersBean order = orders.get(position);
						Log.e(TAG, "view clicked" + order);
						if(order.getFeedbackStatus().equalsIgnoreCase("pending")) {
							Intent intent = new Intent(getActivity(), GiveFeedbackActivity.class);
							intent.putExtra("selectedOrder",order);
							intent.putExtra("deliveryAddr", order.getDeliveryAddress());
							intent.putExtra("kitchenName", order.getKitchenName());
							intent.putExtra("feedbackId", order.getFeedbackId());
							Log.d(TAG, "Date created : " + order.getDateCreated());
							intent.putExtra("date", order.getDateCreated());
							intent.putExtra("cartValue", order.getCartValue());
							intent.putExtra("orderValue", order.getOrderValue());
							intent.putExtra("listOfItems", listOfItems);

							Log.e(TAG, "deliveryAddr pending " + order.getDeliveryAddress());

							// Each item becomes a map of title, units, price and cost, where cost
							// is units times effective selling price. For example, 3 × 40.0 gives
							// 120.0.
							List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

							for (OrderItemsBean item : order.getItems()) {
								Log.e(TAG, "OrderItemsBean items " + item.toString());
								Map<String, Object> itemDetails = new HashMap<String, Object>();
								String title = (item.getSellerProductTitle() == null) ||
										(item.getSellerProductTitle().isEmpty()) || (item.getSellerProductTitle().equals("null")) ? item.getProductTitle() : item.getSellerProductTitle();
								itemDetails.put("title", title);
								itemDetails.put("units", item.getUnits());
								itemDetails.put("price", item.getEffectiveSellingPrice());
								itemDetails.put("cost", item.getUnits() * item.getEffectiveSellingPrice());
								items.add(itemDetails);
							}

							// ArrayList and HashMap are Serializable, so the whole list travels as
							// one extra as long as the values put in each map are.
							intent.putExtra("itemsList", (java.io.Serializable) items);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivity().startActivity(intent);
						} else if(order.getFeedbackStatus().equalsIgnoreCase("completed")) {
								// The summary screen gets the payment, delivery, coupon, wallet
								// and shipping values, which the feedback form does not receive.
								Intent intent = new Intent(getActivity(), MyOrders_SummaryDetailActivity.class);
								intent.putExtra("selectedOrder",order);
								intent.putExtra("cartValue", order.getCartValue());
								intent.putExtra("orderValue", order.getOrderValue());
								intent.putExtra("deliveryAddr", order.getDeliveryAddress());
								intent.putExtra("paymentType", order.getPaymentType());
								intent.putExtra("deliveryMode", order.getDeliveryMode());

								intent.putExtra("couponCode",order.getCouponCode());
								intent.putExtra("discountApplied",order.getDiscountApplied());
								intent.putExtra("couponDiscount",order.getCouponDiscount());
								intent.putExtra("walletCashDiscount",order.getWalletCashDiscount());

								Log.e(TAG, "deliveryAddr completed " + order.getDeliveryAddress());

								List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

								for (OrderItemsBean item : order.getItems()) {
									Log.e(TAG, "OrderItemsBean items " + item.toString());
									Map<String, Object> itemDetails = new HashMap<String, Object>();
									String title = (item.getSellerProductTitle() == null) ||
											(item.getSellerProductTitle().isEmpty()) || (item.getSellerProductTitle().equals("null")) ? item.getProductTitle() : item.getSellerProductTitle();
									itemDetails.put("title", title);
									itemDetails.put("units", item.getUnits());

									itemDetails.put("price", item.getEffectiveSellingPrice());
									itemDetails.put("cost", item.getUnits() * item.getEffectiveSellingPrice());
									items.add(itemDetails);
								}

								intent.putExtra("shippingCharges",order.getTotalDeliveryCharges());
								intent.putExtra("itemsList", (java.io.Serializable) items);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getActivity().startActivity(intent);
						}
					}
				}
			};
		}

		@Override
		public int getItemCount() {
			// The count is the size of the shared list, so clearing it in onPreExecute and
			// notifying the adapter empties the visible list until the reply is parsed.
			return orders != null ? orders.size() : 0;
		}
	}

	@Override
	public void onRefresh() {
		fetchFeedbacks();
	}
}
