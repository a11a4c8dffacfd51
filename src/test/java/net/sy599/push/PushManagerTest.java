/*
 * Checks that PushManager turns the pushes stored under "push" in the game's local storage into
 * one alarm each, and that a fired alarm shows the stored text as a notification. The storage is
 * written and closed before addPush reads it back.
 */
package net.sy599.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The pushes the game keeps, scheduled as it exits and shown when they are due. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void eachKeptPushGetsAnAlarmThatShowsItsText() {
        Cocos2dxLocalStorage.init(application, "jsb.sqlite", "data");
        // Each entry has a delay and a text, and two entries should give two alarms.
        Cocos2dxLocalStorage.setItem("push",
                "[{\"delay\":3600,\"text\":\"Your gold is full\"},{\"delay\":7200,\"text\":\"Come back\"}]");
        // The storage is closed before addPush is called, so addPush must reach the stored entries
        // through its own access.
        Cocos2dxLocalStorage.destory();

        PushManager.addPush(application);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());

        // The test relies on the first scheduled alarm being the one for the 3600 entry.
        shadowOf(alarms).fireAlarm(scheduled.get(0));
        // Work delivered by the alarm is queued on the main looper, and until the looper is idled
        // no notification is posted.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // The title is fixed as "Idle", and only the text comes from the stored entry.
        assertEquals("Idle", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Your gold is full", shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void nothingKeptSchedulesNothing() {
        // This test writes no storage, so addPush finds no pushes.
        PushManager.addPush(application);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
