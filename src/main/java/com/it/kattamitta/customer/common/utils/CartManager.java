/*
 * Holds one shopping cart and a list of wallet coupons in static fields shared across the process,
 * reached through getInstance.
 */
package com.it.kattamitta.customer.common.utils;

import com.it.kattamitta.customer.beans.CartBean;
import com.it.kattamitta.customer.beans.WalletBean;

import java.util.ArrayList;
import java.util.List;

public class CartManager {

    private static CartManager instance = null;
    private static CartBean cartBean;
    private static List<WalletBean> coupons;

    private CartManager() {
    }

    /**
     * The cart and the coupon list are created only on the first call; until then, the static
     * getCoupons returns null.
     */
    public static CartManager getInstance() {

        if (instance == null) {
            instance = new CartManager();
            cartBean = new CartBean();
            coupons = new ArrayList<>();
        }

        return instance;

    }

    public void setCartBean(CartBean cartBean) {
        CartManager.cartBean = cartBean;
    }

    /**
     * Creates a new empty cart after clearCart, so this method never returns null.
     */
    public CartBean getCartBean(){
        if(cartBean == null){
            cartBean = new CartBean();
        }
        return cartBean;
    }

    /**
     * Drops the cart reference instead of emptying the bean, so anyone still holding the old bean
     * keeps its contents. It always returns true.
     */
    public boolean clearCart(){
        if(cartBean != null){
            cartBean = null;
        }
        return true;
    }

    public static List<WalletBean> getCoupons() {
        return coupons;
    }

    /**
     * Stores the caller's list object itself, so later changes to that list show through
     * getCoupons.
     */
    public static void setCoupons(List<WalletBean> coupons) {
        CartManager.coupons = coupons;
    }
}
