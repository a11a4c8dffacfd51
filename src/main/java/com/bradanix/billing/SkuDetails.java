package com.bradanix.billing;

/** A store product's details, kept as the store's JSON. */
public class SkuDetails {

    private final String mJson;

    public SkuDetails(String json) {
        mJson = json;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
