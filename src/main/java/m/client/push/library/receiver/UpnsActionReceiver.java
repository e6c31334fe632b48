/*
 * Routes push-service requests, which arrive as broadcasts, to UPNSReceiverService calls. There is
 * one branch per action string, each built from the receiving app's package name. Each branch
 * reads its serializable or string extra and passes it to a new anonymous UPNSReceiverService,
 * whose taskCompleted override turns the outcome into a reply broadcast. The receiving context is
 * kept in a field that those callbacks read when they run. Receive-confirm with status "1" and
 * subscribe go straight to static UPNSService calls instead.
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
import m.client.push.library.service.ReceiverService;
import m.client.push.library.service.UPNSReceiverService;
import m.client.push.library.service.UPNSService;

/**
 * Dispatches actions prefixed with this app's package name to UPNSReceiverService operations. Each
 * operation reports back by broadcasting "<package>.<OPERATION>_COMPLETELED", limited to this
 * package, with the result code in RESULT and the message in RESULT_MSG. Receiving-confirm with
 * status "1" and subscribe send no such broadcast.
 */
public class UpnsActionReceiver extends BroadcastReceiver {
	private static final String TAG = UpnsActionReceiver.class.getSimpleName();
	/**
	 * Set at the start of every onReceive. The anonymous callbacks and the static calls in the
	 * receive-confirm and subscribe branches read this field rather than the parameter, so they
	 * use whichever context was stored most recently.
	 */
	private Context mContext;
	
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// Runs on every broadcast, including unsupported actions, so push configuration is loaded
		// before any branch reaches the service layer.
		PushHandler.getInstance().initPushConfigInfo(context);
		
		Log.d(TAG, "[UpnsActionReceiver] upns onReceive PACKAGE NAME : " + mContext.getPackageName());
    	// An intent with no action gives null here, and the first equals call below then throws
    	// NullPointerException.
    	String action = intent.getAction();
    	
