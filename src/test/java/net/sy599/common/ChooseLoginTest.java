/*
 * Robolectric tests of the ChooseLogin screen, with AppActivity created first as in the app. They
 * cover the visitor button's login and its kept id, the shorter id when the random part is small,
 * login straight from a current Facebook token, a cancelled auto-login and the back-key exit
 * dialog. Script calls are read through SDKHelperTest.scripts and parsed by argument.
 */
package net.sy599.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.dorbebex.idle.R;
import com.facebook.AccessToken;

import java.lang.reflect.Field;
import java.util.Random;

import net.sy599.push.Cocos2dxLocalStorage;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The login chooser, opened over the game as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChooseLoginTest {

    @Before
    public void newProcess() throws Exception {
        // hasLogined is static and would carry one test's login into the next; resetting it makes
        // each test start like a fresh process.
        Field hasLogined = ChooseLogin.class.getDeclaredField("hasLogined");
        hasLogined.setAccessible(true);
        hasLogined.set(null, false);
        AccessToken.setCurrentAccessToken(null);
        // AppActivity's onCreate sets its static app and context, which the login code reaches.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static ChooseLogin open(Intent intent) {
        return Robolectric.buildActivity(ChooseLogin.class, intent).setup().get();
    }

    private static JSONObject argument(String call, String function) throws Exception {
        String start = "SdkUtil." + function + "('";
        assertTrue(call, call.startsWith(start));
        // Drops the prefix and the closing quote and parenthesis, two characters, which leaves the
        // JSON: SdkUtil.sdkLogincb('{...}') gives {...}.
        return new JSONObject(call.substring(start.length(), call.length() - 2));
    }

    @Test
    public void visitorLoginKeepsItsIdAndASecondLoginIsAnAccountChange() throws Exception {
        ChooseLogin chooser = open(new Intent());
        chooser.findViewById(R.id.visiter_btn).performClick();
        assertTrue(chooser.isFinishing());
        String id = argument(SDKHelperTest.scripts().get(0), "sdkLogincb").getString("imei");
        // In the usual case a visitor id is 17 characters long.
        assertEquals(17, id.length());
        Cocos2dxLocalStorage.init(chooser, "jsb.sqlite", "data");
        // The id is kept in the game's local storage under imei.
        assertEquals(id, Cocos2dxLocalStorage.getItem("imei"));
        Cocos2dxLocalStorage.destory();

        // A new chooser in the same process: this second visitor login is reported as an account
        // change with the same id and isBind false.
        open(new Intent()).findViewById(R.id.visiter_btn).performClick();
        JSONObject again = argument(SDKHelperTest.scripts().get(1), "sdkChangeAccountcb");
        assertEquals(id, again.getString("imei"));
        assertFalse(again.getBoolean("isBind"));
    }

    @Test
    public void aRandomPartBelowTenStillMakesAVisitorId() throws Exception {
        long seed = 0;
        while (new Random(seed).nextDouble() >= 0.001) seed++;
        // Math.random draws from this shared Random, so seeding it makes the next Math.random call
        // return that small double.
        Field generator = Class.forName("java.lang.Math$RandomNumberGeneratorHolder")
                .getDeclaredField("randomNumberGenerator");
        generator.setAccessible(true);
        ((Random) generator.get(null)).setSeed(seed);
        open(new Intent()).findViewById(R.id.visiter_btn).performClick();
        // The id has one digit fewer, 16 characters instead of 17.
        assertEquals(16, argument(SDKHelperTest.scripts().get(0), "sdkLogincb").getString("imei").length());
    }

    @Test
    public void aCurrentFacebookTokenLogsInWithoutTheChooser() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("token-1", "1001"));
        ChooseLogin chooser = open(new Intent());
        // With a current token the chooser's buttons are never shown and the screen finishes at
        // once.
        assertNull(chooser.findViewById(R.id.visiter_btn));
        assertTrue(chooser.isFinishing());
        JSONObject login = argument(SDKHelperTest.scripts().get(0), "sdkLogincb");
        assertEquals("1001", login.getString("userid"));
        assertEquals("token-1", login.getString("token"));
    }

    @Test
    public void aCancelledAutoLoginFinishesAndShowsTheServerScreen() {
        ChooseLogin chooser = open(new Intent().putExtra("isAutoLogin", true));
        assertTrue(chooser.isFinishing());
        // Cancelling the auto-login hands the script the server screen's call instead of a login
        // callback.
        assertEquals("globalVar.serverScene.displayUI();", SDKHelperTest.scripts().get(0));
    }

    @Test
    public void theBackKeyOpensTheExitDialogAndCancelClosesIt() {
        ChooseLogin chooser = open(new Intent());
        // onKeyDown returns true, consuming the back key.
        assertTrue(chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Running the main looper lets the dismissal take effect before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(chooser.isFinishing());
    }
}
