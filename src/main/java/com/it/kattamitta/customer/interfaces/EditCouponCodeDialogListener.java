package com.it.kattamitta.customer.interfaces;

/**
*Coupon code enter from dialog.
 */
public interface EditCouponCodeDialogListener {

    /**
     * Called with the three codes entered in the coupon dialog.
     */
    void onFinishEditDialog(String couponCode, String couponCategoryCode, String couponSubCategoryCode);
}