    	// Matching is exact and case-sensitive against the package name plus a suffix. For
    	// example, in package com.example the register action must be exactly
    	// "com.example.UPNS_REG_PUSHSERVICE".
    	if (action.equals(context.getPackageName() + ".UPNS_REG_PUSHSERVICE")) {
    		// If the extra is absent, the cast yields null, and that null is passed unchanged to
    		// registService.
    		PushServiceInfo registPushInfo = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
			// Overriding taskCompleted is the only place the reply is built, so the reply goes out
			// only if the service code calls this method.
			ReceiverService receiverService = new UPNSReceiverService() {
				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG, "[UpnsActionReceiver] ACTION_REG_PUSHSERVICE task Completed! resultCode: " + resultCode);
					Intent rIntent = new Intent(mContext.getPackageName() + ".REG_PUSHSERVICE_COMPLETELED");
					rIntent.setPackage(mContext.getPackageName());
					// Both extras are put as Strings, so listeners read RESULT and RESULT_MSG with
					// getStringExtra.
					rIntent.putExtra("RESULT", resultCode);
					rIntent.putExtra("RESULT_MSG", resultMsg);
					mContext.sendBroadcast(rIntent);
				}
			};    		
			receiverService.registService(context, registPushInfo);

    	} else if (action.equals(context.getPackageName()  + ".UPNS_UNREG_PUSHSERVICE")) {
			// Unregistering the service reads no extra, since unRegistService takes only the
			// context.
			ReceiverService receiverService = new UPNSReceiverService() {
				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG, "[UpnsActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! resultCode: " + resultCode);
					
					Intent rIntent = new Intent(mContext.getPackageName() + ".UNREG_PUSHSERVICE_COMPLETELED");
					rIntent.setPackage(mContext.getPackageName());
					rIntent.putExtra("RESULT", resultCode);
					rIntent.putExtra("RESULT_MSG", resultMsg);
					mContext.sendBroadcast(rIntent);
				}
			};    		
			receiverService.unRegistService(context);      		

    	} else if (action.equals(context.getPackageName() + ".UPNS_REG_SERVICE_AND_USER")) {
    		PushServiceInfo registPushInfo = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
			ReceiverService receiverService = new UPNSReceiverService() {
				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG, "[UpnsActionReceiver] ACTION_UPNS_REG_SERVICE_AND_USER task Completed! resultCode: " + resultCode);
					Intent rIntent = new Intent(mContext.getPackageName() + ".REG_SERVICE_AND_USER_COMPLETELED");
					rIntent.setPackage(mContext.getPackageName());
					rIntent.putExtra("RESULT", resultCode);
					rIntent.putExtra("RESULT_MSG", resultMsg);
					mContext.sendBroadcast(rIntent);
				}
			};    		
			receiverService.registServiceAndUser(context, registPushInfo);

    	} else if (action.equals(context.getPackageName() + ".UPNS_REG_USER")) {
			PushServiceInfo registPushInfo = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
			ReceiverService receiverService = new UPNSReceiverService() {
				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					// Unlike the other callbacks, this log line prints the reply action name
					// rather than the result code.
					Log.d(TAG, "[UpnsActionReceiver] ACTION_REG_USER task Completed! package Name: " + mContext.getPackageName() + ".REG_USER_COMPLETELED");
					Intent rIntent = new Intent(mContext.getPackageName() + ".REG_USER_COMPLETELED");
					rIntent.setPackage(mContext.getPackageName());
					rIntent.putExtra("RESULT", resultCode);
					rIntent.putExtra("RESULT_MSG", resultMsg);
					mContext.sendBroadcast(rIntent);
				}
			};     
			receiverService.registPushUser(context, registPushInfo);
      		
    	} else if (action.equals(context.getPackageName() + ".UPNS_UNREG_USER")) {
			// User unregistration reads the same regist_push_info key and type as registration, so
			// a sender can reuse one PushServiceInfo for both.
			PushServiceInfo registPushInfo = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
			ReceiverService receiverService = new UPNSReceiverService() {
				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG, "[UpnsActionReceiver] ACTION_UNREG_USER task Completed! resultCode: " + resultCode);
					Intent rIntent = new Intent(mContext.getPackageName() + ".UNREG_USER_COMPLETELED");
					rIntent.setPackage(mContext.getPackageName());
					rIntent.putExtra("RESULT", resultCode);
					rIntent.putExtra("RESULT_MSG", resultMsg);
					mContext.sendBroadcast(rIntent);
				}
			};  
			receiverService.unregistPushUser(context, registPushInfo);
      		
    	} else if (action.equals(context.getPackageName() + ".UPNS_SEND_MESSAGE")) {
    		// Message sending is the only branch that uses SendMessageInfo, read from the
    		// send_msg_info key.
    		SendMessageInfo sendMessageInfo = (SendMessageInfo) intent.getSerializableExtra("send_msg_info");
			ReceiverService receiverService = new UPNSReceiverService() {
				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG, "[UpnsActionReceiver] ACTION_SEND_MESSAGE task Completed! resultCode: " + resultCode);
					Intent rIntent = new Intent(mContext.getPackageName() + ".SEND_MESSAGE_COMPLETELED");
					rIntent.setPackage(mContext.getPackageName());
					rIntent.putExtra("RESULT", resultCode);
					rIntent.putExtra("RESULT_MSG", resultMsg);
					mContext.sendBroadcast(rIntent);
				}
			};       		
			receiverService.sendMessage(context, sendMessageInfo);
    		
    	} else if (action.equals(context.getPackageName() + ".UPNS_READ_CONFIRM")) {
			// Read-confirm reads key read_msg_info, while receive-confirm below reads
			// receive_msg_info; both are cast to ReadMessageInfo.
			ReadMessageInfo readMessageInfo = (ReadMessageInfo) intent.getSerializableExtra("read_msg_info");
			ReceiverService receiverService = new UPNSReceiverService() {
				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! resultCode: " + resultCode);
					Intent rIntent = new Intent(mContext.getPackageName() + ".READ_CONFIRM_COMPLETELED");
					rIntent.setPackage(mContext.getPackageName());
					rIntent.putExtra("RESULT", resultCode);
					rIntent.putExtra("RESULT_MSG", resultMsg);
					mContext.sendBroadcast(rIntent);
				}
			};
			receiverService.sendReadAck(context, readMessageInfo);
    		
    	} else if (intent.getAction().equals(context.getPackageName() + ".UPNS_RECEIVE_CONFIRM")) {
    		Log.d(TAG, "[UpnsActionReceiver] ACTION_UPNS_RECEIVE_CONFIRM");
      		// A missing receive_msg_info extra leaves this null, and getStatus on the next line
      		// then throws.
      		ReadMessageInfo receiveMessageInfo = (ReadMessageInfo) intent.getSerializableExtra("receive_msg_info");
      		
      		// Writing "1".equals keeps a null status from throwing; a null status falls into the
      		// else branch. For example, status "1" calls actionPubAck with the unique key and
      		// sends no reply, while status "2" or null calls sendSentAck and may reply with
      		// RECEIVE_CONFIRM_COMPLETELED.
      		if ("1".equals(receiveMessageInfo.getStatus())) {
      			// A static call that needs only the context and the message key, with no callback
      			// object.
      			UPNSService.actionPubAck(mContext, receiveMessageInfo.getMsgUniqueKey());
      		} else {
				ReceiverService receiverService = new UPNSReceiverService() {
					@Override
					public void taskCompleted(String resultCode, String resultMsg) {
						Log.d(TAG, "[UpnsActionReceiver] ACTION_UPNS_RECEIVE_CONFIRM task Completed! resultCode: " + resultCode);
						Intent rIntent = new Intent(mContext.getPackageName() + ".RECEIVE_CONFIRM_COMPLETELED");
						rIntent.setPackage(mContext.getPackageName());
						rIntent.putExtra("RESULT", resultCode);
						rIntent.putExtra("RESULT_MSG", resultMsg);
						mContext.sendBroadcast(rIntent);
					}
				}; 
				receiverService.sendSentAck(context, receiveMessageInfo);  
      		}

    	} else if (action.equals(context.getPackageName() + ".UPNS_REG_GROUP")) {
      		// The group is passed as a plain string from group_info, the same key the
      		// unregister-group branch reads; a missing extra gives null.
      		String groupName = intent.getStringExtra("group_info");
			ReceiverService receiverService = new UPNSReceiverService() {
				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! resultCode: " + resultCode);
					Intent rIntent = new Intent(mContext.getPackageName() + ".REG_GROUP_COMPLETELED");
					rIntent.setPackage(mContext.getPackageName());
					rIntent.putExtra("RESULT", resultCode);
					rIntent.putExtra("RESULT_MSG", resultMsg);
					mContext.sendBroadcast(rIntent);
				}
			};    		
			receiverService.regGroup(context, groupName);
    		
    	} else if (action.equals(context.getPackageName() + ".UPNS_UNREG_GROUP")) {
      		String groupName = intent.getStringExtra("group_info");
			ReceiverService receiverService = new UPNSReceiverService() {
				@Override
				public void taskCompleted(String resultCode, String resultMsg) {
					Log.d(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! resultCode: " + resultCode);
					Intent rIntent = new Intent(mContext.getPackageName() + ".UNREG_GROUP_COMPLETELED");
					rIntent.setPackage(mContext.getPackageName());
					rIntent.putExtra("RESULT", resultCode);
					rIntent.putExtra("RESULT_MSG", resultMsg);
					mContext.sendBroadcast(rIntent);
				}
			};   
			receiverService.unregGroup(context, groupName);

    	} else if (action.equals(context.getPackageName() + ".UPNS_SUBSCRIBE")) {
    		// Subscribe is a static call with no callback, so no completion broadcast follows.
    		UPNSService.actionSubscribe(mContext); 
    		
    	} else {
    		// Any unmatched action lands here and is only logged, including one whose prefix is
    		// another app's package name.
    		Log.d(TAG, "Not supported UPNS action!");
    	}
	}
}
