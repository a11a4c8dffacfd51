/*
 * Checks the analytics reports the game sends, as the local receiver records them. Each test
 * starts the receiver and launches AppActivity, whose first launch sends an install report and
 * then a startup report. Each test takes those two reports before it calls TalkingDataHelper.
 * Reports arrive in the order they are sent, and event reports reuse the player and server from
 * earlier role calls.
 */
package net.sy599.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import analytics.AnalyticsReceiver;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The analytics reports, as the stand-in receiver at _URL gets them. */
@RunWith(RobolectricTestRunner.class)
public class TalkingDataHelperTest {

    @Before
    public void startReceiverAndApp() throws Exception {
        // start returns at once if the server is already running, so the receiver stays up across
        // tests; it starts before the launch, whose reports it must receive.
        AnalyticsReceiver.start();
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Waits for n more reports: each "path" and its JSON. */
    static List<String> reports(int n) throws InterruptedException {
        List<String> reports = new ArrayList<String>();
        // Polls every 50 ms, at most 100 times (about five seconds), and stops as soon as n or
        // more reports are in.
        for (int i = 0; i < 100 && reports.size() < n; i++) {
            Thread.sleep(50);
            reports.addAll(AnalyticsReceiver.take());
        }
        // Exactly n reports are required, so a take that brings extra reports fails here with the
        // list as its message; reports that arrive after this call wait in the receiver for the
        // next call.
        assertEquals(reports.toString(), n, reports.size());
        return reports;
    }

    static JSONObject body(String report) throws Exception {
        // A report is "path body", and the paths here hold no space, so the JSON starts after the
        // first space: "/receive/rest/event {...}" gives "{...}".
        return new JSONObject(report.substring(report.indexOf(' ') + 1));
    }

    @Test
    public void firstLaunchPostsInstallThenStartupAndASecondLaunchOnlyStartup() throws Exception {
        List<String> first = reports(2);
        assertTrue(first.get(0).startsWith("/receive/rest/install "));
        assertTrue(first.get(1).startsWith("/receive/rest/startup "));
        // The startup report's context carries device details.
        JSONObject context = body(first.get(1)).getJSONObject("context");
        // Robolectric's network info has no type name, so "network" is left out here.
        for (String detail : new String[] {"resolution", "devicetype", "os", "op"}) {
            assertTrue(detail, context.has(detail));
        }

        // A second launch in the same test finds the first launch already recorded, so it sends a
        // startup report but no install report.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(reports(1).get(0).startsWith("/receive/rest/startup "));
    }

    @Test
    public void roleReportsCarryWhoAndServerAndEventsTheirName() throws Exception {
        // Takes the launch's install and startup reports so that only the calls below are counted.
        reports(2);
        // sex "1" is reported as gender "m" in the register report.
        TalkingDataHelper.initRoll("{\"flatId\":\"u1\",\"serverId\":12,\"sex\":\"1\"}");
        // loginRoll yields two reports: loggedin, then a heartbeat that carries the level.
        TalkingDataHelper.loginRoll("{\"flatId\":\"u1\",\"serverId\":12,\"level\":\"3\"}");
        TalkingDataHelper.cpEvent("{\"eventName\":\"open_shop\"}");
        List<String> sent = reports(4);

        assertTrue(sent.get(0).startsWith("/receive/rest/register "));
        assertEquals("m", body(sent.get(0)).getJSONObject("context").getString("gender"));
        assertTrue(sent.get(1).startsWith("/receive/rest/loggedin "));
        assertTrue(sent.get(2).startsWith("/receive/rest/heartbeat "));
        assertEquals("3", body(sent.get(2)).getJSONObject("context").getString("level"));
        assertTrue(sent.get(3).startsWith("/receive/rest/event "));
        JSONObject event = body(sent.get(3));
        // The event payload names no player or server, so who and serverid come from the role
        // calls above; serverid arrives as the string "12", though the payload held the number 12.
        assertEquals("u1", event.getString("who"));
        assertEquals("open_shop", event.getString("what"));
        assertEquals("12", event.getJSONObject("context").getString("serverid"));
    }

    @Test
    public void aPayloadMissingAKeySendsNothing() throws Exception {
        reports(2);
        // With no serverId, initRoll sends no register report, and reports(1) below would fail on
        // a second report.
        TalkingDataHelper.initRoll("{\"flatId\":\"u1\",\"sex\":\"1\"}");
        TalkingDataHelper.cpUnUserEvent("{\"eventName\":\"marker\"}");
        List<String> sent = reports(1);
        assertEquals("marker", body(sent.get(0)).getString("what"));
        // No role server was set, so the event's serverid reads as 0.
        assertEquals(0, body(sent.get(0)).getJSONObject("context").getInt("serverid"));
    }
}
