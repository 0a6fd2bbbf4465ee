/*
 * Shows the products of one seller category that are in stock, and lets the user change how many
 * of each are in the cart. onCreate reads the seller and category ids from the SessionBean
 * preferences and starts HttpCategoryProductsAsyncTask. That task fetches JSON off the main thread
 * through GET, parses it in onPostExecute into allItems, and builds a new CategoryProductsAdapter
 * over a copy of that list. The adapter's increment and decrement listeners edit the cart held by
 * the CartManager singleton, and each setCartSummary recomputes the count and total in the summary
 * bar from that cart. Swipe-to-refresh reruns the same request, and the toolbar leads back to the
 * menu or home screen.
 */
package com.it.kattamitta.customer.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing one category's products, with a cart summary bar that opens the cart review once
 * at least one item has been added.
 */
public class CategoryProductsActivity extends AppCompatActivity {

    final private static String TAG = CategoryProductsActivity.class.getSimpleName();
    private static final String Locale_Preference = "Locale Preference";

    /**
     * Key in the SessionBean preferences whose value GET sends as the authorization header.
     */
    private static final String HANDSHAKE_TOKEN = "profile_handshake_token";

    // JSON Node names

    // products JSONArray
    private static final String TAG_SKUS = "skus";
    /**
     * Keys read from the first object of a product's skus array.
     */
    private static final String TAG_SKUID = "skuId";
    private static final String TAG_SKUSTATUS = "status";
    private static final String TAG_SKUUNITS = "units";
    private static final String TAG_SKUSELLINGPRICE = "sellingPrice";
    private static final String TAG_SKUTITLE = "title";
    private static final String TAG_SKUSPECIALITY = "speciality";
    private static final String CATEGORYTITLE = "title";
    /**
     * Keys read from each product row of the response's object array. PRODUCT_TITLE is the same
     * string as TAG_SKUTITLE, but it is looked up on the product row, not on the SKU.
     */
    private static final String CATEGORY = "category";
    private static final String DESC = "description";
    private static final String PRODUCT_TITLE = "title";
    private static final String PRODUCT_ID = "productId";
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    private static CartBean cart = new CartBean();
    /**
     * Rows parsed from the latest response. onPreExecute clears it before each request and
     * onPostExecute refills it, and the adapter takes its own copy.
     */
    private final List<MenuItems> allItems = new ArrayList<MenuItems>();
    private EditText editTxtSearch;
    private CategoryProductsAdapter adapter;
    private LinearLayout summaryLayout;
    private TextView tvSummaryQuantity;
    private TextView tvSummaryTotalPrice;
    private String kitchenProfileId;
    private String categoryId;
    /**
     * Set in onCreate after the first request has started. onPostExecute is posted to the main
     * thread and can only run after onCreate returns, so the adapter it builds already finds this
     * set.
     */
    private CartManager cartManager = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SharedPreferences sessionSettings;

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NDUtils.checkLogin(getBaseContext());
        NDUtils.checkLocale(getBaseContext());
        // This screen leaves for the connectivity screen, which opens it again once the network is
        // back, so no layout is built and no request is sent here.
        if (!NDUtils.checkNetworkAvailability(this)) {
            Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
            checkInternetIntent.putExtra("caller", "CategoryProductsActivity");
            checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkInternetIntent);
            finish();
            return;
        }
        setContentView(R.layout.activity_category_products);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The ids and title come from the SessionBean preferences and default to "" when absent.
        // An absent id leaves an empty path segment, such as "sellers//categories/...".
        sessionSettings = getSharedPreferences("SessionBean", MODE_PRIVATE);
        kitchenProfileId = sessionSettings.getString("currentKitchenProfileId", "");
        categoryId = sessionSettings.getString("currentKitchenCategoryId", "");
        String categoryTitle = sessionSettings.getString("currentKitchenCategoryName", "");


        Log.e(TAG, "kitchenProfileId ID --> " + kitchenProfileId);
        Log.e(TAG, "currentKitchenCategoryId --> " + categoryId);
        Log.e(TAG, "currentKitchenCategoryName--> " + categoryTitle);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(categoryTitle);
        }

        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }


        summaryLayout = (LinearLayout) findViewById(R.id.cartSummary);
        tvSummaryQuantity = (TextView) findViewById(R.id.tvSummaryQuantity);
        tvSummaryTotalPrice = (TextView) findViewById(R.id.tvSummaryTotalPrice);

        Log.e(TAG, "gen ID --> " + kitchenProfileId);
        // With kitchenProfileId "k1" and categoryId "c2", the request path after the host URL is
        // "sellers/k1/categories/c2/activeProducts".
        new HttpCategoryProductsAsyncTask().execute(NDUtils.getHostURL(getApplicationContext()) + "sellers/" + kitchenProfileId + "/categories/" + categoryId + "/activeProducts");

        cartManager = CartManager.getInstance();
        Log.d(TAG, "cart " + cartManager.getCartBean());

        summaryLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.e(TAG, "checkout summary btn clicked");
                // Only move to the cart review when the cart has items
                CartBean cart = cartManager.getCartBean();
                if (cart != null && cart.getItems() != null && !cart.getItems().isEmpty()) {
                    Intent reviewCartIntent = new Intent(getApplicationContext(), ReviewCartActivity.class);
                    reviewCartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(reviewCartIntent);

                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_add_at_least_one_product, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The summary views are filled here only when the cart already has items, for example
        // after coming back from another screen. Otherwise they keep the text set by the layout.
        CartBean cart = cartManager.getCartBean();
        if (cart != null && cart.getItems() != null && !cart.getItems().isEmpty()) {
            setCartSummary();
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // A pull re-sends the same request. onPreExecute clears allItems and onPostExecute puts in
        // a new adapter and stops this spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new HttpCategoryProductsAsyncTask().execute(NDUtils.getHostURL(getApplicationContext()) + "sellers/" + kitchenProfileId + "/categories/" + categoryId + "/activeProducts");
            }
        });
        // Scheme colors for animation
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light
        );

        // Spinner size and white circle background for the refresh indicator.
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Compares the saved language with the current configuration, ignoring case, and saves the
        // saved one again only when they differ.
        String sessionLang = getSharedPreferences(Locale_Preference, MODE_PRIVATE).getString("Saved Locale", "");
        Configuration config = getBaseContext().getResources().getConfiguration();
        String localeLang = config.locale.getLanguage();
        if (!sessionLang.equalsIgnoreCase(localeLang)) {
            NDUtils.saveLocale(sessionLang, getBaseContext());
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to ShowMenuActivity, not to whichever screen opened this one. The
        // current screen is finished before the menu starts.
        Intent myMenuIntent = new Intent(this, ShowMenuActivity.class);
        myMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myMenuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(myMenuIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_products, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;

        // Going home with items in the cart first asks for confirmation, because confirming
        // empties the cart. With an empty cart the user goes straight home.
        if (id == R.id.action_home) {
            CartBean cart = CartManager.getInstance().getCartBean();
            if (cart != null && cart.getItems() != null && !cart.getItems().isEmpty()) {
                final Dialog dialog = new Dialog(this, R.style.KM_Dialog_Theme);
                dialog.setContentView(R.layout.layout_dialog);
                dialog.setCancelable(false);

                TextView message = (TextView) dialog.findViewById(R.id.dialogMessage);
                message.setText(R.string.cart_is_lost_confirm);

                Button positive = (Button) dialog.findViewById(R.id.dialogButtonPositive);
                positive.setText(R.string.dialog_yes_btn);
                Button negative = (Button) dialog.findViewById(R.id.dialogButtonNegative);
                negative.setText(R.string.dialog_no_btn);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                positive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Confirming wipes every entry in the "Orders Session" preferences and the
                        // shared cart before MainActivity starts as a new, cleared task.
                        final SharedPreferences sessionOrders = getSharedPreferences("Orders Session", MODE_PRIVATE);
                        SharedPreferences.Editor ordersEditor = sessionOrders.edit();
                        ordersEditor.clear();
                        ordersEditor.apply();

                        CartManager.getInstance().clearCart();
                        Intent home = new Intent(getApplicationContext(), MainActivity.class);
                        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        dialog.dismiss();
                        startActivity(home);
                    }
                });

                dialog.show();
            } else {
                Intent home = new Intent(this, MainActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
                startActivity(home);
            }
        } else if (id == R.id.action_menu) {
            Intent menuIntent = new Intent(this, ShowMenuActivity.class);
            menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(menuIntent);
        } else {
            // Any other item goes to the superclass, whose result is returned unchanged.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    /**
     * Sends the stored handshake token as the authorization header. On any exception, including a
     * non-success HTTP reply that makes getInputStream throw, the result stays "". onPostExecute
     * then shows the failure dialog; parsing "" throws JSONException, which it catches and then
     * shows an empty list.
     */
    private String GET(String url) {
        InputStream inputStream = null;
        String result = "";
        try {

            URL getUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
            conn.setRequestMethod("GET");
            // The token is read from the same SessionBean preferences as the ids. With no token
            // stored, the header is sent with an empty value.
            conn.setRequestProperty("authorization", sessionSettings.getString(HANDSHAKE_TOKEN, ""));
            inputStream = conn.getInputStream();
            //convert inputstream to string
            if (inputStream != null)
                result = NDUtils.convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
            // After a failure with no network, the connectivity screen is opened from here. Unlike
            // the other two places that open it, this intent carries no caller extra.
            if (!NDUtils.checkNetworkAvailability(this)) {
                Intent checkInternetIntent = new Intent(this, CheckInternetStatusActivity.class);
                startActivity(checkInternetIntent);
            }
        }

        return result;
    }

    /**
     * Sums quantity times price over the cart items. For example, 2 × "12.75" plus 1 × "5" gives a
     * count of 3 and a total of 30.5. It has no null checks of its own, and its only caller in
     * onCreate first checks that the cart has items. Every price must parse as a double.
     */
    private void setCartSummary() {
        double total = 0.0;
        int itemsCount = 0;
        CartBean cart = cartManager.getCartBean();
        for (MenuItems item : cart.getItems()) {
            total += item.getQuantityAdded() * Double.parseDouble(item.getSkuSellingPrice());
            itemsCount += item.getQuantityAdded();
        }
        Log.d(TAG, "Total is:" + total);
        Log.d(TAG, "Count is:" + itemsCount);
        tvSummaryQuantity.setText(String.valueOf(itemsCount));
        // String.valueOf prints doubles with at least one decimal digit, so a whole total such as
        // 5 shows as "5.0".
        tvSummaryTotalPrice.setText(String.valueOf(total));
    }


    // Background Async Task to Load all products by making HTTP Request
    private class HttpCategoryProductsAsyncTask extends
            AsyncTask<String, Void, String> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        private ProgressDialog progressDialog;
        private Context context;
        /**
         * Written in doInBackground on the worker thread and read in onPostExecute on the main
         * thread. AsyncTask makes writes in doInBackground visible to onPostExecute.
         */
        private boolean requestFailed = false;

        @Override
        protected String doInBackground(String... args) {
            String url = args[0];
            String result = GET(url);
            // GET returns "" when the request failed, and onPostExecute then shows the failure
            // dialog while the network is up.
            requestFailed = result.isEmpty();
            return result;
        }


        @Override
        protected void onPreExecute() {
            // Clearing first stops a refresh from adding the same products twice. The adapter on
            // screen keeps its own copy, so the visible rows stay until the new adapter is set.
            allItems.clear();

            progressDialog = new ProgressDialog(CategoryProductsActivity.this, R.style.AppCompact_Dialog_Transparent);
            // The dialog is created either way, but it is only shown while the activity is not
            // finishing. The isShowing check in onPostExecute covers the case where it was never
            // shown.
            if (!CategoryProductsActivity.this.isFinishing()) {
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getString(R.string.progressbar_loading_products));
                progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                progressDialog.show();
            }
        }


        @Override
        protected void onPostExecute(String result) {

            // With no network the connectivity screen takes over. Otherwise, if the request
            // failed, a generic error dialog is shown. A request that succeeded adds nothing here.
            if (allItems.isEmpty()) {
                if (!NDUtils.checkNetworkAvailability(CategoryProductsActivity.this)) {
                    Intent checkInternetIntent = new Intent(getApplicationContext(), CheckInternetStatusActivity.class);
                    checkInternetIntent.putExtra("caller", "CategoryProductsActivity");
                    checkInternetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(checkInternetIntent);
                } else if (requestFailed) {
                    DialogUtils.showDialogPositiveButton(CategoryProductsActivity.this,
                            CategoryProductsActivity.this.getString(R.string.dialog_title_opps),
                            CategoryProductsActivity.this.getString(R.string.dialog_wrong_msg),
                            null);
                }
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null) {

                try {

                    // Checking for SUCCESS TAG
                    JSONObject jsonObj = new JSONObject(result);
                    // Status "0" carries the products under "object", and status "1" carries an
                    // errorMessage. Any other status leaves the list empty. A missing key throws
                    // JSONException, and the rows added before it stay in the list and are shown.
                    String status = jsonObj.getString("status");

                    if (status.equalsIgnoreCase("0")) {
                        JSONArray objectArray = jsonObj.getJSONArray("object");
                        for (int objectRows = 0; objectRows < objectArray.length(); objectRows++) {
                            JSONObject productRow = objectArray.getJSONObject(objectRows);
                            String categoryName = productRow.getString(CATEGORY);
                            String productId = productRow.getString(PRODUCT_ID);
                            String productTitle = productRow.getString(PRODUCT_TITLE);
                            String productDescription = productRow.getString(DESC);
                            JSONArray skuArray = productRow.getJSONArray(TAG_SKUS);

                            // Only the first SKU of each product is read, and any further entries
                            // in skus are ignored. A product with an empty skus array is skipped.
                            if (skuArray.length() == 0) {
                                continue;
                            }
                            // Only index 0 is read, which is safe because empty arrays were
                            // skipped above.
                            JSONObject skusObject = skuArray.getJSONObject(0);
                            String skuId = skusObject.getString(TAG_SKUID);
                            // The price is kept as the server writes it, fraction included (12.75
                            // stays "12.75"). It is stored as a string and parsed back with
                            // Double.parseDouble in the cart summaries.
                            String skuSellingPrice = skusObject.getString(TAG_SKUSELLINGPRICE);
                            String skuTitle = skusObject.getString(TAG_SKUTITLE);
                            String skuSpeciality = skusObject.getString(TAG_SKUSPECIALITY);
                            Log.e(TAG, "sku id ==> " + skuId);
                            Log.e(TAG, "skuSellingPrice ==> " + skuSellingPrice);
                            Log.e(TAG, "skuTitle==> " + skuTitle);
                            Log.e(TAG, "skuSpeciality " + skuSpeciality);
                            // Units are parsed from the string form. A product whose first SKU
                            // reports 0 or fewer units is left out, so "0" is dropped and "4" is
                            // listed.
                            int units = Integer.valueOf(skusObject.getString(TAG_SKUUNITS));

                            if (units > 0) {
                                MenuItems menuItem = new MenuItems();
                                // A non-empty SKU title replaces the product title, and both are
                                // stored, so the row and dialog checks on getSkuTitle pick the
                                // same text.
                                if (!skuTitle.isEmpty()) {
                                    productTitle = skuTitle;
                                }
                                menuItem.setCategoryName(categoryName);
                                menuItem.setProductId(productId);
                                menuItem.setSkuId(skuId);
                                menuItem.setSkuSellingPrice(skuSellingPrice);
                                menuItem.setSkuTitle(skuTitle);
                                menuItem.setProductTitle(productTitle);
                                // Kept as the raw string, which the increment listener later
                                // parses to cap the quantity.
                                menuItem.setSkuUnits(skusObject.getString(TAG_SKUUNITS));
                                menuItem.setDesc(productDescription);
                                menuItem.setSpeciality(skuSpeciality);
                                allItems.add(menuItem);

                                Log.e(TAG, "doINBack() allItems " + allItems.size());
                            }
                        }

                    } else if (status.equalsIgnoreCase("1")) {

                        String errorMessage = jsonObj.getString("errorMessage");
                        // The check is a substring match on the server's message. It picks the
                        // invalid-session dialog over the plain message dialog.
                        if (errorMessage.contains("Invalid Session")) {

                            DialogUtils.invalidSessionDialogPositiveButton(CategoryProductsActivity.this,
                                    "",
                                    errorMessage,
                                    null);

                        } else {
                            DialogUtils.showDialogPositiveButton(CategoryProductsActivity.this,
                                    "",
                                    errorMessage,
                                    null);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Every completion builds a new layout manager and a new adapter over the current
            // allItems, including completions that parsed nothing, so an empty result clears the
            // list.
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);
            // updating listview
            adapter = new CategoryProductsAdapter(CategoryProductsActivity.this,
                    allItems);
            Log.e(TAG, "onPostexe() allItems object " + allItems.size());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Only a swipe-started load leaves the spinner running. The first load from onCreate
            // does not set it refreshing.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Binds each product row and turns taps on the plus and minus buttons into changes to the
     * shared cart. Each change refreshes the row and the summary bar.
     */
    private class CategoryProductsAdapter extends RecyclerView.Adapter<CategoryProductsAdapter.ViewHolder> {
        private final Activity activity;
        final private String TAG = CategoryProductsAdapter.class.getSimpleName();
        private final ImageLoader imageLoader;
        int quantity = 0;
        /**
         * The adapter keeps its own list, copied in the constructor, so later clears of allItems
         * do not change the rows shown.
         */
        private List<MenuItems> displayedItems = Collections.emptyList();
        private String value;


        public CategoryProductsAdapter(Activity activity,
                                       List<MenuItems> data) {
            this.activity = activity;
            imageLoader = new ImageLoader(activity);
            this.displayedItems = new ArrayList<MenuItems>();
            this.displayedItems.addAll(data);

        }


        @Override
        public CategoryProductsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated against the RecyclerView as parent but not attached, which lets
            // RecyclerView add the row itself.
            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listview_item_under_category, viewGroup, false);
            CategoryProductsAdapter.ViewHolder viewHolder = new CategoryProductsAdapter.ViewHolder(v);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CategoryProductsAdapter.ViewHolder viewHolder, final int position) {

            if (!displayedItems.isEmpty()) {
                //check skuTitle is not empty , if it is empty then set product title
                if (displayedItems.get(position).getSkuTitle().isEmpty()) {
                    viewHolder.txtProductTitle.setText(displayedItems.get(position).getProductTitle());
                } else {
                    viewHolder.txtProductTitle.setText(displayedItems.get(position).getSkuTitle());
                }
                viewHolder.txtViewSellingPrice.setText(displayedItems.get(position).getSkuSellingPrice());

                // The image is requested by product id, not SKU id, under the host URL's
                // "images/products/" path.
                String url = NDUtils.getHostURL(getApplicationContext()) + "images/products/" + displayedItems.get(position).getProductId();
                imageLoader.DisplayImage(url, viewHolder.imageView);

                //change quantity text to what current quantity added
                int quantityAdded = displayedItems.get(position).getQuantityAdded();

                // The cart is the source of truth for quantities. A SKU found in the cart copies
                // its count onto the displayed item, so a rebuilt adapter shows, for example, 2
                // for a SKU already added twice, and the click listeners start counting from
                // there.
                CartBean cartBean = CartManager.getInstance().getCartBean();
                if (cartBean != null && cartBean.getItems() != null && !cartBean.getItems().isEmpty()) {
                    for (MenuItems item : cartBean.getItems()) {
                        if (item.getSkuId().equals(displayedItems.get(position).getSkuId())) {
                            quantityAdded = item.getQuantityAdded();
                            displayedItems.get(position).setQuantityAdded(quantityAdded);
                            break;
                        }
                    }
                }
                viewHolder.txtViewQuantity.setText(String.valueOf(quantityAdded));
                viewHolder.txtViewTotalUnits.setText(displayedItems.get(position).getSkuUnits());
            }
            // Listeners are rebuilt on every bind and hold the position they were bound at.
            // notifyItemChanged after each tap rebinds the row with fresh listeners.
            viewHolder.imgViewIncrement.setOnClickListener(onClickListener(position, "increment"));
            viewHolder.imgViewDecrement.setOnClickListener(onClickListener(position, "decrement"));

            viewHolder.container.setOnClickListener(onClickListener(position));


        }

        @Override
        public int getItemCount() {
            // Returns the size of the adapter's own copy, not of allItems.
            return displayedItems != null ? displayedItems.size() : 0;
        }

        /**
         * Returns the plus or minus handler chosen by flag. Both act on the displayed item at the
         * bound position and on the cart item with the same SKU id.
         */
        private View.OnClickListener onClickListener(final int position,
                                                     final String flag) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CartBean cart;
                    if (flag.equals("increment")) {
                        Log.e(TAG, "increment clicked");
                        cart = cartManager.getCartBean();
                        // An empty cart gets the item added straight away with its quantity raised
                        // by one. A non-empty cart is searched by SKU id first.
                        if (cart.getItems() != null && !cart.getItems().isEmpty()) {


                            if (cart.getItems() != null && !cart.getItems().isEmpty()) {
                                boolean noItemInCart = true;
                                for (MenuItems item : cart.getItems()) {
                                    if (displayedItems.get(position).getSkuId().equals(item.getSkuId())) {
                                        int currentQuantity = displayedItems.get(position).getQuantityAdded();
                                        Log.d(TAG, Integer.valueOf(item.getSkuUnits()) + " " + currentQuantity);
                                        // The cart item's units string caps the count. With units
                                        // "3", a quantity of 2 becomes 3, while a quantity of 3
                                        // stays and shows the out-of-stock toast.
                                        if (Integer.valueOf(item.getSkuUnits()) > currentQuantity) {
                                            displayedItems.get(position).setQuantityAdded(currentQuantity + 1);
                                            item.setQuantityAdded(displayedItems.get(position).getQuantityAdded());
                                            noItemInCart = false;

                                            break;

                                        } else {
                                            // The flag is cleared in both branches, so a SKU that
                                            // is at its cap is not added to the cart again below.
                                            noItemInCart = false;
                                            Toast.makeText(getApplicationContext(), R.string.no_stock_available, Toast.LENGTH_SHORT).show();

                                            break;
                                        }


                                    }

                                }

                                Log.e(TAG, "noItemInCart :" + noItemInCart);
                                Log.e(TAG, "cart size :" + cart.getItems().size());
                                // No cart item had this SKU id, so the displayed item is raised by
                                // one and added as a new cart entry.
                                if (noItemInCart) {
                                    int currentQuantity = displayedItems.get(position).getQuantityAdded();
                                    displayedItems.get(position).setQuantityAdded(currentQuantity + 1);
                                    cart.addItem(displayedItems.get(position));
                                    Log.e(TAG, "position :" + position);
                                    Log.e(TAG, "cart size after adding :" + cart.getItems().size());
                                }

                            }


                        } else {

                            int currentQuantity = displayedItems.get(position).getQuantityAdded();
                            displayedItems.get(position).setQuantityAdded(currentQuantity + 1);
                            cart.addItem(displayedItems.get(position));

                        }
                        // The summary bar is shown after every increment, including one refused
                        // for lack of stock.
                        summaryLayout.setVisibility(View.VISIBLE);

                    } else if (flag.equals("decrement")) {
                        cart = cartManager.getCartBean();
                        // Decrementing acts only on a SKU that is already in the cart. For any
                        // other row, the tap just rebinds the row and recomputes the summary.
                        if (cart != null && cart.getItems() != null && !cart.getItems().isEmpty()) {

                            for (MenuItems item : cart.getItems()) {

                                if (displayedItems.get(position).getSkuId().equals(item.getSkuId())) {
                                    // At quantity 1 the SKU is removed from the cart and the row
                                    // drops to 0. Above 1, both the row and the cart item go down
                                    // by one, so 3 becomes 2.
                                    if (displayedItems.get(position).getQuantityAdded() == 1) {
                                        Log.d(TAG, "cart after deleting : " + cart.getItems().size());
                                        cart.removeItemBySkuId(item.getSkuId());
                                        Log.d(TAG, "cart after deleting : " + cart.getItems().size());
                                        int currentQuantity = displayedItems.get(position).getQuantityAdded();
                                        displayedItems.get(position).setQuantityAdded(currentQuantity - 1);
                                    } else {
                                        int currentQuantity = displayedItems.get(position).getQuantityAdded();
                                        displayedItems.get(position).setQuantityAdded(currentQuantity - 1);
                                        item.setQuantityAdded(displayedItems.get(position).getQuantityAdded());
                                    }


                                    // Leaving right after the match keeps the for-each from going
                                    // on over a cart list that the removal above may have changed.
                                    break;
                                }
                            }
                        }

                    } else {
                        Log.e(TAG, "Got touched with no flag :" + flag);
                    }

                    // The row is rebound first, then the summary bar is recomputed from the cart
                    // as it now stands.
                    notifyItemChanged(position);
                    setCartSummary();
                }
            };

        }

        /**
         * Opens a dialog with the row's title and, below it, the speciality, or the description
         * when the speciality is empty.
         */
        private View.OnClickListener onClickListener(final int position) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "container click postion " + position);

                    // A new dialog is built on every tap and is dismissed only through its OK
                    // button.
                    final Dialog dialog = new Dialog(CategoryProductsActivity.this, R.style.KM_Dialog_Theme);

                    dialog.setContentView(R.layout.dialog_productinfo_fulldesc);
                    TextView tvDialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                    if (displayedItems.get(position).getSkuTitle().isEmpty()) {
                        tvDialogTitle.setText(displayedItems.get(position).getProductTitle());
                    } else {
                        tvDialogTitle.setText(displayedItems.get(position).getSkuTitle());
                    }

                    String productDesc = displayedItems.get(position).getDesc();
                    Log.e(TAG, "productDesc " + productDesc);
                    String productSpeciality = displayedItems.get(position).getSpeciality();
                    Log.e(TAG, "productSpeciality " + productSpeciality);
                    TextView tvProductSpeciality = (TextView) dialog.findViewById(R.id.dialogSpeciality);

                    // show the speciality, or the product description when the speciality is empty
                    if (!productSpeciality.isEmpty()) {
                        tvProductSpeciality.setText(productSpeciality);
                    } else {
                        tvProductSpeciality.setText(productDesc);
                    }

                    Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
                    okButton.setText(R.string.dialog_btn_ok);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }
            };


        }

        /**
         * Same sums as the activity's own setCartSummary, but a null or empty cart gives 0 and
         * 0.0. A decrement can empty the cart, so this case does occur.
         */
        private void setCartSummary() {
            double total = 0.0;
            int itemsCount = 0;
            CartBean cart = cartManager.getCartBean();
            if (cart != null && cart.getItems() != null && !cart.getItems().isEmpty()) {

                for (MenuItems item : cart.getItems()) {
                    total += item.getQuantityAdded() * Double.parseDouble(item.getSkuSellingPrice());
                    itemsCount += item.getQuantityAdded();
                }

            }

            Log.d(TAG, "Total is:" + total);
            Log.d(TAG, "Count is:" + itemsCount);
            tvSummaryQuantity.setText(String.valueOf(itemsCount));
            tvSummaryTotalPrice.setText(String.valueOf(total));
        }

        /**
         * Holds the views of one row, found once when the row is inflated and reused on each bind.
         */
        protected class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final TextView txtProductTitle;
            private final TextView txtViewSellingPrice;

            private final ImageView imgViewIncrement;
            private final ImageView imgViewDecrement;
            private final TextView txtViewQuantity;


            private final TextView txtViewTotalUnits;


            private final View container;


            public ViewHolder(final View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imgProduct);
                txtProductTitle = (TextView) itemView.findViewById(R.id.productTitle);
                txtViewSellingPrice = (TextView) itemView.findViewById(R.id.productSellingPrice);

                imgViewIncrement = (ImageView) itemView.findViewById(R.id.imgIncrease);
                imgViewDecrement = (ImageView) itemView.findViewById(R.id.imgDecrease);
                txtViewQuantity = (TextView) itemView.findViewById(R.id.tvQuantity);

                txtViewTotalUnits = (TextView) itemView.findViewById(R.id.tvTotalUnits);


                // Tapping the product info image, not the whole row, opens the description dialog.
                container = itemView.findViewById(R.id.imgProductInfo);

            }
        }


    }

}
