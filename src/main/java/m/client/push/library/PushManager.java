/*
 * Gives the app one shared entry point to the push library, and passes each request to the
 * PushHandler singleton: start, stop, register, unregister, user and group registration, receive
 * and read confirmations, agent control and stored data. Most methods first make sure
 * configuration is loaded. initPushServer loads it with optional extra data and sets
 * mIsInitialised, while the private initPushConfigInfo(context) path loads it without setting the
 * flag, so that path repeats on each call until initPushServer runs. Every unregisterPushService
 * overload clears the flag, so the next initPushServer reads configuration again. Several
 * overloads also persist an STB ID before delegating, and the confirmation methods parse a JSON
 * extra whose keys depend on the configured version and push type.
 */
package m.client.push.library;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import m.client.push.library.common.CheckUpPushAgent;
import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.network.PushNetworkManager;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <ul>
 * <li>업무 : Push Library에서 제공하는 기능에 대한 API</li>
 * <li>서브 업무 : APP에서 Push Service를 시작, Push Service 종료, 등록, 등록 해체 를 요청</li>
 * </ul>
 */
public class PushManager {
	private static final String TAG = PushManager.class.getSimpleName();
	/**
	 * Shared by every caller through the singleton; true only after initPushServer(context, data)
	 * finishes, and set back to false by any unregisterPushService overload. It is the guard that
	 * stops initPushServer from reading configuration twice.
	 */
	private boolean mIsInitialised = false;
	private boolean mIsSecurityKey = false;
	private static PushManager mPushInstance = null;
	
	/**
	 * Creates the instance on the first call; every later call returns that same object, so
	 * mIsInitialised is shared by all users of the library.
	 */
	public static PushManager getInstance() {
		if (mPushInstance == null) {
			mPushInstance = new PushManager();
		}
		return mPushInstance;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// When the instance is finalised, the handler's stored configuration is removed before
		// normal finalisation continues.
		PushHandler.getInstance().removePushConfigInfo();
		super.finalize();
	}
	
	public void initPushServer(Context context) {
			// Initialises with no extra data, so null is passed on to both initPushConfigInfo and
			// setExtraInfoToStarage.
			initPushServer(context, null);
	}
	
	public void initPushServer(Context context, JSONObject data, String stbId) {
		// The STB ID is stored even when the library is already initialised, because the
		// mIsInitialised check happens only inside the two-argument overload. An empty or null
		// stbId is only logged.
		if(!TextUtils.isEmpty(stbId))
		{
			PushUtils.setStringToStorage("STB_ID", stbId, context);
			PushUtils.setStbId(stbId);
			PushLog.e(TAG, "initPushServer: stbId is not null.");
		}
		else
		{
			PushLog.e(TAG, "initPushServer: stbId is null.");	
		}
		initPushServer(context, data);
	}

	public void initPushServer(Context context, JSONObject data) {
		// 이미 초기화된 경우 설정 정보를 다시 읽지 않음.
		if (mIsInitialised) {
			PushLog.d(TAG, "Already Registered.");
			return;
		}
		// Configuration is loaded before the extra data is stored, and the flag is set only after
		// both steps, so if either step throws, the flag stays false and the next call tries
		// again.
		initPushConfigInfo(context, data);

		PushUtils.setExtraInfoToStarage(context, data);

		mIsInitialised = true;

		PushLog.i(TAG, "============================ Push Library Info ============================");
		PushLog.i(TAG, "Push Library Release Version : 3.8.0.11");
		PushLog.i(TAG, "Push Library Release Date : 2016.08.12");
		PushLog.i(TAG, "===========================================================================");
	}

