/*
 * Turns package-prefixed request broadcasts into GCM push-server operations and reports each
 * outcome as another broadcast. onReceive first loads the push configuration through PushHandler
 * and stores the context, then matches the action against "<package>.GCM_..." names. For each
 * match it reads the serialized request extra, creates an anonymous GCMReceiverService, and calls
 * the matching service method. That service's taskCompleted callback sends
 * "<package>...._COMPLETELED" with RESULT and RESULT_MSG extras. The callbacks use the mContext
 * field, so the context stored at the start of onReceive is the one results are broadcast through.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import m.client.push.library.PushHandler;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.common.SendMessageInfo;
import m.client.push.library.service.GCMReceiverService;
import m.client.push.library.service.ReceiverService;

/**
 * The Class GcmActionReceiver.
 * <p>
 * 각 GCM Action들에 대한 Broadcast Receiver Class. 
 * </p>
 */
public class GcmActionReceiver extends BroadcastReceiver {
	
	/** The Constant TAG. */
	private final static String TAG = GcmActionReceiver.class
			.getSimpleName();
	
	/** The m context. */
	private Context mContext;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// The configuration is loaded before any dispatch so that the service calls below run with
		// it already in place.
		PushHandler.getInstance().initPushConfigInfo(context);
		// The field must be set before matching because both the action names and the callbacks
		// read it; a later onReceive on the same instance overwrites it.
		this.mContext = context;

		Log.d(TAG, "[GcmActionReceiver] gcm onReceive PACKAGE NAME: "
				+ mContext.getPackageName());

