/*
 * Keeps a long-lived MQTT connection to a push broker inside an Android service that is driven
 * entirely by intent actions. The static action helpers send start, stop, reconnect, keep-alive,
 * ack or subscribe actions to onStartCommand, which dispatches them to the synchronized handlers
 * on the running instance. Connection state lives in static fields shared by every call: the
 * client, the connect task, the client id, the connecting flag, the config and the context. A flag
 * persisted in storage lets a recreated service resume connecting. Timing is handled by
 * AlarmManager: repeating keep-alive and check-on-service alarms while running, a one-shot
 * reconnect alarm after each failure, and a repeating restart broadcast once stopped.
 */
package m.client.push.library.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import java.net.URL;

import m.client.push.library.PushHandler;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushConstants;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.mqtt.UPNSCallback;
import m.client.push.library.network.PushConnectivityManager;
import m.client.push.library.receiver.ServiceHandleReceiver;
import m.client.push.library.utils.PushUtils;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.internal.MemoryPersistence;

public class UPNSService extends Service {
	private static final String TAG = UPNSService.class.getSimpleName();
    private AlarmManager mAlarmManager;

	/**
	 * In-memory copy of the persisted "isStarted" flag, kept equal by setStarted; stop() returns
	 * early while it is false, so stopping a service that never began connecting does nothing.
	 */
	private static boolean mServiceStarted = false;
	private static final String KEY_UPNSSERVICE_STARTED = "isStarted";
	private static final String KEY_RETRY_INTERVAL = "retryInterval";
	/**
	 * Shared client; when it is null or disconnected, start, keepAlive and reconnectIfNecessary
	 * try to connect again, while pubAck and subscribe act only on a connected client.
	 */
	public static MqttClient mConnection = null;
	public static AsyncTask<Void, Void, Void> mConnectTask = null;
	public static String mMqttClientId = "";
	/**
	 * Blocks connect() from launching a second task while one runs; it is set in onPreExecute and
	 * cleared on failure and in onPostExecute.
	 */
	private static boolean isConnecting = false;
    /**
     * Overwritten by every static helper and by onCreate (with the application context), so
     * isNetworkAvailable and storage calls use whichever context was stored last.
     */
    private static Context mContext;
    private static PushConfigInfo mPushConfigInfo;
	/**
	 * Start in milliseconds of the current run of failed connects, or 0 when there is none;
	 * scheduleReconnect reads it to choose the retry interval, and a successful connect resets it.
	 */
	private long mStartTime = 0;
	/**
	 * Lets start register the connectivity receiver once, and lets stop mark it unregistered so
	 * the next start registers it again.
	 */
	private boolean mConnectReceiverRegistered = false;

