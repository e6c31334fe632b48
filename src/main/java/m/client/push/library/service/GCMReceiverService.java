/*
 * Maps GCM push-server operations onto request codes passed to the inherited pushServiceTask;
 * concrete subclasses supply taskCompleted. registService chooses the request from the stored
 * GCM_PSID and a stored update date. With no PSID it sends a first registration, and with a
 * different PSID it sends an update with the old one attached. With a matching PSID, a date check
 * either asks the server to confirm registration or reports it as already registered.
 * checkOnService and updatePushServiceDate reuse that date test, each with its own storage keys.
 */
package m.client.push.library.service;

import android.content.Context;

import m.client.push.library.common.PushConstants;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.common.SendMessageInfo;
import m.client.push.library.utils.DateUtils;
import m.client.push.library.utils.PushUtils;

/**
 * ## GCM receiver service
 * Registered service: Registration request to PushServer for using PushService. `PushHandler` is handled by the receiving channel.
 */
public abstract class GCMReceiverService extends ReceiverService {
    private final static String TAG = GCMReceiverService.class.getSimpleName();
    /*
     * Client registration request processing
     */

    /**
     * Register Push Service
     * @param context
     * @param pushServiceInfo
     */
    public void registService(Context context, PushServiceInfo pushServiceInfo) {
        // The PSID saved under "GCM_PSID" is compared with the token the caller just set, to tell
        // a new device, a changed token and an unchanged one apart.
        String localPsid = PushUtils.getStringFromStorage("GCM_PSID", context);

        // An empty stored PSID means no earlier registration, so the first-registration request is
        // sent.
        if (localPsid.equals("")) {
            pushServiceTask(context, pushServiceInfo, REGISTER_PUSHSERVICE);
            PushLog.d(TAG, "#### registService: REGISTER_PUSHSERVICE 1");
        } else if (!localPsid.equals(pushServiceInfo.getPsid())) {
            // The previous PSID is attached to the update request next to the new PSID the caller
            // set.
            pushServiceInfo.setOldPsid(localPsid);
            pushServiceTask(context, pushServiceInfo, UPDATE_PUSHSERVICE);
            PushLog.d(TAG, "#### registService: UPDATE_PUSHSERVICE 2");
        } else {
            DateUtils dateUtil = new DateUtils();

            // The interval in days comes from storage key "1", and the last update date from key
            // "0".
            int chkIntervalDay = PushUtils.getIntFromStorage("1", context, PushConstants.INITIAL_INTERVAL_UPDATEDAY);
            String localUpdateDate = PushUtils.getStringFromStorage("0", context, "0");
            // parseInt throws NumberFormatException if the stored date is not a plain integer, and
            // that exception leaves this method.
            final int chkLocalUpdateDate = Integer.parseInt(localUpdateDate);
            // The cutoff is getDate's value for chkIntervalDay days back, as an int; a stored date
            // below it counts as stale.
            final int chkDate = Integer.parseInt(dateUtil.getDate(-1 * chkIntervalDay, ""));

            PushLog.d(TAG, "### registService localUpdateDate:" + localUpdateDate + ", chkDate:" + chkDate);

            // Only the "user" policy can skip the server check. A stored "0" or a date below the
            // cutoff sends CHECK_ON_PUSHSERVICE; otherwise REGISTERED_PUSHSERVICE is sent. For
            // example, stored 5 against cutoff 7 gives 5 < 7 and a check, while stored 9 is
            // reported as registered. Any other policy always checks, and getServerPolicy must not
            // be null here.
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
        // Every field comes from storage or the app rather than the caller, and DEVICE_ID is read
        // from storage here, not from PushUtils.getDeviceId.
        PushServiceInfo pushServiceInfo = new PushServiceInfo();
        pushServiceInfo.setAppId(PushUtils.getAppId(context));
        pushServiceInfo.setDeviceId(PushUtils.getStringFromStorage("DEVICE_ID", context));
        pushServiceInfo.setPnsid("GCM");
        pushServiceInfo.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
        pushServiceInfo.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));

