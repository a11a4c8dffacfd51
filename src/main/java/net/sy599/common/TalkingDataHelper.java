/*
 * Sends analytics reports as JSON POSTs to endpoints under a base URL, one endpoint per event kind
 * such as install, startup, register, loggedin, payment, economy, quest, event and heartbeat. Each
 * public method parses a JSON string from the caller, starts from the envelope built by
 * getInitJsonData, adds event fields and hands the result to send, which posts it on a single
 * background thread. Static fields hold the current player id, server id and level: initRoll and
 * loginRoll set the id and server, many reports update the level, and later reports and the
 * heartbeat read them. enterApp should run first, since it stores the activity that the device id
 * lookup uses. In each public method a parsing or JSON failure is caught and logged, and that
 * report is dropped.
 */
package net.sy599.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 云测接口类
 * 
 */
public class TalkingDataHelper {

	/**
	 * Runs the heartbeat. Each loginRoll cancels the running heartbeat task before it schedules
	 * its own, so one heartbeat series goes out at a time.
	 */
	static final Timer timer = new Timer();
	/**
	 * The task now scheduled on timer, kept so the next loginRoll can cancel it; null before the
	 * first login.
	 */
	private static TimerTask heartbeat;
	/** Posts the reports one after another, off the main thread. */
	private static final ExecutorService sender = Executors.newSingleThreadExecutor();
	private static String _CHANNEL = "yiwan";
	private static String _APPID = "";
	/**
	 * Base for every report URL; the talkingdata.url system property overrides the default when
	 * set.
	 */
	private static String _URL = System.getProperty("talkingdata.url", "http://log.reyun.com");
	/**
	 * Set by enterApp and read by getDeviceCode; a device id lookup before enterApp passes null to
	 * the lookup.
	 */
	private static Activity _activity;
	/**
	 * Player id sent as who by most reports; set by initRoll and loginRoll and trimmed to at most
	 * 64 characters.
	 */
	private static String _who = "";
	/**
	 * Cached device id, filled on first use by getDeviceCode.
	 */
	private static String _deviceCode = "";
	/**
	 * Server id as a string from initRoll or loginRoll; quest and custom-event reports reuse it.
	 */
	private static String _serverid = "";
	/**
	 * Latest known player level, sent by each heartbeat; levelup and the level-bearing reports
	 * overwrite it.
	 */
	private static String _level = "";

	// 上报sdk进入, 只发送一次install
	public static void enterApp(Activity activity) {
		// Stored first so getDeviceCode, reached through getInitJsonData, has an activity.
		_activity = activity;
		// The key ends with _APPID, so each app id keeps its own first-start flag.
		SharedPreferences s = activity.getSharedPreferences("qiji", Context.MODE_PRIVATE);
		try {
			// The flag defaults to true, so a missing key counts as a first start.
			if (s.getBoolean("isFirstStart" + _APPID, true)) {
				// 1. 发送install
				String url1 = _URL + "/receive/rest/install";
				SharedPreferences.Editor editor = s.edit();
				// The flag is committed false before the recursive call below; without this the
				// call would take this branch again and recurse without end.
				editor.putBoolean("isFirstStart" + _APPID, false);
				editor.commit();
				JSONObject setjsondata = TalkingDataHelper.getInitJsonData();
				TalkingDataHelper.send(url1, setjsondata);
				// After install the call repeats with the flag now false, so a first start sends
				// install and then a startup report.
				TalkingDataHelper.enterApp(_activity);
			} else {
				// 2. 发送startup
				String url2 = _URL + "/receive/rest/startup";
				JSONObject setjsondata = TalkingDataHelper.getInitJsonData();
				// Only startup reports carry the resolution, devicetype, os, op and network
				// fields, added into the envelope's context object.
				JSONObject context = setjsondata.getJSONObject("context");
				context.put("resolution", GetLoginParam.getResolution(activity));
				context.put("devicetype", GetLoginParam.devicetype(activity));
				context.put("os", GetLoginParam.getOSRelease(activity));
				context.put("op", GetLoginParam.getOP(activity));
				context.put("network", GetLoginParam.getNetwork(activity));
				TalkingDataHelper.send(url2, setjsondata);
				Log.d("sy599", "第二次进去");
			}

		} catch (Exception e) {
			Log.d("sy599", "yunce============>enterApp 出错" + e);
		}

	}

