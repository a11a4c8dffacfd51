/*
 * Signs the player in through Facebook or as a visitor and hands the account data to the game's
 * JavaScript. If the starting intent sets isAutoLogin, a Facebook login starts at once. Otherwise
 * an existing Facebook token is tried first, and the chooser layout is shown only when that yields
 * no login data. Both paths end in login, which adds binding data, posts a JavaScript callback to
 * the GL thread and finishes the activity. The static hasLogined flag lasts across instances, so
 * only the first login of the process is reported as a fresh login and later ones as an account
 * change.
 */
package net.sy599.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.dorbebex.idle.R;

import java.util.Arrays;

import net.sy599.push.Cocos2dxLocalStorage;
import net.sy599.push.PushManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLogin extends Activity {
    /**
     * Shared by all instances for the life of the process. login sets it after the first sign-in.
     */
    private static Boolean hasLogined = false;
    /**
     * Collects Facebook login results. onActivityResult must forward to it, or none of the
     * callback methods below ever run.
     */
    CallbackManager callbackManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        
        Intent intent = getIntent();
        final boolean isAutoLogin = intent.getBooleanExtra("isAutoLogin", false);
        
        FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onFBLogin(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // Only the auto-login path closes the screen on cancel. On the chooser screen the
                // user stays and can pick again.
                if(isAutoLogin){
                    finish();
                    // Posted with runOnGLThread, so the JavaScript call runs on the game's GL
                    // thread rather than in this callback.
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("globalVar.serverScene.displayUI();");
                        }
                    });
                }
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("sy599", "login error:"+exception.toString());
                Toast.makeText(AppActivity.app, "login fail", Toast.LENGTH_SHORT).show();
                if(isAutoLogin){
                    finish();
                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("globalVar.serverScene.displayUI();");
                        }
                    });
                }
            }
        };
        
        // Auto-login skips the layout entirely and registers the callback on LoginManager instead
        // of on a LoginButton.
        if(isAutoLogin){
            LoginManager.getInstance().registerCallback(callbackManager, callback);
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
        }else if(!onFBLogin(AccessToken.getCurrentAccessToken())){
            setContentView(R.layout.sy599_login_choose);
            LoginButton loginButton = findViewById(R.id.login_button);
            loginButton.registerCallback(callbackManager, callback);
            Button visiter_btn = findViewById(R.id.visiter_btn);
            visiter_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exceptions from the visitor login are caught here and leave the chooser open
                    // with the visitor login's failure message.
                    try {
                        onVisitorLogin();
                    } catch (Exception e) {
                        Toast.makeText(AppActivity.app, "遊客登錄失敗", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    
    private boolean onFBLogin(AccessToken accessToken){
        // Returns false instead of failing, so the caller can fall back to the chooser.
        if(accessToken == null) return false;
        JSONObject jsonExData = GetLoginParam.get(accessToken);
        if(jsonExData == null) return false;
        login(jsonExData);
        return true;
    }
    
    private void onVisitorLogin() throws JSONException{
        JSONObject jsonExData = GetLoginParam.getVisitor();
        // getString throws JSONException when there is no "imei" key, and the click handler
        // catches it and shows the failure toast. An empty imei makes this method use a stored or
        // generated id instead.
        if(jsonExData.getString("imei").equals("")){
            // Storage is opened here and closed by destory below. Every getItem and setItem must
            // happen between these two calls.
            Cocos2dxLocalStorage.init(AppActivity.app, "jsb.sqlite", "data");
            String imei = ""+Cocos2dxLocalStorage.getItem("imei");
            // Both "no" and the empty string count as no stored id.
            if(imei.equals("no") || imei.equals("")){
                // Millis plus a random number, cut to at most 17 characters: 13 digits followed by
                // "4821.0" keeps the 13 digits and "4821"; "5.0" is kept whole.
                String logtime = "" + System.currentTimeMillis();
                logtime += Math.floor(Math.random() * 10000);
                logtime = logtime.substring(0, Math.min(17, logtime.length()));
                Cocos2dxLocalStorage.setItem("imei", logtime);
                Log.d("sy599", "input imei:"+logtime);
                
                // Read back from storage instead of using logtime directly, so the check below
                // catches a write that did not persist.
                imei = ""+Cocos2dxLocalStorage.getItem("imei");
            }
            Log.d("sy599", "get imei:"+imei);
            Cocos2dxLocalStorage.destory();
            if(imei.equals("no") || imei.equals("")){
                Toast.makeText(AppActivity.app, "遊客登錄失敗", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                jsonExData.put("imei", imei);
            } catch (Exception e) {
                Toast.makeText(AppActivity.app, "遊客登錄失敗", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        login(jsonExData);
    }
    
    private void login(JSONObject jsonExData){
        if(jsonExData == null) return;
        Intent intent = getIntent();
        // The same isAutoLogin extra decides binding. An auto-login launch is sent with isBind
        // true and routed to the account-change callback.
        final boolean isBind = intent.getBooleanExtra("isAutoLogin", false);
        try {
            jsonExData.put("isBind", isBind);
            if(isBind){
                String imei = "";
                try {
                    // Any exception, such as a missing phone-state permission, leaves imei empty
                    // and falls through to the stored id.
                    TelephonyManager tm = (TelephonyManager) AppActivity.app.getSystemService(Context.TELEPHONY_SERVICE);
                    if(tm.getDeviceId() != null){
                        imei = tm.getDeviceId();
                    }
                } catch (Exception e) {
                }
                if(imei.equals("")){
                    // Same open, read, generate and close sequence as onVisitorLogin, so both
                    // paths share one stored id under the "imei" key.
                    Cocos2dxLocalStorage.init(AppActivity.app, "jsb.sqlite", "data");
                    imei = ""+Cocos2dxLocalStorage.getItem("imei");
                    if(imei.equals("no") || imei.equals("")){
                        String logtime = "" + System.currentTimeMillis();
                        logtime += Math.floor(Math.random() * 10000);
                        logtime = logtime.substring(0, Math.min(17, logtime.length()));
                        Cocos2dxLocalStorage.setItem("imei", logtime);
                        Log.d("sy599", "input imei:"+logtime);
                        
                        imei = ""+Cocos2dxLocalStorage.getItem("imei");
                    }
                    Cocos2dxLocalStorage.destory();
                }
                jsonExData.put("imei", imei);
            }
        } catch (JSONException e) {
            // A JSON failure is only printed. The callback below still runs with whatever fields
            // were added before it.
            e.printStackTrace();
        }
        Log.d("sy599", "login suc:" + jsonExData.toString());
        // read before hasLogined is set below, since the runnable runs later on the GL thread
        final boolean wasLogined = hasLogined;
        // escape for embedding inside a single-quoted JS string literal
        final String jsonArg = jsonExData.toString().replace("\\", "\\\\").replace("'", "\\'");
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // An earlier login in this process, or a bind, goes to the account-change
                // callback. Only a first login that is not a bind uses sdkLogincb.
                if(wasLogined || isBind){
                    Cocos2dxJavascriptJavaBridge.evalString("SdkUtil.sdkChangeAccountcb('" + jsonArg + "')");
                }else{
                    Cocos2dxJavascriptJavaBridge.evalString("SdkUtil.sdkLogincb('"+jsonArg+"')");
                }
            }
        });
        hasLogined = true;
        // Every path that reaches this point closes the screen, whether the login came from
        // Facebook or a visitor.
        finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login activity's result reaches the FacebookCallback only through this
        // forward.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here, so the key never leaves this screen directly. The dialog
            // cannot be cancelled with back or by tapping outside it.
            new AlertDialog.Builder(this)
                    .setTitle("exit")
                    .setCancelable(false)
                    .setMessage("確定要退出遊戲嗎?")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppActivity.app.finish();
                            dialog.dismiss();
                            // Runs before System.exit, which ends the process and would skip
                            // anything placed after it.
                            PushManager.addPush(AppActivity.context);
                            System.exit(0);
                        }
                    })
                    .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
