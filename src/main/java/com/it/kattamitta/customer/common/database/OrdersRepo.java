/*
 * Reads and writes order rows in the SQLite tables orders and orderItems through the database
 * handle inherited from OrdersDBDAO. save writes every order column, update changes only status,
 * and deleteEOrders removes one order by orderId. The two finders join each order to its item
 * rows, walk the rows sorted by orderId and fold consecutive rows with the same orderId into one
 * OrdersBean holding several OrderItemsBeans. resetCloseDB calls the inherited reset and then
 * close, in that order.
 */
package com.it.kattamitta.customer.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.it.kattamitta.customer.beans.OrderItemsBean;
import com.it.kattamitta.customer.beans.OrdersBean;

import java.util.ArrayList;
import java.util.List;

public class OrdersRepo extends OrdersDBDAO {

    /**
     * Placeholder filter shared by update and deleteEOrders; the orderId is bound as a string
     * argument rather than pasted into the SQL.
     */
    private static final String WHERE_ID_EQUALS = "orderId =?";

    public OrdersRepo(Context context) {
        super(context);
    }

    /**
     * Keys must match the orders column names exactly, including the spelling trasactionId. With
     * CONFLICT_REPLACE, a row that clashes on a unique or primary key is deleted and this one
     * inserted, so saving the same order twice leaves one row. The result is the new row id, or -1
     * on error. Item rows are not written here.
     */
    public long save(OrdersBean ordersBean) {

        ContentValues values = new ContentValues();

        values.put("orderId", ordersBean.getOrderId());
        values.put("customerId", ordersBean.getCustomerId());
        values.put("customerName", ordersBean.getCustomerName());
        values.put("sellerId", ordersBean.getSellerId());
        values.put("kitchenName", ordersBean.getKitchenName());
        values.put("cartValue", ordersBean.getCartValue());
        values.put("totalTaxesApplied", ordersBean.getTotalTaxesApplied());
        values.put("totalDeliveryCharges", ordersBean.getTotalDeliveryCharges());
        values.put("orderValue", ordersBean.getOrderValue());
        values.put("shippingAddrId", ordersBean.getShippingAddrId());
        values.put("paymentType", ordersBean.getPaymentType());
        values.put("paymentStatus", ordersBean.getPaymentStatus());
        values.put("trasactionId", ordersBean.getTrasactionId());
        values.put("dateCreated", ordersBean.getDateCreated());
        values.put("status", ordersBean.getStatus());

        return database.insertWithOnConflict("orders", null, values, SQLiteDatabase.CONFLICT_REPLACE);

    }

    /**
     * Only the status column is written, and every other field of the bean is ignored. The result
     * is the number of rows matched by orderId, so 0 means no such order exists.
     */
    public long update(OrdersBean ordersBean){

        ContentValues values = new ContentValues();
        values.put("status", ordersBean.getStatus());

        long result = database.update("orders", values, WHERE_ID_EQUALS, new String[] {String.valueOf(ordersBean.getOrderId())});
        Log.d("Update Result:", "=" + result);
        return result;
    }

    /**
     * Returns how many rows in orders were deleted for this orderId.
     */
    public int deleteEOrders(OrdersBean ordersBean) {
        return database.delete("orders",
                WHERE_ID_EQUALS,
                new String[]{ordersBean.getOrderId()+ ""});
    }

    /**
     * Returns one bean for each order that has at least one item, each carrying all its items, in
     * ascending orderId; an empty table gives an empty list.
     */
    public List<OrdersBean> findAll() {

        List<OrdersBean> listOfOrders = new ArrayList<OrdersBean>();

        // Positions 0 to 14 are the order columns and 15 to 25 the item columns, and every getInt
        // or getString index below depends on this order. The comma join with the WHERE clause
        // acts as an inner join, so an order with three items comes back as three rows, and an
        // order with no items is left out.
        String selectQuery = "SELECT orders.orderId,orders.customerId,orders.customerName,orders.sellerId,"
                + "orders.kitchenName,orders.cartValue,orders.totalTaxesApplied,orders.totalDeliveryCharges,"
                + "orders.orderValue,orders.shippingAddrId,orders.paymentType,orders.paymentStatus,"
                + "orders.trasactionId,orders.dateCreated,orders.status,items.productId,"
                + "items.sku,items.productTitle,items.sellerProductTitle,items.listingPrice,"
                + "items.units,items.shippingCharges,items.promoCode,items.discount,"
                + "items.effectiveSellingPrice,items.orderItemId"
                + " FROM orderItems as items, orders as orders"
                + " WHERE items.orderId = orders.orderId ORDER BY orders.orderId";

        Log.d("query", selectQuery);

        Cursor cursor = database.rawQuery(selectQuery, null);
        // lastOrder holds the previous row's orderId; the ORDER BY brings each order's rows one
        // after another, so they are grouped into one bean.
        int orderId = 0, lastOrder = 0;
        // looping through all rows and adding to list
        while (cursor.moveToNext()) {

            OrderItemsBean item = new OrderItemsBean();
            item.setProductId(cursor.getInt(15));
            item.setSku(cursor.getString(16));
            item.setProductTitle(cursor.getString(17));
            item.setSellerProductTitle(cursor.getString(18));
            item.setListingPrice(cursor.getDouble(19));
            item.setUnits(cursor.getInt(20));
            item.setShippingCharges(cursor.getDouble(21));
            item.setPromoCode(cursor.getString(22));
            item.setDiscount(cursor.getDouble(23));
            item.setEffectiveSellingPrice(cursor.getDouble(24));
            // The item's orderId is read from the orders column at position 0, which equals
            // items.orderId because of the join.
            item.setOrderId(cursor.getInt(0));
            item.setOrderItemId(cursor.getInt(25));

            orderId = cursor.getInt(0);

            // Example: rows with orderIds 5, 5, 7 build a bean for 5 on the first row, add the
            // second item to that bean here, and then start a new bean for 7. Because the rows are
            // sorted, the matching bean is the one added most recently; the loop finds it by
            // scanning the list.
            if(orderId == lastOrder){
                for (OrdersBean order : listOfOrders) {
                    if(order.getOrderId() == orderId) {
                        order.addItem(item);
                        break;
                    }
                }
            }
            else {
                // First row for a new orderId: the order columns are read only here and are
                // ignored on that order's later rows.
                OrdersBean order = new OrdersBean();

                order.setOrderId(cursor.getInt(0));
                order.setCustomerId(cursor.getInt(1));
                order.setCustomerName(cursor.getString(2));
                order.setSellerId(cursor.getInt(3));
                order.setKitchenName(cursor.getString(4));
                order.setCartValue(cursor.getDouble(5));
                order.setTotalTaxesApplied(cursor.getDouble(6));
                order.setTotalDeliveryCharges(cursor.getDouble(7));
                order.setOrderValue(cursor.getDouble(8));
                order.setShippingAddrId(cursor.getInt(9));
                order.setPaymentType(cursor.getString(10));
                order.setPaymentStatus(cursor.getString(11));
                order.setTrasactionId(cursor.getString(12));
                order.setDateCreated(cursor.getString(13));
                order.setStatus(cursor.getString(14));

                order.addItem(item);
                listOfOrders.add(order);
            }
            lastOrder = orderId;

        }
        cursor.close();
        return listOfOrders;
    }

