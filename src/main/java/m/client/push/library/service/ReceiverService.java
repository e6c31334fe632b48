/*
 * Runs push-service requests against a receiver server on a background AsyncTask and hands each
 * result to the subclass. pushServiceTask picks a private request method by task number. Each
 * request method reads PSID, CUID, the server URL and the cached auth key from PushUtils storage
 * or its argument, POSTs form parameters, and parses the JSON HEADER/BODY reply into a map with
 * RESULT_CODE and RESULT_MSG. Codes used are "200" for success (checkHeader maps the server's
 * "0000" to it), "300" for IOException, "400" for auth-key failure, "600" for other failures, or
 * the server's own code. The instance field mAuthKey, the static retrycount and the stored auth
 * keys, PSIDs and CUID are shared by all tasks.
 */
package m.client.push.library.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import m.client.push.library.PushManager;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.common.SendMessageInfo;
import m.client.push.library.network.PushNetworkManager;
import m.client.push.library.utils.DateUtils;
import m.client.push.library.utils.PushUtils;

/**
 * Subclasses implement the abstract operations and receive every outcome through taskCompleted.
 * The protected pushServiceTask and the private request methods do the network and storage work.
 */
public abstract class ReceiverService {

	private static final String TAG = ReceiverService.class.getSimpleName();

	// Retry Count
	private final int MAX_ATTEMPTS = 2;

	// Retry interval
	private final int BACKOFF_MILLI_SECONDS = 2000;

	// Random
	private final Random random = new Random();

	/**
	 * Holds the auth key fetched by whichever request method ran last; each method overwrites it
	 * before building its parameters. When a fetch fails in the methods that only log the error,
	 * it keeps its previous value, which starts as the empty string.
	 */
	private String mAuthKey = "";

	/**
	 * Refers to the task most recently started by pushServiceTask. onPostExecute sets it back to
	 * null whether or not a re-run was queued.
	 */
	private AsyncTask<Void, Void, Void> mPushServiceTask;

	/**
	 * Task numbers passed to pushServiceTask. They are final instance ints set from constants, so
	 * Java treats them as constant variables and accepts them as case labels in the switch.
	 */
	public final int CHECK_ON_PUSHSERVICE = 0;
	public final int REGISTER_PUSHSERVICE = 1;
	public final int UPDATE_PUSHSERVICE = 2;
	public final int UNREG_PUSHSERVICE = 3;
	public final int REGISTER_USER = 4;
	public final int UNREGISTER_USER = 5;
	public final int SENT_MSG_ACK = 6;
	public final int READ_MSG_ACK = 7;
	public final int SEND_MESSAGE = 8;
	public final int GET_SERVER_CONFIG = 9;
	public final int REG_GROUP = 10;
	public final int UNREG_GROUP = 11;
	/**
	 * Sends no request; the task only reports "200" and "SUCCESS".
	 */
	public final int REGISTERED_PUSHSERVICE = 12;
	/**
	 * Registers the service and the user in one request, then runs the app-alive check on the same
	 * background thread.
	 */
	public final int REGISTER_SERVICE_AND_USER = 13;


	/**
	 * 푸쉬 서비스 ID 체크 ( 단말의 PSID 값을 수신서버 DB 와 비교하여 존재하는지 판단)
	 * @param context
	 * @param obj ( PushServiceInfo Object.)
	 */
	public abstract void checkOnService(Context context, PushServiceInfo obj);

	/**
	 * 푸쉬 서비스를 등록한다.
	 * @param context
	 */
	public abstract void registService(Context context, PushServiceInfo obj);

	/**
	 * 푸쉬 서비스를 등록하고 동시에 사용자 등록까지 한다.
	 * @param context
	 * @param obj
	 */
	public abstract void registServiceAndUser(Context context, PushServiceInfo obj);

	/**
	 * 푸쉬 서비스를 해제한다.
	 * @param context
	 */
	public abstract void unRegistService(Context context);

	/**
	 * 푸쉬 사용자를 등록한다.
	 * @param context
	 */
	public abstract void registPushUser(Context context, PushServiceInfo obj);

	/**
	 * 푸쉬 사용자를 해제한다.
	 * @param context
	 */
	public abstract void unregistPushUser(Context context, PushServiceInfo obj);

	/**
	 * 푸쉬 서비스를 갱신한다.
	 * @param context
	 */
	public abstract void updatePushServiceDate(Context context, PushServiceInfo obj);

	/**
	 * 메시지를 보낸다.
	 * @param context
	 */
	public abstract void sendMessage(Context context, SendMessageInfo obj);

	/**
	 * 서버로 부터 설정 정보를 가져온다.
	 * @param context
	 */
	public abstract void getServerConfig(Context context);
	/**
	 * 메시지 수신 확인을 보낸다.
	 * @param context
	 */
	public abstract void sendReadAck(Context context, ReadMessageInfo obj);
	/**
	 * 푸쉬 전송을 확인 한다.
	 * @param context
	 */
	public abstract void sendSentAck(Context context, ReadMessageInfo obj);

	/**
	 * 작업 완료 시 결과를 전달한다.
	 * @param resultCode
	 * @param resultMsg
	 */
	public abstract void taskCompleted(String resultCode, String resultMsg);


	/**
	 * 그룹 등록
	 * @param context
	 * @param groupName
	 */
	public abstract void regGroup(Context context, String groupName);

	/**
	 * 그룹 해제
	 * @param context
	 * @param groupName
	 */
	public abstract void unregGroup(Context context, String groupName);

