/*
 * Receives MQTT events for the UPNS connection. Each arriving message is re-sent inside the app as
 * a package-scoped broadcast carrying the payload and the stored PSID, and a lost connection asks
 * UPNSService to reconnect. A static timestamp of the last arrival is shared by all instances, so
 * a keep-alive check can ask whether the link has gone quiet without holding a callback.
 */
package m.client.push.library.mqtt;

import android.content.Context;
import android.content.Intent;

import m.client.push.library.common.PushLog;
import m.client.push.library.service.UPNSService;
import m.client.push.library.utils.PushUtils;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * UPNS(MQTT) 수신 콜백.
 * 메시지 도착 시 "<package>.UPNS_MESSAGE_ARRIVED" 를 이 앱 안으로 broadcast 하고, 연결이 끊기면 UPNSService 에 재접속을 요청한다.
 */
public class UPNSCallback implements MqttCallback {
    private static final String TAG = UPNSCallback.class.getSimpleName();

    // 마지막 수신 시간 (keepAlive 의 ping 여부 판단)
    private static long mLastReceivedTime = System.currentTimeMillis();

    private Context mContext;

    public UPNSCallback(Context context) {
        mContext = context;
        mLastReceivedTime = System.currentTimeMillis();
    }

    /**
     * maxIdleMillis 동안 아무것도 수신하지 않았으면 true.
     */
    public static boolean checkPingTime(long maxIdleMillis) {
        // Example: with maxIdleMillis 60000 and the last message 61 s ago, 61000 >= 60000 gives
        // true; just after a new callback is built it gives false until the interval passes.
        return System.currentTimeMillis() - mLastReceivedTime >= maxIdleMillis;
    }

    @Override
    public void connectionLost(Throwable cause) {
        PushLog.d(TAG, "[UPNSCallback] connectionLost: " + cause);
        // Reconnection is left to UPNSService rather than done here.
        UPNSService.actionReconnect(mContext);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        mLastReceivedTime = System.currentTimeMillis();
        // Decoded as UTF-8; the raw bytes go along as well in ORIGINAL_PAYLOAD_BYTES.
        String payload = new String(message.getPayload(), "UTF-8");
        PushLog.d(TAG, "[UPNSCallback] messageArrived id: " + message.getId() + " payload: " + payload);

        Intent intent = new Intent(mContext.getPackageName() + ".UPNS_MESSAGE_ARRIVED");
        // setPackage keeps the broadcast inside this app, so only its own receivers get the
        // payload.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("JSON", payload);
        // PSID read from encrypted storage at arrival time, not cached in the callback.
        intent.putExtra("PSID", PushUtils.getStringFromStorage("UPNS_PSID", mContext));
        intent.putExtra("ORIGINAL_PAYLOAD_STRING", payload);
        intent.putExtra("ORIGINAL_PAYLOAD_BYTES", message.getPayload());
        intent.putExtra("MSGID", String.valueOf(message.getId()));
        mContext.sendBroadcast(intent);
    }
}
