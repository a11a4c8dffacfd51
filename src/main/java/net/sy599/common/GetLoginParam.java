package net.sy599.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.facebook.AccessToken;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login parameters sent to the game, and the device details for TalkingDataHelper.
 */
public class GetLoginParam {

    /** The login JSON of a Facebook token, null when it can't be made. */
    public static JSONObject get(AccessToken accessToken) {
        try {
            JSONObject json = new JSONObject();
            json.put("userid", accessToken.getUserId());
            json.put("token", accessToken.getToken());
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The visitor's login JSON; its "imei" is empty when the device id can't be read. */
    public static JSONObject getVisitor() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("imei", getIMEI(AppActivity.app));
        return json;
    }

    /** The device id, "" when it can't be read. */
    public static String getIMEI(Activity activity) {
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getResolution(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String devicetype(Activity activity) {
        return Build.MODEL;
    }

    public static String getOSRelease(Activity activity) {
        return Build.VERSION.RELEASE;
    }

    /** The network operator's name. */
    public static String getOP(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    /** The active network's type, such as WIFI or MOBILE; "" with none. */
    public static String getNetwork(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }
}
