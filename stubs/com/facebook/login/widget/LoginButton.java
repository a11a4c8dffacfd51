package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/** Stand-in for Facebook's login button: a click logs in through LoginManager. */
public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The callback reaches LoginManager only on a click, unlike Facebook's button, which registers
     * it at once.
     */
    public void registerCallback(final CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginManager.getInstance().registerCallback(callbackManager, callback);
                LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), Arrays.asList("public_profile"));
            }
        });
    }
}
