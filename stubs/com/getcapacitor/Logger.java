// Stand-in for Capacitor's Logger: writes debug messages to android.util.Log under the given tag.
package com.getcapacitor;

import android.util.Log;

public final class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