        pushServiceTask(context, pushServiceInfo, UNREG_PUSHSERVICE);
    }

    /**
     * Check PushService
     * @param context
     * @param pushServiceInfo
     */
    public void checkOnService(Context context, PushServiceInfo pushServiceInfo) {
        // Uses storage key "2" and the two-day constant for the interval. Unlike registService, it
        // sends nothing when the stored date is recent.
        int chkIntervalDay = PushUtils.getIntFromStorage("2", context, PushConstants.INITIAL_INTERVAL_UPDATETWODAY);
        String localUpdateDate = PushUtils.getStringFromStorage("0", context, "0");

        DateUtils dateUtil = new DateUtils();
        final int chkLocalUpdateDate = Integer.parseInt(localUpdateDate);
        final int chkDate = Integer.parseInt(dateUtil.getDate(-1 * chkIntervalDay, ""));

        if ("0".equals(localUpdateDate) || chkLocalUpdateDate < chkDate) {
            pushServiceTask(context, pushServiceInfo, CHECK_ON_PUSHSERVICE);
            PushLog.d(TAG, "#### registService ~~! CHECK_ON_PUSHSERVICE");
        }
    }

    /**
     * Register PushService and PushUser simultaneously
     * @param context
     * @param pushServiceInfo
     */
    public void registServiceAndUser(Context context, PushServiceInfo pushServiceInfo) {
        // Service and user are registered in a single request, with no PSID or date check as in
        // registService.
        pushServiceTask(context, pushServiceInfo, REGISTER_SERVICE_AND_USER);
    }

    /*
     * PushUser registration
     */

    /**
     * PushUser registration
     * @param context
     * @param pushServiceInfo
     */
    public void registPushUser(Context context, PushServiceInfo pushServiceInfo) {
        pushServiceTask(context, pushServiceInfo, REGISTER_USER);
    }

    /**
     * PushUser registration cancellation
     * @param context
     * @param pushServiceInfo
     */
    public void unregistPushUser(Context context, PushServiceInfo pushServiceInfo) {
        pushServiceTask(context, pushServiceInfo, UNREGISTER_USER);
    }

    /**
     * PushService update date saving
     * @param context
     * @param pushServiceInfo
     */
    public void updatePushServiceDate(Context context, PushServiceInfo pushServiceInfo) {
        PushLog.d(TAG, "##### upPushServiceDate call");

        DateUtils dateUtil = new DateUtils();

        int chkIntervalDay = PushUtils.getIntFromStorage("1", context, PushConstants.INITIAL_INTERVAL_UPDATEDAY);
        String strLocalUpdateDate = PushUtils.getStringFromStorage("0", context, "0");
        final int checkLocalUpdateDate = Integer.parseInt(strLocalUpdateDate);
        final int checkDate = Integer.parseInt(dateUtil.getDate(-1 * chkIntervalDay, ""));

        PushLog.d(TAG, "######### checkLocalUpdateDate:" + strLocalUpdateDate + " ::: checkDate:" + checkDate);

        // This is the same staleness test as registService. A missing or stale date sends the
        // check request, and a fresh one reports the service as registered.
        if ("0".equals(strLocalUpdateDate) || checkLocalUpdateDate < checkDate) {
            pushServiceTask(context, pushServiceInfo, CHECK_ON_PUSHSERVICE);
        } else {
            pushServiceTask(context, pushServiceInfo, REGISTERED_PUSHSERVICE);
        }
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
        // Sent-acks and read-acks both carry a ReadMessageInfo and differ only in the request
        // code.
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

    public void sendMessage(Context context, SendMessageInfo sendMsgInfo) {
        pushServiceTask(context, sendMsgInfo, SEND_MESSAGE);
    }

    /**
     * Does nothing for GCM, so no server config request is sent on this channel; the UPNS variant
     * sends GET_SERVER_CONFIG.
     */
    @Override
    public void getServerConfig(Context context) {

    }

    /**
     * The group name string itself is the payload passed to pushServiceTask.
     */
    public void regGroup(Context context, String groupName){
        pushServiceTask(context, groupName, REG_GROUP);
    }

    public void unregGroup(Context context, String groupName){
        pushServiceTask(context, groupName, UNREG_GROUP);
    }
}
