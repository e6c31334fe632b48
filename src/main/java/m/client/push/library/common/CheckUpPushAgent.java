/*
 * Checks whether a separately installed push agent package exists and can copy an agent APK out of
 * the app's assets and hand it to the system installer. Both methods use the Context given at
 * construction, and neither reports failure to the caller except through the log.
 */
package m.client.push.library.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Push Agent(별도 APK) 설치 여부 확인 및 설치.
 */
public class CheckUpPushAgent {
    private static final String TAG = CheckUpPushAgent.class.getSimpleName();
    private Context mContext;

    public CheckUpPushAgent(Context context) {
        mContext = context;
    }

    /**
     * agent 패키지가 설치되어 있는지 PackageManager 에 묻는다.
     */
    public boolean isInstalledPushAgent(String packageName) {
        // Any exception from the lookup, including the not-found one, is read as not installed.
        try {
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            PushLog.d(TAG, "not installed push agent: " + packageName);
            return false;
        }
    }

    /**
     * 앱의 assets 에 포함된 agent APK 를 꺼내 시스템 설치 화면에 넘긴다.
     */
    public void installPushAgent(String apkName) {
        try {
            // External app storage can be unavailable and return null, so the internal files
            // directory is used instead.
            File dir = mContext.getExternalFilesDir(null);
            if (dir == null) {
                dir = mContext.getFilesDir();
            }
            File apkFile = new File(dir, apkName);
            InputStream in = mContext.getAssets().open(apkName);
            OutputStream out = new FileOutputStream(apkFile);
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the asset.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            // Made readable by every user id, since the installer that opens the file Uri runs
            // outside this app.
            apkFile.setReadable(true, false);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            // Starting an activity from a Context that may not be an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            // A missing asset, a write failure or no matching installer is only logged; the caller
            // is not told.
            PushLog.e(TAG, "installPushAgent error: " + e.getMessage());
        }
    }
}
