/*
 * Shows a read-only summary of one past order, taken entirely from the intent extras: bill total,
 * delivery charges, payment type, addresses, coupon and wallet discounts, and the ordered items.
 * onCreate fills the views and attaches MyOrders_SummaryDetailAdapter, which binds rows from the
 * itemsList field. The home menu action restarts MainActivity in an emptied task. onResume checks
 * whether the saved language matches the current configuration and passes it to NDUtils.saveLocale
 * when it does not.
 */
package com.it.kattamitta.customer.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.kattamitta.customer.R;
import com.it.kattamitta.customer.beans.MenuItems;
import com.it.kattamitta.customer.beans.OrdersBean;
import com.it.kattamitta.customer.common.utils.CartManager;
import com.it.kattamitta.customer.common.utils.NDUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyOrders_SummaryDetailActivity extends AppCompatActivity
{

	private static final String TAG = MyOrders_SummaryDetailActivity.class.getSimpleName();
	private SharedPreferences.Editor sessionEditor;
	private CartManager cartManager = null;
	private LinearLayout discountDetailsRow;
	private LinearLayout couponDiscountRow;
	private LinearLayout walletDiscountRow;
	private TextView txtGrandTotal, txtPaymentOption;
	private TextView txtBillTotal;
	private TextView txtCouponDiscount;
	private TextView txtWalletDiscount;
	private TextView txtDiscount;
	private double deliveryCharges;
	/**
	 * The adapter reads rows from here. onCreate replaces it with the "itemsList" extra, whose
	 * maps need "title", "units" and "cost" keys.
	 */
	List<Map<String, Object>> itemsList = new ArrayList<Map<String, Object>>();

	private final List<MenuItems> cartItems = new ArrayList<MenuItems>();
	private OrdersBean selectedOrder;
	MyOrders_SummaryDetailAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		NDUtils.checkLogin(getBaseContext());
		NDUtils.checkLocale(getBaseContext());

		// When the network is down, this opens the status screen with this screen as caller, but
		// the rest of onCreate still runs.
		if (!NDUtils.checkNetworkAvailability(MyOrders_SummaryDetailActivity.this))
		{
			Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
			checkInternetIntent.putExtra("caller", "MyOrders_SummaryDetailActivity");
			checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(checkInternetIntent);
		}

		setContentView(R.layout.activity_order_summary);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		setSupportActionBar(toolbar);

		String deliveryAddress = null, billTotal = null, orderValue = null, paymentType = null, shippingCharges = null;
		String discountApplied = null;

		Bundle b = getIntent().getExtras();
		// The bundle and selectedOrder must be non-null, since getOrderId is used for the title
		// and the order number. String.valueOf turns a missing key into the text "null".
		selectedOrder = (OrdersBean) b.get("selectedOrder");
		billTotal = String.valueOf(b.get("cartValue"));
		deliveryAddress = String.valueOf(b.get("deliveryAddr"));
		orderValue = String.valueOf(b.get("orderValue"));
		paymentType = String.valueOf(b.get("paymentType"));
		shippingCharges = String.valueOf(b.get("shippingCharges"));
		String deliveryMode = String.valueOf(b.get("deliveryMode"));
		String displayStatusText = b.getString("displayStatusText");
		String couponCode = b.getString("couponCode");
		discountApplied = String.valueOf(b.get("discountApplied"));
		// getDouble gives 0.0 for a missing or non-double value, which hides that discount row
		// further down. A coupon discount of 25.0 shows as "25.0".
		double couponDis = b.getDouble("couponDiscount");
		double walletDis = b.getDouble("walletCashDiscount");

		Log.e(TAG, "couponDis  " + b.get("couponDiscount"));
		Log.e(TAG, "walletDis   " + b.get("walletCashDiscount"));

		// Unchecked cast: the extra must be a List of maps, or a ClassCastException is thrown
		// here.
		itemsList = (List<Map<String, Object>>) b.get("itemsList");

		Log.e(TAG, "itemsList " + itemsList);
		Log.e(TAG, "deliveryAddress  " + deliveryAddress + " delivery charges " + shippingCharges);

		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			// The order id is appended directly to the title string resource.
			getSupportActionBar().setTitle(getString(R.string.myorders_summary_title) + selectedOrder.getOrderId());
		}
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

		sessionEditor = getSharedPreferences("Orders Session", MODE_PRIVATE).edit();
		TextView txtOrderNum = (TextView) findViewById(R.id.tvOrderNumber);

		if (txtOrderNum != null)
			txtOrderNum.setText(String.valueOf(selectedOrder.getOrderId()));

		// The order number is filled in and then hidden, so it appears only in the toolbar title.
		txtOrderNum.setVisibility(View.GONE);

		TextView summary = (TextView) findViewById(R.id.summaryText);
		summary.setVisibility(View.GONE);
		TextView tvDeliveryCharges = (TextView) findViewById(R.id.tvDeliveryCharges);
		if (tvDeliveryCharges != null)
			tvDeliveryCharges.setText(shippingCharges);

		/* Bill Total Text View */
		txtBillTotal = (TextView) findViewById(R.id.tvBillTotal);
		if (txtBillTotal != null)
			txtBillTotal.setText(billTotal);

		/* Payment Option Text View */
		txtPaymentOption = (TextView) findViewById(R.id.txtPaymentOption);
		if (txtPaymentOption != null)
			txtPaymentOption.setText(paymentType);

		txtGrandTotal = (TextView) findViewById(R.id.tvGrandTotal);
		if (txtGrandTotal != null)
			txtGrandTotal.setText(orderValue);

		TextView txtDeliveryAddress = (TextView) findViewById(R.id.tvDeliveryAddr);
		TextView txtCustomerDeliveryAddress = (TextView) findViewById(R.id.tvCustomerDeliveryAddr);
		TextView txtCoupon = (TextView) findViewById(R.id.coupon);
		txtDiscount = (TextView) findViewById(R.id.tvDiscount);

		// The match ignores case. A mode that is neither "PickUp" nor "Deliver", including the
		// text "null" from a missing extra, leaves both address views at their layout contents.
		if (deliveryMode.equalsIgnoreCase("PickUp"))
		{
			if (txtCustomerDeliveryAddress != null)
				txtCustomerDeliveryAddress.setText(deliveryAddress);
			assert txtDeliveryAddress != null;
			txtDeliveryAddress.setText(R.string.pickup_address);
		}
		else if (deliveryMode.equalsIgnoreCase("Deliver"))
		{
			if (txtCustomerDeliveryAddress != null)
				txtCustomerDeliveryAddress.setText(deliveryAddress);
			assert txtDeliveryAddress != null;
			txtDeliveryAddress.setText(R.string.cart_label_delivery_address);
		}

		if (txtCoupon != null)
			txtCoupon.setText(couponCode);
		if (txtDiscount != null)
			txtDiscount.setText("- " + discountApplied);

		txtCouponDiscount = (TextView) findViewById(R.id.couponDiscount);
		txtWalletDiscount = (TextView) findViewById(R.id.walletDiscount);

		discountDetailsRow = (LinearLayout) findViewById(R.id.discountDetailsRow);
		couponDiscountRow = (LinearLayout) findViewById(R.id.couponDiscountRow);
		walletDiscountRow = (LinearLayout) findViewById(R.id.walletDiscountRow);
		// showing coupon discount, if coupon applied
		if (couponDis > 0.0 && txtCouponDiscount != null)
		{
			txtCouponDiscount.setText(String.valueOf(couponDis));
			discountDetailsRow.setVisibility(View.VISIBLE);
			couponDiscountRow.setVisibility(View.VISIBLE);
		}
		else
		{
			// The coupon row is also hidden when its amount view is missing, even if the discount
			// is positive.
			couponDiscountRow.setVisibility(View.GONE);
		}

		// showing wallet cash discount, if applied

		if (walletDis > 0.0 && txtWalletDiscount != null)
		{
			txtWalletDiscount.setText(String.valueOf(walletDis));
			discountDetailsRow.setVisibility(View.VISIBLE);
			walletDiscountRow.setVisibility(View.VISIBLE);
		}
		else
		{
			// The wallet row follows the same rule: it shows only with a positive amount and an
			// existing view.
			walletDiscountRow.setVisibility(View.GONE);
		}

		final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list_confirm_order);
		// Tells RecyclerView that content changes do not change its own size, which lets it skip
		// some layout passes.
		recyclerView.setHasFixedSize(true);

		// set layout manager
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// The adapter reads the activity's itemsList directly, so that list must be set before the
		// first layout.
		adapter = new MyOrders_SummaryDetailAdapter();
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	private class MyOrders_SummaryDetailAdapter extends RecyclerView.Adapter<MyOrders_SummaryDetailAdapter.ViewHolder>
	{
		private final String TAG = MyOrders_SummaryDetailAdapter.class.getSimpleName();

		public MyOrders_SummaryDetailAdapter()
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

			// A missing key makes toString throw a NullPointerException while binding.
			Map<String, Object> itemDetails = itemsList.get(position);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_non_cart, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// Home starts MainActivity with a cleared task, so pressing back from it will not return
		// to the order screens.
		if (id == R.id.action_home)
		{
			Intent i = new Intent(this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// CLEAR_TASK takes effect only together with NEW_TASK: the task is emptied and
			// MainActivity becomes its only screen.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// This screen finishes before MainActivity starts, so it does not stay on the back
			// stack.
			finish();
			startActivity(i);
			return true;
		}

		// Other items, including any Up handling, go to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The stored language is compared with the current configuration's language, ignoring
		// case. saveLocale is called only when they differ, for example stored "te" while the
		// configuration is "en".
		SharedPreferences localePreference = getSharedPreferences("Locale Preference", MODE_PRIVATE);
		String restoredLocale = localePreference.getString("Saved Locale", "");

		Configuration config = this.getBaseContext().getResources().getConfiguration();
		String localeLang = config.locale.getLanguage();
		if (!restoredLocale.equalsIgnoreCase(localeLang))
		{
			NDUtils.saveLocale(restoredLocale, getBaseContext());
		}

	}
}
