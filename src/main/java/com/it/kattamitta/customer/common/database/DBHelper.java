/*
 * Defines the schema of a local SQLite database of orders, order items and notifications, and
 * hands out one shared helper for it. Column names are public constants, so the repository classes
 * build inserts and queries from the same names as the CREATE statements. getHelper creates the
 * helper once. SQLiteOpenHelper then calls onCreate when the file is new, onUpgrade when
 * DATABASE_VERSION is raised, and onOpen each time a connection opens, which switches on
 * foreign-key checking.
 */
package com.it.kattamitta.customer.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The type Db helper.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = DBHelper.class.getSimpleName();
    /**
     * Single shared instance, created lazily by getHelper and never cleared.
     */
    private static DBHelper instance;
    private static final String DATABASE_NAME = "ordersdb";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which here
     * drops every table along with its rows.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String ORDER_TABLE = "orders";
    public static final String ORDERITEMS_TABLE = "orderItems";
    public static final String NOTIFICATIONS_TABLE = "notifications";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_MESSAGE = "message";
    public static final String NOTIFICATION_TITLE = "title";
    public static final String NOTIFICATION_TIMESTAMP = "date_time";
    public static final String ORDER_ID = "orderId";
    public static final String ORDER_ITEM_ID = "orderItemId";
    public static final String CUSTOMER_ID = "customerId";
    public static final String CUSTOMER_NAME = "customerName";
    public static final String SELLER_ID = "sellerId";
    public static final String KITCHEN_NAME="kitchenName";
    public static final String KITCHEN_MOBILE="kitchenMobile";
    public static final String CART_VALUE = "cartValue";
    public static final String TOTAL_TAXES_APPLIED = "totalTaxesApplied";
    public static final String TOTAL_DELIVERY_CHARGES = "totalDeliveryCharges";
    public static final String COUPON_CODE = "couponCode";
    public static final String DISCOUNT_APPLIED = "discountApplied";
    public static final String SHIPPING_ADDR_ID = "shippingAddrId";
    public static final String PAYMENT_TYPE = "paymentType";
    public static final String PAYMENT_STATUS = "paymentStatus";
    public static final String TRANSACTION_ID = "trasactionId";
    public static final String DATE_CREATED = "dateCreated";
    public static final String STATUS = "status";
    public static final String PRODUCT_ID = "productId";
    public static final String SKU = "sku";
    public static final String PRODUCT_TITLE = "productTitle";
    public static final String SELLER_PRODUCT_TITLE = "sellerProductTitle";
    public static final String LISTING_PRICE = "listingPrice";
    public static final String UNITS = "units";
    public static final String TAXES = "taxes";
    public static final String SHIPPING_CHARGES = "shippingCharges";
    public static final String PROMO_CODE = "promoCode";
    public static final String DISCOUNT = "discount";
    public static final String EFFECTIVE_SELLING_PRICE = "effectiveSellingPrice";
    public static final String ORDER_STATUS_NEW = "new";
    public static final String ORDER_STATUS_PREPARING = "preparing";
    public static final String ORDER_STATUS_PACKED = "packed";
    public static final String ORDER_STATUS_OUTFORDELIVERY = "out_for_delivery";
    public static final String ORDER_STATUS_COMPLETED = "completed";
    public static final String ORDER_STATUS_REJECTED = "rejected";

    public static final String RATINGS_ONES = "ones";
    public static final String RATINGS_TWOS = "twos";
    public static final String RATINGS_THREES = "threes";
    public static final String RATINGS_FOURS = "fours";
    public static final String RATINGS_FIVES = "fives";
    public static final String TOTAL_AVG_RATINGS = "totalAvgRatings";
    public static final String FINAL_AVG_RATING = "finalAvgRating";
    public static final String PAYMENT_REMITTANCE_STATUS = "paymentToVendorStatus";
    public static final String PAYMENT_REMITTANCE_DATE = "paymentRemittanceDate";
    public static final String PAYMENT_REF_NO = "paymentRefNo";

    /**
     * FEEDBACK_STATUS, STATUSS and STATUS all hold "status", so in any table built from these
     * constants they name the same column.
     */
    public static final String FEEDBACK_ID = "id";
    public static final String FEEDBACK_COMMENT = "comment";
    public static final String FEEDBACK_RATING = "rating";
    public static final String FEEDBACK_STATUS = "status";
    public static final String TOTAL_RATINGS = "totalFeedbacks";
    public static final String TOTAL_TOP_RATINGS = "totalTopFeedbacks";
    public static final String TOTAL_LOW_RATINGS = "totalLowFeedbacks";

    public static final String DELIVERY_ADDR = "deliveryAddress";
    public static final String DELIVERY_MODE = "deliveryMode";
    public static final String WALLET_DISCOUNT = "walletCashDiscount";
    public static final String PAYMENT_ID = "paymentId";
    public static final String COUPON_DISCOUNT = "couponDiscount";
    public static final String ORDER_VALUE = "orderValue";

    public static final String STATUSS = "status";


    /**
     * ORDER_ID is declared INTEGER PRIMARY KEY, which makes it the SQLite rowid: an explicit id is
     * stored as given, and leaving it out lets SQLite pick the next one. Types such as INT, DOUBLE
     * and TEXT only set column affinity; SQLite does not reject a value of another type.
     */
    public static final String CREATE_ORDER_TABLE =
            "CREATE TABLE " + ORDER_TABLE
                    + "("
                    + ORDER_ID + " INTEGER PRIMARY KEY"
                    + ", "
                    + CUSTOMER_ID + " INT"
                    + ", "
                    + CUSTOMER_NAME + " TEXT"
                    + ", "
                    + SELLER_ID + " INT"
                    + ", "
                    + KITCHEN_NAME + " TEXT"
                    + ", "
                    + CART_VALUE + " DOUBLE"
                    + ", "
                    + TOTAL_TAXES_APPLIED + " DOUBLE"
                    + ", "
                    + TOTAL_DELIVERY_CHARGES + " DOUBLE"
                    + ", "
                    + COUPON_CODE + " TEXT"
                    + ", "
                    + DISCOUNT_APPLIED + " DOUBLE"
                    + ", "
                    + SHIPPING_ADDR_ID + " INT"
                    + ", "
                    + PAYMENT_TYPE + " TEXT"
                    + ", "
                    + PAYMENT_STATUS + " TEXT"
                    + ", "
                    + TRANSACTION_ID + " TEXT"
                    + ", "
                    + DATE_CREATED + " TEXT"
                    + ", "
                    + STATUS + " TEXT"
                    + ")";

    /**
     * Each item row points to its order through orderId. Once onOpen has enabled foreign keys,
     * inserting an item whose orderId is absent from orders fails. The REPLACE conflict mode
     * resolves key clashes but not this constraint. LISTING_PRICE and DISCOUNT have integer
     * affinity, so 120.0 is kept as 120 while 12.5 stays real.
     */
    public static final String CREATE_ORDERITEMS_TABLE =
            "CREATE TABLE " + ORDERITEMS_TABLE
                    + "("
                    + ORDER_ITEM_ID + " INTEGER PRIMARY KEY"
                    + ", "
                    + ORDER_ID + " INTEGER "
                    + ","
                    + PRODUCT_ID + " INT"
                    + ", "
                    + SKU + " TEXT"
                    + ", "
                    + PRODUCT_TITLE + " TEXT"
                    + ", "
                    + SELLER_PRODUCT_TITLE + " TEXT"
                    + ", "
                    + LISTING_PRICE + " INT"
                    + ", "
                    + UNITS + " INT"
                    + ", "
                    + TAXES + " DOUBLE"
                    + ", "
                    + SHIPPING_CHARGES + " DOUBLE"
                    + ", "
                    + PROMO_CODE + " TEXT"
                    + ", "
                    + DISCOUNT + " INT"
                    + ", "
                    + EFFECTIVE_SELLING_PRICE + " DOUBLE"
                    + ", "
                    + STATUS + " TEXT"
                    +","
                    +"FOREIGN KEY("+ORDER_ID+") REFERENCES "+ORDER_TABLE+"("+ORDER_ID+") "
                    + ")";
    /**
     * AUTOINCREMENT makes SQLite fill NOTIFICATION_ID and never reuse an id, even after rows are
     * deleted. The timestamp default, the current UTC time as "YYYY-MM-DD HH:MM:SS", applies only
     * when an insert leaves that column out; an explicit null is stored as NULL.
     */
    public static final String CREATE_NOTIFICATIONS_TABLE =
            "CREATE TABLE " + NOTIFICATIONS_TABLE
                    + "("
                    + NOTIFICATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", "
                    + NOTIFICATION_TITLE + " TEXT"
                    + ", "
                    + NOTIFICATION_MESSAGE + " TEXT"
                    + ", "
                    + NOTIFICATION_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP"
                    + ")";



    /**
     * Synchronized so two threads calling at once cannot create two helpers; the helper is built
     * from the first caller's context, and later arguments are ignored.
     */
    public static synchronized DBHelper getHelper(Context context){
        if(instance==null)
            instance = new DBHelper(context);

        return instance;
    }

    /**
     * Private so instances come only from getHelper; the null cursor factory gives default
     * cursors.
     */
    private DBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
        if(!db.isReadOnly()){
            //Enabling foreign key constraints
            String enableFKConstraints = "PRAGMA foreign_keys=ON;";
            db.execSQL(enableFKConstraints);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file is new, inside a transaction that SQLiteOpenHelper
        // opens, so a failing statement rolls back the whole creation.
        sqLiteDatabase.execSQL(CREATE_ORDER_TABLE);
        sqLiteDatabase.execSQL(CREATE_ORDERITEMS_TABLE);
        sqLiteDatabase.execSQL(CREATE_NOTIFICATIONS_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d(TAG, String.format("SQLiteDatabase.onUpgrade(%d -> %d)", oldVersion, newVersion));
        // Whatever the old version, an upgrade discards all order, item and notification rows and
        // rebuilds the current schema; no data is migrated.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ORDER_TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ORDERITEMS_TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + NOTIFICATIONS_TABLE);

        // Create tables again
        onCreate(sqLiteDatabase);
    }
}
