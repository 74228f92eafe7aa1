/*
 * Stand-in for the push service's registrar: the device token that PushAgent.enable() registered,
 * or null before it.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        return context.getApplicationContext().getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE)
                .getString(PushAgent.DEVICE_TOKEN, null);
    }
}
