/*
 * Robolectric tests of SDKHelper, the bridge the game's script calls, each run on a freshly
 * created AppActivity. Callbacks to the script are read back from log lines under
 * Cocos2dxJavascriptJavaBridge's tag, after the main looper has run whatever the helpers posted. A
 * purchase is completed by building StoreActivity from the started intent and delivering its
 * result to AppActivity, which hands it to DorbeBexSDK.handleActivityResult. StoreActivity's
 * static paying switch decides whether the store pays, and it is reset after each test.
 */
package net.sy599.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.android.vending.StoreActivity;
import com.bradanix.DorbeBexSDK;
import com.bradanix.billing.SkuDetails;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sy599.push.Cocos2dxLocalStorage;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The SDK calls the game's script makes, with the script's callbacks read from the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class SDKHelperTest {

    private AppActivity app;

    @Before
    public void launch() {
        // Sets AppActivity.app, through which SDKHelper reaches the activity.
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void storeAnswersUnpaid() {
        // The paying switch is static, so it must be put back, or a later test would see paid
        // purchases.
        StoreActivity.setPaying(false);
    }

    /** What the script has been handed so far. */
    static List<String> scripts() {
        // Callbacks are posted to the main thread, so they reach the log only after the looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    static List<String> logs(String tag) {
        List<String> logs = new ArrayList<String>();
        // Keeps only the message of each log item, in the order it was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs.add(item.msg);
        }
        return logs;
    }

    @Test
    public void initGivesTheScriptItsCallback() {
        SDKHelper.sdkInit();
        assertEquals(Arrays.asList("SdkUtil.sdkInitcb()"), scripts());
    }

    @Test
    public void signInGivesTheUsersJsonAndASecondSignInKeepsTheUser() throws Exception {
        SDKHelper.sdkLogin();
        SDKHelper.sdkLogin();
        List<String> scripts = scripts();
        // Two logins give two callbacks with identical JSON, because the second login reuses the
        // kept guest.
        assertEquals(2, scripts.size());
        assertEquals(scripts.get(0), scripts.get(1));
        String call = scripts.get(0);
        assertTrue(call, call.startsWith("SdkUtil.sdkLogincb('") && call.endsWith("')"));
        JSONObject user = new JSONObject(call.substring("SdkUtil.sdkLogincb('".length(), call.length() - 2));
        assertEquals(DorbeBexSDK.getUserInfo(app).uid, user.getInt("uid"));
        // A guest's username is guest followed by its uid, so uid 42 gives guest42.
        assertEquals("guest" + user.getInt("uid"), user.getString("username"));
        assertFalse(user.getString("sid").isEmpty());
        assertTrue(user.getBoolean("isGuest"));
    }

    @Test
    public void signOutGivesTheScriptItsCallbackAndForgetsTheUser() {
        SDKHelper.sdkLogin();
        SDKHelper.sdkLogout();
        assertEquals("SdkUtil.sdkLogoutCB()", scripts().get(1));
        assertNull(DorbeBexSDK.getUserInfo(app));
    }

    /** The store answers the purchase that sdkPay started, and AppActivity gets its answer. */
    private void storeAnswers() {
        // sdkPay must have started an activity for REQUEST_PAY.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(DorbeBexSDK.REQUEST_PAY, started.requestCode);
        // create() is enough for the store to set its result code and intent.
        ShadowActivity store = shadowOf(Robolectric.buildActivity(StoreActivity.class, started.intent).create().get());
        // The result goes through AppActivity.onActivityResult and from there to
        // DorbeBexSDK.handleActivityResult.
        shadowOf(app).receiveResult(started.intent, store.getResultCode(), store.getResultIntent());
    }

    @Test
    public void anUnpaidPurchaseIsCancelledAndAPaidOneReachesOnPayment() {
        String pay = "{\"productDesc\":\"android.test.purchased\",\"serverId\":\"3\",\"mark\":\"m\",\"level\":\"12\"}";
        SDKHelper.sdkPay(pay);
        storeAnswers();
        // When unpaid, the listener logs onCancel under its own tag and logs nothing under
        // onPayment.
        assertEquals(Arrays.asList("onCancel"), logs("onCancel"));
        assertTrue(logs("onPayment").isEmpty());

        StoreActivity.setPaying(true);
        SDKHelper.sdkPay(pay);
        storeAnswers();
        assertEquals(1, logs("onPayment").size());
        // When paid, onPayment's log holds the product's details, including its id.
        assertTrue(logs("onPayment").get(0).contains("\"productId\":\"android.test.purchased\""));
    }

    @Test
    public void aLevelThatIsNoNumberStartsNoPurchase() {
        // level must parse as a number; with x, no activity is started.
        SDKHelper.sdkPay("{\"productDesc\":\"android.test.purchased\",\"serverId\":\"3\",\"mark\":\"m\",\"level\":\"x\"}");
        assertNull(shadowOf(app).getNextStartedActivityForResult());
    }

    @Test
    public void theQueryGivesOnlyTheProductsTheStoreHolds() {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        DorbeBexSDK.queryWithProducts(app, Arrays.asList("android.test.purchased", "no.such.product"),
                new DorbeBexSDK.ProductQueringListener() {
                    @Override
                    public void onQuery(List<SkuDetails> productslist) {
                        found.addAll(productslist);
                    }
                });
        // Of the two ids, the store holds only android.test.purchased.
        assertEquals(1, found.size());
        assertTrue(found.get(0).toString().contains("android.test.purchased"));
    }

    @Test
    public void eachReviewButtonCallsItsListener() {
        SDKHelper.sdkComment();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        final List<String> clicked = new ArrayList<String>();
        DorbeBexSDK.storeReviewListener listener = new DorbeBexSDK.storeReviewListener() {
            @Override
            public void onClickWait() {
                clicked.add("wait");
            }

            @Override
            public void onClickRefuse() {
                clicked.add("refuse");
            }

            @Override
            public void onClickReview() {
                clicked.add("review");
            }
        };
        // A new dialog is opened for each button; positive, neutral and negative map to review,
        // wait and refuse, in that order.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
            DorbeBexSDK.storeReview(app, listener);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("review", "wait", "refuse"), clicked);
        // Only the Review button starts an activity, and that activity is the store page for this
        // package.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.dorbebex.idle", store.getDataString());
    }

    @Test
    public void aConfirmedExitSchedulesTheKeptPushesThenEnds() {
        // Keeps one push under the key push, in the same database and table that PushManager
        // reads.
        Cocos2dxLocalStorage.init(app, "jsb.sqlite", "data");
        Cocos2dxLocalStorage.setItem("push", "[{\"delay\":60,\"text\":\"Come back\"}]");
        Cocos2dxLocalStorage.destory();
        SDKHelper.sdkExit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String ended = null;
        // System.exit would end the test JVM. This manager turns exit into a SecurityException and
        // allows every other permission check, so the runner keeps working.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        // The exit runs from a posted task, so its exception comes out of idle wrapped, and the
        // cause chain is walked to find the SecurityException's message.
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof SecurityException) ended = t.getMessage();
            }
        } finally {
            // Removed in finally so that no other test runs under this manager.
            System.setSecurityManager(null);
        }
        assertEquals("exit 0", ended);
        assertTrue(app.isFinishing());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The one kept push gives exactly one alarm.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void exitCancelledClosesTheDialog() {
        SDKHelper.sdkExit();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is the exit dialog's cancel.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Cancelling leaves the game running.
        assertFalse(app.isFinishing());
    }

    @Test
    public void submitDataLogsItsValuesAndTheLocaleIsTheCountry() {
        SDKHelper.sdkSubmitData("{\"exp\":\"5\",\"level\":\"12\",\"uid\":\"u1\",\"name\":\"kim\",\"serverId\":\"3\",\"serverName\":\"S3\"}");
        SDKHelper.sdkSubmitData("{\"exp\":\"5\"}");
        SDKHelper.sdkLog("hello");
        List<String> logged = logs("sy599");
        // A full submit logs its six values joined by commas, in a fixed order.
        assertTrue(logged.contains("5,12,u1,kim,3,S3"));
        // The submit that lacks keys logs error, just before sdkLog's message.
        assertEquals("error", logged.get(logged.size() - 2));
        assertEquals("hello", logged.get(logged.size() - 1));
        // getLocale gives the country of the runner's locale, which is US here.
        assertEquals("US", SDKHelper.getLocale());
    }
}
