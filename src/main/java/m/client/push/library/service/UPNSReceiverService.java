/*
 * Uses the same request mapping as the GCM receiver, but for the UPNS channel, with the stored
 * PSID kept under "UPNS_PSID". registService makes the same choice between register, update and
 * date check, and callers subclass it to receive taskCompleted results. It differs from the GCM
 * version in three places: unRegistService also stops UPNSService, updatePushServiceDate only
 * logs, and getServerConfig sends a GET_SERVER_CONFIG request with no payload.
 */
package m.client.push.library.service;

import android.content.Context;
import android.util.Log;

import m.client.push.library.common.PushConstants;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.common.SendMessageInfo;
import m.client.push.library.utils.DateUtils;
import m.client.push.library.utils.PushUtils;

/**
 * Abstract, so callers use it through a subclass, as the token refresh code does with the GCM
 * variant.
 */
public abstract class UPNSReceiverService extends ReceiverService{
    private final static String TAG = UPNSReceiverService.class.getSimpleName();

    /*
     * Client registration request processing
     */

    /**
     * Register Push Service
     * @param context
     * @param pushServiceInfo
     */
    public void registService(Context context, PushServiceInfo pushServiceInfo) {
        // Reads the UPNS PSID, which is stored apart from the GCM one, so the two channels track
        // their registrations separately.
        String localPsid = PushUtils.getStringFromStorage("UPNS_PSID", context);

        if (localPsid.equals("")) {
            pushServiceTask(context, pushServiceInfo, REGISTER_PUSHSERVICE);

            PushLog.d(TAG, "#### registService: REGISTER_PUSHSERVICE 1");

        } else if (!localPsid.equals(pushServiceInfo.getPsid())) {
            // The old PSID is attached, so the update request carries both the stored and the new
            // value.
            pushServiceInfo.setOldPsid(localPsid);
            pushServiceTask(context, pushServiceInfo, UPDATE_PUSHSERVICE);

            PushLog.d(TAG, "#### registService: UPDATE_PUSHSERVICE 2");

        } else {
            // The interval comes from storage key "1" and the last update date from key "0". Both
            // dates go through parseInt, which throws NumberFormatException on a non-numeric
            // stored value.
            int chkIntervalDay = PushUtils.getIntFromStorage("1", context, PushConstants.INITIAL_INTERVAL_UPDATEDAY);
            String localUpdateDate = PushUtils.getStringFromStorage("0", context, "0");

            DateUtils dateUtil = new DateUtils();
            final int chkLocalUpdateDate = Integer.parseInt(localUpdateDate);
            final int chkDate = Integer.parseInt(dateUtil.getDate(-1 * chkIntervalDay, ""));

            PushLog.d(TAG, "### registService localUpdateDate:" + localUpdateDate + ", chkDate:" + chkDate);

            // Under the "user" policy, a stored "0" or a date below the cutoff sends
            // CHECK_ON_PUSHSERVICE; otherwise REGISTERED_PUSHSERVICE is sent. For example, stored
            // 5 with cutoff 7 checks, and stored 9 does not. Other policies always check.
            if (pushServiceInfo.getServerPolicy().equals("user")) {
                if ("0".equals(localUpdateDate) || chkLocalUpdateDate < chkDate) {
                    pushServiceTask(context, pushServiceInfo, CHECK_ON_PUSHSERVICE);

                    PushLog.d(TAG, "#### registService: CHECK_ON_PUSHSERVICE 3");
                } else {
                    pushServiceTask(context, pushServiceInfo, REGISTERED_PUSHSERVICE);

                    PushLog.d(TAG, "#### registService: REGISTERED_PUSHSERVICE 4");
                }
            } else {
                pushServiceTask(context, pushServiceInfo, CHECK_ON_PUSHSERVICE);

                PushLog.d(TAG, "#### registService: CHECK_ON_PUSHSERVICE 5");
            }
        }
    }

