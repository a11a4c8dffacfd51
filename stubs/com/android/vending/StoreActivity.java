package com.android.vending;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's store: a small catalogue and a purchase screen that answers at once.
 * It answers unpaid unless a test's own call set it to pay.
 */
public class StoreActivity extends Activity {

    public static final String EXTRA_PRODUCT_ID = "productId";
    private static final Map<String, String> CATALOGUE = new HashMap<String, String>();
    private static boolean paying = false;

    static {
        CATALOGUE.put("android.test.purchased", "{\"productId\":\"android.test.purchased\",\"type\":\"inapp\","
                + "\"price\":\"₩1,200\",\"title\":\"Test purchase\"}");
        CATALOGUE.put("gem_60", "{\"productId\":\"gem_60\",\"type\":\"inapp\","
                + "\"price\":\"₩1,200\",\"title\":\"60 gems\"}");
    }

    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** The product's details in JSON, null when the store holds no such product. */
    public static String details(String productId) {
        return CATALOGUE.get(productId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String productId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
        if (paying && CATALOGUE.containsKey(productId)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PRODUCT_ID, productId));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