	/**
	 * Copies any config passed in the intent into storage and into the static field, then starts
	 * the service with ACTION_UPNS_START. When the network is up, the start waits until the
	 * server-config request calls taskCompleted, whatever its result code; when offline, the
	 * service starts at once. A null config or the "GCM" push type sends a stop instead.
	 */
	public static  void actionStart(Context context, Intent intent) {
        mContext = context;
        PushLog.d(TAG, TAG + " upnsservice actionStart");

        if (intent.getSerializableExtra("push_config_info") != null) {
            mPushConfigInfo = (PushConfigInfo) intent.getSerializableExtra("push_config_info");
            PushUtils.setStringToStorage("RECEIVER_SERVER_URL", mPushConfigInfo.getReceiverServerUrl(), context);
            PushUtils.setStringToStorage("RESTART_INTERVAL", mPushConfigInfo.getUpnsRestartInterval(), context);
            PushUtils.setStringToStorage("API_TYPE", mPushConfigInfo.getPushType(), context);
            PushUtils.setStringToStorage("KEY_RECEIVE_CONFIRM_TYPE", mPushConfigInfo.getReceiveConfirmType(), context);
            // The restart interval is stored as text in seconds, so "300" gives 300000 ms; text
            // that is not a number makes parseInt throw a NumberFormatException out of
            // actionStart.
            PushConstants.KEEP_ALIVE_INTERVAL = (Integer.parseInt(mPushConfigInfo.getUpnsRestartInterval()) * 1000);
        }

        // Without a config in the intent or from an earlier call, PushHandler is asked to build
        // one; if that still yields null, the check below stops the service.
        if (mPushConfigInfo == null) {
            PushHandler.getInstance().initPushConfigInfo(mContext);
            mPushConfigInfo = PushHandler.getInstance().getPushConfigInfo(mContext);
        }

        if (mPushConfigInfo == null || mPushConfigInfo.getPushType().equals("GCM")) {
            actionStop(context);
            Logger.e("UPNS SERVICE ActionStop =====");
            return;
        }

        Intent i;
        if (PushUtils.checkNetwork(mContext)) {
            ReceiverService registerReceiverService = new UPNSReceiverService() {
                @Override
                public void taskCompleted(String resultCode, String resultMsg) {
                    PushLog.d(TAG, TAG + "SERVER CONFIG task Completed! resultCode:: " + resultCode);
                    Intent i = new Intent(mContext, UPNSService.class);
                    i.setAction("ACTION_UPNS_START");
                    mContext.startService(i);
                }
            };
            registerReceiverService.getServerConfig(mContext);
        } else {
            PushLog.d(TAG, TAG + " upnsservice actionStart network false");
            i = new Intent(mContext, UPNSService.class);
            i.setAction("ACTION_UPNS_START");
            mContext.startService(i);
        }
	}

	/**
	 * Stopping goes through onStartCommand instead of stopping the service directly, so stop()
	 * runs on the live instance and cancels its alarms and receiver.
	 */
	public static  void actionStop(Context context) {
		mContext = context;
		Intent i = new Intent(context, UPNSService.class);
		i.setAction("ACTION_UPNS_STOP");
		context.startService(i);
	}

	public static  void actionReconnect(Context context) {
        mContext = context;
        Intent i = new Intent(mContext, UPNSService.class);
        i.setAction("ACTION_UPNS_RECONNECT");
        mContext.startService(i);
	}

	/**
	 * Sends the same action as actionReconnect, but only when the network check passes; otherwise
	 * nothing is queued.
	 */
	public static void actionConfigReconnect(Context context) {
		mContext = context;
		if(PushUtils.checkNetwork(mContext)){
			PushLog.d(TAG, TAG + "actionConfigReconnect!");
            Intent i = new Intent(mContext, UPNSService.class);
            i.setAction("ACTION_UPNS_RECONNECT");
            mContext.startService(i);
		}
	}

	/**
	 * The message id travels as the "MSGID" extra; onStartCommand reads it back and passes it to
	 * pubAckToServer.
	 */
	public static  void actionPubAck(Context context, String msgId) {
		mContext = context;
		Intent i = new Intent(mContext, UPNSService.class);
		i.setAction("ACTION_RECEIVE_ACK");
		i.putExtra("MSGID", msgId);
		mContext.startService(i);
	}

    public static  void actionSubscribe(Context context) {
        mContext = context;
        Intent i = new Intent(mContext, UPNSService.class);
        i.setAction("ACTION_SUBSCRIBE");
        mContext.startService(i);
    }

	@Override
	public void onCreate() {
	    super.onCreate();
        PushLog.d(TAG, TAG + " UPNSService Creating!");
        // These two must be assigned first, because cancelRestartServiceAlarm and wasStarted read
        // mContext and mAlarmManager.
        mContext = this.getApplicationContext();
	    mAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	    cancelRestartServiceAlarm();
	    handleCrashedService();
	}

	private void handleCrashedService() {
	    PushLog.d(TAG, "[UPNSService] Handling crashed service: " + wasStarted());
	    if (wasStarted() == true) {
	        start();
        }
    }

