/*
 * Holds a customer's cart (a list of MenuItems, a promo code, several discount figures and
 * free-text instructions) and carries it between Android components as a Parcelable. Items are
 * added lazily through addItem and removed by product or SKU id with a case-insensitive match.
 * writeToParcel and the private Parcel constructor must stay in step field by field, because
 * CREATOR rebuilds the cart by reading back exactly the sequence that was written. equals and
 * hashCode use the same seven fields, so equal carts hash alike.
 */
package com.it.kattamitta.customer.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CartBean implements Parcelable {
    private String customerId;
    private String promoCode;
    private double discountPercentage;
    private double discountAmount;
    private double discountApplied;
    /**
     * This field and walletDiscountApplied are set only through their setters. Neither constructor
     * nor the parcel methods touch them, so they are 0.0 on a freshly built or unparceled cart.
     */
    private double couponDiscountApplied;
    private double walletDiscountApplied;
    private String instructions;
    private List<MenuItems> items;

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public double getDiscountApplied() {
        return discountApplied;
    }

    public void setDiscountApplied(double discountApplied) {
        this.discountApplied = discountApplied;
    }

    public double getCouponDiscountApplied() {
        return couponDiscountApplied;
    }

    public void setCouponDiscountApplied(double couponDiscountApplied) {
        this.couponDiscountApplied = couponDiscountApplied;
    }


    public double getWalletDiscountApplied() {
        return walletDiscountApplied;
    }

    public void setWalletDiscountApplied(double walletDiscountApplied) {
        this.walletDiscountApplied = walletDiscountApplied;
    }

    public CartBean() {
    }

    /**
     * Leaves couponDiscountApplied and walletDiscountApplied at 0.0. The list passed in is stored
     * by reference, so later addItem calls also change the caller's list.
     */
    public CartBean(String customerId, String promoCode, double discountPercentage, double discountAmount, double discountApplied, String instructions, List<MenuItems> items) {
        this.customerId = customerId;
        this.promoCode = promoCode;
        this.discountPercentage = discountPercentage;
        this.discountAmount = discountAmount;
        this.items = items;
        this.discountApplied = discountApplied;
        this.instructions = instructions;
    }

    /**
     * Reads in the order writeToParcel writes: two strings, two doubles, the list, a double and a
     * string. Reordering either side shifts every later read.
     */
    private CartBean(Parcel in) {
        customerId = in.readString();
        promoCode = in.readString();
        discountPercentage = in.readDouble();
        discountAmount = in.readDouble();
        // the item list is written between the amounts and must be consumed in the same order
        items = in.readArrayList(MenuItems.class.getClassLoader());
        discountApplied = in.readDouble();
        instructions = in.readString();
    }

    /**
     * Android looks up this public static field to rebuild carts from a Parcel; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<CartBean> CREATOR = new Creator<CartBean>() {
        @Override
        public CartBean createFromParcel(Parcel in) {
            return new CartBean(in);
        }

        @Override
        public CartBean[] newArray(int size) {
            return new CartBean[size];
        }
    };

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public List<MenuItems> getItems() {
        return items;
    }

    public void setItems(List<MenuItems> items) {
        this.items = items;
    }

    public void addItem(MenuItems item) {
        // Creates the list on first use, so a cart built with the no-argument constructor can take
        // items without a prior setItems.
        if (null == items) {
            items = new ArrayList<>();
        }
        items.add(item);
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    /**
     * Removes at most the first item whose product id matches, ignoring case; if two entries
     * match, the second stays. A null productId matches nothing, since equalsIgnoreCase(null) is
     * false. The loop walks a copy so that removing from items cannot disturb its iterator. The
     * result is true whether or not anything was removed.
     */
    public boolean removeItem(String productId) {
        for (MenuItems item : new ArrayList<>(items)) {
            if (item.getProductId().equalsIgnoreCase(productId)) {
                items.remove(item);
                break;
            }
        }
        return true;
    }

    /**
     * Runs the same scan as removeItem but keys on the SKU id, again removing only the first
     * case-insensitive match and returning true in every case.
     */
    public boolean removeItemBySkuId(String skuId) {
        for (MenuItems item : new ArrayList<>(items)) {
            if (item.getSkuId().equalsIgnoreCase(skuId)) {
                items.remove(item);
                break;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getCustomerId());
        parcel.writeString(getPromoCode());
        parcel.writeDouble(getDiscountPercentage());
        parcel.writeDouble(getDiscountAmount());
        // writeList tags each element with its type, so the reader can rebuild it with the
        // MenuItems class loader.
        parcel.writeList(getItems());
        parcel.writeDouble(getDiscountApplied());
        parcel.writeString(getInstructions());

    }

    @Override
    public String toString() {
        return "CartBean{" +
                "customerId='" + customerId + '\'' +
                ", promoCode='" + promoCode + '\'' +
                ", discountPercentage=" + discountPercentage +
                ", discountAmount=" + discountAmount +
                ", discountApplied=" + discountApplied +
                ", instructions='" + instructions + '\'' +
                ", items=" + items +
                '}';
    }

    /**
     * Matches only the exact class and ignores the coupon and wallet discounts. customerId,
     * promoCode, instructions and items must be non-null on this object, or the comparison throws.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CartBean cartBean = (CartBean) o;

        if (Double.compare(cartBean.discountPercentage, discountPercentage) != 0) return false;
        if (Double.compare(cartBean.discountAmount, discountAmount) != 0) return false;
        if (Double.compare(cartBean.discountApplied, discountApplied) != 0) return false;
        if (!customerId.equals(cartBean.customerId)) return false;
        if (!promoCode.equals(cartBean.promoCode)) return false;
        if (!instructions.equals(cartBean.instructions)) return false;
        return items.equals(cartBean.items);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = customerId.hashCode();
        result = 31 * result + promoCode.hashCode();
        // Each double is folded from 64 to 32 bits by XOR-ing its high word into its low word. For
        // 1.0 the bits are 0x3FF0000000000000, which gives 0x3FF00000.
        temp = Double.doubleToLongBits(discountPercentage);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(discountAmount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(discountApplied);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + instructions.hashCode();
        result = 31 * result + items.hashCode();
        return result;
    }
}
