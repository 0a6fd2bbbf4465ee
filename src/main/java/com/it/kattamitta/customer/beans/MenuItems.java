/*
 * Holds one menu line as plain mutable fields, with getter and setter pairs that store and return
 * values as given. It also flattens the line into a Parcel and back. The Parcel constructor and
 * writeToParcel share one fixed sequence: ten strings and then the int quantity. CREATOR is the
 * hook a Parcel reader calls to rebuild single items or arrays of them.
 */
package com.it.kattamitta.customer.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One line of a kitchen's menu: a category (only its id and name are set) or a product SKU with
 * its price, stock units and the quantity the customer has put in the cart. Prices and units are
 * held as the server's text and parsed by the screens that read them. Carried inside CartBean's
 * parcel.
 */
public class MenuItems implements Parcelable {
    private String categoryId;
    private String categoryName;
    private String productId;
    private String productTitle;
    private String skuId;
    private String skuTitle;
    /**
     * Stored as text, so a reader that needs a number must parse it and handle null or non-numeric
     * text itself; the setter accepts any string without checking its format.
     */
    private String skuSellingPrice;
    private String skuUnits;
    private String desc;
    private String speciality;
    /**
     * A new instance starts at 0, since Java zeroes int fields; the setter stores any int as
     * given, without comparing it with skuUnits.
     */
    private int quantityAdded;

    /**
     * Leaves every string null and quantityAdded at 0; values arrive only through the setters or
     * the Parcel constructor.
     */
    public MenuItems() {
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuTitle() {
        return skuTitle;
    }

    public void setSkuTitle(String skuTitle) {
        this.skuTitle = skuTitle;
    }

    public String getSkuSellingPrice() {
        return skuSellingPrice;
    }

    public void setSkuSellingPrice(String skuSellingPrice) {
        this.skuSellingPrice = skuSellingPrice;
    }

    public String getSkuUnits() {
        return skuUnits;
    }

    public void setSkuUnits(String skuUnits) {
        this.skuUnits = skuUnits;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public int getQuantityAdded() {
        return quantityAdded;
    }

    public void setQuantityAdded(int quantityAdded) {
        this.quantityAdded = quantityAdded;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them.
     */
    private MenuItems(Parcel in) {
        // A field written as null comes back null, because Parcel's writeString and readString
        // carry null as its own case. Reading any field out of turn would shift every later value
        // into the wrong field.
        categoryId = in.readString();
        categoryName = in.readString();
        productId = in.readString();
        productTitle = in.readString();
        skuId = in.readString();
        skuTitle = in.readString();
        skuSellingPrice = in.readString();
        skuUnits = in.readString();
        desc = in.readString();
        speciality = in.readString();
        quantityAdded = in.readInt();
    }

    /**
     * Parcel readers call createFromParcel to rebuild one item through the private constructor;
     * newArray only allocates an array of the given size with every slot null.
     */
    public static final Creator<MenuItems> CREATOR = new Creator<MenuItems>() {
        @Override
        public MenuItems createFromParcel(Parcel in) {
            return new MenuItems(in);
        }

        @Override
        public MenuItems[] newArray(int size) {
            return new MenuItems[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Write order is the read order of the Parcel constructor, so change both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryId);
        dest.writeString(categoryName);
        dest.writeString(productId);
        dest.writeString(productTitle);
        dest.writeString(skuId);
        dest.writeString(skuTitle);
        dest.writeString(skuSellingPrice);
        dest.writeString(skuUnits);
        dest.writeString(desc);
        dest.writeString(speciality);
        dest.writeInt(quantityAdded);
    }

    @Override
    public String toString() {
        // Builds a one-line dump for logging; a null field prints as the text null inside quotes,
        // for example productTitle='null'.
        return "MenuItems{" +
                "categoryId='" + categoryId + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", productId='" + productId + '\'' +
                ", productTitle='" + productTitle + '\'' +
                ", skuId='" + skuId + '\'' +
                ", skuTitle='" + skuTitle + '\'' +
                ", skuSellingPrice='" + skuSellingPrice + '\'' +
                ", skuUnits='" + skuUnits + '\'' +
                ", desc='" + desc + '\'' +
                ", speciality='" + speciality + '\'' +
                ", quantityAdded=" + quantityAdded +
                '}';
    }
}
