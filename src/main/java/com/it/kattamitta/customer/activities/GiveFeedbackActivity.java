/*
 * Shows one past order from the intent extras and lets the customer rate it and leave a comment,
 * then posts that feedback to the server. onCreate copies the extras into the views and wires the
 * send button, which starts HttpSendFeedbackAsync only when a rating is set. The task's
 * doInBackground posts a JSON body with the session token and keeps the parsed reply in its json
 * field. onPostExecute then reads that field on the main thread and shows a toast and goes back,
 * or shows a dialog. GiveFeedbackAdapter turns the maps in itemsList into item rows.
 */
package com.it.kattamitta.customer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.beans.OrdersBean;
import com.it.kattamitta.customer.common.Utils;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiveFeedbackActivity extends AppCompatActivity
{

	private static final String TAG = GiveFeedbackActivity.class.getSimpleName();
	private GiveFeedbackAdapter adapter;
	private SharedPreferences sessionSettings;
	private OrdersBean selectedOrder;
	/**
	 * Each map holds one ordered item; the adapter reads its "title", "units" and "cost" keys.
	 * onCreate replaces this list with the "itemsList" extra.
	 */
	List<Map<String, Object>> itemsList = new ArrayList<Map<String, Object>>();
	private static OrdersBean order;
	private TextView dateOfOrder;
	private TextView orderStatus;
	private TextView placedBy;
	private TextView itemsLists;
	private RatingBar ratingBar;
	private EditText comments;
	private Button sendFeedback;
	private TextView totalOfOrder;

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		NDUtils.checkLogin(getBaseContext());
		NDUtils.checkLocale(getBaseContext());

		// When the network is down, this opens the connection status screen and names this screen
		// as the caller, but onCreate still goes on to build the feedback screen.
		if (!NDUtils.checkNetworkAvailability(GiveFeedbackActivity.this))
		{
			Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
			checkInternetIntent.putExtra("caller", "GiveFeedbackActivity");
			checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(checkInternetIntent);
		}

		setContentView(R.layout.give_feedback_rating_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		getSupportActionBar().setTitle(R.string.feedbacks_title);
		if (toolbar != null)
		{
			toolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			});
		}

		// doInBackground reads the Authorization token from these preferences.
		sessionSettings = getSharedPreferences("SessionBean", MODE_PRIVATE);

		String deliveryAddress = null, cartValue = null, orderValue = null,
		displayStatusText = null, kitchenName = null, dateCreated = null, paymentType = null, shippingCharges = null;

		// extract the object from the parent activity //
		Bundle b = getIntent().getExtras();
		// The extras bundle must be present. Most values go through String.valueOf, so a missing
		// key gives the text "null" rather than null. For example, with no "kitchenName" extra the
		// vendor name shows "null".
		selectedOrder = (OrdersBean) b.get("selectedOrder");
		// Final because the send button's listener captures it. It is posted as the "id" field.
		final String feedBackId = String.valueOf(b.get("feedbackId"));
		kitchenName = String.valueOf(b.get("kitchenName"));
		deliveryAddress = String.valueOf(b.get("deliveryAddr"));
		cartValue = String.valueOf(b.get("cartValue"));
		orderValue = String.valueOf(b.get("orderValue"));
		paymentType = String.valueOf(b.get("paymentType"));
		shippingCharges = String.valueOf(b.get("shippingCharges"));
		// Unlike the String.valueOf reads, getString gives null when the key is missing.
		displayStatusText = b.getString("displayStatusText");
		dateCreated = String.valueOf(b.get("date"));

		Log.d(TAG, "Date created : " + dateCreated + "  converted : " + Utils.convertToDetailedDateIST(dateCreated));

		// Unchecked cast: the extra must be a List of maps, or a ClassCastException is thrown
		// here.
		itemsList = (List<Map<String, Object>>) b.get("itemsList");

		Log.e(TAG, "itemsList " + itemsList);
		Log.e(TAG, "deliveryAddress " + deliveryAddress);
		Log.e(TAG, " feedbackid  " + feedBackId + " displayed text " + displayStatusText + " kitchenName " + kitchenName + " dateCreated " + dateCreated + " cartValue " + cartValue + " orderValue " + orderValue);

		dateOfOrder = (TextView) findViewById(R.id.dateOfOrder);
		totalOfOrder = (TextView) findViewById(R.id.totalOfOrder);

		placedBy = (TextView) findViewById(R.id.placedBy);
		TextView txtVendorName = (TextView) findViewById(R.id.tvVendorName);

		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		comments = (EditText) findViewById(R.id.editTextFeedbackBody);
		if (comments != null)
		{
			comments.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					// Keep the parent from stealing touches while the feedback field is being touched.
					if (view.getId() == R.id.editTextFeedbackBody)
					{
						view.getParent().requestDisallowInterceptTouchEvent(true);
						// ACTION_MASK removes the pointer-index bits, so ACTION_UP matches
						// whatever the pointer. Once the finger lifts, the parent may intercept
						// touches again. Returning false still lets the EditText handle the event
						// itself.
						switch (event.getAction() & MotionEvent.ACTION_MASK)
						{
						case MotionEvent.ACTION_UP:
							view.getParent().requestDisallowInterceptTouchEvent(false);
							break;
						}
					}
					return false;
				}
			});
		}
		sendFeedback = (Button) findViewById(R.id.buttonSendFeedback);

		if (txtVendorName != null)
			txtVendorName.setText(kitchenName);

		dateOfOrder.setText(Utils.convertToDetailedDateIST(dateCreated));
		totalOfOrder.setText(orderValue);
		if (placedBy != null)
			placedBy.setText(deliveryAddress);

		// This local view hides the itemsList field. It shows the ready-made "listOfItems" text,
		// not the list of maps.
		TextView itemsList = (TextView) findViewById(R.id.itemsList);
		if (itemsList != null)
		{
			itemsList.setText(getIntent().getExtras().getString("listOfItems"));
		}

		sendFeedback.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A rating of 0 means no stars were chosen and blocks sending, while an empty
				// comment is allowed. The arguments run url, rating, comment, id, matching args[0]
				// to args[3] in doInBackground. A 3.5-star rating is sent as "3.5".
				float rating = ratingBar.getRating();
				String comment = comments.getText().toString();
				if (rating != 0)
				{
					new HttpSendFeedbackAsync().execute(NDUtils.getHostURL(getApplicationContext()) + "/customers/orders/feedbacks", String
							.valueOf(rating), comment, feedBackId);
				}
				else
				{
					Toast.makeText(getApplicationContext(), R.string.feedback_all_fields_required, Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * Binds the maps in itemsList, read through the outer activity, to rows from the confirm-order
	 * item layout.
	 */
	private class GiveFeedbackAdapter extends RecyclerView.Adapter<GiveFeedbackAdapter.ViewHolder>
	{
		private final String TAG = GiveFeedbackAdapter.class.getSimpleName();

		public GiveFeedbackAdapter()
		{

		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
		{

			final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_confirm_order_item, viewGroup, false);

			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position)
		{
			// Each map must hold "title", "units" and "cost", or toString on the missing value
			// throws a NullPointerException.
			Map<String, Object> itemDetails = GiveFeedbackActivity.this.itemsList.get(position);
			viewHolder.txtProductTitle.setText(itemDetails.get("title").toString());
			viewHolder.txtProductUnits.setText(itemDetails.get("units").toString());
			viewHolder.txtOrderPrice.setText(itemDetails.get("cost").toString());
		}

		@Override
		public int getItemCount()
		{
			// A null list gives zero rows instead of failing.
			return (itemsList != null ? itemsList.size() : 0);
		}

		protected class ViewHolder extends RecyclerView.ViewHolder
		{
			private final TextView txtProductTitle;
			private final TextView txtProductUnits;
			private final TextView txtOrderPrice;

			public ViewHolder(View view)
			{
				super(view);
				txtProductTitle = (TextView) view.findViewById(R.id.tvProductTitle);
				txtProductUnits = (TextView) view.findViewById(R.id.tvProductUnits);
				txtOrderPrice = (TextView) view.findViewById(R.id.tvProductPrice);
			}

		}

	}

	/**
	 * The outcome travels in the json field, not in the Boolean result, which doInBackground
	 * always returns as null, so onPostExecute ignores its argument.
	 */
	private class HttpSendFeedbackAsync extends AsyncTask<String, Void, Boolean>
	{
		private ProgressDialog progressDialog;

		/**
		 * Set on the background thread and read in onPostExecute. AsyncTask runs onPostExecute
		 * after doInBackground returns, so the value is there by then.
		 */
		JSONObject json;

		@Override
		protected void onPreExecute()
		{
			// show progress Dialog
			progressDialog = new ProgressDialog(GiveFeedbackActivity.this, R.style.AppCompact_Dialog_Transparent);
			// The dialog is not shown over an activity that is already finishing. onPostExecute
			// checks isShowing before dismissing it.
			if (!GiveFeedbackActivity.this.isFinishing())
			{
				progressDialog.setIndeterminate(true);
				// Cancelable, so the back key can close the dialog, but that does not stop the
				// running task.
				progressDialog.setCancelable(true);
				progressDialog.setMessage(getString(R.string.feedback_prograssbar_process));
				progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
				progressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(final Boolean success)
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			Log.d(TAG, "Json Data : " + json);
			// Status "0" gives a toast, then goes back, and status "1" an error dialog. A null json,
			// from a failed request or an unparsable answer, gives the generic failure dialog,
			// unless the network is gone and the status screen was opened instead. Another status
			// or a missing key shows nothing.
			if (json != null)
			{
				try
				{
					// getString throws a JSONException when "status" is missing. The catch below
					// only logs it, so no message appears.
					if (json.getString("status").equalsIgnoreCase("0"))
					{
						if (progressDialog != null && progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), R.string.feedback_toast_submit, Toast.LENGTH_SHORT).show();
						// After a successful submit, the screen returns to wherever it was opened
						// from.
						onBackPressed();

					}
					else if (json.getString("status").equalsIgnoreCase("1"))
					{
						if (progressDialog != null && progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}

						String errorMessage = json.getString("errorMessage");
						// A message containing "Invalid Session" gets the session dialog. Any
						// other message gets a plain dialog.
						if (errorMessage.contains("Invalid Session"))
						{
							DialogUtils.invalidSessionDialogPositiveButton(GiveFeedbackActivity.this, getString(R.string.signin_dialog_title), errorMessage, null);
						}
						else
						{
							DialogUtils.showDialogPositiveButton(GiveFeedbackActivity.this, getString(R.string.signin_dialog_title), errorMessage, null);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			else if (NDUtils.checkNetworkAvailability(GiveFeedbackActivity.this))
			{
				DialogUtils.showDialogPositiveButton(GiveFeedbackActivity.this, getString(R.string.signin_dialog_title), getString(R.string.dialog_wrong_msg), null);
			}
		}

		@Override
		protected Boolean doInBackground(String... args)
		{
			String myUrl = args[0];
			Log.d(TAG, myUrl);

			// On any exception below, json stays null, and onPostExecute shows the failure dialog.
			json = null;
			HttpURLConnection conn = null;
			try
			{
				URL postUrl = new URL(myUrl);

				conn = (HttpURLConnection) postUrl.openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				// The session token is the whole Authorization header. It is an empty string when
				// none is stored.
				conn.setRequestProperty("Authorization", sessionSettings.getString("profile_handshake_token", ""));

				JSONObject jsonObject = new JSONObject();
				// accumulate on a new object behaves like put. Every value is a string, for
				// example id "12", rating "4.0", comment "Good".
				jsonObject.accumulate("id", args[3]);
				jsonObject.accumulate("rating", args[1]);
				jsonObject.accumulate("comment", args[2]);

				Log.d(TAG, "JSON DATA : " + jsonObject);

				OutputStream os = conn.getOutputStream();
				os.write(jsonObject.toString().getBytes("UTF-8"));
				os.close();
				// HttpURLConnection throws an IOException here for HTTP error statuses of 400 and
				// above, so json stays null.
				InputStream inputStream = conn.getInputStream();
				if (inputStream != null)
				{
					String response = NDUtils.convertInputStreamToString(inputStream);
					Log.d(TAG, "JSON D : " + response);
					json = new JSONObject(response);
				}
				else
				{
					json = null;
				}

			}
			catch (NetworkOnMainThreadException ne)
			{
				ne.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			catch (ProtocolException e)
			{
				e.printStackTrace();
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// This runs on the background thread. If the network is gone it opens the status
				// screen, and onPostExecute then shows no dialog because the network check fails
				// there too.
				if (!NDUtils.checkNetworkAvailability(GiveFeedbackActivity.this))
				{
					Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
					startActivity(checkInternetIntent);
				}
			}
			finally
			{
				// Disconnecting releases the connection and its streams however the request ended.
				if (conn != null)
				{
					conn.disconnect();
				}
			}

			return null;

		}

	}
}
