package com.it.kattamitta.customer.common.database;

import android.content.Context;

/**
 * The type Cart repo.
 */
public class CartRepo extends CartDBDAo{

    /**
     * Instantiates a new Cart repo.
     *
     * @param context the context
     */
    public CartRepo(Context context){
        // Adds nothing to CartDBDAo; only forwards the context.
        super(context);
    }

}
