/*
 * Writes info and error lines to the Android log under one fixed tag, with no debug gating.
 */
package m.client.push.library.common;

import android.util.Log;

/**
 * 태그 없이 쓰는 간단한 로그.
 */
public class Logger {
    private static final String TAG = "PushLibrary";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
