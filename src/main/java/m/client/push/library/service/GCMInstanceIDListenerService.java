/*
 * Fetches a fresh GCM registration token when Google Play services reports a token refresh, then
 * re-registers the device with the push server. onTokenRefresh starts an AsyncTask whose
 * background step gets the token and fills a PushServiceInfo from stored identity values, device
 * data and the loaded push config. It then hands that info to a GCMReceiverService subclass. The
 * static PushHandler.sGcmRegType picks service-only registration or combined service-and-user
 * registration, and each branch reports completion with its own package-scoped broadcast.
 */
package m.client.push.library.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;

import java.io.IOException;

import m.client.push.library.PushHandler;
import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushConstants;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.utils.PushUtils;

/**
 * Get an `InstanceID` of GCM(Google Cloud Messaging) (RegisterID dedicated to device)
 */

public class GCMInstanceIDListenerService extends InstanceIDListenerService{

    @Override public void onTokenRefresh() {
        // The token request does network I/O, so it runs on the AsyncTask background thread rather
        // than on the thread that calls onTokenRefresh.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    final Context context = getApplicationContext();
                    final InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
                    // Loading the config also sets PushConstants.GCM_SENDER_ID in a fresh process.
                    PushConfigInfo pushConfigInfo = PushHandler.getInstance().getPushConfigInfo(context);
                    // The config must be loaded on the line above before this call, because the
                    // sender ID read here depends on that load.
                    final String regId = instanceID.getToken(PushConstants.GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                    /*
                     * PushServiceInfo creation with GCM parameters
                     */
                    PushServiceInfo pushServiceInfo = new PushServiceInfo();
                    pushServiceInfo.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
                    pushServiceInfo.setCname(PushUtils.getStringFromStorage("CNAME", context, "GUEST"));
                    pushServiceInfo.setAppId(PushUtils.getAppId(context));
                    pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
                    pushServiceInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
                    pushServiceInfo.setPnsid("GCM");
                    // The new token becomes the PSID. registService compares it with the stored
                    // GCM_PSID to choose first registration, update or check.
                    pushServiceInfo.setPsid(regId);
                    pushServiceInfo.setVersion(pushConfigInfo.getVersion());
                    // In registService, the server policy decides whether a recent stored update
                    // date may skip the server check; only "user" allows that.
                    pushServiceInfo.setServerPolicy(pushConfigInfo.getServerPolicy());
                    pushServiceInfo.setReceivertServerUrl(pushConfigInfo.getReceiverServerUrl());
                    /*
                     * Do Register User-or-Service
                     */
                    if (PushHandler.sGcmRegType == PushHandler.REG_SERVICE_ONLY) {
                        // GCMReceiverService is abstract, so each branch supplies an anonymous
                        // subclass whose taskCompleted turns the result into a broadcast to the
                        // host app.
                        GCMReceiverService receiverService = new GCMReceiverService() {
                            @Override
                            public void taskCompleted(String resultCode, String resultMsg) {
                                PushLog.d("GCMInstanceIDListenerService", "#### task Completed! resultCode : " + resultCode);
                                // The action is prefixed with the package name so that each host
                                // app gets its own action string. Receivers find the result code
                                // under "RESULT" and the result message under "RESULT_MSG".
                                Intent intent = new Intent(context.getPackageName() + ".REG_PUSHSERVICE_COMPLETELED");
                                intent.putExtra("RESULT", resultCode);
                                intent.putExtra("RESULT_MSG", resultMsg);
                                context.sendBroadcast(intent);
                            }
                        };
                        receiverService.registService(context, pushServiceInfo);

                    } else {
                        // Any sGcmRegType other than REG_SERVICE_ONLY takes this branch and
                        // registers service and user in one request.
                        GCMReceiverService receiverService = new GCMReceiverService() {
                            @Override
                            public void taskCompleted(String resultCode, String resultMsg) {
                                Log.d("GCMInstanceIDListenerService", "#### task Completed! resultCode : " + resultCode);
                                Intent intent = new Intent(context.getPackageName() + ".REG_SERVICE_AND_USER_COMPLETELED");
                                intent.putExtra("RESULT", resultCode);
                                intent.putExtra("RESULT_MSG", resultMsg);
                                context.sendBroadcast(intent);
                            }
                        };
                        receiverService.registServiceAndUser(context, pushServiceInfo);

                    }
                } catch (IOException e) {
                    // When getToken throws IOException, the task ends here, before any
                    // registration request or completion broadcast.
                    e.printStackTrace();
                }
                // The result is never read; all the work is done through the callbacks and
                // broadcasts above.
                return null;
            }
        }.execute(null, null, null);
    }
}
