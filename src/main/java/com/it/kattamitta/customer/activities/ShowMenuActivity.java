package com.it.kattamitta.customer.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.beans.CartBean;
import com.it.kattamitta.customer.beans.MenuItems;
import com.it.kattamitta.customer.common.ImageLoader;
import com.it.kattamitta.customer.common.utils.CartManager;
import com.it.kattamitta.customer.common.utils.DialogUtils;
import com.it.kattamitta.customer.common.utils.NDUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowMenuActivity extends AppCompatActivity {

	private static final String TAG = ShowMenuActivity.class.getSimpleName();
	private static final String CATEGORYID = "categoryId";
	private static final String CATEGORYNAME = "categoryName";

	private final List<MenuItems> list = new ArrayList<MenuItems>();
	private RecyclerView.LayoutManager mLayoutManager;

	private SharedPreferences sessionSettings;
	private String originatingFrom;
	private String kitchenProfileId;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check if user logged in or Not
		NDUtils.checkLogin(getBaseContext());
		// Check Locale
		NDUtils.checkLocale(getBaseContext());
		//Check Internet Availibility
		if (!NDUtils.checkNetworkAvailability(this)) {
			// This screen leaves for the connectivity screen, which opens it again once the network
			// is back, so no setup or category fetch runs here.
			Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
				checkInternetIntent.putExtra("caller", "ShowMenuActivity");
				checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(checkInternetIntent);
				finish();
				return;
		}

		setContentView(R.layout.activity_showmenu);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.title_showmenu);
		}
		if (toolbar != null) {
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					onBackPressed();
				}
			});
		}
		final SharedPreferences orderSettings = getSharedPreferences("Orders Session", MODE_PRIVATE);
		final SharedPreferences.Editor editor = orderSettings.edit();
		// Saved order session values are dropped every time this screen is created, not only when
		// the cart is abandoned.
		editor.clear();
		editor.apply();
		sessionSettings = getSharedPreferences("SessionBean", MODE_PRIVATE);

		// With no stored profile id the request path becomes "sellers//activeCategories".
		kitchenProfileId = sessionSettings.getString(
				"currentKitchenProfileId", "");
		Log.e(TAG, "kitchenProfileId ID --> " + kitchenProfileId);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			originatingFrom = extras.getString("originingFrom");
			//The key argument here must match that used in the other activity
		}
		// mSwipeRefreshLayout is assigned only further down, yet onPostExecute uses it. This works
		// because onPostExecute runs on the main thread, and only after onCreate has returned.
		new HttpCategoriesAsyncTask().execute(NDUtils.getHostURL(
				getApplicationContext()) + "sellers/" + kitchenProfileId + "/activeCategories");

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new HttpCategoriesAsyncTask().execute(NDUtils.getHostURL(
						getApplicationContext()) + "sellers/" + kitchenProfileId + "/activeCategories");
			}
		});
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light);
		mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
	}

	@Override
	public void onResume() {
		super.onResume();
		final SharedPreferences localePreference = getSharedPreferences("Locale Preference",
				MODE_PRIVATE);

		final String sessionLang = localePreference.getString("Saved Locale", "");
		final Configuration config = getBaseContext().getResources().getConfiguration();
		final String localeLang = config.locale.getLanguage();

		// Re-applies the saved language when the current configuration differs, e.g. after
		// returning from system settings.
		if (!sessionLang.equalsIgnoreCase(localeLang)) {
			NDUtils.saveLocale(sessionLang, getBaseContext());
		}

	}

	@Override
	public void onBackPressed() {
		final CartBean cartBean = CartManager.getInstance().getCartBean();
		// A non-empty cart always asks for confirmation before leaving, whatever screen this was
		// opened from.
		if ((cartBean != null) && (cartBean.getItems() != null) && !cartBean.getItems().isEmpty()) {
			final Dialog dialogScreen = new Dialog(this, R.style.KM_Dialog_Theme);
			dialogScreen.setContentView(R.layout.layout_dialog);
			// Not cancelable, so only the two buttons can close the prompt.
			dialogScreen.setCancelable(false);
			TextView messageTextView = (TextView) dialogScreen.findViewById(R.id.dialogMessage);
			messageTextView.setText(R.string.cart_is_lost_confirm);

			Button positiveButton = (Button) dialogScreen.findViewById(R.id.dialogButtonPositive);
			positiveButton.setText(R.string.dialog_yes_btn);
			Button negativeButton = (Button) dialogScreen.findViewById(R.id.dialogButtonNegative);
			negativeButton.setText(R.string.dialog_no_btn);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogScreen.dismiss();
				}
			});

			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {

					final SharedPreferences orderSettings = getSharedPreferences("Orders Session", MODE_PRIVATE);
					final SharedPreferences.Editor editor = orderSettings.edit();
					// The order session and the in-memory cart are both cleared before going home,
					// so MainActivity starts with no leftover cart.
					editor.clear();
					editor.apply();
					CartManager.getInstance().clearCart();

					Intent home = new Intent(getApplicationContext(), MainActivity.class);
					home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					dialogScreen.dismiss();
					startActivity(home);
				}
			});
			dialogScreen.show();
		} else
		if ((originatingFrom != null) && originatingFrom.equalsIgnoreCase("map")) {
			Log.e(TAG, "==map==" + originatingFrom);
			finish();
		} else if ((originatingFrom != null) && originatingFrom.equalsIgnoreCase("list")) {
			Log.e(TAG, "==list==" + originatingFrom);
			finish();
		} else {
			Intent home = new Intent(this, MainActivity.class);
			home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			finish();
			startActivity(home);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_cart_no_vendorhome, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean handled;

		// Handle action bar item clicks here.
		final int id = item.getItemId();

		if (id == R.id.action_home) {
			// Home takes the same path as back, including the cart-loss prompt.
			onBackPressed();

			handled = true;
		} else if (id == R.id.action_cart) {
			final CartBean cartBean = CartManager.getInstance().getCartBean();
			// The cart screen opens only when there is at least one item; otherwise a toast is
			// shown and this screen stays.
			if ((cartBean != null) && (cartBean.getItems() != null) && !cartBean.getItems().isEmpty()) {

				final Intent cartIntent = new Intent(this, ReviewCartActivity.class);
				cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				finish();
				startActivity(cartIntent);
			} else {
				Toast.makeText(getApplicationContext(), R.string.no_items_in_cart, Toast.LENGTH_SHORT).show();
			}
			handled = true;
		} else {

			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	// method to get data from server through HTTP GET request.
	private String GET(String url) {
		InputStream inputStream = null;
		String result = "";
		try {

			URL getUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
			conn.setRequestMethod("GET");
			// The stored handshake token is sent as the authorization header. It is sent empty if
			// none is stored.
			conn.setRequestProperty(
					"authorization",
					sessionSettings.getString(
							"profile_handshake_token", ""));
			inputStream = conn.getInputStream();
			// convert inputstream to string
			if (inputStream != null) {
				result = NDUtils.convertInputStreamToString(inputStream);
			} else {
				result = "Did not work!";
			}
		} catch (Exception e) {
			Log.d("InputStream", "" + e.getLocalizedMessage());
			if (!NDUtils.checkNetworkAvailability(this)) {
				Intent checkInternetIntent = new Intent(this, CheckInternetStatusActivity.class);
				startActivity(checkInternetIntent);
			}
		}

		// Any failure, including a non-2xx response that makes getInputStream throw, returns "".
		// onPostExecute then shows the failure dialog, and new JSONObject("") throws a
		// JSONException there, so the grid is built with no categories.
		return result;
	}

	// class to get data from server through HTTP request. -> starts here
	private class HttpCategoriesAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog progressDialog;
		private boolean requestFailed = false;

		// onPreExecute called before the doInBackground is started.
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ShowMenuActivity.this,
					R.style.AppCompact_Dialog_Transparent);
			// The progress dialog is only shown while the activity is not finishing. Showing a
			// dialog on a finishing activity's window can throw.
			if (!ShowMenuActivity.this.isFinishing()) {
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.setMessage(getString(R.string.progressbar_load_categories));
				progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
				progressDialog.show();
			}
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {
			// The list is cleared only here, on the main thread, just before the new adapter is
			// installed below, so the grid on screen keeps matching it while a reload runs. It is
			// always empty at this point. This branch therefore decides, before any parsing,
			// whether to leave for the connectivity screen.
			list.clear();
			if (list.isEmpty()) {
				if (!NDUtils.checkNetworkAvailability(ShowMenuActivity.this)) {
					Intent checkInternetIntent = new Intent(ShowMenuActivity.this, CheckInternetStatusActivity.class);
					checkInternetIntent.putExtra("caller", "MyMenuActivity");
					checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finish();
					startActivity(checkInternetIntent);
				} else if (requestFailed) {
					DialogUtils.showDialogPositiveButton(
							ShowMenuActivity.this,
							getString(R.string.dialog_title_opps),
							getString(R.string.dialog_wrong_msg),
							null);
				}
			}
			Log.e(TAG, "displaying list");
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result != null) {
				JSONObject jsonObj;
				JSONArray objectArray;
				String categoryId;
				String categoryName;

				try {
					jsonObj = new JSONObject(result);

					// Status "0" carries the category array under "object", and status "1" carries
					// an error message. Any other status adds nothing and shows nothing.
					if (jsonObj.getString("status").equalsIgnoreCase("0")) {
						objectArray = jsonObj.getJSONArray("object");
						for (int objectRows = 0; objectRows < objectArray.length(); objectRows++) {
							JSONObject categoriesRow = objectArray.getJSONObject(objectRows);
							// getString throws if either key is missing. Rows parsed before the
							// bad one stay in the list, and the rest are dropped.
							categoryId = categoriesRow.getString(CATEGORYID);
							categoryName = categoriesRow.getString(CATEGORYNAME);
							// print categories to console
							Log.e(TAG, "category id " + categoryId);
							Log.e(TAG, "category name " + categoryName);
							// adding categories to list
							MenuItems menuItem = new MenuItems();
							menuItem.setCategoryId(categoryId);
							menuItem.setCategoryName(categoryName);
							list.add(menuItem);
						}
					} else if (jsonObj.getString("status").equalsIgnoreCase("1")) {
						final String errorMessage = jsonObj.getString("errorMessage");
						// A session error is matched by message text, not by a separate status
						// code, so it gets its own dialog only when the text contains this phrase.
						if (errorMessage.contains("Invalid Session")) {
							DialogUtils.invalidSessionDialogPositiveButton(ShowMenuActivity.this, "", errorMessage,
									null);
						} else {
							DialogUtils.showDialogPositiveButton(ShowMenuActivity.this, "", errorMessage, null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// View related code starts here
			final RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
			mRecyclerView.setHasFixedSize(true);

			// use a grid layout manager
			mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
			mRecyclerView.setLayoutManager(mLayoutManager);

			// specify an adapter
			final ShowMenuProdutsAdapter adapter = new ShowMenuProdutsAdapter();
			mRecyclerView.setAdapter(adapter);

			// Stops the swipe spinner after both the first load and manual refreshes.
			if (mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}

		// methods to fetch categories from server through HTTP request
		@Override
		protected String doInBackground(String... urls) {
			String result = GET(urls[0]);
			// GET returns "" when the request failed, and onPostExecute then shows the failure
			// dialog while the network is up.
			requestFailed = result.isEmpty();
			return result;
		}
	}

	// Custom adapter class for grid representation
	private class ShowMenuProdutsAdapter
			extends RecyclerView.Adapter<ShowMenuProdutsAdapter.ViewHolder> {
		private final LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
		public final ImageLoader imageLoader = new ImageLoader(
				getApplicationContext());

		public ShowMenuProdutsAdapter() {
			super();
		}

		// Provide a reference to the views for each data item
		// Complex data items may need more than one view per item, and
		// you provide access to all the views for a data item in a view holder
		public class ViewHolder extends RecyclerView.ViewHolder {
			public TextView txtCategoryName;
			private final View container;
			private ImageView imageView;

			public ViewHolder(View itemLayoutView) {
				super(itemLayoutView);
				txtCategoryName = (TextView) itemLayoutView.findViewById(R.id.info_text);
				imageView = (ImageView) itemLayoutView.findViewById(R.id.img_thumbnail);
				container = itemLayoutView.findViewById(R.id.card_view);
			}
		}

		// Create new views (invoked by the layout manager)
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// create a new view
			View view = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.showmenu_cardview, parent, false);
			ViewHolder vh = new ViewHolder(view);


			return vh;
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(ViewHolder viewHolder, final int position) {
			// - get element from your dataSet at this position
			// - replace the contents of the view with that element
			viewHolder.txtCategoryName.setText(list.get(position).getCategoryName());
			// For example, category id "7" loads host + "images/categories/7".
			String imgURL = NDUtils.getHostURL(getApplicationContext()) + "images/categories/" + list.get(position).getCategoryId();
			imageLoader.DisplayImage(imgURL, viewHolder.imageView);

			viewHolder.container.setOnClickListener(onClickListener(position));
		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount() {
			return ((list != null) ?
					list.size() : 0);
		}

		/**
		 * The position is fixed when the row is bound, and the listener reads list at click time.
		 * A reload clears and refills list only together with installing a new adapter, so the
		 * position still matches list during a reload.
		 */
		private View.OnClickListener onClickListener(final int position) {
			return new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Log.e(TAG, "container click postion " + position);
					Intent intent = new Intent(getApplicationContext(),
							CategoryProductsActivity.class);
					// The chosen category is handed on through the SessionBean preferences, not
					// through intent extras.
					SharedPreferences sessionSettings = getSharedPreferences("SessionBean", MODE_PRIVATE);
					SharedPreferences.Editor sessionEditor = sessionSettings.edit();
					sessionEditor.putString("currentKitchenCategoryId", list.get(position).getCategoryId());
					sessionEditor.putString("currentKitchenCategoryName", list.get(position).getCategoryName());
					sessionEditor.apply();
					// Starting an activity from the application context rather than an Activity
					// requires FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent);
				}
			};
		}
	}
}