	/**
	 *  푸시 작업 실행
	 *  1. 작업 번호에 따른 작업 수행.
	 *  2. 실행된 작업에 따른 결과값 및 객체를 받는다.
	 *  3. 결과값에 따른 해당 클래스의 상태값 업데이트.
	 *  4. 결과값에 따른 해당 클래스의 다음단계 실행 요청.
	 *  5. 태스크 종료 및 NULL 값 처리.
	 *  
	 * @param context
	 * @param obj
	 * @param taskNo
	 */
	protected void pushServiceTask(final Context context, final Object obj, final int taskNo) {

		// doInBackground runs the request on a worker thread, and onPostExecute runs on the main
		// thread. taskCompleted is therefore called on the main thread, after all storage updates
		// are done.
		mPushServiceTask = new AsyncTask<Void, Void, Void>() {

			// Defaults to "200" so that a run with no result map still reports success with an
			// empty message. That covers REGISTERED check-ons, unknown task numbers, config before
			// registration, and exceptions thrown before a map is assigned.
			String resultCode = "200";
			String resultMsg = "";
			// Set only when this run queued a re-run after a 400 or 40100 result, so onPostExecute
			// skips its own report.
			boolean rerun = false;

			// Stays null unless a case assigns it. The code and message are copied out only when
			// it is non-null.
			Map<String, String> resultMap = null;

			@Override
			protected Void doInBackground(Void... params) {


				try {
					switch (taskNo) {
					case CHECK_ON_PUSHSERVICE: {

						// checkOnPushService fills in RESULT_CODE and ISREGISTER before doing any
						// work, so both get calls here find a value.
						Map<String, String> chkResultMap = checkOnPushService(context, obj);

						// On a successful check where the server reports the PSID as registered,
						// resultMap stays null and the task reports the default "200" with an
						// empty message.
						if(chkResultMap.get("RESULT_CODE").equals("200") 
								|| chkResultMap.get("RESULT_CODE").equals("0000")) {
							// Re-registers the device when the server does not know its PSID. The
							// result of that registration becomes the result of the task.
							if(chkResultMap.get( "ISREGISTER" ).equals("N")) {
								Logger.e("is register : N ==> re register push service");
								// 푸시서비스 등록작업
								PushServiceInfo pushServiceInfo = (PushServiceInfo) obj;
								// An empty CUID makes regPushService register the device under
								// GUEST.
								pushServiceInfo.setCuid("");
								// UPNS/UPNC get a new PSID from the server; a GCM token stays the PSID.
								if (!pushServiceInfo.getPnsid().equals("GCM")) pushServiceInfo.setPsid("");
								resultMap = regPushService(context, pushServiceInfo);
							}
						} else {
							// A failed check, including the "400" auth failure, is reported as is.
							// A "400" also goes into the re-run path below.
							resultMap = chkResultMap;
						}
						break;
					}
					case REGISTER_PUSHSERVICE:
						resultMap = regPushService(context, obj);
						break;
					case REGISTER_SERVICE_AND_USER:
						// regServiceAndUser returns a map in every path, so resultMap is set
						// before checkAppAlive runs. An exception there therefore still leaves
						// this result to be reported.
						resultMap = regServiceAndUser(context, obj);
						// Runs whatever the registration returned. It posts only when PushUtils
						// reports that the app-alive update is due, and it catches its own request
						// errors.
						checkAppAlive(context);
						break;
					case UPDATE_PUSHSERVICE:{
						// Moves the device from the old PSID to the new one. The info object
						// carries the old value in OldPsid and the new one in Psid.
						PushServiceInfo pushServiceInfo = (PushServiceInfo) obj;
						String regPsid = pushServiceInfo.getPsid();
						// unregPushService reads the PSID from the info, so the old value is
						// swapped in for the deletion. The map it returns is discarded.
						pushServiceInfo.setPsid(pushServiceInfo.getOldPsid());
						unregPushService(context, pushServiceInfo);
						pushServiceInfo.setPsid(regPsid);
						// The new PSID is restored before registering. Only this registration's
						// result is reported for the update.
						resultMap = regPushService(context, pushServiceInfo);
						break;
					}
					case UNREG_PUSHSERVICE:
						resultMap = unregPushService(context, obj);
						break;
					case REGISTER_USER:
						resultMap = regPushUser(context, obj);
						break;
					case UNREGISTER_USER:
						resultMap = unregPushUser(context, obj);
						break;
					case SENT_MSG_ACK:
						resultMap = sentMsgAck(context, obj);
						break;
					case READ_MSG_ACK:
						resultMap = readMsgAck(context, obj);
						break;
					case SEND_MESSAGE:
						resultMap = sendMsg(context, obj);
						break;
					case GET_SERVER_CONFIG:
						resultMap = getConfigFromServer(context);
						break;
					case REG_GROUP:
						resultMap = regGroup(context, obj);
						break;
					case UNREG_GROUP:
						resultMap = unregGroup(context, obj);
						break;
					case REGISTERED_PUSHSERVICE:
						// Sends no network request; it only builds a success map.
						if(resultMap == null) {
							resultMap = new HashMap<String, String>();
						}
						resultMap.put("RESULT_CODE", "200");
						resultMap.put("RESULT_MSG", "SUCCESS");
						break;
					default:
						// Unknown task numbers are only logged. resultMap stays null and the task
						// reports "200".
						Logger.e(":::::::::::::" + taskNo);
						break;
					}
				}
				catch (Exception e){
					// An exception here, such as a ClassCastException when obj is not the type a
					// method expects, is only printed. If it is thrown before resultMap is
					// assigned, the task reports the default "200".
					e.printStackTrace();
				}

				// Both values can be null if a method's map lacks the key. The retry check below
				// tests resultCode for null before comparing.
				if(resultMap != null) {
					resultCode = resultMap.get("RESULT_CODE");
					resultMsg = resultMap.get("RESULT_MSG");
				}

				// 토큰 재생성
				if(retrycount < 1) {
					// A 400 or 40100 result clears the cached auth key for this task's PNS type
					// (both types when PNSID is null) and queues the same task once more. The
					// re-run sees retrycount 1 and resets it to 0 whatever it returns, so each
					// failure gets at most one re-run. The increment below still lands before the
					// re-run starts, because the default executor runs tasks one at a time. Tasks
					// whose obj is not a PushServiceInfo (messages, groups, config) clear both keys.
					if (resultCode != null && (resultCode.equals("400") || resultCode.equals("40100"))) {
						Logger.i("========== 3333 ===========");
						String authKeyType;

						String pnsid = obj instanceof PushServiceInfo ? ((PushServiceInfo) obj).getPnsid() : null;
						if (pnsid != null) {
							if (pnsid.equals("GCM")) {
								authKeyType = "GCM_AUTHKEY";
							} else {
								authKeyType = "UPNS_AUTHKEY";
							}
							PushUtils.setVariable(context, authKeyType, "");
						} else {
							PushUtils.setVariable(context, "GCM_AUTHKEY", "");
							PushUtils.setVariable(context, "UPNS_AUTHKEY", "");
						}

						// Queues a fresh task with the same context, obj and task number. Its
						// getAuthKey call finds the cached key cleared and asks the server for a
						// new one.
						pushServiceTask(context, obj, taskNo);
						retrycount++;
						rerun = true;
					}
				} else {
					// Any run that starts with retrycount at 1 resets it here, whatever its own
					// result.
					retrycount = 0;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
					// A run that queued its re-run leaves the report to the re-run, which reports
					// its own result, 400 and 40100 included.
					if(!rerun) {
						// resultCode is whatever the request method put in its map, for example
						// "200", "300", "400", "600", or a trimmed server code that is not "0000".
						taskCompleted(resultCode, resultMsg);
						mPushServiceTask = null;
					} else {
						mPushServiceTask = null;
					}
			}
		};

		mPushServiceTask.execute();
	}

	/**
	 * Static, so one counter is shared by every instance and every task type. Its only values are
	 * 0 and 1.
	 */
	static int retrycount = 0;

	/**
	 * 인증키 요청
	 */
	private String getAuthKey(Context context, String cuid, String psid, String receiverServerUrl, String pnsid) throws Exception {

		// Returns the cached key for this PNS type if one is stored; otherwise it POSTs CUID, PSID
		// and APP_ID to the authorization endpoint and caches the AUTHKEY from the reply. CUID
		// choice: an empty PSID always sends TMP0GUEST, and a blank CUID with a PSID sends GUEST.
		// For example, CUID "abc" with PSID "" sends "TMP0GUEST", and CUID " " with PSID "p1"
		// sends "GUEST".
		String serverUrl = receiverServerUrl + "asking_authorization.ctl";

		if(TextUtils.isEmpty(psid)) {
			cuid = "TMP0GUEST";
		} else if( cuid == null || cuid.trim().equals("")) {
			cuid = "GUEST";
		} 

		if(TextUtils.isEmpty(cuid)) {
			cuid = "GUEST";
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("CUID", cuid);
		params.put("PSID", psid);
		params.put("APP_ID", PushUtils.getAppId(context));

		// Only "GCM" selects the GCM key. UPNS, UPNC and any other value share the UPNS key. A
		// null pnsid throws here, before the try, so the cached key is not cleared in that case.
		String authKeyType;
		if (pnsid.equals("GCM")) {
			authKeyType = "GCM_AUTHKEY";
		} else {
			authKeyType = "UPNS_AUTHKEY";
		}
		String _authKey = PushUtils.getVariable(context, authKeyType, "");

		try {
			// A stored key is reused without contacting the server. Clearing this variable is what
			// forces a fresh request, as pushServiceTask and regPushService do.
			if (_authKey == null || _authKey.equals("")) {

				PushNetworkManager networkManager = new PushNetworkManager();
				int timeout = PushUtils.getIntFromStorage(
						"KEY_RECEIVER_SERVER_TIMEOUT", 
						context,
						10000);

				// 인증키 요청
				networkManager.setTimeout(timeout);
				String resStr = networkManager.post(serverUrl, params);

				JsonObject jsonRootObj = new JsonParser().parse(resStr).getAsJsonObject();

				JsonObject jsonHeadObj = jsonRootObj.getAsJsonObject("HEADER");
				JsonArray jsonBodyArr = jsonRootObj.getAsJsonArray("BODY");

				// Even a failure reply must carry a BODY array with at least one object; otherwise
				// the parse throws and goes to the catch below.
				JsonObject jsonBodyObj = jsonBodyArr.get(0).getAsJsonObject();

				if (jsonHeadObj.get("RESULT_CODE").getAsString()
						.equals("0000")) {

					// The stored copy keeps any surrounding whitespace, and only this fresh return
					// is trimmed. A key reused later comes back exactly as it was stored.
					PushUtils.setVariable(context, authKeyType, jsonBodyObj.get("AUTHKEY").getAsString());
					return jsonBodyObj.get("AUTHKEY").getAsString().trim();
				} else { 

					PushUtils.setVariable(context, authKeyType, "");
					throw new Exception(
							jsonHeadObj.get("RESULT_BODY").getAsString());
				}

			} else {

				// 재활용 함
				Logger.i(" 재활용 ");
				return _authKey;

			}
		} catch (Exception e) {

			// Every failure, whether a server error code, a network error or a JSON error, clears
			// the cached key. It is rethrown as a plain Exception carrying only the message. Most
			// callers turn that into "400".
			PushUtils.setVariable(context, authKeyType, "");
			throw new Exception(e.getMessage());

		}
	}


	/**
	 * Same request and caching as getAuthKey, except that an empty PSID prefixes the given CUID
	 * with TMP0 instead of sending the fixed TMP0GUEST. For example, CUID "abc" with PSID "" sends
	 * "TMP0abc"; a null CUID with an empty PSID sends "TMP0null" through string concatenation.
	 * Only regServiceAndUser calls it.
	 */
	private String getAuthKey2(Context context, String cuid, String psid, String receiverServerUrl, String pnsid) throws Exception {

		String serverUrl = receiverServerUrl + "asking_authorization.ctl";

		if(TextUtils.isEmpty(psid)) {
			cuid = "TMP0" + cuid;
		} else if( cuid == null || cuid.trim().equals("")) {
			cuid = "GUEST";
		} 

		if(TextUtils.isEmpty(cuid)) {
			cuid = "GUEST";
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("CUID", cuid);
		params.put("PSID", psid);
		params.put("APP_ID", PushUtils.getAppId(context));

		String authKeyType;
		if (pnsid.equals("GCM")) {
			authKeyType = "GCM_AUTHKEY";
		} else {
			authKeyType = "UPNS_AUTHKEY";
		}

		String _authKey = PushUtils.getVariable(context, authKeyType, "");

		try {
			if (_authKey == null || _authKey.equals("")) {

				PushNetworkManager networkManager = new PushNetworkManager();
				int timeout = PushUtils.getIntFromStorage(
						"KEY_RECEIVER_SERVER_TIMEOUT", 
						context,
						10000);

				// 인증키 요청
				networkManager.setTimeout(timeout);
				String resStr = networkManager.post(serverUrl, params);

				JsonObject jsonRootObj = new JsonParser().parse(resStr).getAsJsonObject();

				JsonObject jsonHeadObj = jsonRootObj.getAsJsonObject("HEADER");
				JsonArray jsonBodyArr = jsonRootObj.getAsJsonArray("BODY");

				JsonObject jsonBodyObj = jsonBodyArr.get(0).getAsJsonObject();

				if (jsonHeadObj.get("RESULT_CODE").getAsString()
						.equals("0000")) {


					PushUtils.setVariable(context, authKeyType, jsonBodyObj.get("AUTHKEY").getAsString());
					return jsonBodyObj.get("AUTHKEY").getAsString().trim();
				} else { 

					PushUtils.setVariable(context, authKeyType, "");
					throw new Exception(
							jsonHeadObj.get("RESULT_BODY").getAsString());
				}

			} else {

				// 재활용 함
				Logger.i(" 재활용 ");
				return _authKey;

			}
		} catch (Exception e) {

			PushUtils.setVariable(context, authKeyType, "");
			throw new Exception(e.getMessage());

		}
	}

	/**
	 * 체크온 푸시 서비스 ( 푸시 아이디 체크 )
	 */
	private Map<String, String> checkOnPushService(Context context, Object obj) {

		// The caller must pass a PushServiceInfo. The URL is built from the info's receiver URL
		// directly, not from the stored RECEIVER_SERVER_URL used by registration.
		PushServiceInfo pushServiceInfo = (PushServiceInfo) obj;
		String serverUrl = pushServiceInfo.getReceivertServerUrl() + "rcv_get_service.ctl";
		Map<String, String> resultMap = new HashMap<String, String>();
		// Starting with ISREGISTER "Y" means every early return, such as the auth-key, IO or parse
		// failure paths, reports the device as registered. Only an explicit "N" from the server
		// triggers re-registration.
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");
		resultMap.put("ISREGISTER", "Y");

		try {
			mAuthKey = getAuthKey(context, pushServiceInfo.getCuid(),
					pushServiceInfo.getPsid(), 
					pushServiceInfo.getReceivertServerUrl(), 
					pushServiceInfo.getPnsid());
		} catch(Exception e) {
			// "400" here leads pushServiceTask to clear the cached key and re-run the check once.
			resultMap.put("RESULT_CODE", "400");
			resultMap.put("RESULT_MSG", "인증키 오류: " + e.getMessage());

			return resultMap;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("AUTHKEY", mAuthKey);
		params.put("PSID", pushServiceInfo.getPsid());
		params.put("APP_ID", pushServiceInfo.getAppId());
		params.put("CUID", pushServiceInfo.getCuid());
		params.put("DEVICE_ID", pushServiceInfo.getDeviceId());
		params.put("DEVICE_TYPE", pushServiceInfo.getDeviceType());
		params.put("PNSID", pushServiceInfo.getPnsid());
		params.put("PHONENUM", pushServiceInfo.getPhoneNum());

		try {
			// APNS_MODE is sent only when none of these lookups throws.
			params.put("DEVICE_MD", Build.MODEL);				// 핸드폰 모델명
			params.put("OS_VER", String.valueOf(Build.VERSION.SDK_INT));	// 안드로이드 버전
			params.put("APP_VER", PushUtils.getApplictionVersion(context));	// 앱 버전
			params.put("APNS_MODE", "UNKNOWN");				// APNS
		} catch(Exception e) {
			// If the app-version lookup throws, all three fields are overwritten with UNKNOWN,
			// including the model and OS values already put.
			params.put("DEVICE_MD", "UNKNOWN");				// 핸드폰 모델명
			params.put("OS_VER", "UNKNOWN");				// 안드로이드 버전
			params.put("APP_VER", "UNKNOWN");				// 앱 버전
		}

		try {

			PushNetworkManager networkManager = new PushNetworkManager();
			int timeout = PushUtils.getIntFromStorage(
					"KEY_RECEIVER_SERVER_TIMEOUT",
					context,
					10000);

			networkManager.setTimeout(timeout);
			String returnStr = networkManager.post(serverUrl, params);

			// json 적용
			JsonObject jsonRoot = new JsonParser().parse(returnStr).getAsJsonObject();

			JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");
			JsonArray  jsonBody = jsonRoot.getAsJsonArray("BODY");

			DateUtils dateUtil = new DateUtils();

			if(jsonHead.get("RESULT_CODE").getAsString().trim().equals("0000")) {

				JsonObject jsonUnRegBodyObj = jsonBody.get(0).getAsJsonObject();


				// When the server knows the device, the stored PSID is refreshed. An empty PSID in
				// the request falls back to the stored one: UPNS_PSID is read first and replaced
				// by GCM_PSID when the PNSID is "GCM".
				if(jsonUnRegBodyObj.get("ISREGISTERED").getAsString().equals("Y")) {
					// 서버에 등록된 경우 PSID를 저장소에 셋팅해 줌
					String psid = pushServiceInfo.getPsid();

					if(TextUtils.isEmpty(psid)) {
						psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
						if(pushServiceInfo.getPnsid().equals("GCM")) {
							psid = PushUtils.getStringFromStorage("GCM_PSID", context);
						}
					}
					if(pushServiceInfo.getPnsid().equals("GCM")) {
						// Writes the first eight characters of DateUtils.getCurrentTime2() under
						// storage key "0" before saving the PSID.
						PushUtils.setStringToStorage("0", dateUtil.getCurrentTime2().substring(0, 8), context);
						PushUtils.setStringToStorage("GCM_PSID", psid, context);
					} else {
						PushUtils.setStringToStorage("0", dateUtil.getCurrentTime2().substring(0, 8), context);
						PushUtils.setStringToStorage("UPNS_PSID", psid, context);
					}

				} else {
					// 푸쉬 서비스 미등록
					if(pushServiceInfo.getPnsid().equals("GCM")) {
						// Resets storage key "0" to "0" and empties the stored PSID for this type.
						// The ISREGISTER "N" set below is what makes the CHECK_ON task
						// re-register.
						PushUtils.setStringToStorage("0", "0", context);
						PushUtils.setStringToStorage("GCM_PSID", "", context);
					} else {
						PushUtils.setStringToStorage("0", "0", context);
						PushUtils.setStringToStorage("UPNS_PSID", "", context);
					}

					resultMap.put("ISREGISTER", "N");
				}
			} else {
				resultMap.put("RESULT_CODE", jsonHead.get("RESULT_CODE").getAsString());
				resultMap.put("RESULT_MSG", jsonHead.get("RESULT_BODY").getAsString());
			}

			return resultMap;
		} 
		catch (IOException e) {
			// Network failures report "300". Any other failure, such as bad JSON or a missing
			// field, reports "600" below.
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());

			return resultMap;
		}
		catch(Exception e) {
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		}
	}

	/**
	 * 푸쉬 서비스 등록
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> regPushService(Context context, Object obj) {

		// Gets an auth key, then for GCM or a missing PSID POSTs the registration with at most
		// MAX_ATTEMPTS tries and stores the returned PSID. For a non-GCM device that already has a
		// PSID, it skips the server and reports success.
		PushServiceInfo pushServiceInfo = (PushServiceInfo) obj;
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");

		Log.i(TAG, "registering device (regId = " + pushServiceInfo.getPsid() + ")");

		// A stored RECEIVER_SERVER_URL takes precedence over the URL carried in the info object.
		String receiverServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, pushServiceInfo.getReceivertServerUrl());
		String regServiceUrl = receiverServerUrl + "rcv_register_service.ctl";

		String cuid = pushServiceInfo.getCuid();

		// Either value missing sends GUEST. For example, CUID "abc" with an empty PSID registers
		// as GUEST, and getAuthKey then asks for a key as TMP0GUEST because the PSID is empty.
		if(TextUtils.isEmpty(cuid) 
				|| TextUtils.isEmpty(pushServiceInfo.getPsid())) {
			cuid = "GUEST";
		}

		try {
			mAuthKey = getAuthKey(context, cuid, 
					pushServiceInfo.getPsid(), 
					receiverServerUrl,
					pushServiceInfo.getPnsid());
		} catch(Exception e) {
			resultMap.put("RESULT_CODE", "400");
			resultMap.put("RESULT_MSG", "인증키 오류: " + e.getMessage());

			return resultMap;
		}

		// GCM always goes to the server because its PSID is the device's own token. UPNS/UPNC go
		// only when they have no PSID yet, to obtain one.
		if (pushServiceInfo.getPnsid().equals("GCM") || pushServiceInfo.getPsid() == null || pushServiceInfo.getPsid().equals("")) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("AUTHKEY", mAuthKey);
			params.put("APP_ID", pushServiceInfo.getAppId());
			params.put("CUID", cuid);
			params.put("DEVICE_ID", pushServiceInfo.getDeviceId());
			params.put("DEVICE_TYPE", pushServiceInfo.getDeviceType());
			params.put("PNSID", pushServiceInfo.getPnsid());
			params.put("PSID", pushServiceInfo.getPsid());
			params.put("PHONENUM", pushServiceInfo.getPhoneNum());
			params.put("CNAME", pushServiceInfo.getCname());

			try {
				params.put("DEVICE_MD", Build.MODEL);				// 핸드폰 모델명
				params.put("OS_VER", String.valueOf(Build.VERSION.SDK_INT));	// 안드로이드 버전
				params.put("APP_VER", PushUtils.getApplictionVersion(context));	// 앱 버전
			} catch (Exception e) {
				params.put("DEVICE_MD", "UNKNOWN");				// 핸드폰 모델명
				params.put("OS_VER", "UNKNOWN");				// 안드로이드 버전
				params.put("APP_VER", "UNKNOWN");				// 앱 버전
			}

			// The first wait is 2000 to 2999 ms and doubles after each failed try. With two
			// attempts there is at most one sleep: if nextInt returns 500, the single wait is 2500
			// ms.
			long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

			for (int i = 1; i <= MAX_ATTEMPTS; i++) {

				try {

					PushNetworkManager networkManager = new PushNetworkManager();

					int timeout = PushUtils.getIntFromStorage(
							"KEY_RECEIVER_SERVER_TIMEOUT", 
							context,
							10000);

					networkManager.setTimeout(timeout);
					String resStr = networkManager.post(regServiceUrl, params);

					Log.d(TAG, "#### 푸쉬서비스 등록 요청 응답값:" + resStr);

					// Sets RESULT_CODE from the header before the detailed parse. Malformed JSON
					// throws here and counts as a failed attempt.
					checkHeader(resStr, resultMap);

					JsonObject jsonRoot = new JsonParser().parse(resStr).getAsJsonObject();
					JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");
					JsonArray  jsonBody = jsonRoot.getAsJsonArray("BODY");

					if (jsonHead.get("RESULT_CODE").getAsString().trim().equals("0000")) {

						JsonObject bodyObject = jsonBody.get(0).getAsJsonObject();

						String receiverAuthKey = bodyObject.get("AUTHKEY").getAsString();
						String psid = bodyObject.get("PSID").getAsString();

						DateUtils dateUtil = new DateUtils();

						// GCM stores the device's own PSID, while UPNS and UPNC store the PSID the
						// server assigned. Any other PNSID stores neither, but CUID is still set
						// below.
						if(pushServiceInfo.getPnsid().equals("GCM")) {
							PushUtils.setStringToStorage("GCM_PSID", pushServiceInfo.getPsid(), context);
							PushUtils.setStringToStorage("0", dateUtil.getCurrentTime2().substring(0, 8), context);
						} else if(pushServiceInfo.getPnsid().equals("UPNS") 
								|| pushServiceInfo.getPnsid().equals("UPNC")) {
							PushUtils.setStringToStorage("UPNS_PSID", psid, context.getApplicationContext());
							PushUtils.setStringToStorage("0", dateUtil.getCurrentTime2().substring(0, 8), context);
						}

						//푸시 서비스 등록하면서 guest를 CUID에 넣어 주도록 함.
						PushUtils.setStringToStorage("CUID", "GUEST", context.getApplicationContext());

						resultMap.put("RESULT_CODE", "200");
						resultMap.put("RESULT_MSG", "SUCCESS");
						// The server's AUTHKEY goes into the map, but pushServiceTask reads only
						// RESULT_CODE and RESULT_MSG.
						resultMap.put("AUTHKEY", receiverAuthKey);
					}
					else {
						resultMap.put("RESULT_CODE", jsonHead.get("RESULT_CODE").getAsString());
						resultMap.put("RESULT_MSG", jsonHead.get("RESULT_BODY").getAsString());
					}

					// Any reply that parses ends the loop, success or error code. Only exceptions
					// lead to another attempt.
					break;

				} catch (Exception e) {
					// After the last failed try the registration reports 600, as regServiceAndUser
					// does.
					if (i == MAX_ATTEMPTS) {
						resultMap.put("RESULT_CODE", "600");
						resultMap.put("RESULT_MSG", "푸시 등록 오류가 발생");
						break;
					}

					try {
						Thread.sleep(backoff);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
						// An interrupted wait restores the interrupt flag and marks "600", but the
						// loop still makes the next attempt, which can overwrite this result.
						resultMap.put("RESULT_CODE", "600");
						resultMap.put("RESULT_MSG", "푸시 등록 오류가 발생"); 			
					}
					// increase backoff exponentially
					backoff *= 2;
				}

			}

			// reset 수신서버 인증 Tocken 
			String authKeyType;
			if(pushServiceInfo.getPnsid().equals("GCM")) {
				authKeyType = "GCM_AUTHKEY";
			} else {
				authKeyType = "UPNS_AUTHKEY";
			}
			// After a request, the cached auth key for this type is cleared whatever the outcome,
			// so the next request fetches a new key.
			PushUtils.setVariable(context, authKeyType, "");
			return resultMap;

		} else {

			// No request is made: the key just obtained is returned, and PushManager starts the
			// push service directly.
			resultMap.put("RESULT_CODE", "200");
			resultMap.put("RESULT_MSG", "SUCCESS");
			resultMap.put("AUTHKEY", mAuthKey);
			PushManager.getInstance().startPushService(context);

			return resultMap;
		}

	}

	/**
	 * 작업명 : 푸쉬 서비스 및 사용자 등록
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> regServiceAndUser(Context context, Object obj) {

		// Registers service and user in one call. It uses getAuthKey2, URL-encodes CNAME and CUID,
		// retries like regPushService, and on success stores the real CUID instead of GUEST.
		PushServiceInfo pushServiceInfo = (PushServiceInfo) obj;
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");

		String receiverServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, pushServiceInfo.getReceivertServerUrl());
		String regServiceUrl = receiverServerUrl + "new_rcv_register_service_and_user.ctl";

		// Version "3.6" uses the older endpoint name and every other version uses the new one.
		// getVersion must not return null.
		if (pushServiceInfo.getVersion().equals("3.6")) {
			regServiceUrl = receiverServerUrl + "rcv_register_service_and_user.ctl";
		}

		try {
			// With an empty PSID, the key is requested as TMP0 followed by this CUID rather than
			// TMP0GUEST.
			mAuthKey = getAuthKey2(context, pushServiceInfo.getCuid(), 
					pushServiceInfo.getPsid(), 
					receiverServerUrl,
					pushServiceInfo.getPnsid());
		} catch (Exception e1) {
			resultMap.put("RESULT_CODE", "400");
			resultMap.put("RESULT_MSG", "인증키 오류가 발생: " + e1.getMessage());

			return resultMap;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("AUTHKEY", mAuthKey);
		params.put("APP_ID", pushServiceInfo.getAppId());
		try {
			// URLEncoder.encode throws on a null CNAME or CUID. The catch then sends both values
			// unencoded.
			params.put("CNAME", URLEncoder.encode(pushServiceInfo.getCname(), "utf-8"));
			params.put("CUID", URLEncoder.encode(pushServiceInfo.getCuid(), "utf-8"));
		} catch (Exception e) {
			params.put("CNAME", pushServiceInfo.getCname());
			params.put("CUID", pushServiceInfo.getCuid());
		}

		params.put("DEVICE_ID", pushServiceInfo.getDeviceId());
		params.put("DEVICE_TYPE", pushServiceInfo.getDeviceType());
		params.put("PNSID", pushServiceInfo.getPnsid());
		params.put("PSID", pushServiceInfo.getPsid());
		params.put("PHONENUM", pushServiceInfo.getPhoneNum());

		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

		for (int i = 1; i <= MAX_ATTEMPTS; i++) {

			try {

				Log.d(TAG, "Attempt #" + i + " to register");

				PushNetworkManager networkManager = new PushNetworkManager();

				int timeout = PushUtils.getIntFromStorage(
						"KEY_RECEIVER_SERVER_TIMEOUT", 
						context,
						10000);	

				networkManager.setTimeout(timeout);
				String resStr = networkManager.post(regServiceUrl, params);

				checkHeader(resStr, resultMap);

				Log.d(TAG, "#### regServiceAndUser: 푸쉬서비스 등록 and 사용자 등록 요청 응답값:" + resStr);


				// json 적용
				JsonObject jsonRoot = new JsonParser().parse(resStr).getAsJsonObject();
				JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");
				JsonArray  jsonBody = jsonRoot.getAsJsonArray("BODY");

				if(jsonHead.get("RESULT_CODE").getAsString().trim().equals("0000")) {

					JsonObject bodyObject = jsonBody.get(0).getAsJsonObject();

					String receiverAuthKey = bodyObject.get("AUTHKEY").getAsString();
					String psid = bodyObject.get("PSID").getAsString();

					DateUtils dateUtil = new DateUtils();

					if(pushServiceInfo.getPnsid().equals("GCM")) {
						PushUtils.setStringToStorage("GCM_PSID", pushServiceInfo.getPsid(), context);
						PushUtils.setStringToStorage("0", dateUtil.getCurrentTime2().substring(0, 8), context);
					} else if(pushServiceInfo.getPnsid().equals("UPNS") 
							|| pushServiceInfo.getPnsid().equals("UPNC")) {
						PushUtils.setStringToStorage("UPNS_PSID", psid, context.getApplicationContext());
						PushUtils.setStringToStorage("0", dateUtil.getCurrentTime2().substring(0, 8), context);
					}

					// Stores the CUID as given in the info, not the URL-encoded form that was
					// sent.
					PushUtils.setStringToStorage("CUID", pushServiceInfo.getCuid(), context.getApplicationContext());

					Log.d(TAG, "#### regServiceAndUser: 정상등록 등록아이디:" + pushServiceInfo.getCuid());

					resultMap.put("RESULT_CODE", "200");
					resultMap.put("RESULT_MSG", "SUCCESS");
					resultMap.put("AUTHKEY", receiverAuthKey);

				} else {

					Log.d(TAG, "#### regServiceAndUser: 등록 실패 등록아이디:" + pushServiceInfo.getCuid());

					resultMap.put("RESULT_CODE", jsonHead.get("RESULT_CODE").getAsString());
					resultMap.put("RESULT_MSG", jsonHead.get("RESULT_BODY").getAsString());
				}

				// Returns as soon as any reply parses. The loop continues only after an exception.
				return resultMap;

			} catch (Exception e) {
				e.printStackTrace();
				if (i == MAX_ATTEMPTS) {
					resultMap.put("RESULT_CODE", "600");
					resultMap.put("RESULT_MSG", "사용자 등록 내부 오류 발생"); 			

					break;
				}

				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
					resultMap.put("RESULT_CODE", "600");
					resultMap.put("RESULT_MSG", "사용자 등록 내부 오류 발생"); 			
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}

		// Reached only when the last attempt threw, so the map carries "600".
		return resultMap;
	}

	/**
	 * 푸시 서비스 해제
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> unregPushService(Context context, Object obj) {

		// Deletes the registration for this PSID, falling back to the stored PSID when the info
		// has none. On success it clears this type's stored PSID.
		PushServiceInfo pushServiceInfo = (PushServiceInfo) obj;

		String psid = pushServiceInfo.getPsid();

		if(TextUtils.isEmpty(psid)) {
			psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
			if(pushServiceInfo.getPnsid().equals("GCM")) {
				psid = PushUtils.getStringFromStorage("GCM_PSID", context);
			}
		}

		String receiverServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, pushServiceInfo.getReceivertServerUrl());
		String serverUrl = receiverServerUrl + "rcv_delete_service.ctl";


		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");

		try {
			mAuthKey = getAuthKey(context, pushServiceInfo.getCuid(), psid, 
					receiverServerUrl,
					pushServiceInfo.getPnsid());
		} catch(Exception e) {
			resultMap.put("RESULT_CODE", "400");
			resultMap.put("RESULT_MSG", "인증키 요청 오류: " + e.getMessage());
			return resultMap;
		}

		try {
			Map<String, String> params = new HashMap<String, String>();

			params.put("AUTHKEY", mAuthKey);
			params.put("PSID", psid);
			params.put("APP_ID", pushServiceInfo.getAppId());
			params.put("CUID", pushServiceInfo.getCuid());
			params.put("DEVICE_ID", pushServiceInfo.getDeviceId());
			// The device type is always sent as "A" here, unlike the other requests, which use the
			// info's DeviceType.
			params.put("DEVICE_TYPE", "A");
			params.put("PNSID", pushServiceInfo.getPnsid());
			params.put("PHONENUM", pushServiceInfo.getPhoneNum());

			PushNetworkManager networkManager = new PushNetworkManager();

			int timeout = PushUtils.getIntFromStorage(
					"KEY_RECEIVER_SERVER_TIMEOUT", 
					context,
					10000);

			networkManager.setTimeout(timeout);
			String returnStr = networkManager.post(serverUrl, params);

			JsonObject jsonRoot = new JsonParser().parse(returnStr).getAsJsonObject();

			JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");

			checkHeader(returnStr, resultMap);

			if (jsonHead.get("RESULT_CODE").getAsString().trim().equals("0000")) {

				// CUID is cleared only when the other type's stored PSID is also empty. For
				// example, deleting GCM while UPNS_PSID still holds a value keeps the stored CUID.
				if(pushServiceInfo.getPnsid().equals("GCM")) {
					PushUtils.setStringToStorage("0", "0", context);
					PushUtils.setStringToStorage("GCM_PSID", "", context);

					if(PushUtils.getStringFromStorage("UPNS_PSID", context).equals("")) {
						PushUtils.setStringToStorage("CUID", "", context);
					}
				} else {
					PushUtils.setStringToStorage("0", "0", context);
					PushUtils.setStringToStorage("UPNS_PSID", "", context);

					if(PushUtils.getStringFromStorage("GCM_PSID", context).equals("")) {
						PushUtils.setStringToStorage("CUID", "", context);
					}
				}

			} else {
				resultMap.put("RESULT_CODE", jsonHead.get("RESULT_CODE").getAsString());
				resultMap.put("RESULT_MSG", jsonHead.get("RESULT_BODY").getAsString());
			}

			return resultMap;
		} 
		catch(IOException e) {
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		}	
		catch(Exception e) {
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		}
	}


	/**
	 * 사용자 등록
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> regPushUser(Context context, Object obj) {

		PushServiceInfo pushServiceInfo = (PushServiceInfo) obj;

		String psid = pushServiceInfo.getPsid();

		if(TextUtils.isEmpty(psid)) {
			psid = PushUtils.getStringFromStorage("UPNS_PSID", context.getApplicationContext());
			if(pushServiceInfo.getPnsid().equals("GCM")) {
				psid = PushUtils.getStringFromStorage("GCM_PSID", context.getApplicationContext());
			}
		}

		String receiverServerUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context, pushServiceInfo.getReceivertServerUrl());
		String serverUrl = receiverServerUrl + "rcv_register_user.ctl";

		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");

		try {
			// An auth-key failure is only printed. The request still goes out with whatever
			// mAuthKey held before.
			mAuthKey = getAuthKey(context, pushServiceInfo.getCuid(), psid, 
					receiverServerUrl,
					pushServiceInfo.getPnsid());
		} catch(Exception e) {
			e.printStackTrace();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("AUTHKEY", mAuthKey);
		params.put("PSID", psid);
		params.put("APP_ID", pushServiceInfo.getAppId());
		params.put("DEVICE_ID", pushServiceInfo.getDeviceId());
		params.put("DEVICE_TYPE", pushServiceInfo.getDeviceType());
		params.put("PNSID", pushServiceInfo.getPnsid());
		params.put("PHONENUM", pushServiceInfo.getPhoneNum());
		try {
			params.put("CNAME", URLEncoder.encode(pushServiceInfo.getCname(), "utf-8"));
			params.put("CUID", URLEncoder.encode(pushServiceInfo.getCuid(), "utf-8"));
		} catch (Exception e) {
			params.put("CNAME", pushServiceInfo.getCname());
			params.put("CUID", pushServiceInfo.getCuid());
		}

		try {

			PushNetworkManager networkManager = new PushNetworkManager();

			int timeout = PushUtils.getIntFromStorage(
					"KEY_RECEIVER_SERVER_TIMEOUT", 
					context,
					10000);

			networkManager.setTimeout(timeout);
			String receivedValue = networkManager.post(serverUrl, params);

			checkHeader(receivedValue, resultMap);

			PushLog.d(TAG, "#### 사용자 등록:" + receivedValue);

			// json 적용
			JsonObject jsonRoot = new JsonParser().parse(receivedValue).getAsJsonObject();
			JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");
			if(jsonHead.get("RESULT_CODE").getAsString().trim().equals("0000")) {

				DateUtils dateUtil = new DateUtils();
				PushUtils.setStringToStorage("CUID", pushServiceInfo.getCuid(), context);
				PushUtils.setStringToStorage("0", dateUtil.getCurrentTime2().substring(0, 8), context);
				PushUtils.setStringToStorage("0", dateUtil.getCurrentTime2().substring(0, 8), context);
			}
			else
			{
				resultMap.put("RESULT_CODE",  jsonHead.get("RESULT_CODE").getAsString());
				resultMap.put("RESULT_MSG", jsonHead.get("RESULT_BODY").getAsString());

				// A rejected registration resets storage key "0" to "0", while success writes the
				// date prefix there.
				PushUtils.setStringToStorage("0", "0", context);
				PushUtils.setStringToStorage("0", "0", context);
			}
		} 
		catch (IOException e) {
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		}
		catch(Exception e) {
			// Non-IO failures such as malformed JSON report "600" and fall through to the final
			// return.
			e.printStackTrace();
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());
		}

		return resultMap;
	}


	/**
	 * 사용자 등록해제 (CUID를 GUEST로 되돌린다)
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> unregPushUser(Context context, Object obj) {

		// Posts to the same user-registration endpoint as regPushUser, with CUID GUEST and empty
		// PHONENUM and GROUPSEQ, so the device is registered to GUEST rather than deleted.
		PushServiceInfo pushServiceInfo = (PushServiceInfo) obj;

		String psid = pushServiceInfo.getPsid();

		if(TextUtils.isEmpty(psid)) {
			psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
			if(pushServiceInfo.getPnsid().equals("GCM")) {
				psid = PushUtils.getStringFromStorage("GCM_PSID", context);
			}
		}


		// Uses the info's receiver URL directly, not the stored RECEIVER_SERVER_URL.
		String serverUrl = pushServiceInfo.getReceivertServerUrl() + "rcv_register_user.ctl";

		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");


		try {
			mAuthKey = getAuthKey(context, pushServiceInfo.getCuid(), psid, 
					pushServiceInfo.getReceivertServerUrl(),
					pushServiceInfo.getPnsid());
		} catch(Exception e) {
			e.printStackTrace();
		}

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("AUTHKEY", mAuthKey);
			params.put("PSID", psid);
			params.put("APP_ID", pushServiceInfo.getAppId());
			// The real CUID is used only to obtain the auth key; the request itself always sends
			// GUEST.
			params.put("CUID", "GUEST");			// UNREG
			params.put("DEVICE_ID", pushServiceInfo.getDeviceId());
			params.put("DEVICE_TYPE", pushServiceInfo.getDeviceType());
			params.put("PNSID", pushServiceInfo.getPnsid());
			params.put("PHONENUM", "");
			params.put("GROUPSEQ", "");	

			PushNetworkManager networkManager = new PushNetworkManager();

			int timeout = PushUtils.getIntFromStorage(
					"KEY_RECEIVER_SERVER_TIMEOUT", 
					context,
					10000);

			networkManager.setTimeout(timeout);
			String receivedValue = networkManager.post(serverUrl, params);

			checkHeader(receivedValue, resultMap);

			// json 적용
			JsonObject jsonRoot = new JsonParser().parse(receivedValue).getAsJsonObject();
			JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");

			if(jsonHead.get("RESULT_CODE").getAsString().trim().equals("0000")) {

				DateUtils dateUtil = new DateUtils();
				PushUtils.setStringToStorage("CUID", "GUEST", context);
				PushUtils.setStringToStorage("0", dateUtil.getCurrentTime2().substring(0, 8), context);
				PushUtils.setStringToStorage("0", dateUtil.getCurrentTime2().substring(0, 8), context);
			}
			else {
				resultMap.put("RESULT_CODE",  jsonHead.get("RESULT_CODE").getAsString().trim());
				resultMap.put("RESULT_MSG", jsonHead.get("RESULT_BODY").getAsString());
			}
			PushLog.d(TAG, "########## unreg user success.");

			return resultMap;
		}
		catch (IOException e) {
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		}
		catch(Exception e) {
			e.printStackTrace();
			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		}
	}

	/**
	 * 메시지 수신 확인 전송
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> sentMsgAck(Context context, Object obj) {

		// Sends no auth key. Only IOException is caught, so a JSON error from checkHeader
		// propagates to pushServiceTask, which then reports the default "200".
		ReadMessageInfo readMessageInfo = (ReadMessageInfo) obj;
		String receiverServerUrl = PushUtils.getStringFromStorage(
				"RECEIVER_SERVER_URL",
				context,
				readMessageInfo.getReceivertServerUrl());


		String serverUrl = receiverServerUrl + "rcv_register_sent_ack.ctl";
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");


		Map<String, String> params = new HashMap<String, String>();

		// Version "3.6" sends MESSAGEUNIQUEKEY. Other versions send DB_IN and DEVICE_ID instead.
		// getVersion must not return null.
		if(readMessageInfo.getVersion().equals("3.6")) {
			params.put("SEQNO", readMessageInfo.getSeqNo());
			params.put("CUID", readMessageInfo.getCuid());					// = cuid
			params.put("APP_ID", readMessageInfo.getAppId());					// = app_id
			params.put("PSID", readMessageInfo.getPsid());					// = psid
			params.put("PNSID", readMessageInfo.getPnsid());					// = pnsid
			params.put("SENDDATE", readMessageInfo.getSendDate());				// = senddate
			params.put("SENDERCODE", readMessageInfo.getSenderCode());
			params.put("MESSAGEUNIQUEKEY", readMessageInfo.getMsgUniqueKey());
			params.put("STATUS_KIND", readMessageInfo.getStatus());
		} else {
			params.put("SEQNO", readMessageInfo.getSeqNo());
			params.put("CUID", readMessageInfo.getCuid());					// = cuid
			params.put("APP_ID", readMessageInfo.getAppId());					// = app_id
			params.put("PSID", readMessageInfo.getPsid());					// = psid
			params.put("PNSID", readMessageInfo.getPnsid());					// = pnsid
			params.put("SENDDATE", readMessageInfo.getSendDate());				// = senddate
			params.put("SENDERCODE", readMessageInfo.getSenderCode());
			params.put("STATUS_KIND", readMessageInfo.getStatus());
			params.put("DB_IN", readMessageInfo.getDbIn());
			params.put("DEVICE_ID", PushUtils.getDeviceId(context));	
		}

		try {
			PushNetworkManager networkManager = new PushNetworkManager();

			// No timeout is set here, so the request uses PushNetworkManager's own default, unlike
			// the other requests.
			String returnStr = networkManager.post(serverUrl, params);

			checkHeader(returnStr, resultMap);

			PushLog.d(TAG, "###수신확인 응답: " + returnStr);
		} 
		catch (IOException e) {
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());
		}

		return resultMap;
	}


	/**
	 * 메시지 읽음 결과 전송
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> readMsgAck(Context context, Object obj) {


		// Like sentMsgAck, it sends no auth key and lets non-IO exceptions reach pushServiceTask.
		// Unlike it, this request sends every field and applies the stored timeout.
		ReadMessageInfo readMessageInfo = (ReadMessageInfo) obj;

		String receiverServerUrl = PushUtils.getStringFromStorage(
				"RECEIVER_SERVER_URL",
				context,
				readMessageInfo.getReceivertServerUrl());

		String serverUrl = receiverServerUrl + "rcv_register_send_result.ctl";
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");


		Map<String, String> params = new HashMap<String, String>();
		params.put("SEQNO", readMessageInfo.getSeqNo());
		params.put("CUID", readMessageInfo.getCuid());					// = cuid
		params.put("APP_ID", readMessageInfo.getAppId());					// = app_id
		params.put("PSID", readMessageInfo.getPsid());					// = psid
		params.put("PNSID", readMessageInfo.getPnsid());					// = pnsid
		params.put("SENDDATE", readMessageInfo.getSendDate());				// = senddate
		params.put("SENDERCODE", readMessageInfo.getSenderCode());
		params.put("MESSAGEUNIQUEKEY", readMessageInfo.getMsgUniqueKey());
		params.put("STATUS_KIND", readMessageInfo.getStatus());
		params.put("DB_IN", readMessageInfo.getDbIn());
		params.put("DEVICE_ID", PushUtils.getDeviceId(context));	

		try {

			PushNetworkManager networkManager = new PushNetworkManager();

			int timeout = PushUtils.getIntFromStorage(
					"KEY_RECEIVER_SERVER_TIMEOUT",
					context,
					10000);

			networkManager.setTimeout(timeout);

			String returnStr = networkManager.post(serverUrl, params);

			checkHeader(returnStr, resultMap);


		} 
		catch (IOException e) {
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());
		}

		return resultMap;
	}

	/**
	 * 메시지 보내기
	 * @param context
	 * @param obj
	 * @return
	 */
	private Map<String, String> sendMsg(Context context, Object obj) {

		// Uses the info's receiver URL directly and fills an empty PSID from storage by type, like
		// the other request methods.
		SendMessageInfo sendMessageInfo = (SendMessageInfo) obj;

		String serverUrl = sendMessageInfo.getReceivertServerUrl() + "rcv_register_message.ctl";

		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");

		String psid = sendMessageInfo.getPsid();

		if(TextUtils.isEmpty(psid)) {
			psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
			if(sendMessageInfo.getPnsid().equals("GCM")) {
				psid = PushUtils.getStringFromStorage("GCM_PSID", context);
			}
		}

		try {
			// An auth-key failure here reports "600" rather than "400", so pushServiceTask does
			// not clear the key or re-run.
			mAuthKey = getAuthKey(context, 
					sendMessageInfo.getCuid(), 
					psid, 
					sendMessageInfo.getReceivertServerUrl(),
					sendMessageInfo.getPnsid()
					);
		} catch(Exception e) {
			e.printStackTrace();

			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());

			return resultMap;
		}

		Map<String, String> params = new HashMap<String, String>();

		try {
			params.put("AUTHKEY", mAuthKey);
			params.put("CUID", sendMessageInfo.getCuid());						// = cuid
			params.put("PSID", psid);						// = psid
			params.put("APP_ID", sendMessageInfo.getAppId());					// = app_id
			// The message is URL-encoded as UTF-8 before sending. A null message throws and is
			// reported as "600".
			String encodeMessage = URLEncoder.encode(sendMessageInfo.getMessage(), "UTF-8");
			params.put("MESSAGE", encodeMessage);								// = 메시지
			params.put("SOUNDFILE", sendMessageInfo.getSound());
			params.put("BADGENO", "1");				// = 기본값
			params.put("PRIORITY", sendMessageInfo.getPriority());
			params.put("RESERVEDDATE", sendMessageInfo.getSendDate());			// = 예약 발송 시간
			params.put("TYPE", sendMessageInfo.getType());
			params.put("EXT", sendMessageInfo.getExt());
			params.put("SENDERCODE", sendMessageInfo.getSender());						// = 발신자코드
			params.put("ISPUBLICPUSH", sendMessageInfo.getIsPublicPush());		// = 공개푸쉬여부
			params.put("SERVICECODE", sendMessageInfo.getServiceCode());		// = 서비스코드
			params.put("DB_IN", "Y");


			// Fixed values: the badge is always "1", DB_IN "Y", and the target is addressed by
			// CUID.
			params.put("TARGET", "CUID"); // Cuid 타겟 방법 사용

			PushNetworkManager networkManager = new PushNetworkManager();

			int timeout = PushUtils.getIntFromStorage(
					"KEY_RECEIVER_SERVER_TIMEOUT", 
					context,
					10000);

			networkManager.setTimeout(timeout);
			String returnStr = networkManager.post(serverUrl, params);

			checkHeader(returnStr, resultMap);

			PushLog.d(TAG, "###메세지 보내기: " + returnStr);

			return resultMap;
		}
		catch (IOException e) {
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		}
		catch(Exception e) {
			e.printStackTrace();

			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", e.getMessage());
			return resultMap;
		}
	}

	/**
	 * 수신서버로부터 각종 설정정보를 가져온다.
	 * @param context
	 * @return
	 */
	private Map<String, String> getConfigFromServer(Context context) {

		// Reads the server URL only from storage, with no fallback from an info object.
		String serverUrl = PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context) 
				+ "rcv_comm_configuration.ctl";

		String pushType = PushUtils.getStringFromStorage("API_TYPE", context);

		// 푸쉬 서비스 등록전이면 요청하지 않는다.
		if(!PushUtils.isDoneRegisterService(context, pushType)) {
			// Returning null makes pushServiceTask report "200" with an empty message without
			// contacting the server.
			return null;
		}

		Map<String, String> resultMap = new HashMap<String, String>();

		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");

		String cuid = PushUtils.getStringFromStorage("CUID", context);
		if(TextUtils.isEmpty(cuid)) {
			cuid = "GUEST";
		}

		try {
			// An auth-key failure is only printed, and mAuthKey keeps its previous value. A null
			// API_TYPE throws here inside the try and is caught the same way.
			mAuthKey = getAuthKey(context, cuid,
					PushUtils.getStringFromStorage(
							pushType.equals( "GCM" ) ?
									"GCM_PSID" : "UPNS_PSID"
							, context)
					, PushUtils.getStringFromStorage(
							"RECEIVER_SERVER_URL", context), 
					pushType
					);

		} catch(Exception e) {
			e.printStackTrace();
		}

		// An empty type is sent as UPNS in the request, though the key above was requested with
		// the empty value, which getAuthKey files under the UPNS key.
		if(TextUtils.isEmpty(pushType)) {
			pushType = "UPNS";
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("AUTHKEY", mAuthKey);
		params.put("PNSID", pushType);
		params.put("PSID", PushUtils.getStringFromStorage(pushType.equals("GCM") ? "GCM_PSID" : "UPNS_PSID", context));
		params.put("DEVICE_ID", PushUtils.getDeviceId(context));
		params.put("APP_ID", PushUtils.getAppId(context));

		try {

			PushNetworkManager networkManager = new PushNetworkManager();

			int timeout = PushUtils.getIntFromStorage(
					"KEY_RECEIVER_SERVER_TIMEOUT", 
					context,
					10000);

			networkManager.setTimeout(timeout);
			String returnStr = networkManager.post(serverUrl, params);

			checkHeader(returnStr, resultMap);

			JsonObject jsonRoot = new JsonParser().parse(returnStr).getAsJsonObject();

			JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");
			// Here BODY must be a JSON object, while in the other replies it is an array. Any
			// parse failure goes to the catch, which reports "300".
			JsonObject jsonBody = jsonRoot.getAsJsonObject("BODY");

			if (jsonHead.get("RESULT_CODE").getAsString().trim().equals("0000")) {

				PackageInfo ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				String cvsVersion = ver.versionName;

				// RECONNECT_PERIOD is multiplied by 60 and 1000 before saving. KEEPALIVE_PERIOD is
				// multiplied by 60 and capped at 60000. For example, 5 and 2 give 300000 and 120,
				// and a KEEPALIVE_PERIOD of 1500 gives 90000, which is capped to 60000.
				long interval = jsonBody.get("RECONNECT_PERIOD").getAsLong();
				long keepalive = jsonBody.get("KEEPALIVE_PERIOD").getAsLong();
				String serviceStop = jsonBody.get("SERVICE_STOP").getAsString();
				if(jsonBody.has("VERSION")) {
					cvsVersion = jsonBody.get("VERSION").getAsString();
				}

				keepalive = keepalive * 60;

				// Read before the new keep-alive is saved, so the comparison below sees whether
				// the server changed it.
				long oldInterval = PushUtils.getMqttKeepAliveTime(context);
				PushUtils.setLastConnInterval(interval * 60 * 1000, context);

				if(keepalive > 60000)
					keepalive = 60000;

				PushUtils.setMqttKeepAliveTime(keepalive, context);

				boolean isStart = false;
				// A changed keep-alive triggers a config reconnect unless UPNSService's connect
				// task is running. isStart is set even when that reconnect was skipped.
				if(keepalive != oldInterval) {

					if(UPNSService.mConnectTask == null
							|| UPNSService.mConnectTask.getStatus() != AsyncTask.Status.RUNNING) {
						PushLog.d(TAG, "########## 이곳이 실행됨 다시 Reconnect");
						UPNSService.actionConfigReconnect(context);
					}
					isStart = true;
				}

				// Stores the server's VERSION when the reply has one, otherwise the app's own
				// versionName.
				PushUtils.setStringToStorage("VERSION", cvsVersion, context);

				// SERVICE_STOP "Y" persists UPNS_STOP and stops the service unless a connect task
				// is running. Any other value clears the flag.
				if(TextUtils.equals(serviceStop,"Y")) {
					PushUtils.setBoolToStorage("UPNS_STOP", true, context);

					if(UPNSService.mConnectTask == null
							|| UPNSService.mConnectTask.getStatus() != AsyncTask.Status.RUNNING) {
						PushLog.d(TAG, "########## 이곳이 실행됨 다시 STOP");

						UPNSService.actionStop(context);
					}
				} else {
					PushUtils.setBoolToStorage("UPNS_STOP", false, context);
				}

				// On the first successful config, while UPNS_CONFIG is still false, an unchanged
				// keep-alive still gets one reconnect. UPNS_CONFIG is set true afterwards.
				if(!isStart
						&& !PushUtils.getBoolFromStorage("UPNS_CONFIG", context, false)) {

					if(UPNSService.mConnectTask == null
							|| UPNSService.mConnectTask.getStatus() != AsyncTask.Status.RUNNING) {
						PushLog.d(TAG, "########## 이곳이 실행됨 다시 Reconnect");
						UPNSService.actionConfigReconnect(context);
					}
				}
				PushUtils.setBoolToStorage("UPNS_CONFIG", true, context);

			} else {
				resultMap.put("RESULT_CODE", jsonHead.get("RESULT_CODE").getAsString().trim());
				resultMap.put("RESULT_MSG", jsonHead.get("RESULT_BODY").getAsString());
			}
			Log.d(TAG, "########## get server config!");
		} 

		catch (Exception e) {
			e.printStackTrace();
			// Every failure in this method reports "300", including parse errors that other
			// methods report as "600".
			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());
		}

		return resultMap;
	}


	/**
	 * 그룹 등록
	 * @param context
	 * @param obj 그룹명
	 * @return
	 */
	private Map<String, String> regGroup(Context context, Object obj) {

		// obj must be the group name String, which is sent as GROUPSEQ. PNSID, PSID, CUID and the
		// URL come only from storage, with "" as the URL default.
		String groupName = (String) obj;
		String receiverServerUrl = PushUtils.getStringFromStorage(
				"RECEIVER_SERVER_URL",
				context,
				"");

		String serverUrl = receiverServerUrl + "rcv_register_usergroup_user.ctl";		

		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");

		// The stored API_TYPE picks the PSID key; anything but "GCM" reads UPNS_PSID. A null
		// API_TYPE throws before the try and surfaces in pushServiceTask's catch.
		String pnsid = PushUtils.getStringFromStorage(
				"API_TYPE",
				context);

		String psid = PushUtils.getStringFromStorage(
				pnsid.equals("GCM") ? 
						"GCM_PSID" : "UPNS_PSID",
						context);

		String cuid = PushUtils.getStringFromStorage(
				"CUID",
				context);

		try {
			mAuthKey = getAuthKey(context, cuid, 
					psid, 
					receiverServerUrl,
					pnsid);
		} catch(Exception e) {
			// "400" here also triggers pushServiceTask's single re-run.
			resultMap.put("RESULT_CODE", "400");
			resultMap.put("RESULT_MSG", "인증키 요청 오류: " + e.getMessage());

			return resultMap;
		}

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("AUTHKEY", mAuthKey);
			params.put("CUID", cuid);
			params.put("PSID", psid);
			params.put("GROUPSEQ", groupName);

			PushNetworkManager networkManager = new PushNetworkManager();

			int timeout = PushUtils.getIntFromStorage(
					"KEY_RECEIVER_SERVER_TIMEOUT", 
					context,
					10000);

			networkManager.setTimeout(timeout);
			String returnStr = networkManager.post(serverUrl, params);

			checkHeader(returnStr, resultMap);

			return resultMap;

		}
		catch (IOException e) {

			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());

			return resultMap;
		} 

