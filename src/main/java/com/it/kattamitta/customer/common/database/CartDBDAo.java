package com.it.kattamitta.customer.common.database;

import android.content.Context;

/**
 * Base of CartRepo. The cart itself lives in memory in CartManager, and DBHelper makes no cart
 * table, so this base holds nothing.
 */
public class CartDBDAo {

    public CartDBDAo(Context context) {
    }
}
