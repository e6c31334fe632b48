/*
 * Gates debug and info output on a static flag, while warnings and errors always reach the Android
 * log.
 */
package m.client.push.library.common;

import android.util.Log;

/**
 * 푸쉬 라이브러리 로그. debug / info 는 디버그 모드(config 의 log 태그, PushManager.setPushDebugOn)일 때만 출력한다.
 */
public class PushLog {
    /** 모든 레벨 출력. */
    public static final int ALL = 0;

    /** 로그 레벨 (PushHandler 가 config 파싱 시 ALL 로 설정). */
    public static int setLevel = ALL;

    /**
     * Off by default, so d and i drop everything until setDebugOn(true); the flag is shared by the
     * whole process.
     */
    private static boolean isDebugOn = false;

    public static void setDebugOn(boolean debugOn) {
        isDebugOn = debugOn;
    }

    public static void d(String tag, String msg) {
        if (isDebugOn) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebugOn) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
