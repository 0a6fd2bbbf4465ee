/*
 * Plain holder for one nearby kitchen, with one getter and setter per field and no logic. It has
 * no Parcelable support, so it is filled field by field and read back unchanged. Values such as
 * lat, lng, distance and finalAvgRating stay text, so any arithmetic on them needs parsing first.
 * The per-star counts are ints.
 */
package com.it.kattamitta.customer.beans;

/**
 * A kitchen near the customer, as one row of the vendorsNearby answer: contact, position and
 * distance as the server's text, the delivery and pick-up flags, the rating summary with its
 * per-star counts, and the product titles (csTitles) that matched the search.
 */
public class NearByVendors {
    private String name;
    private String email;
    private String mobile;
    private String profileAddress;
    /**
     * Latitude and longitude are kept as strings, so building a map position means parsing both;
     * null or malformed text is not caught here.
     */
    private String lat;
    private String lng;
    private String distance;
    private String profileID;
    /**
     * The three flags default to false on a new instance. Until a setter runs, the kitchen reads
     * as offering neither delivery nor pick-up and not using a third party.
     */
    private boolean deliveryStatus;
    private boolean pickupStatus;
    private boolean deliverByThirdParty;
    /**
     * Kept apart from the star counts and never recomputed from them here. If ones is 1 and fives
     * is 1, the mean of those ratings would be 3, but this field still holds whatever text was
     * set.
     */
    private String finalAvgRating;
    /**
     * One int per star value from one to five, each 0 until set; nothing in this class keeps them
     * in step with finalAvgRating.
     */
    private int ones;
    private int twos;
    private int threes;
    private int fours;
    private int fives;
    /**
     * A single string rather than a list; splitting it into separate titles is left to whoever
     * reads it.
     */
    private String csTitles;
    private String speciality;

    public NearByVendors() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProfileAddress() {
        return profileAddress;
    }

    public void setProfileAddress(String profileAddress) {
        this.profileAddress = profileAddress;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public boolean isDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(boolean deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public boolean isPickupStatus() {
        return pickupStatus;
    }

    public void setPickupStatus(boolean pickupStatus) {
        this.pickupStatus = pickupStatus;
    }

    public boolean isDeliverByThirdParty() {
        return deliverByThirdParty;
    }

    public void setDeliverByThirdParty(boolean deliverByThirdParty) {
        this.deliverByThirdParty = deliverByThirdParty;
    }

    public String getFinalAvgRating() {
        return finalAvgRating;
    }

    public void setFinalAvgRating(String finalAvgRating) {
        this.finalAvgRating = finalAvgRating;
    }

    public int getOnes() {
        return ones;
    }

    public void setOnes(int ones) {
        this.ones = ones;
    }

    public int getTwos() {
        return twos;
    }

    public void setTwos(int twos) {
        this.twos = twos;
    }

    public int getThrees() {
        return threes;
    }

    public void setThrees(int threes) {
        this.threes = threes;
    }

    public int getFours() {
        return fours;
    }

    public void setFours(int fours) {
        this.fours = fours;
    }

    public int getFives() {
        return fives;
    }

    public void setFives(int fives) {
        this.fives = fives;
    }

    public String getCsTitles() {
        return csTitles;
    }

    public void setCsTitles(String csTitles) {
        this.csTitles = csTitles;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }
}
