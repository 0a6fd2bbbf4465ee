/*
 * Holds one order's header values and its line items as mutable fields, and turns the whole order,
 * lines included, into a Parcel and back. The Parcel constructor and writeToParcel walk the same
 * sequence of ints, strings and doubles, then the item list. That list travels through
 * OrderItemsBean's own parceling, so that class must be Parcelable as well. Items start as an
 * empty ArrayList and grow through addItem. getItems hands out the live list, so a caller's
 * changes to it show up in this order.
 */
package com.it.kattamitta.customer.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One order as the server sends it, with its lines, passed between screens as a Parcelable under
 * the extra "selectedOrder". Ids are ints and money values are doubles. The feedback fields are
 * set only when the order comes from a feedback row.
 */
public class OrdersBean implements Parcelable {
    private int orderId;
    private int customerId;
    private String customerName;
    private int sellerId;
    private String kitchenName;
    private String kitchenMobile;
    /**
     * Money amounts are doubles, so any sum a caller computes from them can carry binary rounding
     * error: 0.1 + 0.2 gives 0.30000000000000004. Round when showing such a sum.
     */
    private double cartValue;
    private double totalTaxesApplied;
    private double totalDeliveryCharges;
    private String couponCode;
    /**
     * couponDiscount, walletCashDiscount and discountApplied are stored separately; this class
     * never derives one from the others or from cartValue.
     */
    private double couponDiscount;
    private double walletCashDiscount;
    private double discountApplied;
    private double orderValue;
    private int shippingAddrId;
    private String deliveryMode;
    private String deliveryAddress;
    private String paymentType;
    private String paymentStatus;
    private String trasactionId;
    private String dateCreated;
    private String status;
    /**
     * The four feedback fields stay null unless set, so a screen that shows an order outside the
     * feedback flow must cope with null in each of them.
     */
    private String feedbackId;
    private String feedbackComment;
    private String feedbackStatus;
    private String rating;
    /**
     * Initialised here so addItem works on a freshly built order. The Parcel constructor replaces
     * it with the list read from the parcel.
     */
    private List<OrderItemsBean> items = new ArrayList<>();