		catch (Exception e) {
			e.printStackTrace();

			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", "그룹 등록 오류가 발생");

			return resultMap;
		}
	}

	/**
	 * 그룹 해제
	 * @param context
	 * @param obj 그룹명
	 * @return
	 */
	private Map<String, String> unregGroup(Context context, Object obj) {

		// Same inputs and error handling as regGroup, posted to the delete endpoint.
		String groupName = (String) obj;
		String receiverServerUrl = PushUtils.getStringFromStorage(
				"RECEIVER_SERVER_URL",
				context,
				"");

		String serverUrl = receiverServerUrl + "rcv_delete_usergroup_user.ctl";

		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("RESULT_CODE", "200");
		resultMap.put("RESULT_MSG", "SUCCESS");

		String pnsid = PushUtils.getStringFromStorage(
				"API_TYPE",
				context);

		String psid = PushUtils.getStringFromStorage(
				pnsid.equals("GCM") ? 
						"GCM_PSID" : "UPNS_PSID",
						context);

		String cuid = PushUtils.getStringFromStorage(
				"CUID",
				context);

		try {
			mAuthKey = getAuthKey(context, cuid, 
					psid,
					receiverServerUrl, 					
					pnsid);
		} catch(Exception e) {
			resultMap.put("RESULT_CODE", "400");
			resultMap.put("RESULT_MSG", "인증키 요청 오류: " + e.getMessage());

			return resultMap;
		}


		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("AUTHKEY", mAuthKey);
			params.put("CUID", cuid);
			params.put("PSID", psid);
			params.put("GROUPSEQ", groupName);			

			PushNetworkManager networkManager = new PushNetworkManager();

			int timeout = PushUtils.getIntFromStorage(
					"KEY_RECEIVER_SERVER_TIMEOUT", 
					context,
					10000);

			networkManager.setTimeout(timeout);
			String returnStr = networkManager.post(serverUrl, params);

			checkHeader(returnStr, resultMap);

			return resultMap;
		}
		catch (IOException e) {

			resultMap.put("RESULT_CODE", "300");
			resultMap.put("RESULT_MSG", e.getMessage());

			return resultMap;
		} 
		catch (Exception e) {
			e.printStackTrace();

			resultMap.put("RESULT_CODE", "600");
			resultMap.put("RESULT_MSG", "사용자 그룹 해제 오류 발생");

			return resultMap;
		}
	}

	/**
	 * 인증키를 반환한다.
	 * @return
	 */
	public String getAuthKey() {
		// Returns the key left by the last request method to run, which may have been set on a
		// worker thread. It is the empty string before any request.
		return mAuthKey;
	}


	/**
	 * 인증키를 설정한다.
	 * @param AuthKey
	 */
	public void setAuthKey(String AuthKey) {
		// Changes only the field. The next request method overwrites it, and the key cached in
		// PushUtils is left as it is.
		mAuthKey = AuthKey;
	}

	/**-----------------------------------------------
	 * 응답 헤더의 결과 코드를 맵에 반영 ("0000" 은 "200" 으로)
	 * ------------------------------------------------
	 */
	private void checkHeader(String jsonString, Map<String, String> map) {

		// Throws on malformed JSON or a missing HEADER or RESULT_CODE, so each caller's catch
		// decides that result. Only RESULT_CODE is written; RESULT_MSG keeps "SUCCESS" even for a
		// failure code. For example, " 1001 " becomes "1001".
		JsonObject jsonRoot = new JsonParser().parse(jsonString).getAsJsonObject();

		JsonObject jsonHead = jsonRoot.getAsJsonObject("HEADER");
		String resultCode = jsonHead.get("RESULT_CODE").getAsString().trim();

		map.put("RESULT_CODE", jsonHead.get("RESULT_CODE").getAsString().trim());

		if(resultCode.equals("0000"))
			map.put("RESULT_CODE", "200");	
	}

	/**
	 * 갱신 주기가 된 경우 앱 생존 정보를 서버에 전송한다.
	 */
	private void checkAppAlive(Context context) {
		// Posts app-alive data only when PushUtils reports an update is due for this type's key. A
		// null API_TYPE throws here, outside any catch in this method.
		String pnsid = PushUtils.getStringFromStorage(
				"API_TYPE",
				context);

		if(!PushUtils.getIsAppAliveUpdateTime(
				context,
				pnsid.equals("GCM") ? "GCM_APPALIVE_UPDATE" : "UPNS_APPALIVE_UPDATE" )) return;

		String receiverServerUrl = PushUtils.getStringFromStorage(
				"RECEIVER_SERVER_URL",
				context,
				"");

		String serverUrl = receiverServerUrl + "rcv_appAlive.ctl";

		String psid = PushUtils.getStringFromStorage(
				(pnsid.equals("GCM") ? "GCM_PSID" : "UPNS_PSID")
				,context);
		String cuid = PushUtils.getStringFromStorage("CUID", context);

		try {
			// Leaves the new key in mAuthKey, so after REGISTER_SERVICE_AND_USER the field holds
			// this key rather than the registration's. A failure is only logged and the request
			// still goes out.
			mAuthKey = getAuthKey(context, cuid, psid, receiverServerUrl, pnsid);
		} catch(Exception e) {
			PushLog.e("error", "인증키 오류");
		}

		try {

			Map<String, String> params = new HashMap<String, String>();

			params.put("AUTHKEY", mAuthKey);
			params.put("APP_ID", PushUtils.getAppId(context));
			params.put("PSID", psid);
			params.put("CUID", cuid);
			params.put("DEVICE_ID", PushUtils.getDeviceId(context));
			params.put("PNSID", pnsid);

			PushNetworkManager networkManager = new PushNetworkManager();

			int timeout = PushUtils.getIntFromStorage(
					"KEY_RECEIVER_SERVER_TIMEOUT", 
					context,
					10000);

			networkManager.setTimeout(timeout);
			String returnStr = networkManager.post(serverUrl, params);

			Logger.i(returnStr);

			// Records the update time after any post that does not throw; the reply's content is
			// not checked.
			PushUtils.setAppAliveUpdate(context
			, pnsid.equals("GCM") ? "GCM_APPALIVE_UPDATE" : "UPNS_APPALIVE_UPDATE");
		}
		catch (Exception e) {

			e.printStackTrace();

		}
	}
}
