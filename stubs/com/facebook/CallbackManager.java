package com.facebook;

import android.content.Intent;

/**
 * Stand-in for Facebook Login's callback manager. The stand-in login answers at once, so no
 * activity result ever belongs to it.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