	/**
	 * <ul>
	 * <li>업무 : Receiver Server에 Security Key 요청</li>
	 * </ul>
	 * 
	 * @param context
	 * @param RSP
	 * @param encVer
	 * @return String, 응답받은 Security Key, 실패한 경우 null
	 */
	public String getSecurityKey(Context context, String RSP, String encVer) {
		// Above Gingerbread, the thread policy is set to permit everything, so that the blocking
		// post below can run on the calling thread without a StrictMode violation.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		String securityKey = null;

		// Form fields for the POST: the caller's RSP and ENC_VER values plus the app ID read
		// through PushUtils.
		Map<String, String> list = new HashMap<String, String>();
		list.put("RSP", RSP);
		list.put("ENC_VER", encVer);
		list.put("APP_ID", PushUtils.getAppId(context));

		try {
			// The endpoint is the configured receiver server URL with getEncriptKey.ctl appended
			// directly, with no separator added; a base ending in /push/ gives
			// .../push/getEncriptKey.ctl.
			String receiverUrl = PushHandler.getInstance().getPushConfigInfo(context).getReceiverServerUrl() + "getEncriptKey.ctl";

			PushNetworkManager networkManager = new PushNetworkManager();
			// The timeout comes from the stored KEY_RECEIVER_SERVER_TIMEOUT value, falling back to
			// 10000 when none is stored.
			int timeOut = PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
			networkManager.setTimeout(timeOut);
			securityKey = networkManager.post(receiverUrl, list);

			mIsSecurityKey = true;

		} catch (Exception e) {
			// Any exception, including a network error or missing configuration, is printed and
			// leaves securityKey null, which is what the caller then receives.
			e.printStackTrace();
		}
		return securityKey;
	}

	/**
	 * <ul>
	 * <li>업무 : Push Service 를 시작 요청</li>
	 * </ul>
	 * 
	 * @param context
	 */
	public void startPushService(Context context) {
		PushHandler.getInstance().startPushService(context);
	}

	public void stopPushService(Context context) {
		PushHandler.getInstance().stopPushService(context);
	}

	public PushConfigInfo getPushConfigInfo(Context context) {
		// When not yet initialised, configuration is loaded without setting mIsInitialised, and
		// the handler's configuration object is then returned.
		if (!mIsInitialised) {
			initPushConfigInfo(context);
		}
		return PushHandler.getInstance().getPushConfigInfo(context);
	}

	/**
	 * Loads configuration without extra data and without touching mIsInitialised, so callers on
	 * this path reload it each time until initPushServer has run.
	 */
	private void initPushConfigInfo(Context context) {
		PushHandler.getInstance().initPushConfigInfo(context);
	}

	private void initPushConfigInfo(Context context, JSONObject data) {
		PushHandler.getInstance().initPushConfigInfo(context, data);
	}

