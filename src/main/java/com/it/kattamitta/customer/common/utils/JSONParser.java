package com.it.kattamitta.customer.common.utils;

/**
 * Only constructed by its callers; none of them calls a method on it.
 */
public class JSONParser {

    public JSONParser() {
    }
}