    @Override
	public void onDestroy() {
	    PushLog.d(TAG, "[UPNSService] onDestroy (ServiceStared: " + mServiceStarted + ")");
		stop();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
            if (intent.getSerializableExtra("push_config_info") != null) {
                mPushConfigInfo = (PushConfigInfo) intent.getSerializableExtra("push_config_info");
            }
        }

        if (mPushConfigInfo == null) {
            PushHandler.getInstance().initPushConfigInfo(mContext);
            mPushConfigInfo = PushHandler.getInstance().getPushConfigInfo(mContext);
        }

        if (mPushConfigInfo == null || mPushConfigInfo.getPushType().equals("GCM")) {
            stop();
            Logger.i("upns stop");
            return START_NOT_STICKY;
        }

        PushLog.d(TAG, "[UPNSService] UPNS onStartCommand action:: " + action);
        if ("ACTION_UPNS_START".equals(action)) {
			start();
		} else if ("ACTION_UPNS_STOP".equals(action)) {
			stop();
		} else if ("ACTION_UPNS_KEEPALIVE".equals(action)) {
			keepAlive();
		} else if ("ACTION_UPNS_RECONNECT".equals(action)) {
			reconnectIfNecessary();
		} else if ("ACTION_CHECKON_SERVICE".equals(action)) {
			checkOnService();
		} else if ("ACTION_RECEIVE_ACK".equals(action)) {
			// The intent cannot be null here because only a non-null intent yields a matching
			// action.
			String msgId = intent.getExtras().getString("MSGID");
			pubAckToServer(msgId);
		} else if ("ACTION_SUBSCRIBE".equals(action)) {
			reSubscribe();
		} else {
			start();
		}

