/*
 * Saves order items into the orderItems table and reads back a reduced view of one order's items,
 * using the database handle of its parent class.
 */
package com.it.kattamitta.customer.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.it.kattamitta.customer.beans.OrderItemsBean;

import java.util.ArrayList;
import java.util.List;

public class OrderItemsRepo extends OrdersDBDAO{

    public OrderItemsRepo(Context context){
        super(context);
    }

    public long save(OrderItemsBean orderItemsBean){
        ContentValues values    =   new ContentValues();
        // The item's own id is supplied, so saving an id already present replaces that row in full
        // instead of adding one.
        values.put(DBHelper.ORDER_ITEM_ID,orderItemsBean.getOrderItemId());
        values.put(DBHelper.ORDER_ID,orderItemsBean.getOrderId());
        values.put(DBHelper.PRODUCT_ID,orderItemsBean.getProductId());
        values.put(DBHelper.SKU,orderItemsBean.getSku());
        values.put(DBHelper.PRODUCT_TITLE,orderItemsBean.getProductTitle());
        values.put(DBHelper.SELLER_PRODUCT_TITLE,orderItemsBean.getSellerProductTitle());
        values.put(DBHelper.LISTING_PRICE,orderItemsBean.getListingPrice());
        values.put(DBHelper.UNITS,orderItemsBean.getUnits());
        values.put(DBHelper.TAXES,orderItemsBean.getTaxes());
        values.put(DBHelper.SHIPPING_CHARGES,orderItemsBean.getShippingCharges());
        values.put(DBHelper.PROMO_CODE,orderItemsBean.getPromoCode());
        values.put(DBHelper.DISCOUNT,orderItemsBean.getDiscount());
        values.put(DBHelper.EFFECTIVE_SELLING_PRICE,orderItemsBean.getEffectiveSellingPrice());
        values.put(DBHelper.STATUS,orderItemsBean.getStatus());

        // While foreign keys are on, this fails when the item's orderId has no row in orders.
        return database.insertWithOnConflict(DBHelper.ORDERITEMS_TABLE, null, values,SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<OrderItemsBean> getOrderItems(int orderId){
        ArrayList<OrderItemsBean> listOfOrderItems =   new ArrayList<>();
        OrderItemsBean orderItem;
        // The int is joined into the SQL, so orderId 42 gives "... WHERE orderId = 42"; an order
        // with no items yields an empty list.
        String query    =   "SELECT orderId,productTitle,effectiveSellingPrice FROM "+DBHelper.ORDERITEMS_TABLE+" WHERE "+DBHelper.ORDER_ID
                +" = "+orderId;
        Log.d("query", query);
        // Unlike getNotifications, this catches no exception, so a query error reaches the caller.
        Cursor cursor = database.rawQuery(query,null);
        while (cursor.moveToNext()){
            orderItem   =   new OrderItemsBean();
            // Only orderId, title and effective price are filled; every other bean field keeps the
            // value its constructor gives it.
            orderItem.setOrderId(cursor.getInt(0));
            orderItem.setProductTitle(cursor.getString(1));
            orderItem.setEffectiveSellingPrice(cursor.getDouble(2));
            listOfOrderItems.add(orderItem);
        }
        cursor.close();
        return listOfOrderItems;
    }
}