	// 上报初始化的信息

	/**
	 * str json格式 flatId 用户id serverId 区服id sex 性别(1为男) 事件名称使用register
	 */
	public static void initRoll(String str) {
		try {
			String url1 = _URL + "/receive/rest/register";
			Log.d("sy599", str);
			JSONObject jsonobject = new JSONObject(str);
			JSONObject setjsondata = TalkingDataHelper.getInitJsonData();
			JSONObject context = setjsondata.getJSONObject("context");
			
			// flatId is required; a missing key throws and no register report goes out.
			_who = jsonobject.getString("flatId");
			// 只保留最后64位
			if (_who.length() > 64) {
				_who = _who.substring(_who.length() - 64);
			}
			// getInt fails on a non-numeric serverId, skipping the report; the value is kept as a
			// string for later reports.
			_serverid = jsonobject.getInt("serverId") + "";
			
			setjsondata.put("who", _who);
			context.put("serverid", _serverid);
			// Only a sex value of exactly "1" maps to m; anything else, such as "0" or "2", is
			// sent as f.
			context.put("gender", jsonobject.getString("sex").equals("1") ? "m"
					: "f");
			// Register resets the shared level to 1 for later heartbeats.
			_level = "1";
			TalkingDataHelper.send(url1, setjsondata);

		} catch (Exception e) {
			Log.d("sy599", "talkingdata initRoll error" + e.toString());
		}

	}
	// 上报登录的信息
	/**
	 * str json格式 flatId 用户id serverId 区服id level 角色等级 事件名称loggedin
	 */
	public static void loginRoll(String str) {
		try {
			Log.d("sy599", str);
			String url1 = _URL + "/receive/rest/loggedin";
			JSONObject jsonobject = new JSONObject(str);
			JSONObject setjsondata = TalkingDataHelper.getInitJsonData();
			JSONObject context = setjsondata.getJSONObject("context");
			_who = jsonobject.getString("flatId");
			// 只保留最后64位
			if (_who.length() > 64) {
				_who = _who.substring(_who.length() - 64);
			}
			_serverid = jsonobject.getInt("serverId") + "";
			setjsondata.put("who", _who);
			context.put("serverid", _serverid);
			// level is read as a string, then both sent here and stored for the heartbeat.
			context.put("level", jsonobject.getString("level"));

			_level = jsonobject.getString("level");

			TalkingDataHelper.send(url1, setjsondata);
			// Login starts the heartbeat. Logging in again replaces the running heartbeat task.
			TalkingDataHelper.sendInLine();
		} catch (Exception e) {
			Log.d("sy599", "talkingdata initRoll error" + e.toString());
		}
	}

	// 成功支付完成调用的方法
	/**
	 * str json格式 orderId 交易流水 amount 支付金额 yuanbao 元宝 shangpin
	 * 商品名称 shangpinNum 商品数量 level,serverId
	 */
	public static void successPay(String str) {
		try {
			Log.d("sy599", str);
			JSONObject json = new JSONObject(str);
			String url = _URL + "/receive/rest/payment";
			JSONObject setjsondata = TalkingDataHelper.getInitJsonData();
			JSONObject context = setjsondata.getJSONObject("context");
			// who comes from the last initRoll or loginRoll, not from this input.
			setjsondata.put("who", _who);
			context.put("transactionid", json.getString("orderId"));
			context.put("paymenttype", "unknown");
			// Payment type and currency are fixed values; only amounts, names, ids and level come
			// from the caller.
			context.put("currencytype", "CNY");
			context.put("currencyamount", json.getString("amount"));
			context.put("virtualcoinamount", json.getString("yuanbao"));
			context.put("iapname", json.getString("shangpin"));
			context.put("iapamount", json.getString("shangpinNum"));
			// Unlike quest reports, serverid here is taken from the input rather than from the
			// stored server id.
			context.put("serverid", json.getString("serverId"));
			context.put("level", json.getString("level"));
			_level = json.getString("level");
			TalkingDataHelper.send(url, setjsondata);
		} catch (Exception e) {
			Log.d("sy599", "talkingdata startPay error");
		}
	}

