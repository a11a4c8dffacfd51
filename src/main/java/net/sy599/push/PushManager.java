package net.sy599.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules the game's local notifications as it exits. The script keeps them in its local
 * storage under "push": a JSON array of {"delay": seconds from now, "text": the message}.
 */
public class PushManager {

    public static void addPush(Context context) {
        Cocos2dxLocalStorage.init(context, "jsb.sqlite", "data");
        String pushes = Cocos2dxLocalStorage.getItem("push");
        Cocos2dxLocalStorage.destory();
        if (pushes.equals("")) return;
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            JSONArray list = new JSONArray(pushes);
            for (int i = 0; i < list.length(); i++) {
                JSONObject push = list.getJSONObject(i);
                Intent intent = new Intent(context, PushReceiver.class)
                        .putExtra(PushReceiver.EXTRA_TEXT, push.getString("text"));
                alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + push.getLong("delay") * 1000,
                        PendingIntent.getBroadcast(context, i, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
        } catch (JSONException e) {
            Log.d("sy599", "push error:" + e);
        }
    }
}