    /**
     * status is pasted unchanged into the SQL IN list, so the caller must pass ready SQL literals
     * separated by commas, e.g. 'A','B' for text statuses.
     */
    public List<OrdersBean> findByStatus(String status) {

        List<OrdersBean> listOfOrders = new ArrayList<OrdersBean>();

        // This select has 22 columns and leaves out customerName, kitchenName,
        // totalDeliveryCharges and dateCreated, so beans from this method keep those fields at
        // their OrdersBean defaults. The item columns therefore sit at positions 11 to 21, not 15
        // to 25 as in findAll.
        String selectQuery = "SELECT orders.orderId,orders.customerId,orders.sellerId,"
                + "orders.cartValue,orders.totalTaxesApplied,orders.orderValue,orders.shippingAddrId,"
                + "orders.paymentType,orders.paymentStatus,orders.trasactionId,"
                + "orders.status,items.productId,"
                + "items.sku,items.productTitle,items.sellerProductTitle,items.listingPrice,"
                + "items.units,items.shippingCharges,items.promoCode,items.discount,"
                + "items.effectiveSellingPrice,items.orderItemId"
                + " FROM orderItems as items, orders as orders"
                + " WHERE items.orderId = orders.orderId"
                + " and orders.status in ("+status+")"
                + " ORDER BY orders.orderId";

        Log.d("query", selectQuery);

        Cursor cursor = database.rawQuery(selectQuery, null);
        int orderId = 0, lastOrder = 0;
        // looping through all rows and adding to list
        while (cursor.moveToNext()) {

            OrderItemsBean item = new OrderItemsBean();
            item.setProductId(cursor.getInt(11));
            item.setSku(cursor.getString(12));
            item.setProductTitle(cursor.getString(13));
            item.setSellerProductTitle(cursor.getString(14));
            item.setListingPrice(cursor.getDouble(15));
            item.setUnits(cursor.getInt(16));
            item.setShippingCharges(cursor.getDouble(17));
            item.setPromoCode(cursor.getString(18));
            item.setDiscount(cursor.getDouble(19));
            item.setEffectiveSellingPrice(cursor.getDouble(20));
            item.setOrderId(cursor.getInt(0));
            item.setOrderItemId(cursor.getInt(21));
            Log.d("OrdersRepo", "efs : "+ item.getEffectiveSellingPrice());
            orderId = cursor.getInt(0);

            // Same grouping as in findAll: consecutive rows with one orderId add their items to a
            // single bean.
            if(orderId == lastOrder){
                for (OrdersBean order : listOfOrders) {
                    if(order.getOrderId() == orderId) {
                        order.addItem(item);
                        break;
                    }
                }
            }
            else {
                OrdersBean order = new OrdersBean();

                order.setOrderId(cursor.getInt(0));
                order.setCustomerId(cursor.getInt(1));
                order.setSellerId(cursor.getInt(2));
                order.setCartValue(cursor.getDouble(3));
                order.setTotalTaxesApplied(cursor.getDouble(4));
                order.setOrderValue(cursor.getDouble(5));
                order.setShippingAddrId(cursor.getInt(6));
                order.setPaymentType(cursor.getString(7));
                order.setPaymentStatus(cursor.getString(8));
                order.setTrasactionId(cursor.getString(9));
                order.setStatus(cursor.getString(10));

                order.addItem(item);
                listOfOrders.add(order);
            }
            lastOrder = orderId;

        }
        cursor.close();
        return listOfOrders;
    }

    public void resetCloseDB(){
        reset();
        close();
    }


}
