package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bradanix.DorbeBexSDK;

import net.sy599.common.TalkingDataHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity and the app's start. The bridges reach it through app and context.
 */
public class AppActivity extends Cocos2dxActivity {

    public static AppActivity app;
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        context = getApplicationContext();
        TalkingDataHelper.enterApp(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SDKHelper.sdkPay starts the store's purchase on this activity, so the SDK sees the
        // result first.
        if (!DorbeBexSDK.handleActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
