/*
 * Holds a customer's wallet balances together with promo details (seller and customer ids,
 * discount values, validity dates, promo type and kitchen name) and passes them between Android
 * components as a Parcelable. All thirteen fields are Strings, so balances, discounts and dates
 * stay as text and nothing here parses them. writeToParcel and the private Parcel constructor
 * handle the same thirteen strings in the same order. No equals or hashCode is declared, so two
 * instances compare by identity.
 */
package com.it.kattamitta.customer.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class WalletBean implements Parcelable {
    private String profileId;
    private String totalBalance;
    private String bonus;
    private String earnings;
    private String promoCode;
    private String sellerId;
    private String customerId;
    /**
     * Held as text like the other amounts; nothing here checks that it is numeric.
     */
    private String discountPercentage;
    private String discountAmount;
    private String fromDate;
    private String toDate;
    private String promoType;
    private String kitchenName;


    public WalletBean() {
    }

    /**
     * Takes eleven of the thirteen fields; promoType and kitchenName stay null until set through
     * their setters or read from a parcel.
     */
    public WalletBean(String profileId, String totalBalance, String bonus, String earnings, String promoCode, String sellerId, String customerId, String discountPercentage, String discountAmount,String fromDate,String toDate) {
        this.profileId = profileId;
        this.totalBalance = totalBalance;
        this.bonus = bonus;
        this.earnings = earnings;
        this.promoCode = promoCode;
        this.sellerId = sellerId;
        this.customerId = customerId;
        this.discountPercentage = discountPercentage;
        this.discountAmount = discountAmount;
        this.fromDate=fromDate;
        this.toDate=toDate;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getEarnings() {
        return earnings;
    }

    public void setEarnings(String earnings) {
        this.earnings = earnings;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(String discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getPromoType() {
        return promoType;
    }

    public void setPromoType(String promoType) {
        this.promoType = promoType;
    }

    public String getKitchenName() {
        return kitchenName;
    }

    public void setKitchenName(String kitchenName) {
        this.kitchenName = kitchenName;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first four fields are written directly and the rest through getters. Both give the
        // same values, since the getters return the fields unchanged.
        dest.writeString(profileId);
        dest.writeString(totalBalance);
        dest.writeString(bonus);
        dest.writeString(earnings);
        dest.writeString(getPromoCode());
        dest.writeString(getSellerId());
        dest.writeString(getCustomerId());
        dest.writeString(getDiscountPercentage());
        dest.writeString(getDiscountAmount());
        dest.writeString(getFromDate());
        dest.writeString(getToDate());
        dest.writeString(getPromoType());
        dest.writeString(getKitchenName());
    }


    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the thirteen strings in write order. Because all are strings, a swapped pair would not
     * fail but would silently exchange the two values, such as fromDate and toDate.
     */
    private WalletBean(Parcel in) {
        profileId = in.readString();
        totalBalance = in.readString();
        bonus = in.readString();
        earnings = in.readString();
        promoCode=in.readString();
        sellerId=in.readString();
        customerId=in.readString();
        discountPercentage=in.readString();
        discountAmount=in.readString();
        fromDate=in.readString();
        toDate=in.readString();
        promoType=in.readString();
        kitchenName=in.readString();
    }

    /**
     * Android finds this public static field to rebuild a WalletBean from a Parcel; newArray
     * allocates an empty array of the requested size.
     */
    public static final Creator<WalletBean> CREATOR = new Creator<WalletBean>() {
        @Override
        public WalletBean createFromParcel(Parcel in) {
            return new WalletBean(in);
        }

        @Override
        public WalletBean[] newArray(int size) {
            return new WalletBean[size];
        }
    };
}