		// getAction must not be null, because equals is called on it; prefixing with the package
		// name means only this package's actions match.
		if (intent.getAction().equals(mContext.getPackageName()+".GCM_REG_PUSHSERVICE")) {
			// The request comes from the "regist_push_info" extra; if the extra is missing, null
			// is passed on to the service.
			PushServiceInfo pushServiceInfo = (PushServiceInfo) intent
					.getSerializableExtra("regist_push_info");
			ReceiverService receiverService = new GCMReceiverService() {

				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG,
							"[GcmActionReceiver] ACTION_REG_PUSHSERVICE task Completed! resultCode: "
									+ resultCode);

					// The callback builds its result action from the stored context, so listeners
					// register for "<package>.REG_PUSHSERVICE_COMPLETELED".
					Intent resultIntent = new Intent(mContext.getPackageName()+".REG_PUSHSERVICE_COMPLETELED");
					resultIntent.putExtra("RESULT", resultCode);
					resultIntent.putExtra("RESULT_MSG", resultMsg);

					mContext.sendBroadcast(resultIntent);
				}

			};

			// The callback is defined before this call because the service reports its result
			// through taskCompleted.
			receiverService.registService(context, pushServiceInfo);
		}else if (intent.getAction().equals(mContext.getPackageName()+".GCM_REG_SERVICE_AND_USER")) {
			PushServiceInfo pushServiceInfo = (PushServiceInfo) intent
					.getSerializableExtra("regist_push_info");
			ReceiverService receiverService = new GCMReceiverService() {

				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG,
							"[GcmActionReceiver] ACTION_REG_PUSHSERVICE task Completed! resultCode: "
									+ resultCode);

					Intent resultIntent = new Intent(mContext.getPackageName()+".REG_SERVICE_AND_USER_COMPLETELED");
					resultIntent.putExtra("RESULT", resultCode);
					resultIntent.putExtra("RESULT_MSG", resultMsg);

					mContext.sendBroadcast(resultIntent);
				}

			};

			// The same extra as plain registration is read, but registServiceAndUser runs and the
			// result goes out under its own action name.
			receiverService.registServiceAndUser(context, pushServiceInfo);
		}else if (intent.getAction().equals(mContext.getPackageName()+".GCM_UPDATE_PUSHSERVICE_DATE")) {
			PushServiceInfo pushServiceInfo = (PushServiceInfo) intent
					.getSerializableExtra("regist_push_info");
			ReceiverService receiverService = new GCMReceiverService() {

				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG,
							"[GcmActionReceiver] ACTION_GCM_UPDATE_PUSHSERVICE_DATE task Completed! resultCode: "
									+ resultCode);

					// The date update reports under the same result action as plain registration,
					// so a listener cannot tell the two apart by action alone.
					Intent resultIntent = new Intent(mContext.getPackageName()+".REG_PUSHSERVICE_COMPLETELED");
					resultIntent.putExtra("RESULT", resultCode);
					resultIntent.putExtra("RESULT_MSG", resultMsg);

					mContext.sendBroadcast(resultIntent);
				}

			};

			receiverService.updatePushServiceDate(context, pushServiceInfo);
		} else if (intent.getAction().equals(mContext.getPackageName()+".GCM_UNREG_PUSHSERVICE")) {
			// Unregistering the service reads no extra; only the context is passed to the service.
			ReceiverService receiverService = new GCMReceiverService() {

				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG,
							"[GcmActionReceiver] ACTION_REG_PUSHSERVICE task Completed! resultCode: "
									+ resultCode);

					Intent resultIntent = new Intent(mContext.getPackageName()+".UNREG_PUSHSERVICE_COMPLETELED");
					resultIntent.putExtra("RESULT", resultCode);
					resultIntent.putExtra("RESULT_MSG", resultMsg);

					mContext.sendBroadcast(resultIntent);
				}
			};

			receiverService.unRegistService(context);
		} else if (intent.getAction().equals(mContext.getPackageName()+".GCM_REG_USER")) {
			PushServiceInfo pushServiceInfo = (PushServiceInfo) intent
					.getSerializableExtra("regist_push_info");
			ReceiverService receiverService = new GCMReceiverService() {

				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG,
							"[GcmActionReceiver] ACTION_REG_USER task Completed! resultCode: "
									+ resultCode);

					Intent resultIntent = new Intent(mContext.getPackageName()+".REG_USER_COMPLETELED");
					resultIntent.putExtra("RESULT", resultCode);
					resultIntent.putExtra("RESULT_MSG", resultMsg);

					mContext.sendBroadcast(resultIntent);
				}
			};

			// User registration reads the shared "regist_push_info" extra and reports through
			// REG_USER_COMPLETELED.
			receiverService.registPushUser(context, pushServiceInfo);
		} else if (intent.getAction().equals(mContext.getPackageName()+".GCM_UNREG_USER")) {
			PushServiceInfo pushServiceInfo = (PushServiceInfo) intent
					.getSerializableExtra("regist_push_info");
			ReceiverService receiverService = new GCMReceiverService() {

				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG,
							"[GcmActionReceiver] ACTION_UNREG_USER task Completed! resultCode: "
									+ resultCode);

					Intent resultIntent = new Intent(mContext.getPackageName()+".UNREG_USER_COMPLETELED");
					resultIntent.putExtra("RESULT", resultCode);
					resultIntent.putExtra("RESULT_MSG", resultMsg);

					mContext.sendBroadcast(resultIntent);
				}
			};

			// User unregistration also takes a PushServiceInfo from "regist_push_info".
			receiverService.unregistPushUser(context, pushServiceInfo);
		} else if (intent.getAction().equals(mContext.getPackageName()+".GCM_SEND_MESSAGE")) {
			// Message sending uses a SendMessageInfo stored under "send_msg_info", not a
			// PushServiceInfo.
			SendMessageInfo sendMessageInfo = (SendMessageInfo) intent
					.getSerializableExtra("send_msg_info");
			ReceiverService receiverService = new GCMReceiverService() {

				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG,
							"[GcmActionReceiver] ACTION_SEND_MESSAGE task Completed! resultCode: "
									+ resultCode);

					Intent resultIntent = new Intent(mContext.getPackageName()+".SEND_MESSAGE_COMPLETELED");
					resultIntent.putExtra("RESULT", resultCode);
					resultIntent.putExtra("RESULT_MSG", resultMsg);

					mContext.sendBroadcast(resultIntent);
				}
			};

			receiverService.sendMessage(context, sendMessageInfo);
		} else if (intent.getAction().equals(mContext.getPackageName()+".GCM_READ_CONFIRM")) {
			ReadMessageInfo readMessageInfo = (ReadMessageInfo) intent
					.getSerializableExtra("read_msg_info");
			ReceiverService receiverService = new GCMReceiverService() {

				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG,
							"[GcmActionReceiver] ACTION_READ_CONFIRM task Completed! resultCode: "
									+ resultCode);

					Intent resultIntent = new Intent(mContext.getPackageName()+".READ_CONFIRM_COMPLETELED");
					resultIntent.putExtra("RESULT", resultCode);
					resultIntent.putExtra("RESULT_MSG", resultMsg);

					mContext.sendBroadcast(resultIntent);
				}
			};

			// The read confirmation takes a ReadMessageInfo from "read_msg_info" and is sent with
			// sendReadAck.
			receiverService.sendReadAck(context, readMessageInfo);
		}else if (intent.getAction().equals(mContext.getPackageName()+".GCM_RECEIVE_CONFIRM")) {
			// The receive confirmation reuses the ReadMessageInfo type but reads it from
			// "receive_msg_info" and sends it with sendSentAck.
			ReadMessageInfo readMessageInfo = (ReadMessageInfo) intent
					.getSerializableExtra("receive_msg_info");
			ReceiverService receiverService = new GCMReceiverService() {

				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG,
							"[GcmActionReceiver] ACTION_GCM_RECEIVE_CONFIRM task Completed! resultCode: "
									+ resultCode);

					Intent resultIntent = new Intent(mContext.getPackageName()+".RECEIVE_CONFIRM_COMPLETELED");
					resultIntent.putExtra("RESULT", resultCode);
					resultIntent.putExtra("RESULT_MSG", resultMsg);

					mContext.sendBroadcast(resultIntent);
				}
			};

			receiverService.sendSentAck(context, readMessageInfo);
		} else {
			// Unmatched actions are only logged, and no result broadcast is sent for them.
			Log.d(TAG, "Not supported GCM action!");
		}

	}
}
