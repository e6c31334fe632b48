/*
 * Supplies the push app id, which is simply the app's package name.
 */
package m.client.push.library.utils;

import android.content.Context;

public class FileUtils {

    /**
     * 푸쉬 APP_ID 는 앱의 패키지명이다.
     */
    public static String getPushAppId(Context context) {
        return context.getPackageName();
    }
}
