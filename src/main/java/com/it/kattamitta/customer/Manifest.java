/*
 * Holds the app's custom permission names as string constants inside a nested permission class.
 */
package com.it.kattamitta.customer;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.it.kattamitta.customer.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.it.kattamitta.customer.permission.MAPS_RECEIVE";
  }
}