		return START_STICKY;
	}

    /**
     * Does nothing when not connected; any failure is only printed, so the acknowledgement is not
     * retried.
     */
    private void pubAckToServer(String msgId) {
        try {
            if (mConnection != null && mConnection.isConnected()) {
                mConnection.pubAck(msgId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes again at QoS 1 to the topic named by the client id, the same subscription connect
     * makes.
     */
    private void reSubscribe () {
        try {
            if (mConnection != null && mConnection.isConnected()) {
                mConnection.subscribe(mMqttClientId, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the two-day check-on-service alarm. It gathers stored ids and device data into a
     * PushServiceInfo and hands it to UPNSReceiverService; the result is only logged.
     */
    private void checkOnService() {
		ReceiverService registerReceiverService = new UPNSReceiverService() {
			@Override
			public void taskCompleted(String resultCode, String resultMsg) {
                PushLog.d(TAG, "[UPNSService] checkOnService task Completed! resultCode: " + resultCode);
			}
		};

		// Defaults to "UPNS" when the config has no push type, so pnsid is never empty.
		String pnsid = "UPNS";
		if (mPushConfigInfo != null) {
            if (!TextUtils.isEmpty(mPushConfigInfo.getPushType())) {
                pnsid = mPushConfigInfo.getPushType();
            }
        }

		PushServiceInfo pushServiceInfo = new PushServiceInfo();
		pushServiceInfo.setAppId(PushUtils.getAppId(mContext));
		pushServiceInfo.setPnsid(pnsid);
		pushServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", mContext));
		pushServiceInfo.setCuid(PushUtils.getStringFromStorage("CUID", mContext));
        pushServiceInfo.setDeviceId(PushUtils.getDeviceId(mContext));
        pushServiceInfo.setPhoneNum(PushUtils.getPhoneNumber(mContext));
        pushServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());

		registerReceiverService.checkOnService(mContext, pushServiceInfo);
	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Lets a client bound in the same process reach this instance directly through getService.
	 */
	public class LocalBinder extends Binder {
		public UPNSService getService() {
			return UPNSService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private boolean wasStarted() {
	    // Reads false when the flag was never written, so a first-ever onCreate does not
	    // auto-start.
	    return PushUtils.getBoolFromStorage(KEY_UPNSSERVICE_STARTED, mContext, false);
	}

	private void setStarted(boolean started) {
	    PushUtils.setBoolToStorage(KEY_UPNSSERVICE_STARTED, started, mContext);
	    mServiceStarted = started;
	}

	/**
	 * Registers the check-on-service alarm and the connectivity receiver once, returns if the
	 * client is already connected, and otherwise hands off to connect().
	 */
	private synchronized void start() {
	    PushLog.d(TAG, "[UPNSService] Starting service...");
        // Recomputed from the task status before connect() reads it, so a finished task with
        // status FINISHED gives false and no longer blocks a new attempt.
        isConnecting = mConnectTask != null && mConnectTask.getStatus() == AsyncTask.Status.RUNNING;
		if (!mConnectReceiverRegistered) {
			registerCheckOnService();
			registerReceiver(mConnectReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
			mConnectReceiverRegistered = true;
		}
	    if (mConnection != null && mConnection.isConnected()){
	        PushLog.d(TAG, "[UPNSService] Attempt to start connection that is already active");
	        return;
	    }

		connect();
	}

	/**
	 * Clears the started flag, cancels the keep-alive and check alarms, arms the restart alarm,
	 * disconnects with a zero quiesce time and unregisters the receiver. If any step throws, such
	 * as unregistering a receiver that is not registered, the remaining steps in the try are
	 * skipped, but stopSelf still runs.
	 */
	private synchronized void stop() {
        if (mServiceStarted == false) {
            PushLog.w(TAG, "Attempt to stop connection not active.");
            return;
        }

        try {
            setStarted(false);
            stopKeepAlives();
            unregisterCheckOnService();
            registerRestartServiceAlarm();
            if (mConnection != null) {
                mConnection.disconnect(0);
                mConnection = null;
            }
            unregisterReceiver(mConnectReceiver);
            mConnectReceiverRegistered = false;
        } catch (Exception e) {
            PushLog.w(TAG, "Atempt to stop unregisterReceiver.");
        }
        stopSelf();
	}

    /**
     * Requires the network and a stored "UPNS_PSID" client id; an empty id schedules a reconnect
     * instead. The connect itself runs on an AsyncTask: the background step builds the client,
     * connects, subscribes and arms keep-alives, and onPostExecute schedules a reconnect if the
     * client is not connected.
     */
    private void connect() {
		PushLog.d(TAG, "[UPNSService] Connecting...");
        if (isConnecting == true) {
            PushLog.d(TAG, "[UPNSService] isConnecting..." + isConnecting);
            return;
        }

        // Keep-alive alarms are cancelled before each attempt and re-armed only after a successful
        // connect and subscribe.
        stopKeepAlives();

		// 연결 가능한 네트워크 상태라면 연결 한다.
		if (isNetworkAvailable()) {
			// The flag is persisted before the connect succeeds, so a recreated service keeps
			// trying even if this attempt fails.
			setStarted(true);
			mMqttClientId = PushUtils.getStringFromStorage("UPNS_PSID", mContext);
            PushLog.d(TAG, "[UPNSService] connect mMqttClientId: " + mMqttClientId);
            if (mMqttClientId.equals("")) {
                scheduleReconnect();
                return;
            }

            mConnectTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    isConnecting = true;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        String upnsServerUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", mContext, "");
                        if (upnsServerUrl.contains("http")) {
                            URL upnsUrl = new URL(upnsServerUrl);
                            upnsServerUrl = "tcp://" + upnsUrl.getHost() + ":" + upnsUrl.getPort();
                        }
                        Logger.i("upns : " + upnsServerUrl);

                        String receiveConfirmType = PushUtils.getStringFromStorage("KEY_RECEIVE_CONFIRM_TYPE", mContext, "auto");
                        // Only the exact value "manual" selects the four-argument constructor; the
                        // default "auto" and any other value use the three-argument one.
                        if (!TextUtils.isEmpty(receiveConfirmType) && "manual".equals(receiveConfirmType)) {
                            mConnection = new MqttClient(upnsServerUrl, mMqttClientId ,new MemoryPersistence(), true);
                        } else {
                            mConnection = new MqttClient(upnsServerUrl, mMqttClientId ,new MemoryPersistence());
                        }
                        mConnection.setCallback(new UPNSCallback(getApplication()));

						MqttConnectOptions options = new MqttConnectOptions();
						// With clean session off, the broker keeps the subscription and queued QoS
						// 1 messages for this client id across reconnects; the connect times out
						// after 10 seconds.
						options.setCleanSession(false);
                        options.setConnectionTimeout(10);
						options.setKeepAliveInterval((int)PushUtils.getMqttKeepAliveTime(mContext));
						options.setKeepAliveWaitSecs((int)PushUtils.getMqttKeepAliveWaitTime(mContext));
						mConnection.connect(options);
                        mConnection.subscribe(mMqttClientId, 1);
                        // Resetting to 0 ends the failure run, so the next failure starts again
                        // with the initial retry interval.
                        mStartTime = 0;
						startKeepAlives();
                        PushLog.d(TAG, "[UPNSService] 접속 성공!! 접속아이디:" + mMqttClientId + " ::: 구독정보:" + mMqttClientId);
                        PushLog.d(TAG, "[UPNSService] 접속 성공!! getMqttKeepAliveTime:" + PushUtils.getMqttKeepAliveTime(mContext));
                        PushLog.d(TAG, "[UPNSService] 접속 성공!! setKeepAliveWaitSecs:" + PushUtils.getMqttKeepAliveWaitTime(mContext));
                    } catch (Exception e) {
                        // mConnection may still hold a disconnected client here; onPostExecute
                        // sees it is not connected and schedules a reconnect.
                        isConnecting = false;
                        if (e instanceof MqttException) {
                            MqttException e1 = (MqttException) e;
                            if (e1.getReasonCode() == 6) {
                                PushLog.d(TAG, "[UPNSService] ResponseCode: 6");
                            }

                            PushLog.d(TAG, "[UPNSService] ResponseCode: " + e1.getReasonCode());
                            e.printStackTrace();
                        } else {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    isConnecting = false;
                    if (mConnection == null || !mConnection.isConnected()) {
                        scheduleReconnect();
                    }
                }
            };

			try {
				PushLog.d(TAG, "[UPNSService] Start 상태:" + mConnectTask.getStatus());
				// Only a fresh PENDING task is executed, since an AsyncTask instance cannot be run
				// twice.
				if (mConnectTask != null && mConnectTask.getStatus() == AsyncTask.Status.PENDING) {
					mConnectTask.execute();
				}
			} catch (Exception e) {
				PushLog.e(TAG, "[UPNSService] Connection Error: " + e.getMessage() + "::: mConnectTask.getStatus(): " + mConnectTask.getStatus() + " :::mConnection: " + mConnection);
				// If execute itself throws while nothing is connected, the task is cancelled, the
				// client and flag are reset, and a retry is scheduled.
				if (mConnection == null || !mConnection.isConnected()) {
					if (mConnectTask != null && mConnectTask.getStatus() == AsyncTask.Status.RUNNING) {
						mConnectTask.cancel(true);
					}

					isConnecting = false;
					mConnection = null;
					scheduleReconnect();
				}
			}
		}
	}

    /**
     * Chooses the retry delay from how long failures have lasted. For example, the first failure
     * sets mStartTime to now, so the elapsed time is 0 and INITIAL_RETRY_INTERVAL is used; once
     * failures continue more than 60000 ms past that first one, MAXIMUM_RETRY_INTERVAL is used. On
     * KitKat and later, setExact is used so the wake-up is not batched.
     */
    public void scheduleReconnect() {
        PushLog.d(TAG, "[UPNSService] scheduleReconnect...");
        long startTime = mStartTime; // kept across the cancel, so the elapsed time can grow
        cancelReconnect();
        mStartTime = startTime;

        if (mStartTime == 0L) {
            mStartTime = System.currentTimeMillis();
        }

        long currTime = System.currentTimeMillis();
        long diffTime = currTime-mStartTime;
        PushLog.d(TAG, "[UPNSService] (현재시간-시작시간) = 경과시간: (" + currTime + "-" + mStartTime + ") =" + diffTime + "ms.");

		long interval;

		if (diffTime > 60*1000) {
			interval = PushConstants.MAXIMUM_RETRY_INTERVAL;
		} else {
			interval = PushConstants.INITIAL_RETRY_INTERVAL;
		}

		PushLog.d(TAG, "[UPNSService] 재접속: " + interval + "ms.");
		PushUtils.setLongToStorage(KEY_RETRY_INTERVAL, interval, mContext);
		
		Intent i = new Intent();
		i.setClass(this, UPNSService.class);
		i.setAction("ACTION_UPNS_RECONNECT");
		// The same class, action and request code 0 produce a PendingIntent that matches
		// cancelReconnect's, so each new alarm replaces the pending one and cancel removes it.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, i, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, currTime + interval, pendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, currTime + interval, pendingIntent);
        }
	}

	/**
	 * Also resets mStartTime, so a call from anywhere but scheduleReconnect restarts the retry
	 * schedule at the initial interval.
	 */
	public void cancelReconnect() {
		mStartTime = 0;
    	PushLog.d(TAG, "[UPNSService] cancelReconnect...");
		Intent i = new Intent();
		i.setClass(this, UPNSService.class);
		i.setAction("ACTION_UPNS_RECONNECT");
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		mAlarmManager.cancel(pi);
	}

	/**
	 * Does nothing while connected or offline; otherwise connect() runs and still applies its own
	 * isConnecting check.
	 */
	private synchronized void reconnectIfNecessary() {
		PushLog.d(TAG, "[UPNSService] Reconnecting...mServiceStarted:: " + mServiceStarted);
		if (mConnection != null && mConnection.isConnected()) {
            PushLog.d(TAG, "[UPNSService] reconnectIfNecessary else.");
		} else if (isNetworkAvailable()) {
            PushLog.d(TAG, "[UPNSService] Reconnecting...isNetworkAvailable");
			connect();
		}
	}

	/**
	 * Runs on every connectivity change. When online, it reconnects if needed; when offline, it
	 * drops the client reference without disconnecting, so the next keep-alive or reconnect builds
	 * a new client.
	 */
	private BroadcastReceiver mConnectReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
            PushLog.d(TAG, "[UPNSService] 네트워크 상태:" + isNetworkAvailable() + " :: 브로커 연결상태 :" + mConnection);
	        if (isNetworkAvailable() == true) {
	            try {
					reconnectIfNecessary();
				} catch (Exception e) {
					e.printStackTrace();
				}
	        } else if (mConnection != null) {
	        	try {
					mConnection = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	    }
	};

	// ping 최대 유휴 시간 (5분)
	private static final long PING_MAX_IDLE_TIME = (5 * 60 * 1000);
	/**
	 * Static and based on mContext, so it relies on an action helper or onCreate having stored a
	 * context first.
	 */
	public static  boolean isNetworkAvailable() {
		PushConnectivityManager connManager = new PushConnectivityManager(mContext);
		return connManager.isConnected();
	}

	/**
	 * Runs on each keep-alive alarm. A disconnected client is discarded and a reconnect is tried.
	 * A connected one is pinged only when UPNSCallback.checkPingTime returns true for the
	 * five-minute idle limit, and ping failures are only printed.
	 */
	private synchronized void keepAlive() {
		PushLog.d(TAG, "[UPNSService] keepAlive call..");
        PushLog.d(TAG, "[UPNSService] keepAlive mMqttClientId: " + mMqttClientId);
		if (mConnection != null) {
			PushLog.d(TAG, "[UPNSService] mConnection is not null.");
			if (mConnection.isConnected() == false) {
				mConnection = null;
				PushLog.d(TAG, "[UPNSService] mConnection is not connecting. Try connect.");
				reconnectIfNecessary();
			} else {
				try {
					if (UPNSCallback.checkPingTime(PING_MAX_IDLE_TIME) == true) {
						mConnection.ping();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			PushLog.d(TAG, "[UPNSService] keepAlive else.");
			reconnectIfNecessary();
		}
	}

    /**
     * Armed by stop(): it broadcasts "<package>.START_PUSHSERVICE" to ServiceHandleReceiver every
     * getKeepAliveTime milliseconds, first one interval from now, until onCreate cancels it.
     */
    private void registerRestartServiceAlarm() {
        PushLog.d(TAG, "[UPNSService] registerRestartServiceAlarm...");
        Intent i = new Intent();
        i.setClass(this, ServiceHandleReceiver.class);
        i.setAction(mContext.getPackageName() + ".START_PUSHSERVICE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, 0);
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PushUtils.getKeepAliveTime(mContext), PushUtils.getKeepAliveTime(mContext), pendingIntent);
    }

    private void cancelRestartServiceAlarm() {
        PushLog.d(TAG, "[UPNSService] cancelServiceAlarm...");
        Intent i = new Intent();
        i.setClass(this, ServiceHandleReceiver.class);
        i.setAction(mContext.getPackageName() + ".START_PUSHSERVICE");
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        mAlarmManager.cancel(pi);
    }


	/** UPNS 서버와 접속을 Keep하는 KEEP_ALIVE 인트로드*/
	private void startKeepAlives() {
		// The intent matches stopKeepAlives', so re-arming replaces the existing repeating alarm
		// rather than adding a second; the first keep-alive fires one interval after now.
		Intent i = new Intent();
		i.setClass(this, UPNSService.class);
		i.setAction("ACTION_UPNS_KEEPALIVE");
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, i, 0);
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PushUtils.getKeepAliveTime(mContext), PushUtils.getKeepAliveTime(mContext), pendingIntent);
	}

    /**
     * Cancels by matching the PendingIntent built in startKeepAlives; if no such alarm is set,
     * nothing happens.
     */
    private void stopKeepAlives() {
        PushLog.d(TAG, "[UPNSService] Stop keepAlives...");

        Intent i = new Intent();
        i.setClass(this, UPNSService.class);
        i.setAction("ACTION_UPNS_KEEPALIVE");
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        mAlarmManager.cancel(pi);
    }

    /**
     * The alarm is cancelled before it is set again. It repeats every two days
     * (AlarmManager.INTERVAL_DAY * 2, 172800000 ms), with the first run two days from now, and
     * each run reaches checkOnService through onStartCommand.
     */
    private void registerCheckOnService() {
		unregisterCheckOnService();
        Intent i = new Intent();
        i.setClass(this, UPNSService.class);
        i.setAction("ACTION_CHECKON_SERVICE");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, i, 0);
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY * 2, AlarmManager.INTERVAL_DAY * 2, pendingIntent);
    }

	/**
	 * Called from stop() and before every registration, so at most one check-on-service alarm
	 * exists.
	 */
	private void unregisterCheckOnService() {
		PushLog.d(TAG, "[UPNSService] Stop unregisterCheckOnService...");

		Intent i = new Intent();
		i.setClass(this, UPNSService.class);
		i.setAction("ACTION_CHECKON_SERVICE");
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		mAlarmManager.cancel(pi);
	}
}
