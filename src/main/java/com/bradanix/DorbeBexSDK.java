/*
 * Static publisher SDK calls. Sign-in keeps one user in a private preferences file, creating a
 * guest through PassportServer when none is kept, and getUserInfo and signOut read and clear that
 * same file. A purchase takes two steps: payWithProductID stores the listener and starts
 * StoreActivity for REQUEST_PAY, then the hosting activity must pass its onActivityResult to
 * handleActivityResult, which gives the stored listener the outcome. Product queries, the review
 * dialog and the bug-report page each answer at once or through their own listener.
 */
package com.bradanix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.android.vending.StoreActivity;
import com.bradanix.billing.SkuDetails;
import com.bradanix.passport.PassportServer;
import com.dorbebex.idle.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The publisher's SDK: passport sign-in, the store's purchases and products, review and bug report.
 */
public class DorbeBexSDK {

    /**
     * Log tag for sign-in and payload errors.
     */
    static final String TAG = "DorbeBexSDK";
    /** The SDK's own request code for the store's purchase. */
    public static final int REQUEST_PAY = 10132;
    /**
     * Listener of the purchase in flight. A second payWithProductID before the result replaces it,
     * and handleActivityResult clears it.
     */
    private static PaymentListener paymentListener;

    /**
     * Called once a user is kept, whether it was kept before or was just created as a guest.
     */
    public interface SignInDelegete {
        void didPassport();
    }

    public interface PaymentListener {
        void onPayment(SkuDetails skuDetails);

        void onCancel();
    }

    /**
     * Gets the products the store knows, which may be an empty list.
     */
    public interface ProductQueringListener {
        void onQuery(List<SkuDetails> productslist);
    }

    /**
     * One callback for each button of the storeReview dialog.
     */
    public interface storeReviewListener {
        void onClickWait();

        void onClickRefuse();

        void onClickReview();
    }

    /**
     * Every user field lives in this one private file, so clearing the file signs the user out
     * completely.
     */
    private static SharedPreferences user(Context context) {
        return context.getSharedPreferences("DorbeBexSDK", Context.MODE_PRIVATE);
    }

    /** The kept user, or a new guest from the passport server, then didPassport. */
    public static void signIn(Activity activity, SignInDelegete delegete) {
        // A kept user is reused, so signing in twice gives the same uid and sid.
        if (getUserInfo(activity) == null) {
            try {
                // The guest answer must hold uid, name and sid; a missing key throws
                // JSONException.
                JSONObject answer = new JSONObject(PassportServer.guestSignIn());
                // commit writes synchronously, so a getUserInfo right after this sees the new
                // user.
                user(activity).edit()
                        .putInt("uid", answer.getInt("uid"))
                        .putString("uname", answer.getString("name"))
                        .putString("sid", answer.getString("sid"))
                        .putBoolean("isGuest", true)
                        .commit();
            } catch (JSONException e) {
                Log.d(TAG, "sign in error:" + e);
                // On a bad answer nothing is stored and didPassport is not called.
                return;
            }
        }
        delegete.didPassport();
    }

    /** The signed-in user, null when nobody is signed in. */
    public static GCUserInfo getUserInfo(Context context) {
        SharedPreferences s = user(context);
        // The sid key marks a signed-in user; the other keys are read with defaults.
        if (!s.contains("sid")) return null;
        GCUserInfo info = new GCUserInfo();
        info.uid = s.getInt("uid", 0);
        info.uname = s.getString("uname", "");
        info.sid = s.getString("sid", "");
        info.isGuest = s.getBoolean("isGuest", true);
        return info;
    }

    public static void signOut(Activity activity) {
        // Removing every key also removes sid, so getUserInfo returns null afterwards.
        user(activity).edit().clear().commit();
    }

    /** Starts the store's purchase; its answer comes back through handleActivityResult. */
    public static void payWithProductID(Activity activity, String productId, String serverId, String mark,
                                        int level, PaymentListener listener) {
        JSONObject payload = new JSONObject();
        try {
            // level goes in as a number; uid is added only when someone is signed in.
            payload.put("serverId", serverId).put("mark", mark).put("level", level);
            GCUserInfo info = getUserInfo(activity);
            if (info != null) payload.put("uid", info.uid);
        } catch (JSONException e) {
            // A failed put keeps the keys added so far, and the purchase still starts.
            Log.d(TAG, "payload error:" + e);
        }
        // Stored before the store starts, because the answer arrives later through
        // handleActivityResult.
        paymentListener = listener;
        Intent intent = new Intent(activity, StoreActivity.class)
                .putExtra(StoreActivity.EXTRA_PRODUCT_ID, productId)
                .putExtra("payload", payload.toString());
        activity.startActivityForResult(intent, REQUEST_PAY);
    }

    /** Takes the store's answer to REQUEST_PAY and returns true; any other request is not the SDK's. */
    public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PAY) return false;
        // The listener is taken and cleared first, so each stored listener gets at most one
        // answer.
        PaymentListener listener = paymentListener;
        paymentListener = null;
        // Only RESULT_OK with data counts as a payment; a cancelled result, another code or
        // missing data goes to onCancel.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The product id comes back in the result's extras and is looked up in the store again
            // for its details.
            listener.onPayment(new SkuDetails(StoreActivity.details(data.getStringExtra(StoreActivity.EXTRA_PRODUCT_ID))));
        } else {
            listener.onCancel();
        }
        return true;
    }

    /** Gives onQuery the details of those products that the store holds. */
    public static void queryWithProducts(Activity activity, List<String> productIds, ProductQueringListener listener) {
        // Ids the store doesn't hold are dropped. For android.test.purchased and no.such.product,
        // where only the first is known, onQuery gets one item.
        List<SkuDetails> products = new ArrayList<SkuDetails>();
        for (String productId : productIds) {
            String details = StoreActivity.details(productId);
            if (details != null) products.add(new SkuDetails(details));
        }
        // Called synchronously, before queryWithProducts returns.
        listener.onQuery(products);
    }

    public static void storeReview(final Activity activity, final storeReviewListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Enjoying the game? Please leave a review.")
                .setPositiveButton("Review", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store's page for this app's own package, then tells the
                        // listener.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                        listener.onClickReview();
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickWait();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickRefuse();
                    }
                })
                .show();
    }

    /** Opens the bug-report page with the three values as query parameters. */
    public static void bugReport(Activity activity, String roleId, String roleName, String serverId) {
        // The base address comes from a string resource, and appendQueryParameter encodes each
        // value.
        Uri page = Uri.parse(activity.getString(R.string.bug_report_url)).buildUpon()
                .appendQueryParameter("roleId", roleId)
                .appendQueryParameter("roleName", roleName)
                .appendQueryParameter("serverId", serverId)
                .build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }
}