	/**
	 * <ul>
	 * <li>업무 : Push Service 등록 요청</li>
	 * </ul>
	 * 
	 * @param context
	 * @param data
	 */
	public void registerPushService(Context context, JSONObject data) {
		// Without a network connection, the request is dropped after a log line; nothing is stored
		// and nothing is queued.
		if (!PushUtils.checkNetwork(context)) {
			PushLog.e(TAG, "registerPushService: network is not connected.");
			return;
		}

		if (!mIsInitialised) {
			initPushConfigInfo(context);
		}

		PushUtils.getVariable(context, "GCM_AUTHKEY", "");
		PushUtils.getVariable(context, "UPNS_AUTHKEY", "");
		// Extra data is stored before CNAME is read. data must not be null: data.has would throw a
		// NullPointerException, which the JSONException handler does not catch.
		PushUtils.setExtraInfoToStarage(context, data);

		try {
			String cname = "";

			if (data.has("CNAME")) {
				cname = data.getString("CNAME");
			}
			// An absent or empty CNAME selects the handler overload without a name; for
			// {"CNAME":"news"} the name overload receives news.
			if (TextUtils.isEmpty(cname)) {
				PushHandler.getInstance().registerPushService(context);
			} else {
				PushHandler.getInstance().registerPushService(context, cname);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <ul>
	 * <li>업무 : STB ID를 설정하고 Push Service 등록 요청</li>
	 * </ul>
	 * 
	 * @param context
	 * @param stbId
	 * @param cname
	 */
	public void registerPushService(Context context, String stbId, String cname) {
		if (!PushUtils.checkNetwork(context)) {
			PushLog.e(TAG, "registerPushService: network is not connected.");
			return;
		}

		if (!mIsInitialised) {
			initPushConfigInfo(context);
		}

		PushUtils.getVariable(context, "GCM_AUTHKEY", "");
		PushUtils.getVariable(context, "UPNS_AUTHKEY", "");
		// Here the STB ID is saved only after the network and configuration checks pass, whereas
		// initPushServer stores it before any check.
		if(!TextUtils.isEmpty(stbId))
		{
			PushUtils.setStringToStorage("STB_ID", stbId, context);
			PushUtils.setStbId(stbId);
			PushLog.e(TAG, "registerPushService: stbId is not null.");
		}
		else
		{
			PushLog.e(TAG, "registerPushService: stbId is null.");	
		}
		// cname is passed on as given, even when null or empty; the JSON overload instead switches
		// to the nameless call in that case.
		PushHandler.getInstance().registerPushService(context, cname);
	}
	
	public void registerPushService(Context context, String stbId) {
		if (!PushUtils.checkNetwork(context)) {
			PushLog.e(TAG, "registerPushService: network is not connected.");
			return;
		}

		if (!mIsInitialised) {
			initPushConfigInfo(context);
		}

		PushUtils.getVariable(context, "GCM_AUTHKEY", "");
		PushUtils.getVariable(context, "UPNS_AUTHKEY", "");		
		if(!TextUtils.isEmpty(stbId))
		{
			PushUtils.setStringToStorage("STB_ID", stbId, context);
			PushUtils.setStbId(stbId);
			PushLog.e(TAG, "registerPushService: stbId is not null.");
		}
		else
		{
			PushLog.e(TAG, "registerPushService: stbId is null.");	
		}
		// Delegates to the one-argument overload, which checks the network and configuration again
		// before registering.
		registerPushService(context);
	}
	
	public void registerPushService(Context context) {
		// 네트워크를 사용할 수 없으면 등록 요청을 보내지 않음.
		if (!PushUtils.checkNetwork(context)) {
			// Returns silently with no log line, unlike the overloads that take data or an STB ID.
			return;
		}

		if (!mIsInitialised) {
			initPushConfigInfo(context);
		}

		PushUtils.getVariable(context, "GCM_AUTHKEY", "");
		PushUtils.getVariable(context, "UPNS_AUTHKEY", "");
		PushHandler.getInstance().registerPushService(context);
	}

	/**
	 * <ul>
	 * <li>업무 : Push Service 등록 해체를 요청</li>
	 * </ul>
	 * 
	 * @param context
	 */
	public void unregisterPushService(Context context) {
		// There is no network check here, unlike registration, so the request always reaches the
		// handler.
		if (!mIsInitialised) {
			initPushConfigInfo(context);
		}

		PushHandler.getInstance().unregisterPushService(context);
		// Clearing the flag makes the next initPushServer reload configuration and extra data
		// instead of returning early.
		mIsInitialised = false;
	}
	
	public void unregisterPushService(Context context, JSONObject data) {
		if (!mIsInitialised) {
			initPushConfigInfo(context);
		}
		// Extra data is stored before unregistering, but it is not read for CNAME as in
		// registerPushService(context, data).
		PushUtils.setExtraInfoToStarage(context, data);
		PushHandler.getInstance().unregisterPushService(context);
		mIsInitialised = false;
	}
	
	public void unregisterPushService(Context context, String stbId) {
		if (!mIsInitialised) {
			initPushConfigInfo(context);
		}
		
		// The STB ID is updated before the handler unregisters, so the handler sees the new value
		// when it is non-empty.
		if(!TextUtils.isEmpty(stbId))
		{
			PushUtils.setStringToStorage("STB_ID", stbId, context);
			PushUtils.setStbId(stbId);
			PushLog.e(TAG, "unregisterPushService: stbId is not null.");
		}
		else
		{
			PushLog.e(TAG, "unregisterPushService: stbId is null.");
		}
		
		PushHandler.getInstance().unregisterPushService(context);
		mIsInitialised = false;
	}

	/**
	 * <ul>
	 * <li>업무 : 청취자 등록 요청</li>
	 * </ul>
	 * 
	 * @param context
	 * @param data
	 */
	public void registerPushUser(Context context, JSONObject data) {
		// No network check runs on this path; configuration is only loaded when it has not been
		// initialised.
		if (!mIsInitialised) {
			initPushConfigInfo(context);
		}
		
		String userID = null;
		String cname = null;
		
		try {
			// Extra data is stored first. Absent CUID or CNAME keys become empty strings, so
			// {"CUID":"u1"} registers user u1 with an empty name.
			PushUtils.setExtraInfoToStarage(context, data);
			userID = "";
			if (data.has("CUID")) {
				userID = data.getString("CUID");
			}
			cname = "";
			if (data.has("CNAME")) {
				cname = data.getString("CNAME");
			}
			PushHandler.getInstance().registPushUser(context, userID, cname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void registerPushUser(Context context, String userID, String cname) {
		if (!mIsInitialised) {
			initPushConfigInfo(context);
		}
		
		PushHandler.getInstance().registPushUser(context, userID, cname);
	}


	/**
	 * <ul>
	 * <li>업무 : 청취자 등록 해체 요청</li>
	 * </ul>
	 * 
	 * @param context
	 * @param data
	 */
	public void unregisterPushUser(Context context, JSONObject data) {
		// Unlike registerPushUser, this overload does not store the extra data; it only reads CUID
		// and CNAME, each defaulting to an empty string.
		if (!mIsInitialised) {
			initPushConfigInfo(context);
		}
		
		String userID = null;
		String cname = null;

		try {
			userID = "";
			if (data.has("CUID")) {
				userID = data.getString("CUID");
			}

			cname = "";
			if (data.has("CNAME")) {
				cname = data.getString("CNAME");
			}
			PushHandler.getInstance().unregistPushUser(context, userID, cname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void unregisterPushUser(Context context, String userID, String cname) {
		if (!mIsInitialised) {
			initPushConfigInfo(context);
		}

		PushHandler.getInstance().unregistPushUser(context, userID, cname);
	}


	/**
	 * <ul>
	 * <li>업무 : Push Service 및 청취자 등록 요청</li>
	 * </ul>
	 * 
	 * @param context
	 * @param data
	 */
	public void registerServiceAndUser(Context context, JSONObject data) {
		// 네트워크를 사용할 수 없으면 등록 요청을 보내지 않음.
		if (!PushUtils.checkNetwork(context)) {
			return;
		}
		if (!mIsInitialised) {
			initPushConfigInfo(context);
		}
		
		String userID = null;
		String cname = null;
		
		// Same extraction as registerPushUser, behind the network check above, with service and
		// user registration sent to the handler in one call.
		try {
			PushUtils.setExtraInfoToStarage(context, data);
			userID = "";
			if (data.has("CUID")) {
				userID = data.getString("CUID");
			}
			cname = "";
			if (data.has("CNAME")) {
				cname = data.getString("CNAME");
			}
			PushHandler.getInstance().registerServiceAndUser(context, userID, cname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void registerServiceAndUser(Context context, String userID, String cname, String stbId) {
		// The network and configuration checks run before the STB ID is stored, so an offline call
		// leaves any earlier STB ID in place.
		if (!PushUtils.checkNetwork(context)) {
			return;
		}
		if (!mIsInitialised) {
			initPushConfigInfo(context);
		}
		
		if(!TextUtils.isEmpty(stbId))
		{
			PushUtils.setStringToStorage("STB_ID", stbId, context);
			PushUtils.setStbId(stbId);
			PushLog.e(TAG, "registerServiceAndUser: stbId is not null.");
		}
		else
		{
			PushLog.e(TAG, "registerServiceAndUser: stbId is null.");
		}
		
		PushHandler.getInstance().registerServiceAndUser(context, userID, cname);
	}
	
	public void registerServiceAndUser(Context context, String userID, String cname) {
		if (!PushUtils.checkNetwork(context)) {
			return;
		}
		if (!mIsInitialised) {
			initPushConfigInfo(context);
		}
		PushHandler.getInstance().registerServiceAndUser(context, userID, cname);
	}
	

	public void sendPushMessage(Context context, String userId, String appId, String message, String sound, String sendDate, String type, String sender, String ext, String priority, String isPublicPush, String serviceCode) {
		// An empty or null userId falls back to the CUID stored on the device; every other field
		// passes through unchanged.
		if(TextUtils.isEmpty(userId))
			userId = PushUtils.getStringFromStorage("CUID", context);
		
		PushHandler.getInstance().sendPushMessage(context, userId, appId, message, sound, sendDate, type, sender, ext, priority, isPublicPush, serviceCode);
	}
	
	public void sendPushMessage(Context context, String message, String ext, String cuid) {
		Date date = new Date();
		// The send date is the device's current local time in yyyy/MM/dd HH:mm:ss form, built
		// fresh on each call.
		SimpleDateFormat sdformat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String currentDate = sdformat.format(date);
		
		if(TextUtils.isEmpty(cuid))
			cuid = PushUtils.getStringFromStorage("CUID", context);
		
		// The app ID is the package name, and sound, type, sender, priority, public flag and
		// service code are fixed literals; only message, ext and the recipient come from the
		// caller.
		PushHandler.getInstance().sendPushMessage(context, cuid, context.getPackageName(), message, "alert.aif", currentDate, "E", "device-android", ext, "3", "N", "0001");
	}
	
	public void upnsMessageReceiveConfirm(Context context, String msgID) {
        // Initialises without data when needed, so the receive confirmation type below is read
        // from loaded configuration.
        if (!mIsInitialised) {
            getInstance().initPushServer(context);
        }
        String receiveConfirmType = getInstance().getPushConfigInfo(context).getReceiveConfirmType();
        // A confirmation is sent only for a non-empty type other than auto; an empty or auto type
        // is just logged.
        if (TextUtils.isEmpty(receiveConfirmType) || "auto".equals(receiveConfirmType)) {
            PushLog.d(TAG, "Not Supported.");
        } else {
			ReadMessageInfo readMessageInfo = new ReadMessageInfo();

			readMessageInfo.setStatus("1");
			readMessageInfo.setMsgUniqueKey(msgID);
			readMessageInfo.setPnsid("UPNS");

			// The action is the package name plus .UPNS_RECEIVE_CONFIRM, so package a.b gives
			// a.b.UPNS_RECEIVE_CONFIRM; the info travels under the receive_msg_info extra.
			Intent intent = new Intent(context.getPackageName() + ".UPNS_RECEIVE_CONFIRM");
			intent.putExtra("receive_msg_info", readMessageInfo);
			context.sendBroadcast(intent);
        }
    }
	
	public void upnsSubscribe(Context context) {
        if (!mIsInitialised) {
            getInstance().initPushServer(context);
        }

        // Broadcasts the package name plus .UPNS_SUBSCRIBE with no extras and no network check.
        Intent intent = new Intent(context.getPackageName() + ".UPNS_SUBSCRIBE");

        context.sendBroadcast(intent);
    }

	/**
	 * <ul>
	 * <li>업무 : 3.6 버전 수신확인 요청</li>
	 * </ul>
	 * 
	 * @param context
	 */
	public void pushMessageReceiveConfirm_36(Context context, String CUID, String PSID, String SENDER, String MESSAGEID, String MESSAGEUNIQUEKEY, String SENDDATE) {
		if (!mIsInitialised) {
			getInstance().initPushServer(context);
		}
		PushHandler.getInstance().pushMessageReceiveConfirm_36(context, CUID, PSID, SENDER, MESSAGEID, MESSAGEUNIQUEKEY, SENDDATE);
	}

	/**
	 * <ul>
	 * <li>업무 : 3.7 버전 수신확인 요청</li>
	 * </ul>
	 * 
	 * @param context
	 */
	public void pushMessageReceiveConfirm_37(Context context, String CUID, String PSID, String SENDER, String MESSAGEID, String MESSAGEUNIQUEKEY, String SENDDATE, String DB_IN) {
		if (!mIsInitialised) {
			getInstance().initPushServer(context);
		}
		PushHandler.getInstance().pushMessageReceiveConfirm_37(context, CUID, PSID, SENDER, MESSAGEUNIQUEKEY, SENDDATE, DB_IN);
	}
	
	/**
	 * Returns defaultValue when the key is absent or getString throws a JSONException, so a
	 * missing field never aborts the caller's parsing.
	 */
	private String getStringJson(JSONObject json, String key, String defaultValue) {
		try {
			String value = defaultValue;
			
			if(json.has(key)) {
				value = json.getString(key);
			}
			
			return value;
			
		} catch (JSONException e) {
			e.printStackTrace();
			
			return defaultValue;
		}		
	}
	
	private String getStringJson(JSONObject json, String key) {
		// Uses an empty default, so missing fields in the confirmation paths become empty strings.
		return getStringJson(json, key, "");
	}
	
	public void pushMessageReceiveConfirm(Context context, String extra) {
		if (!mIsInitialised) {
			getInstance().initPushServer(context);
		}
		
		try {
			// Malformed extra JSON, a missing mps object, or a null version or push type ends in
			// the catch below, and then no confirmation is sent.
			JSONObject jsonObj  = new JSONObject(extra);
			
			// Only a version of exactly 3.6 takes this branch; any other value, including an
			// unexpected one, is handled as 3.7.
			if(getInstance().getPushConfigInfo(context).getVersion().equals("3.6")) // 3.6
			{	
				// Push type UPNS reads upper-case top-level keys. Any other type reads lower-case
				// keys from the nested mps object and takes PSID and CUID from storage.
				if(getInstance().getPushConfigInfo(context).getPushType().equals("UPNS")) // UPNS
				{
					String CUID = getStringJson(jsonObj, "CUID");
					String PSID = getStringJson(jsonObj, "PSID");
					String MESSAGEID = getStringJson(jsonObj, "MESSAGEID");
					// SEQNO is forwarded as MESSAGEUNIQUEKEY and SENDERCODE as SENDER.
					String MESSAGEUNIQUEKEY = getStringJson(jsonObj,"SEQNO");
					String SENDER = getStringJson(jsonObj, "SENDERCODE");
					String SENDDATE = getStringJson(jsonObj, "SENDDATE");
					getInstance().pushMessageReceiveConfirm_36(context, CUID, PSID, SENDER, MESSAGEID, MESSAGEUNIQUEKEY, SENDDATE);
				}
				else	// MPS
				{
					JSONObject mps = jsonObj.getJSONObject("mps");
					String PSID =PushUtils.getStringFromStorage("GCM_PSID", context); 
					String CUID =PushUtils.getStringFromStorage("CUID", context);
					// For non-UPNS types, messageuniquekey becomes MESSAGEID while seqno becomes
					// MESSAGEUNIQUEKEY.
					String MESSAGEID = getStringJson(mps, "messageuniquekey");
					String MESSAGEUNIQUEKEY = getStringJson(mps, "seqno");
					String SENDER = getStringJson(mps, "sender");
					String SENDDATE = getStringJson(mps, "senddate");
					getInstance().pushMessageReceiveConfirm_36(context, CUID, PSID, SENDER, MESSAGEID, MESSAGEUNIQUEKEY, SENDDATE);
				}
			}
			else // 3.7
			{
				if(getInstance().getPushConfigInfo(context).getPushType().equals("UPNS")) // UPNS
				{
					String CUID =getStringJson(jsonObj, "CUID");
					String PSID =getStringJson(jsonObj, "PSID");
					// In 3.7 the message ID is always empty and DB_IN is added.
					// {"SEQNO":"7","SENDERCODE":"A"} gives key 7 and sender A, with CUID, PSID,
					// SENDDATE and DB_IN empty.
					String MESSAGEID = "";
					String MESSAGEUNIQUEKEY =getStringJson(jsonObj, "SEQNO");
					String SENDER =getStringJson(jsonObj, "SENDERCODE");
					String SENDDATE =getStringJson(jsonObj, "SENDDATE");
					String DBIN = getStringJson(jsonObj, "DB_IN");	
					getInstance().pushMessageReceiveConfirm_37(context, CUID, PSID, SENDER, MESSAGEID, MESSAGEUNIQUEKEY, SENDDATE, DBIN);
				}
				else // MPS
				{
					// Here {"mps":{"seqno":"9","db_in":"Y"}} gives key 9 and DB_IN Y, with sender
					// and send date empty; CUID and PSID still come from storage.
					JSONObject mps = jsonObj.getJSONObject("mps");
					String PSID =PushUtils.getStringFromStorage("GCM_PSID", context);
					String CUID =PushUtils.getStringFromStorage("CUID", context);
					String MESSAGEID = "";
					String MESSAGEUNIQUEKEY =getStringJson(mps, "seqno");
					String SENDER =getStringJson(mps, "sender");
					String SENDDATE =getStringJson(mps, "senddate");
					String DBIN = getStringJson(mps, "db_in");
					getInstance().pushMessageReceiveConfirm_37(context, CUID, PSID, SENDER, MESSAGEID, MESSAGEUNIQUEKEY, SENDDATE, DBIN);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <ul>
	 * <li>업무 : 3.6 버전 읽음확인 요청</li>
	 * </ul>
	 * 
	 * @param context
	 */
	public void pushMessageReadConfirm_36(Context context, String CUID, String PSID, String SENDER, String MESSAGEID, String MESSAGEUNIQUEKEY, String SENDDATE) {
		if (!mIsInitialised) {
			getInstance().initPushServer(context);
		}
		PushHandler.getInstance().pushMessageReadConfirm_36(context, CUID, PSID, SENDER, MESSAGEID, MESSAGEUNIQUEKEY, SENDDATE);
	}

	/**
	 * <ul>
	 * <li>업무 : 3.7 버전 읽음확인 요청</li>
	 * </ul>
	 * 
	 * @param context
	 */
	public void pushMessageReadConfirm_37(Context context, String CUID, String PSID, String SENDER, String MESSAGEID, String MESSAGEUNIQUEKEY, String SENDDATE, String DB_IN) {
		if (!mIsInitialised) {
			getInstance().initPushServer(context);
		}
		PushHandler.getInstance().pushMessageReadConfirm_37(context, CUID, PSID, SENDER, MESSAGEUNIQUEKEY, SENDDATE, DB_IN);
	}

	/**
	 * Parses the extra exactly as pushMessageReceiveConfirm does, with the same keys per version
	 * and push type, but ends in the read-confirmation handler calls.
	 */
	public void pushMessageReadConfirm(Context context, String extra) {

		if (!mIsInitialised) {
			getInstance().initPushServer(context);
		}

		try {
			JSONObject jsonObj  = new JSONObject(extra);
			
			if(getInstance().getPushConfigInfo(context).getVersion().equals("3.6")) // 3.6
			{	
				if(getInstance().getPushConfigInfo(context).getPushType().equals("UPNS")) // UPNS
				{
					String CUID = getStringJson(jsonObj, "CUID");
					String PSID = getStringJson(jsonObj, "PSID");
					String MESSAGEID = getStringJson(jsonObj, "MESSAGEID");
					String MESSAGEUNIQUEKEY = getStringJson(jsonObj,"SEQNO");
					String SENDER = getStringJson(jsonObj, "SENDERCODE");
					String SENDDATE = getStringJson(jsonObj, "SENDDATE");
					getInstance().pushMessageReadConfirm_36(context, CUID, PSID, SENDER, MESSAGEID, MESSAGEUNIQUEKEY, SENDDATE);
				}
				else	// MPS
				{
					JSONObject mps = jsonObj.getJSONObject("mps");
					String PSID =PushUtils.getStringFromStorage("GCM_PSID", context); 
					String CUID =PushUtils.getStringFromStorage("CUID", context);
					String MESSAGEID = getStringJson(mps, "messageuniquekey");
					String MESSAGEUNIQUEKEY = getStringJson(mps, "seqno");
					String SENDER = getStringJson(mps, "sender");
					String SENDDATE = getStringJson(mps, "senddate");
					getInstance().pushMessageReadConfirm_36(context, CUID, PSID, SENDER, MESSAGEID, MESSAGEUNIQUEKEY, SENDDATE);
				}
			}
			else // 3.7
			{
				
				if(getInstance().getPushConfigInfo(context).getPushType().equals("UPNS")) // UPNS
				{
					String CUID =getStringJson(jsonObj, "CUID");
					String PSID =getStringJson(jsonObj, "PSID");
					String MESSAGEID = "";
					String MESSAGEUNIQUEKEY =getStringJson(jsonObj, "SEQNO");
					String SENDER =getStringJson(jsonObj, "SENDERCODE");
					String SENDDATE =getStringJson(jsonObj, "SENDDATE");
					String DBIN = getStringJson(jsonObj, "DB_IN");	
					getInstance().pushMessageReadConfirm_37(context, CUID, PSID, SENDER, MESSAGEID, MESSAGEUNIQUEKEY, SENDDATE, DBIN);
				}
				else // MPS
				{
					JSONObject mps = jsonObj.getJSONObject("mps");
					String PSID =PushUtils.getStringFromStorage("GCM_PSID", context);
					String CUID =PushUtils.getStringFromStorage("CUID", context);
					String MESSAGEID = "";
					String MESSAGEUNIQUEKEY =getStringJson(mps, "seqno");
					String SENDER =getStringJson(mps, "sender");
					String SENDDATE =getStringJson(mps, "senddate");
					String DBIN = getStringJson(mps, "db_in");
					getInstance().pushMessageReadConfirm_37(context, CUID, PSID, SENDER, MESSAGEID, MESSAGEUNIQUEKEY, SENDDATE, DBIN);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void setKeepAliveInterval(Context context, long interval) {
		// Keep-alive intervals go straight to the handler with no initialisation check.
		PushHandler.getInstance().setKeepAliveInterval(context, interval);
	}
	public void setMqttKeepAliveInterval(Context context, long interval) {
		PushHandler.getInstance().setMqttKeepAliveInterval(context, interval);
	}

	public boolean isInstalledPushAgent(Context context) {
		CheckUpPushAgent pushAgent = new CheckUpPushAgent(context);
		// Reads the agent package name from the handler's configuration without initialising
		// first, then asks CheckUpPushAgent whether that package is installed.
		String pkgName = PushHandler.getInstance().getPushConfigInfo(context).getAgentPackageName();
		return pushAgent.isInstalledPushAgent(pkgName);
	}
	
	public void installPushAgent(Context context) {
		CheckUpPushAgent pushAgent = new CheckUpPushAgent(context);
		// The APK name also comes from configuration, and CheckUpPushAgent issues the installation
		// request.
		String apkName = PushHandler.getInstance().getPushConfigInfo(context).getAgentApkName();
		pushAgent.installPushAgent(apkName);
	}
	
	// Run PushAgent by App
	public void runPushAgent(Context context) {
		if (!mIsInitialised) {
			// Initialising here through initPushServer(context) sets mIsInitialised, unlike the
			// registration paths, which only load configuration.
			getInstance().initPushServer(context);
		}
		PushHandler.getInstance().runPushAgent(context);
	}

	public void stopPushAgent(Context context) {
		if (!mIsInitialised) {
			getInstance().initPushServer(context);
		}
		PushHandler.getInstance().stopPushAgent(context);
	}

	public String getPushPsid(Context context) {
		if (!mIsInitialised) {
			getInstance().initPushServer(context);
		}
		return PushHandler.getInstance().getPushPsid(context);
	}

	public String getPushCuid(Context context) {
		if (!mIsInitialised) {
			getInstance().initPushServer(context);
		}
		return PushHandler.getInstance().getPushCuid(context);
	}
	
	public void setCurrentCallback(Context context, String callback) {
		// Callback, user info and stored push JSON accessors pass straight to the handler with no
		// initialisation check.
		PushHandler.getInstance().setCurrentCallback(context, callback);
	}
	
	public String getCurrentCallback(Context context)
	{
		return PushHandler.getInstance().getCurrentCallback(context); 
	}
	
	public void setUserInfo(Context context, String cuid, String name, String phoneNumber)
	{
		PushHandler.getInstance().setUserInfo(context, cuid, name, phoneNumber);
	}
	
	public JSONObject getUserInfo(Context context)
	{
		return PushHandler.getInstance().getUserInfo(context);
	}
		
	public void removeUserInfo(Context context)
	{
		PushHandler.getInstance().removeUserInfo(context);
	}
	
	public String getPushJsonData(Context context)
	{
		return PushHandler.getInstance().getPushJsonData(context);
	}
	
	public void setPushJsonData(Context context, String msg)
	{
		PushHandler.getInstance().setPushJsonData(context, msg);
	}
	
	public void removePushJsonData(Context context)
	{
		PushHandler.getInstance().removePushJsonData(context);
	}
	
	public String hasPushJsonData(Context context)
	{
		return PushHandler.getInstance().hasPushJsonData(context);
	}
	
	public void setPushDebugOn(boolean isOn)
	{
		// Only toggles PushLog debug output; it needs neither a context nor initialisation.
		PushLog.setDebugOn(isOn);
	}
	
	public void registerUserGroup(Context context, String groupSeq)
	{
		// Group registration initialises on demand, then delegates with the group sequence as
		// given.
		if (!mIsInitialised) {
			getInstance().initPushServer(context);
		}
		PushHandler.getInstance().registerUserGroup(context, groupSeq);
	}
	
	public void unregisterUserGroup(Context context, String groupSeq)
	{
		if (!mIsInitialised) {
			getInstance().initPushServer(context);
		}
		PushHandler.getInstance().unregisterUserGroup(context, groupSeq);
	}
	
	public void isGCMTokenChanged(Context context, Handler handler)
	{
		// Returns nothing itself; after initialising on demand, the Android Handler argument is
		// handed to PushHandler unchanged.
		if (!mIsInitialised) {
			getInstance().initPushServer(context);
		}
		PushHandler.getInstance().isGCMTokenChanged(context, handler);
	}
}
