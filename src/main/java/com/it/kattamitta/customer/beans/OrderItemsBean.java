/*
 * Describes one line of an order: ids for the line, order and product, the SKU and titles, price
 * figures, units, promo code and status. The bean is parcelled between Android components.
 * writeToParcel and the private Parcel constructor walk the fourteen fields in the same order,
 * which CREATOR relies on to rebuild it. equals compares every field, and hashCode folds them in
 * the same sequence.
 */
package com.it.kattamitta.customer.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderItemsBean implements Parcelable {
    private int orderItemId;
    private int orderId;
    private int productId;
    private String sku;
    private String productTitle;
    private String sellerProductTitle;
    /**
     * Stored as a double although the full constructor takes an int, so values set there are whole
     * numbers; setListingPrice accepts fractions.
     */
    private double listingPrice;
    private int units;
    private double taxes;
    private double shippingCharges;
    private String promoCode;
    /**
     * Like listingPrice, it is widened from the full constructor's int parameter.
     */
    private double discount;
    private double effectiveSellingPrice;
    private String status;

    public OrderItemsBean() {
    }

    /**
     * listingPrice and discount are int parameters widened to double on assignment; for example,
     * 250 becomes 250.0.
     */
    public OrderItemsBean(int orderItemId, int orderId, int productId, String sku, String productTitle, String sellerProductTitle, int listingPrice, int units, double taxes, double shippingCharges, String promoCode, int discount, double effectiveSellingPrice, String status) {
        this.orderItemId = orderItemId;
        this.orderId = orderId;
        this.productId = productId;
        this.sku = sku;
        this.productTitle = productTitle;
        this.sellerProductTitle = sellerProductTitle;
        this.listingPrice = listingPrice;
        this.units = units;
        this.taxes = taxes;
        this.shippingCharges = shippingCharges;
        this.promoCode = promoCode;
        this.discount = discount;
        this.effectiveSellingPrice = effectiveSellingPrice;
        this.status = status;
    }

    public int getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(int orderItemId) {
        this.orderItemId = orderItemId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getSellerProductTitle() {
        return sellerProductTitle;
    }

    public void setSellerProductTitle(String sellerProductTitle) {
        this.sellerProductTitle = sellerProductTitle;
    }

    public double getListingPrice() {
        return listingPrice;
    }

    public void setListingPrice(double listingPrice) {
        this.listingPrice = listingPrice;
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public double getTaxes() {
        return taxes;
    }

    public void setTaxes(double taxes) {
        this.taxes = taxes;
    }

    public double getShippingCharges() {
        return shippingCharges;
    }

    public void setShippingCharges(double shippingCharges) {
        this.shippingCharges = shippingCharges;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getEffectiveSellingPrice() {
        return effectiveSellingPrice;
    }

    public void setEffectiveSellingPrice(double effectiveSellingPrice) {
        this.effectiveSellingPrice = effectiveSellingPrice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Reads three ints, three strings, a double, an int, two doubles, a string, two doubles and a
     * string, matching writeToParcel step for step. The parcel carries no field names, so a
     * mismatch misaligns every later field.
     */
    private OrderItemsBean(Parcel in) {
        orderItemId = in.readInt();
        orderId = in.readInt();
        productId = in.readInt();
        sku = in.readString();
        productTitle = in.readString();
        sellerProductTitle = in.readString();
        listingPrice = in.readDouble();
        units = in.readInt();
        taxes = in.readDouble();
        shippingCharges = in.readDouble();
        promoCode = in.readString();
        discount = in.readDouble();
        effectiveSellingPrice = in.readDouble();
        status = in.readString();

    }

    /**
     * Android looks up this public static field to unparcel the bean; newArray allocates an empty
     * array of the requested size.
     */
    public static final Creator<OrderItemsBean> CREATOR = new Creator<OrderItemsBean>() {
        @Override
        public OrderItemsBean createFromParcel(Parcel in) {
            return new OrderItemsBean(in);
        }

        @Override
        public OrderItemsBean[] newArray(int size) {
            return new OrderItemsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The field order here is the parcel format, so a new field must go at the same position
        // on both the write and read sides.
        parcel.writeInt(getOrderItemId());
        parcel.writeInt(getOrderId());
        parcel.writeInt(getProductId());
        parcel.writeString(getSku());
        parcel.writeString(getProductTitle());
        parcel.writeString(getSellerProductTitle());
        parcel.writeDouble(getListingPrice());
        parcel.writeInt(getUnits());
        parcel.writeDouble(getTaxes());
        parcel.writeDouble(getShippingCharges());
        parcel.writeString(getPromoCode());
        parcel.writeDouble(getDiscount());
        parcel.writeDouble(getEffectiveSellingPrice());
        parcel.writeString(getStatus());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // instanceof accepts subclasses. Ids and units compare with ==. Taxes, shipping and
        // effective price use Double.compare, under which NaN equals NaN and 0.0 differs from
        // -0.0; listingPrice and discount use ==, where the reverse holds. Every string getter on
        // this object must return non-null, or the call throws.
        if (o instanceof OrderItemsBean) {
            OrderItemsBean that = (OrderItemsBean) o;
            return (getOrderItemId() == that.getOrderItemId()) && (getOrderId() == that.getOrderId()) &&
                    (getProductId() == that.getProductId()) &&
                    (getListingPrice() == that.getListingPrice()) && (getUnits() == that.getUnits()) && (Double.compare(that.getTaxes(), getTaxes()) == 0) &&
                    (Double.compare(that.getShippingCharges(), getShippingCharges()) == 0) && (getDiscount() == that.getDiscount()) &&
                    (Double.compare(that.getEffectiveSellingPrice(), getEffectiveSellingPrice()) == 0) && getSku().equals(that.getSku()) &&
                    getProductTitle().equals(that.getProductTitle()) && getSellerProductTitle().equals(that.getSellerProductTitle()) &&
                    getPromoCode().equals(that.getPromoCode()) && getStatus().equals(that.getStatus());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = getOrderItemId();
        result = 31 * result + getOrderId();
        result = 31 * result + getProductId();
        result = 31 * result + getSku().hashCode();
        result = 31 * result + getProductTitle().hashCode();
        result = 31 * result + getSellerProductTitle().hashCode();
        // Unlike most of the doubles, listingPrice keeps only the low 32 bits of its bit pattern.
        // For 250.0 (0x406F400000000000) those bits are 0, so the price adds nothing beyond the
        // multiply by 31.
        result = 31 * result + (int) (Double.doubleToLongBits(getListingPrice()));
        result = 31 * result + getUnits();
        // Taxes, shipping and effective price fold both halves: the high word is XOR-ed into the
        // low word before the cast.
        temp = Double.doubleToLongBits(getTaxes());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(getShippingCharges());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + getPromoCode().hashCode();
        // discount is folded like listingPrice, keeping only the low 32 bits.
        result = 31 * result + ((int) (Double.doubleToLongBits(getDiscount())));
        temp = Double.doubleToLongBits(getEffectiveSellingPrice());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // A null status leaves the hash as it stands instead of adding a term.
        if (getStatus() != null)
            result = 31 * result + getStatus().hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "OrderItemsBean{" +
                "orderItemId=" + orderItemId +
                ", orderId=" + orderId +
                ", productId=" + productId +
                ", sku='" + sku + '\'' +
                ", productTitle='" + productTitle + '\'' +
                ", sellerProductTitle='" + sellerProductTitle + '\'' +
                ", listingPrice=" + listingPrice +
                ", units=" + units +
                ", taxes=" + taxes +
                ", shippingCharges=" + shippingCharges +
                ", promoCode='" + promoCode + '\'' +
                ", discount=" + discount +
                ", effectiveSellingPrice=" + effectiveSellingPrice +
                ", status='" + status + '\'' +
                '}';
    }
}
