package com.it.kattamitta.customer.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the repositories on the "ordersdb" file (orders, orderItems, notifications). All of them
 * share the one DBHelper, and database is its writable connection, on which DBHelper has turned
 * foreign keys on.
 */
public class OrdersDBDAO {

    protected SQLiteDatabase database;
    private DBHelper dbHelper;

    public OrdersDBDAO(Context context) {
        this.dbHelper = DBHelper.getHelper(context);
        this.database = dbHelper.getWritableDatabase();
    }

    /**
     * Empties every table DBHelper makes, as on logout, so nothing of this customer is left for
     * the next one. orderItems goes first, since its rows refer to orders.
     */
    public void reset() {
        database.delete(DBHelper.ORDERITEMS_TABLE, null, null);
        database.delete(DBHelper.ORDER_TABLE, null, null);
        database.delete(DBHelper.NOTIFICATIONS_TABLE, null, null);
    }

    /**
     * Closes the shared helper, and with it the connection every repository uses; the next
     * repository made opens it again.
     */
    public void close() {
        dbHelper.close();
    }
}
