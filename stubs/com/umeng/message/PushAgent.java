/*
 * Stand-in for the push service's client, which can't be had here: enable() registers this device
 * once, keeping a device token that UmengRegistrar.getRegistrationId then gives. No message is pushed.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    static final String PREFS = "push_registration";
    static final String DEVICE_TOKEN = "deviceToken";

    private final SharedPreferences sp;

    private PushAgent(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void onAppStart() {
    }

    public void enable() {
        if (!sp.contains(DEVICE_TOKEN)) {
            sp.edit().putString(DEVICE_TOKEN, UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }
}