    /**
     * UnRegister Push Service
     * @param context
     */
    public void unRegistService(Context context) {
        // Built only from stored values; the PSID sent is the one currently saved under
        // "UPNS_PSID".
        PushServiceInfo pushServiceBean = new PushServiceInfo();
        pushServiceBean.setAppId(PushUtils.getAppId(context));
        pushServiceBean.setDeviceId(PushUtils.getStringFromStorage("DEVICE_ID", context));
        pushServiceBean.setPnsid("UPNS");
        pushServiceBean.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
        pushServiceBean.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

        pushServiceTask(context, pushServiceBean, UNREG_PUSHSERVICE);

        // Runs as soon as pushServiceTask returns; this method does not wait for taskCompleted.
        UPNSService.actionStop(context);

    }

    /**
     * Check PushService
     * @param context
     * @param pushServiceInfo
     */
    public void checkOnService(Context context, PushServiceInfo pushServiceInfo) {
        // Storage key "2" and the two-day constant set the interval; a recent stored date means no
        // request at all.
        int chkIntervalDay = PushUtils.getIntFromStorage("2", context, PushConstants.INITIAL_INTERVAL_UPDATETWODAY);
        String localUpdateDate = PushUtils.getStringFromStorage("0", context, "0");

        DateUtils dateUtil = new DateUtils();
        final int chkLocalUpdateDate = Integer.parseInt(localUpdateDate);
        final int chkDate = Integer.parseInt(dateUtil.getDate(-1 * chkIntervalDay, ""));

        if ("0".equals(localUpdateDate) || chkLocalUpdateDate < chkDate) {
            pushServiceTask(context, pushServiceInfo, CHECK_ON_PUSHSERVICE);

            Log.d(TAG, "#### registService ~~! CHECK_ON_PUSHSERVICE 79");
        }
    }


    /**
     * Register PushService and PushUser simultaneously
     * @param context
     * @param upnsServiceInfo
     */
    public void registServiceAndUser(Context context, PushServiceInfo upnsServiceInfo) {
        pushServiceTask(context, upnsServiceInfo, REGISTER_SERVICE_AND_USER);
    }

    /*
     * PushUser registration
     */

    /**
     * PushUser registration
     * @param context
     * @param upnsServiceInfo
     */
    public void registPushUser(Context context, PushServiceInfo upnsServiceInfo) {
        pushServiceTask(context, upnsServiceInfo, REGISTER_USER);
    }

    /**
     * PushUser registration cancellation
     * @param context
     * @param upnsServiceInfo
     */
    public void unregistPushUser(Context context, PushServiceInfo upnsServiceInfo) {
        pushServiceTask(context, upnsServiceInfo, UNREGISTER_USER);
    }

    /**
     * PushService update date saving
     * @param context
     * @param pushServiceInfo
     */
    public void updatePushServiceDate(Context context, PushServiceInfo pushServiceInfo) {
        // For UPNS this only logs, so neither CHECK_ON_PUSHSERVICE nor REGISTERED_PUSHSERVICE is
        // sent.
        PushLog.d(TAG, "Not supported UPNS.");
    }

    /*
     * Message transmission
     */

    /**
     * Send received to the Push
     * @param context
     * @param readMsgInfo
     */
    public void sendSentAck(Context context, ReadMessageInfo readMsgInfo) {
        pushServiceTask(context, readMsgInfo, SENT_MSG_ACK);
    }

    /**
     * Read-Ack to the Push transmission
     * @param context
     * @param readMsgInfo
     */
    public void sendReadAck(Context context, ReadMessageInfo readMsgInfo) {
        pushServiceTask(context, readMsgInfo, READ_MSG_ACK);
    }

    /**
     * Send a message through the Push
     * @param context
     * @param sendMsgInfo
     */
    public void sendMessage(Context context, SendMessageInfo sendMsgInfo) {
        pushServiceTask(context, sendMsgInfo, SEND_MESSAGE);
    }

    /*
     * 서버 콘피그 정보 수신.
     */
    @Override
    public void getServerConfig(Context context) {
        // Sends the request with a null payload; the GCM variant of this method sends nothing.
        pushServiceTask(context, null, GET_SERVER_CONFIG);
    }

    /*
     * Group
     */
    public void regGroup(Context context, String groupName){
        // The group name string is passed directly as the request payload.
        pushServiceTask(context, groupName, REG_GROUP);
    }

    public void unregGroup(Context context, String groupName){
        pushServiceTask(context, groupName, UNREG_GROUP);
    }
}
