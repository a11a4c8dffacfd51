/*
 * Exposes static entry points that the script layer calls to drive the SDK's login, logout,
 * payment, store review and exit prompt, plus locale lookup and logging. Work that touches the SDK
 * or dialogs is posted to the UI thread through AppActivity.app, and results go back to script by
 * evaluating SdkUtil callbacks on the GL thread. Login data reaches script as a JSON string
 * literal built in loginSuc. Every method except sdkLog and sdkSubmitData dereferences
 * AppActivity.app, so it must be set before those are called.
 */
package net.sy599.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.bradanix.GCUserInfo;
import com.bradanix.DorbeBexSDK;
import com.bradanix.billing.SkuDetails;

import net.sy599.push.PushManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the Cocos JS layer and the DorbeBex SDK. SDK calls are posted to the UI thread,
 * and every call back into script goes through runOnGLThread, where the JS engine runs.
 */
public class SDKHelper {

	static final String TAG = "SDKHelper";
	/**
	 * Does no SDK setup of its own; it only tells script that init finished by calling
	 * SdkUtil.sdkInitcb on the GL thread.
	 */
	public static void sdkInit() {
		Log.d(TAG, "init start");

		AppActivity.app.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("SdkUtil.sdkInitcb()");
			}
		});
	}

	/**
	 * Hands the login JSON to script on the GL thread as one single-quoted JS string argument.
	 */
	private static void loginSuc(final JSONObject jsonExData) {
		// 不输出sid等会话信息
		Log.d(TAG, "login suc");
		AppActivity.app.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				// Below, backslashes must be escaped before single quotes, or the backslash just
				// added in front of a quote would be doubled; for example a'b\c becomes a\'b\\c.
				Log.d(TAG, "login sdkLogincb...");
				// 转义反斜杠和单引号, 避免破坏JS字符串
				Cocos2dxJavascriptJavaBridge.evalString("SdkUtil.sdkLogincb('"
						+ jsonExData.toString().replace("\\", "\\\\").replace("'", "\\'") + "')");
			}
		});
	}

	public static void sdkLogin() {
		Log.d(TAG, "调用sdk login");
		AppActivity.app.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// didPassport is the only callback overridden here, so script hears about login
				// only when the SDK reports a usable passport.
				DorbeBexSDK.signIn(AppActivity.app, new DorbeBexSDK.SignInDelegete(){
					@Override
					public void didPassport() {
						// 有用户通行证，并且可用的状态
						Log.e(TAG, "login owewewewk");
						GCUserInfo userInfo=DorbeBexSDK.getUserInfo(AppActivity.app);
                        // With no user info script gets no sdkLogincb at all, so the JS side
                        // cannot count on one callback per login attempt.
                        if (userInfo==null) return;
						int uid = userInfo.uid;
						String username = userInfo.uname;
						Log.e(TAG, "uid = "+uid+"      username = "+username);

						Log.e(TAG, "login ok");
                        JSONObject jsonExData = new JSONObject();

						// A JSONException skips loginSuc, which also leaves script without a login
						// callback.
						try {
							jsonExData.put("uid", userInfo.uid);
							jsonExData.put("username",userInfo.uname);
							jsonExData.put("sid", userInfo.sid);
							jsonExData.put("isGuest",userInfo.isGuest);
							loginSuc(jsonExData);
						} catch (JSONException e) {
							Log.d(TAG, "error:" + e.toString());
						}
						
					}
				});
			}
		});
	}

	public static void sdkLogout() {
		AppActivity.app.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DorbeBexSDK.signOut(AppActivity.app);
				// The logout callback is queued only after signOut returns on the UI thread, so
				// script sees it after the sign-out call.
				AppActivity.app.runOnGLThread(new Runnable() {

					@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge
								.evalString("SdkUtil.sdkLogoutCB()");
					}
				});
			}
		});
	}

	public static void sdkLog(String msg) {
		Log.d("sy599", msg);
	}

	/*
	 * sdk退出
	 */
	public static void sdkExit() {
		Log.d("sy599", "exit start");

		AppActivity.app.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog cannot be cancelled by back or outside taps, so only its two buttons
				// close it.
				new AlertDialog.Builder(AppActivity.app)
						.setTitle("提示")
						.setCancelable(false)
						.setMessage(
								"게임에서 정말 나가겠습니까?")
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 退出游戏
										AppActivity.app.finish();
										dialog.dismiss();
										// Push scheduling runs after finish and before System.exit
										// ends the process; anything placed after exit would never
										// run.
										PushManager.addPush(AppActivity.context);
										System.exit(0);
									}
								})
						.setNeutralButton("취소",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										// 关闭提示窗口
										dialog.dismiss();
									}
								}).create().show();
			}
		});
	}

	/**
	 * data str json 结构 exp, level, uid, name, serverId, serverName
	 * */
	public static void sdkSubmitData(String str) {
		try {
			Log.d("sy599", str);
			// Every key is read with getString, so a missing key or malformed JSON lands in the
			// catch and only "error" is logged; the values are logged, not sent anywhere.
			JSONObject json = new JSONObject(str);
			String exp = json.getString("exp");
			String level = json.getString("level");
			String uid = json.getString("uid");
			String name = json.getString("name");
			String serverId = json.getString("serverId");
			String serverName = json.getString("serverName");

			Log.d("sy599", "" + exp + "," + level + ","
					+ uid + "," + name + "," + serverId + ","
					+ serverName);

		} catch (Exception e) {
			Log.d("sy599", "error");
		}
	}

	// 返回系统语言设置中的国家代码
	public static String getLocale() {
		// Gives the country part of the current configuration locale, such as KR for ko_KR, which
		// can be empty when the locale has no country.
		return AppActivity.app.getResources().getConfiguration().locale
				.getCountry();
	}

	/*
	 * 调用SDK支付 param json: productDesc 商品描述, serverId 区服id, mark 备注信息,
	 * level 等级
	 */
	public static void sdkPay(final String param) {
		AppActivity.app.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d(TAG, param);
						JSONObject json = new JSONObject(param);
						
						String productDesc=json.getString("productDesc");
						String order_serverId=json.getString("serverId");
						String order_mark=json.getString("mark");
						String order_level=json.getString("level");
						
						// level must be a decimal integer string, or parseInt throws inside the
						// try and the purchase never starts. The listener only logs, so script
						// gets no payment callback from here.
						DorbeBexSDK.payWithProductID(AppActivity.app,productDesc,order_serverId,order_mark,Integer.parseInt(order_level), new DorbeBexSDK.PaymentListener() {

							@Override
							public void onPayment(SkuDetails skuDetails) {
								if (skuDetails!=null) {
									Log.e("onPayment", skuDetails.toString());
								}

							}

							@Override
							public void onCancel() {
								Log.e("onCancel","onCancel");
							}
						});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}
	public static void  sdkComment(){
		AppActivity.app.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The three review choices have empty callbacks, so nothing goes back to script.
				DorbeBexSDK.storeReview(AppActivity.app, new DorbeBexSDK.storeReviewListener() {

					@Override
					public void onClickWait() {
						//点击稍后评价
					}

					@Override
					public void onClickRefuse() {
						//拒绝评价
					}

					@Override
					public void onClickReview() {
						//点击确认评价
					}
				});
			}
		});

	}


}
