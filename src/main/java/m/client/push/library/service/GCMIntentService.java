/*
 * Receives downstream GCM messages and forwards each JSON payload to the host app as a
 * package-scoped broadcast. Both the received-message and deleted-message callbacks funnel into
 * generateNotification. That method posts to the main thread, requires "aps" and "mps.appid" in
 * the payload, and builds an intent carrying the raw JSON, its bytes and the stored GCM PSID. A
 * screen wake lock held in the wakeLock field is acquired just before the broadcast and released
 * right after it. Upstream send results are only logged.
 */
package m.client.push.library.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import m.client.push.library.common.PushLog;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ## GCM(Google Cloud Messaging)
 * GCM message is received and broadcast in attached application.
 */
public class GCMIntentService extends GcmListenerService {
    public static final String TAG = "GCMIntentService";


    /**
     * GCM message received
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The payload is read from the "message" key; a missing key gives null, which
        // generateNotification drops.
        String revMessage =  data.getString("message");
        Log.i(TAG, "Gcm Received message:" + revMessage);
        generateNotification(revMessage);
    }

    /**
     * GCM deliver the deleted message notification
     */
    @Override
    public void onDeletedMessages() {
        PushLog.i(TAG, "Gcm Received deleted messages notification");
        // A fixed marker string is passed through the same parsing path as a real payload.
        String message = "gcm_deleted";
        generateNotification(message);
    }

    /**
     * Upstream message sent confirmation
     */
    @Override
    public void onMessageSent(String msgId) {
        PushLog.i(TAG, "Upstream message sent. Id=" + msgId);
    }

    /**
     * Upstream message send error
     */
    @Override
    public void onSendError(String msgId, String error) {
        PushLog.i(TAG, "Upstream message send error. Id=" + msgId + ", error" + error);
    }


    /**
     * Create message to pass `BroadcastReceiver` by parsing a received message in Service
     * @param jsonString
     */
    private void generateNotification(final String jsonString) {
        /*
         * Screen wake etc for acquiring `Context` use handler in LooperThread
         */
        Handler handler =  new Handler(Looper.getMainLooper());
        // Posting to the main looper means every setScreenLock call made from here runs on one
        // thread, so this path never touches the shared wakeLock field concurrently.
        handler.post(new Runnable() {
            @Override
            public void run() {
                GCMReceiverService receiverService = new GCMReceiverService() {
                    @Override
                    public void taskCompleted(String resultCode, String resultMsg) {
                        PushLog.d("generateNotification", "#### task Completed! resultCode : " + resultCode);
                    }
                };

                // GCM  json data parsing
                try {
                    // Null or empty payloads are logged and dropped without a broadcast.
                    if(TextUtils.isEmpty(jsonString)){
                        PushLog.d(TAG, "jsonString::: " + jsonString);
                        return;

                    }

                    JSONObject rootJsonObj = new JSONObject(jsonString);

                    // getJSONObject and getString throw JSONException when a key is missing. A
                    // payload without "aps", "mps" or "mps.appid" therefore ends in the catch
                    // below and is not broadcast.
                    JSONObject apnsJsonObj = rootJsonObj.getJSONObject("aps");
                    JSONObject mpsJsonObj = rootJsonObj.getJSONObject("mps");
                    String appId = mpsJsonObj.getString("appid");

                    // Prefixing the package name keeps the action distinct for each host app, in
                    // the same way as the registration completion actions.
                    String sendAction = getApplicationContext().getPackageName() + ".GCM_MESSAGE_ARRIVED";

                    PushLog.d("generateNotification", "sendAction:: " + sendAction + "Body:: " + jsonString);

                    Intent intent = new Intent(sendAction);
                    intent.putExtra("JSON", jsonString);
                    intent.putExtra("PSID", PushUtils.getStringFromStorage("GCM_PSID", getApplicationContext()));
                    intent.putExtra("ORIGINAL_PAYLOAD_STRING", jsonString);
                    // The same payload is sent three times: under "JSON", under
                    // "ORIGINAL_PAYLOAD_STRING", and as bytes in the platform default charset.
                    intent.putExtra("ORIGINAL_PAYLOAD_BYTES", jsonString.getBytes());

                    if (PushUtils.higherVersion3dot1()){
                        // Without this flag, broadcasts skip apps in the stopped state, so a
                        // stopped host app would not receive the message.
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    }

                    // The lock is taken only around the sendBroadcast call; setScreenLock(false)
                    // releases it and clears the field.
                    setScreenLock(true, getApplicationContext());
                    getApplicationContext().sendBroadcast(intent);
                    setScreenLock(false, getApplicationContext());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * `PowerManager.WakeLock` change variables
     */
    PowerManager.WakeLock wakeLock = null;

    /**
     * Change `WakeLock` value of the `PowerManager`
     * @param state
     * @param context
     */
    @SuppressLint("Wakelock")
    private void setScreenLock(boolean state, Context context) {
        // The lock is created lazily and again after each release, because the false branch sets
        // the field back to null.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed. ON_AFTER_RELEASE resets the
            // user activity timer on release, so the screen stays on a little longer.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "POWER");
        }

        if (state) {
            wakeLock.acquire();
        } else {
            // Releasing a wake lock that is not held throws, so isHeld is checked first.
            if (wakeLock.isHeld()) wakeLock.release();
            wakeLock = null;
        }
    }/* setScreenLock */
}