    /**
     * Leaves ints and doubles at 0, strings null and items an empty list.
     */
    public OrdersBean() {
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public String getKitchenName() {
        return kitchenName;
    }

    public void setKitchenName(String kitchenName) {
        this.kitchenName = kitchenName;
    }

    public String getKitchenMobile() {
        return kitchenMobile;
    }

    public void setKitchenMobile(String kitchenMobile) {
        this.kitchenMobile = kitchenMobile;
    }

    public double getCartValue() {
        return cartValue;
    }

    public void setCartValue(double cartValue) {
        this.cartValue = cartValue;
    }

    public double getTotalTaxesApplied() {
        return totalTaxesApplied;
    }

    public void setTotalTaxesApplied(double totalTaxesApplied) {
        this.totalTaxesApplied = totalTaxesApplied;
    }

    public double getTotalDeliveryCharges() {
        return totalDeliveryCharges;
    }

    public void setTotalDeliveryCharges(double totalDeliveryCharges) {
        this.totalDeliveryCharges = totalDeliveryCharges;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public double getCouponDiscount() {
        return couponDiscount;
    }

    public void setCouponDiscount(double couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    public double getWalletCashDiscount() {
        return walletCashDiscount;
    }

    public void setWalletCashDiscount(double walletCashDiscount) {
        this.walletCashDiscount = walletCashDiscount;
    }

    public double getDiscountApplied() {
        return discountApplied;
    }

    public void setDiscountApplied(double discountApplied) {
        this.discountApplied = discountApplied;
    }

    public double getOrderValue() {
        return orderValue;
    }

    public void setOrderValue(double orderValue) {
        this.orderValue = orderValue;
    }

    public int getShippingAddrId() {
        return shippingAddrId;
    }

    public void setShippingAddrId(int shippingAddrId) {
        this.shippingAddrId = shippingAddrId;
    }

    public String getDeliveryMode() {
        return deliveryMode;
    }

    public void setDeliveryMode(String deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getTrasactionId() {
        return trasactionId;
    }

    public void setTrasactionId(String trasactionId) {
        this.trasactionId = trasactionId;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public String getFeedbackComment() {
        return feedbackComment;
    }

    public void setFeedbackComment(String feedbackComment) {
        this.feedbackComment = feedbackComment;
    }

    public String getFeedbackStatus() {
        return feedbackStatus;
    }

    public void setFeedbackStatus(String feedbackStatus) {
        this.feedbackStatus = feedbackStatus;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * Returns the backing list itself, not a copy. Adding or removing through it changes this
     * order and what writeToParcel writes later.
     */
    public List<OrderItemsBean> getItems() {
        return items;
    }

    /**
     * Appends in call order and keeps duplicates, so adding the same line twice lists it twice.
     */
    public void addItem(OrderItemsBean item) {
        items.add(item);
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, the item list last.
     */
    private OrdersBean(Parcel in) {
        // Each read must match the type of its write. A Parcel int takes 4 bytes and a double 8,
        // so reading a double where an int was written would misread every field after it.
        orderId = in.readInt();
        customerId = in.readInt();
        customerName = in.readString();
        sellerId = in.readInt();
        kitchenName = in.readString();
        kitchenMobile = in.readString();
        cartValue = in.readDouble();
        totalTaxesApplied = in.readDouble();
        totalDeliveryCharges = in.readDouble();
        couponCode = in.readString();
        couponDiscount = in.readDouble();
        walletCashDiscount = in.readDouble();
        discountApplied = in.readDouble();
        orderValue = in.readDouble();
        shippingAddrId = in.readInt();
        deliveryMode = in.readString();
        deliveryAddress = in.readString();
        paymentType = in.readString();
        paymentStatus = in.readString();
        trasactionId = in.readString();
        dateCreated = in.readString();
        status = in.readString();
        feedbackId = in.readString();
        feedbackComment = in.readString();
        feedbackStatus = in.readString();
        rating = in.readString();
        // Replaces the initial empty list with a new list rebuilt through OrderItemsBean.CREATOR,
        // one element per written entry, in the written order.
        items = in.createTypedArrayList(OrderItemsBean.CREATOR);
    }

    /**
     * A Parcel reader calls createFromParcel to rebuild an order, for example from an Intent
     * extra; newArray only allocates an array of the given size with every slot null.
     */
    public static final Creator<OrdersBean> CREATOR = new Creator<OrdersBean>() {
        @Override
        public OrdersBean createFromParcel(Parcel in) {
            return new OrdersBean(in);
        }

        @Override
        public OrdersBean[] newArray(int size) {
            return new OrdersBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field of the order holds a file descriptor.
        return 0;
    }

    /**
     * Write order is the read order of the Parcel constructor, so change both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ids are written as ints. Writing any of them with writeString instead would break
        // the matching readInt in the constructor and shift everything after it.
        dest.writeInt(orderId);
        dest.writeInt(customerId);
        dest.writeString(customerName);
        dest.writeInt(sellerId);
        dest.writeString(kitchenName);
        dest.writeString(kitchenMobile);
        dest.writeDouble(cartValue);
        dest.writeDouble(totalTaxesApplied);
        dest.writeDouble(totalDeliveryCharges);
        dest.writeString(couponCode);
        dest.writeDouble(couponDiscount);
        dest.writeDouble(walletCashDiscount);
        dest.writeDouble(discountApplied);
        dest.writeDouble(orderValue);
        dest.writeInt(shippingAddrId);
        dest.writeString(deliveryMode);
        dest.writeString(deliveryAddress);
        dest.writeString(paymentType);
        dest.writeString(paymentStatus);
        dest.writeString(trasactionId);
        dest.writeString(dateCreated);
        dest.writeString(status);
        dest.writeString(feedbackId);
        dest.writeString(feedbackComment);
        dest.writeString(feedbackStatus);
        dest.writeString(rating);
        // Writes the list size and then each item through its own writeToParcel. An order with
        // three lines adds a size of 3 followed by three flattened items, and an empty list writes
        // just the size 0.
        dest.writeTypedList(items);
    }

    @Override
    public String toString() {
        // Builds a one-line dump for logging. The items print through the list's toString, which
        // calls each OrderItemsBean's toString, so an order with many lines yields a very long
        // line.
        return "OrdersBean{" +
                "orderId=" + orderId +
                ", customerId=" + customerId +
                ", customerName='" + customerName + '\'' +
                ", sellerId=" + sellerId +
                ", kitchenName='" + kitchenName + '\'' +
                ", kitchenMobile='" + kitchenMobile + '\'' +
                ", cartValue=" + cartValue +
                ", totalTaxesApplied=" + totalTaxesApplied +
                ", totalDeliveryCharges=" + totalDeliveryCharges +
                ", couponCode='" + couponCode + '\'' +
                ", couponDiscount=" + couponDiscount +
                ", walletCashDiscount=" + walletCashDiscount +
                ", discountApplied=" + discountApplied +
                ", orderValue=" + orderValue +
                ", shippingAddrId=" + shippingAddrId +
                ", deliveryMode='" + deliveryMode + '\'' +
                ", deliveryAddress='" + deliveryAddress + '\'' +
                ", paymentType='" + paymentType + '\'' +
                ", paymentStatus='" + paymentStatus + '\'' +
                ", trasactionId='" + trasactionId + '\'' +
                ", dateCreated='" + dateCreated + '\'' +
                ", status='" + status + '\'' +
                ", feedbackId='" + feedbackId + '\'' +
                ", feedbackComment='" + feedbackComment + '\'' +
                ", feedbackStatus='" + feedbackStatus + '\'' +
                ", rating='" + rating + '\'' +
                ", items=" + items +
                '}';
    }
}