	// 角色发生元宝消费的时候的调用方法
	/**
	 * str json格式 reason 消费原因 yuanbao 消费元宝 level
	 */
	public static void useYuanbao(String str) {
		try {
			Log.d("sy599", str);
			JSONObject json = new JSONObject(str);
			String url = _URL + "/receive/rest/economy";
			JSONObject setjsondata = TalkingDataHelper.getInitJsonData();
			JSONObject context = setjsondata.getJSONObject("context");
			setjsondata.put("who", _who);
			// The spent amount must parse as an int; Math.abs makes the total positive, so a
			// yuanbao of "-50" is sent as 50.
			context.put("itemname", json.getString("reason"));
			context.put("itemamount", "1");// 消费一次
			context.put("itemtotalprice",
					Math.abs(Integer.parseInt(json.getString("yuanbao"))));

			context.put("level", json.getString("level"));
			_level = json.getString("level");
			TalkingDataHelper.send(url, setjsondata);
		} catch (Exception e) {
			Log.d("sy599", "talkingdata useYUANBAO error" + e.toString());
		}
	}

	// 角色发生元宝增长的时候的调用方法
	/**
	 * str json格式 作为事件内容整体上报
	 */
	public static void addYuanbao(String str) {
		try {
			Log.d("sy599", str);
			String url = _URL + "/receive/rest/event";
			JSONObject json = new JSONObject(str);
			JSONObject setjsondata = TalkingDataHelper.getInitJsonData();
			JSONObject context = setjsondata.getJSONObject("context");
			// The caller's JSON becomes the whole context, so deviceid and channelid are copied
			// from the envelope first.
			json.put("deviceid", context.get("deviceid"));
			json.put("channelid", context.get("channelid"));

			setjsondata.put("context", json);

			setjsondata.put("who", _who);
			setjsondata.put("what", "addYuanbao");

			// serverid is added after json was put into the envelope; it still goes out because
			// the envelope holds the same object and send serializes it afterwards.
			json.put("serverid", _serverid);
			TalkingDataHelper.send(url, setjsondata);
		} catch (Exception e) {
			Log.d("sy599", "talkingdata cpEvent error" + e.toString());
		}

	}

	// 只记录level信息
	public static void levelup(final String value) {
		try {
			// Only stores the level for the next heartbeat; nothing is sent.
			_level = value;
		} catch (Exception e) {
			Log.d("sy599", "=========>level up error");
		}
	}

	// 主线任务开始的时候
	/**
	 * str json格式 data 任务id level
	 */
	public static void onBeginPass(String str) {
		try {
			Log.d("sy599", str);
			JSONObject json = new JSONObject(str);
			String url = _URL + "/receive/rest/quest";

			JSONObject setjsondata = TalkingDataHelper.getInitJsonData();
			JSONObject context = setjsondata.getJSONObject("context");
			setjsondata.put("who", _who);
			context.put("serverid", _serverid);
			// questid comes from the data key; begin, end and fail reports differ only in
			// queststatus a, c and f.
			context.put("questid", json.getString("data"));
			// 添加任务状态
			context.put("queststatus", "a");
			context.put("questtype", "chapter");
			context.put("level", json.getString("level"));
			_level = json.getString("level");
			TalkingDataHelper.send(url, setjsondata);
		} catch (Exception e) {
			Log.d("sy599", "talkingdata onBegin error" + e.toString());
		}

	}

