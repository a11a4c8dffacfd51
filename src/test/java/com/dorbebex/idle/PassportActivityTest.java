/*
 * Robolectric tests of PassportActivity. The screen shows the uid and username from its launch
 * extras, and its Logout button clears the SDK's kept user and starts AppActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. Its Bug report button opens a page carrying roleId, roleName and
 * serverId, and the SDK ignores results of other request codes.
 */
package com.dorbebex.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bradanix.DorbeBexSDK;

import java.util.ArrayList;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Passport screen: the user from its extras and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class PassportActivityTest {

    private PassportActivity open() {
        // Extras uid 7 and username kim, which the first test reads back from the two fields.
        Intent intent = new Intent().putExtra("uid", 7).putExtra("username", "kim");
        return Robolectric.buildActivity(PassportActivity.class, intent).setup().get();
    }

    /** Clicks the screen's button with that word on it. */
    private static void click(PassportActivity passport, String word) {
        ArrayList<View> found = new ArrayList<View>();
        // Finds views by their shown text and clicks the first match, so the word must pick out
        // the intended button.
        passport.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void showsItsExtrasAndLogoutSignsOutAndReturnsToTheGame() {
        PassportActivity passport = open();
        assertEquals("7", ((TextView) passport.findViewById(R.id.editUID)).getText().toString());
        assertEquals("kim", ((TextView) passport.findViewById(R.id.editUname)).getText().toString());

        // Signs in first so that Logout has a kept user to remove.
        DorbeBexSDK.signIn(passport, new DorbeBexSDK.SignInDelegete() {
            @Override
            public void didPassport() {
            }
        });
        click(passport, "Logout");
        assertNull(DorbeBexSDK.getUserInfo(passport));
        Intent game = shadowOf(passport).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        // CLEAR_TOP returns to the existing game instead of stacking a new one on top.
        assertTrue((game.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void bugReportOpensThePageWithItsValues() {
        PassportActivity passport = open();
        click(passport, "Bug report");
        Intent page = shadowOf(passport).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        Uri uri = page.getData();
        // These values are set by the screen itself, not taken from the launch extras, which carry
        // uid 7.
        assertEquals("1", uri.getQueryParameter("roleId"));
        assertEquals("gebilaowang", uri.getQueryParameter("roleName"));
        assertEquals("2", uri.getQueryParameter("serverId"));
    }

    @Test
    public void aResultOfAnotherRequestIsNotTheSdks() {
        // Request code 1 isn't REQUEST_PAY, so false comes back before the null data is read.
        assertFalse(DorbeBexSDK.handleActivityResult(open(), 1, 0, null));
    }
}
