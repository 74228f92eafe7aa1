/*
 * Replacement for the outside framework's logger, which can't be had here: writes to the Android log.
 */
package org.nodegap.core.util;

import android.util.Log;

public class NodeLogger {
    private static final NodeLogger INSTANCE = new NodeLogger();

    public static NodeLogger instance() {
        return INSTANCE;
    }

    public void info(String msg) {
        Log.i("NodeLogger", msg);
    }
}