	/**
	 * str json格式 data 任务id level
	 */
	public static void onEndPass(String str) {
		try {
			Log.d("sy599", str);
			JSONObject json = new JSONObject(str);
			String url = _URL + "/receive/rest/quest";

			JSONObject setjsondata = TalkingDataHelper.getInitJsonData();
			JSONObject context = setjsondata.getJSONObject("context");
			setjsondata.put("who", _who);
			context.put("serverid", _serverid);
			context.put("questid", json.getString("data"));
			// 添加任务状态
			context.put("queststatus", "c");
			context.put("questtype", "chapter");
			context.put("level", json.getString("level"));
			_level = json.getString("level");
			TalkingDataHelper.send(url, setjsondata);
		} catch (Exception e) {
			Log.d("sy599", "talkingdata onBegin error" + e.toString());
		}

	}

	/**
	 * str json格式 data 任务id level
	 */
	public static void onFailPass(String str) {
		try {
			Log.d("sy599", str);
			JSONObject json = new JSONObject(str);
			String url = _URL + "/receive/rest/quest";

			JSONObject setjsondata = TalkingDataHelper.getInitJsonData();
			JSONObject context = setjsondata.getJSONObject("context");
			setjsondata.put("who", _who);
			context.put("serverid", _serverid);
			context.put("questid", json.getString("data"));
			// 添加任务状态
			context.put("queststatus", "f");
			context.put("questtype", "chapter");
			context.put("level", json.getString("level"));
			_level = json.getString("level");
			TalkingDataHelper.send(url, setjsondata);
		} catch (Exception e) {
			Log.d("sy599", "talkingdata onFailPass error" + e.toString());
		}

	}

	/**
	 * str json格式 eventName 事件名称, 整个json作为事件内容上报
	 */
	public static void cpEvent(String str) {
		try {
			Log.d("sy599", str);
			String url = _URL + "/receive/rest/event";
			JSONObject json = new JSONObject(str);
			// eventName is required and becomes the report's what; it also stays inside the
			// context, since the whole input is sent.
			String eventName = json.getString("eventName");

			JSONObject setjsondata = TalkingDataHelper.getInitJsonData();
			JSONObject context = setjsondata.getJSONObject("context");
			json.put("deviceid", context.get("deviceid"));
			json.put("channelid", context.get("channelid"));
			setjsondata.put("context", json);

			setjsondata.put("who", _who);
			setjsondata.put("what", eventName);
			json.put("serverid", _serverid);
			TalkingDataHelper.send(url, setjsondata);
		} catch (Exception e) {
			Log.d("sy599", "talkingdata cpEvent error" + e.toString());
		}
	}

	/**
	 * str json格式 eventName 事件名称, 整个json作为事件内容上报(无用户)
	 */
	public static void cpUnUserEvent(String str) {
		try {
			Log.d("sy599", str);
			String url = _URL + "/receive/rest/event";
			JSONObject json = new JSONObject(str);
			String eventName = json.getString("eventName");

			JSONObject setjsondata = TalkingDataHelper.getInitJsonData();
			JSONObject context = setjsondata.getJSONObject("context");
			json.put("deviceid", context.get("deviceid"));
			json.put("channelid", context.get("channelid"));
			setjsondata.put("context", json);

			// Sends a fixed who of 1000 and serverid 0 in place of the stored player and server,
			// so it does not depend on any login.
			setjsondata.put("who", "1000");
			setjsondata.put("what", eventName);
			json.put("serverid", 0);

			TalkingDataHelper.send(url, setjsondata);
		} catch (Exception e) {
			Log.d("sy599", "talkingdata cpEvent error" + e.toString());
		}
	}


	/**
	 * 大新手引导
	 */
	public static void guild(String str) {
		try {
			Log.d("sy599", str);
			JSONObject json = new JSONObject(str);
			String url = _URL + "/receive/rest/quest";

			JSONObject setjsondata = TalkingDataHelper.getInitJsonData();
			JSONObject context = setjsondata.getJSONObject("context");
			setjsondata.put("who", _who);
			context.put("serverid", _serverid);
			// questid and queststatus both come from the caller (id and type); questtype main sets
			// these reports apart from guildSmall's new.
			context.put("questid", json.getString("id"));
			// 添加任务状态
			context.put("queststatus", json.getString("type"));
			context.put("questtype", "main");
			context.put("level", json.getString("level"));
			_level = json.getString("level");
			TalkingDataHelper.send(url, setjsondata);
		} catch (Exception e) {
			Log.d("sy599", "talkingdata onBegin error" + e.toString());
		}

	}

	/**
	 * 小新手引导
	 */
	public static void guildSmall(String str) {
		try {
			// Unlike guild, the input is not logged.
			JSONObject json = new JSONObject(str);
			String url = _URL + "/receive/rest/quest";

			JSONObject setjsondata = TalkingDataHelper.getInitJsonData();
			JSONObject context = setjsondata.getJSONObject("context");
			setjsondata.put("who", _who);
			context.put("serverid", _serverid);
			context.put("questid", json.getString("id"));
			// 添加任务状態
			context.put("queststatus", json.getString("type"));
			context.put("questtype", "new");
			context.put("level", json.getString("level"));
			_level = json.getString("level");
			TalkingDataHelper.send(url, setjsondata);
		} catch (Exception e) {
			Log.d("sy599", "talkingdata onBegin error" + e.toString());
		}

	}

	/**
	 * Runs on the Timer thread and reads _who and _level at each run, so it reports the latest
	 * level set by any other call.
	 */
	static class HeartbeatTask extends TimerTask {
		@Override
		public void run() {
			// Every exception is swallowed: a TimerTask that throws would end the Timer thread and
			// stop all later heartbeats.
			try {
				String url = _URL + "/receive/rest/heartbeat";
				JSONObject setjsondata = TalkingDataHelper.getInitJsonData();
				JSONObject context = setjsondata.getJSONObject("context");
				setjsondata.put("who", _who);
				context.put("level", _level);
				TalkingDataHelper.send(url, setjsondata);
			} catch (Exception e) {
			}

		}
	}

	// 获取基本数据json
	private static JSONObject getInitJsonData() {
		// Builds fresh objects on each call, so one report's edits never leak into another.
		JSONObject setjsondata = new JSONObject();
		JSONObject context = new JSONObject();
		// On failure the partly built envelope is still returned; if context was never added, the
		// caller's getJSONObject("context") throws and that caller logs its own error.
		try {
			context.put("deviceid", TalkingDataHelper.getDeviceCode());
			// Reports that swap in the caller's JSON as context copy deviceid and channelid from
			// here.
			context.put("channelid", "en");
			setjsondata.put("appid", _APPID);
			setjsondata.put("context", context);
		} catch (Exception e) {
			Log.d("sy599", "yunce============>getInitJsonData 出错");
		}
		return setjsondata;
	}

	private static String getDeviceCode() {
		// Looks the id up only while the cache is empty, so a lookup that returns an empty string
		// is retried on the next report.
		if (_deviceCode.equals("")) {
			_deviceCode = GetLoginParam.getIMEI(_activity);
		}
		return _deviceCode;
	}
	
	// 5分钟InLine
	private static void sendInLine() {
		HeartbeatTask task = new HeartbeatTask();
		// The first heartbeat is built at once on the caller's thread; its network work still runs
		// on the sender thread.
		task.run();
		// The old task is cancelled before the new one is stored, so one login's series stops when
		// the next login starts.
		if (heartbeat != null) {
			heartbeat.cancel();
		}
		heartbeat = task;
		// 1000 * 60 * 5 is 300000 ms: the next beat comes five minutes later and then every five
		// minutes.
		timer.schedule(task, 1000 * 60 * 5, 1000 * 60 * 5);
	}

	// POSTs the report off the main thread, where Android allows no network; a failed report is
	// logged and dropped.
	private static void send(final String url, JSONObject json) {
		// The body is serialized now, on the caller's thread, so later changes to json do not
		// reach this request.
		final byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		// The single-thread executor sends reports one at a time in submission order.
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json");
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					// getResponseCode waits for the server reply, so the request has completed
					// before disconnect.
					Log.d("sy599", "report " + url + " " + conn.getResponseCode());
					conn.disconnect();
				} catch (Exception e) {
					Log.d("sy599", "report error " + url + " " + e);
				}
			}
		});
	}
}
