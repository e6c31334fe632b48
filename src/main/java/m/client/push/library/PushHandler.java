/*
 * Loads the push settings for the app from an XML asset into one shared static PushConfigInfo, and
 * turns each public call into a broadcast Intent that the push services of the app or a separate
 * agent package act on. initPushConfigInfo parses push_agent.xml, or res/Manifest.xml when that
 * asset is absent, fills the config, and also writes several of its values to storage under keys
 * such as RECEIVER_SERVER_URL and UPNS_SERVER_URL. Most other methods read the push type ("UPNS",
 * "UPNC" or "GCM") from the config to choose the broadcast action, the target package and which
 * stored PSID to attach. Many methods dereference mPushConfigInfo directly, so the config has to
 * be loaded first; getPushConfigInfo and the registerPushService/unregisterPushService methods
 * load it on demand. GCM token work runs on AsyncTask threads and reports back by broadcast or
 * through a Handler.
 */
package m.client.push.library;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushConstants;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.common.SendMessageInfo;
import m.client.push.library.service.GCMReceiverService;
import m.client.push.library.service.ReceiverService;
import m.client.push.library.utils.FileUtils;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * <p/>
 * Push Agent의 시작, 설정, 등록/해제 및 PUSH Message의 전송을 요청하는 메소드를 포함한다.
 */
public class PushHandler {

    /**
     * 싱글턴 인스턴스.
     */
    private static PushHandler pushHandlerInstance;

    /**
     * Push 서비스 설정(GCM, UPNS, UPNC, 서버 등)에 대한 정보.
     */
    private static PushConfigInfo mPushConfigInfo = null;

    /**
     * GCM Receiver 서비스만 등록.
     */
    public static int REG_SERVICE_ONLY = 1;

    /**
     * GCM Receiver 서비스와 사용자 단말 등록 동시 진행.
     */
    public static int REG_SERVICE_AND_USER = 2;

    /**
     * The Gcm reg type.
     */
    public static int sGcmRegType = REG_SERVICE_ONLY;

    /**
     * 싱글턴 생성자.
     */
    private PushHandler() {
    }

    /**
     * PushHandler 싱글턴 인스턴스를 반환한다.
     *
     * @return the instance
     */

    public static PushHandler getInstance() {
        // The instance is created on the first call and reused afterwards; it holds no state of
        // its own, because the config and the GCM registration type are static fields.
        if (pushHandlerInstance == null) {
            pushHandlerInstance = new PushHandler();
        }

        return pushHandlerInstance;
    }

    /**
     * Push 서비스 설정(GCM, UPNS, UPNC, 서버 등)에 대한 정보를 반환한다.
     *
     * @param context the context
     * @return the push config info
     */
    public PushConfigInfo getPushConfigInfo(Context context) {
        // Loads the config on first use. If the asset cannot be opened or parsed, the exception is
        // swallowed before a PushConfigInfo is created, so this can still return null.
        if (mPushConfigInfo == null) {
            initPushConfigInfo(context);
        }

        return mPushConfigInfo;
    }

    /**
     * 현재 Push 설정을 제거한다.
     */
    public void removePushConfigInfo() {
        // Dropping the cached config makes the next getPushConfigInfo or registerPushService call
        // parse the asset again. Values already written to storage, such as RECEIVER_SERVER_URL or
        // the custom server URLs, stay as they are.
        if (mPushConfigInfo != null) {
            mPushConfigInfo = null;
        }
    }

    /**
     * Push Agent 와 관련된 초기 설정값을 설정한다.
     * Application Manifest에 작성한 설정값을 파싱하여 추출한다.
     *
     * @param context    Application Context
     */
    public void initPushConfigInfo(Context context) {
        // Passing null writes no custom server URLs. Any CUSTOM_* URLs stored by an earlier call
        // keep overriding the XML values during parsing.
        initPushConfigInfo(context, null);
    }

    /**
     * Returns at once when a config is already cached, so a later call with different ipInfo has
     * no effect until removePushConfigInfo clears the cache. The order inside is: store the custom
     * URLs, then parse receiver elements, then parse upns elements for UPNS/UPNC only.
     */
    public void initPushConfigInfo(Context context, JSONObject ipInfo) {
        if (mPushConfigInfo != null) {
            return;
        }

        // A key that is missing from ipInfo is stored as "". Parsing treats "" as "no override",
        // so a call with {} clears an override saved earlier, and the XML server and
        // agent-server-url values apply again.
        if (ipInfo != null) {
            try {
                String server_receiver = ipInfo.has("CUSTOM_RECEIVER_SERVER_URL") ? ipInfo.getString("CUSTOM_RECEIVER_SERVER_URL") : "";
                String server_upns = ipInfo.has("CUSTOM_UPNS_SERVER_URL") ? ipInfo.getString("CUSTOM_UPNS_SERVER_URL") : "";
                PushUtils.setStringToStorage("CUSTOM_RECEIVER_SERVER_URL", server_receiver, context);
                PushUtils.setStringToStorage("CUSTOM_UPNS_SERVER_URL", server_upns, context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            String configFileName = "res/Manifest.xml";
            // push_agent.xml takes precedence. When it is not in the assets, the settings are read
            // from res/Manifest.xml inside the assets.
            if (PushUtils.checkIfInAssets(context, "push_agent.xml")) {
                configFileName = "push_agent.xml";
            }

            AssetManager assetManager = context.getAssets();
            InputStream ins = assetManager.open(configFileName);

            //set package name
            String pkgName = FileUtils.getPushAppId(context);
            String pushTypeValue = "UPNS";

            PushUtils.setStringToStorage("PACKAGE_NAME", pkgName, context);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc;
            // The stream is closed in finally, so it is released even when parsing throws. The
            // parse exception still reaches the outer catch, which leaves mPushConfigInfo null.
            try {
                doc = db.parse(new InputSource(ins));
            } finally {
                ins.close();
            }
            // Normalizing merges adjacent text nodes. This is why each read below can take the tag
            // value from item(0) of the child nodes as a single string.
            doc.getDocumentElement().normalize();
            // The config object is created before any value is read. An exception thrown later in
            // this method leaves a partly filled object cached, because the outer catch does not
            // reset it.
            mPushConfigInfo = new PushConfigInfo();

            NodeList receiverNodeList = doc.getElementsByTagName("receiver");
            // Every receiver element writes the same config fields, so when several are present,
            // the values of the last one remain.
            for (int i = 0; i < receiverNodeList.getLength(); i++) {

                Node node = receiverNodeList.item(i);
                Element element = (Element) node;

                //set push type value
                NodeList pushType = element.getElementsByTagName("android-push-type");
                // The android-push-type text is read without a local try. When the tag is missing,
                // the exception goes to the outer catch and the rest of the file is not read.
                pushTypeValue = pushType.item(0).getChildNodes().item(0).getNodeValue();
                mPushConfigInfo.setPushType(pushTypeValue);
                //validate and set other push info
                NodeList pushPage;
                String pushPageValue;
                NodeList receiverServerUrl = null;
                String receiverServerUrlValue = "";
                NodeList receiverServerTimeout;
                String deviceTypeValue;
                String versionTypeValue;
                String customerCodeType;
                String policyType;

                //Push page
                try {
                    pushPage = element.getElementsByTagName("page");
                    pushPageValue = pushPage.item(0).getChildNodes().item(0).getNodeValue();
                    // Only one leading slash is removed: "/www/index.html" becomes
                    // "www/index.html", and "//a" becomes "/a".
                    if (pushPageValue.startsWith("/")) {
                        pushPageValue = pushPageValue.substring(1, pushPageValue.length());
                    }
                    mPushConfigInfo.setPushPage(pushPageValue);
                } catch (Exception e) {
                    PushLog.d("init", "Not exist page tag.");
                    mPushConfigInfo.setPushPage("");
                }

                //Receiver Server
                try {
                    receiverServerUrl = element.getElementsByTagName("server");
                    receiverServerUrlValue = receiverServerUrl.item(0).getChildNodes().item(0)
                            .getNodeValue();
                } catch (Exception e) {
                    PushLog.d("init", "Not exist server tag.");
                }
                // A non-empty CUSTOM_RECEIVER_SERVER_URL saved from ipInfo replaces the server tag
                // value, whether or not that tag was present.
                if (!PushUtils.getStringFromStorage("CUSTOM_RECEIVER_SERVER_URL",
                        context, "").equals("")) {
                    receiverServerUrlValue = PushUtils.getStringFromStorage(
                            "CUSTOM_RECEIVER_SERVER_URL", context);
                }

                // Makes sure the URL ends in a slash, so paths can be appended: "a/push" becomes
                // "a/push/". When neither a server tag nor an override exists, "" becomes "/".
                if (!receiverServerUrlValue.endsWith("/")) {
                    receiverServerUrlValue = receiverServerUrlValue + "/";
                }

                mPushConfigInfo.setReceiverServerUrl(receiverServerUrlValue);

                // RECEIVER_SERVER_URL and API_TYPE are persisted, so code that reads storage
                // rather than this config sees the same server and push type.
                PushUtils.setStringToStorage("RECEIVER_SERVER_URL", receiverServerUrlValue,
                        context);
                PushUtils.setStringToStorage("API_TYPE", mPushConfigInfo.getPushType(), context);

                //Timeout
                receiverServerTimeout = element.getElementsByTagName("timeout");
                // The timeout tag is optional. When present, its text has to be an integer for
                // Integer.parseInt, for example "30". A value like "30s" throws
                // NumberFormatException, which the outer catch swallows, and the remaining tags
                // are not read.
                if (receiverServerTimeout != null && receiverServerTimeout.item(0) != null) {
                    String timeout = receiverServerTimeout.item(0).getChildNodes().item(0).getNodeValue();
                    mPushConfigInfo.setTimeout(timeout);
                    PushUtils.setIntToStorage("KEY_RECEIVER_SERVER_TIMEOUT", Integer.parseInt(timeout), context);
                }

                NodeList pushLog = element.getElementsByTagName("log");
                // set default log level
                PushLog.setLevel = PushLog.ALL;
                if (pushLog.item(0) != null) {
                    String pushLogValue = pushLog.item(0).getChildNodes().item(0).getNodeValue();
                    boolean isDebugOn = pushLogValue.equalsIgnoreCase("y");
                    PushLog.setDebugOn(isDebugOn);
                }

                //Device Type
                try {
                    // Each optional tag from here on has its own try, so a missing tag or an empty
                    // text node falls back to a default and parsing continues. The defaults are
                    // device-type "mobile", version "3.6", customer-code "" and policy "user".
                    deviceTypeValue = element.getElementsByTagName("device-type").item(0)
                            .getChildNodes().item(0).getNodeValue();
                    mPushConfigInfo.setDeviceType(deviceTypeValue);
                } catch (Exception e) {
                    PushLog.d("init", "Not exist device-type tag.");
                    mPushConfigInfo.setDeviceType("mobile");
                }

                //Version
                try {
                    versionTypeValue = element.getElementsByTagName("version").item(0)
                            .getChildNodes().item(0).getNodeValue();
                    mPushConfigInfo.setVersion(versionTypeValue);
                } catch (Exception e) {
                    PushLog.d("init", "Not exist version tag.");
                    mPushConfigInfo.setVersion("3.6");
                }

                //Customer Code
                try {
                    customerCodeType = element.getElementsByTagName("customer-code").item(0)
                            .getChildNodes().item(0).getNodeValue();
                    mPushConfigInfo.setCustomerCode(customerCodeType);
                } catch (Exception e) {
                    PushLog.d("init", "Not exist customer-code tag.");
                    mPushConfigInfo.setCustomerCode("");
                }

                // Policy
                try {
                    policyType = element.getElementsByTagName("policy").item(0)
                            .getChildNodes().item(0).getNodeValue();
                    mPushConfigInfo.setServerPolicy(policyType);
                } catch (Exception e) {
                    PushLog.d("init", "Not exist policy tag.");
                    mPushConfigInfo.setServerPolicy("user");
                }

                // set gcm sender id
                if (pushTypeValue.equals("GCM")) {
                    // For GCM the gcm-sender-id tag is read outside a try, so the whole GCM setup
                    // depends on it. The value is also copied into the static
                    // PushConstants.GCM_SENDER_ID, where code without access to this config can
                    // read it.
                    NodeList gcmSenderId = element.getElementsByTagName("gcm-sender-id");
                    String gcmSenderIdValue = gcmSenderId.item(0).getChildNodes().item(0).getNodeValue();
                    mPushConfigInfo.setGcmSenderId(gcmSenderIdValue);
                    PushConstants.GCM_SENDER_ID = gcmSenderIdValue;

                }

                // security-indexes
                try {
                    // The flag records where the indexes came from: true when the security-indexes
                    // tag was read, false when the built-in fallback list below was used.
                    NodeList indexKey = element.getElementsByTagName("security-indexes");
                    String securityIndex = indexKey.item(0).getChildNodes().item(0).getNodeValue();
                    mPushConfigInfo.setSecurityIndexes(securityIndex);
                    mPushConfigInfo.setIsSecurityIndexes(true);
                } catch (Exception e) {
                    PushLog.d("init", "security-indexes");
                    mPushConfigInfo.setSecurityIndexes("0x4ba 0x36e 0x72f 0x7ab 0x243 0x276 0x4fa 0x77d 0x598 0x72e 0x21b 0x5de 0x267 0x296 0x5f2 0x694");
                    mPushConfigInfo.setIsSecurityIndexes(false);
                }

            }

            // Only UPNS and UPNC continue to the upns section. GCM and any other type return here
            // with the receiver settings already cached.
            if (!pushTypeValue.equals("UPNS")
                    && !pushTypeValue.equals("UPNC")) {
                return;
            }
            NodeList upnsNodeList = doc.getElementsByTagName("upns");

            for (int i = 0; i < upnsNodeList.getLength(); i++) {
                Node node = upnsNodeList.item(i);
                Element element = (Element) node;
                String upnsServiceTypeValue;

                //Validate element
                if (element == null) {
                    continue;
                }

                //Service Type
                NodeList upnsServiceType = element.getElementsByTagName("agent-service-type");
                // agent-service-type decides routing. The value "agent" makes
                // getReceivedPackageName, runPushAgent and stopPushAgent target the separate agent
                // package, and any other value keeps everything inside this app.
                if (upnsServiceType != null) {
                    upnsServiceTypeValue = upnsServiceType.item(0).getChildNodes().item(0).getNodeValue();
                    mPushConfigInfo.setUpnsServiceType(upnsServiceTypeValue);
                }

                // agent property setting...
                if ("agent".equals(mPushConfigInfo.getUpnsServiceType())) {
                    // agent-apk-name
                    NodeList agentApkName = element.getElementsByTagName("agent-apk-name");
                    // The agent APK name, package name and class path are read only for the
                    // "agent" service type; for other types those config fields are left unset.
                    if (agentApkName != null)
                        mPushConfigInfo.setAgentApkName(agentApkName.item(0).getChildNodes().item(0).getNodeValue());

                    // agent-package-name
                    NodeList agentPackageName = element.getElementsByTagName("agent-package-name");
                    if (agentPackageName != null)
                        mPushConfigInfo.setAgentPackageName(agentPackageName.item(0).getChildNodes().item(0).getNodeValue());

                    // agent-classpath
                    NodeList upnsAgentClassPath = element.getElementsByTagName("agent-classpath");
                    if (upnsAgentClassPath != null)
                        mPushConfigInfo.setUpnsClassPath(upnsAgentClassPath.item(0).getChildNodes().item(0).getNodeValue());
                }

                //Set UPNS or UPNC properties
                if (mPushConfigInfo.getPushType().equals("UPNS")
                        || mPushConfigInfo.getPushType().equals("UPNC")) {
                    //UPNS Server URL
                    NodeList upnsServerUrl = null;
                    // agent-server-url is optional. As with the receiver server, a non-empty
                    // CUSTOM_UPNS_SERVER_URL from storage replaces it, and the result is cached
                    // and persisted as UPNS_SERVER_URL.
                    String upnsServerUrlValue = "";
                    try {
                        upnsServerUrl = element.getElementsByTagName("agent-server-url");
                        upnsServerUrlValue = upnsServerUrl.item(0).getChildNodes().item(0)
                                .getNodeValue();
                    } catch (Exception e) {
                        PushLog.d("init", "not exist agent-server-url tag.");
                    }
                    if (!PushUtils.getStringFromStorage("CUSTOM_UPNS_SERVER_URL",
                            context, "").equals("")) {
                        upnsServerUrlValue = PushUtils.getStringFromStorage(
                                "CUSTOM_UPNS_SERVER_URL", context);
                    }

                    mPushConfigInfo.setUpnsServerUrl(upnsServerUrlValue);
                    PushUtils.setStringToStorage("UPNS_SERVER_URL", upnsServerUrlValue,
                            context);

                    //Restart Interval
                    NodeList upnsRestartInterval = element
                            .getElementsByTagName("agent-restart-interval");
                    // agent-restart-interval is read without a fallback. Its text is cached and
                    // stored as RESTART_INTERVAL exactly as written, with no numeric check.
                    String upnsRestartIntervalValue = upnsRestartInterval.item(0).getChildNodes().item(0)
                            .getNodeValue();
                    mPushConfigInfo.setUpnsRestartInterval(upnsRestartIntervalValue);
                    PushUtils.setStringToStorage("RESTART_INTERVAL", upnsRestartIntervalValue,
                            context);

                    //MQTT Keepalive(기본 10초로 설정)
                    PushUtils.setMqttKeepAliveWaitSecs(PushConstants.MQTT_KEEP_ALIVE_WAIT, context);

                    //Receive confirm type
                    NodeList receiveConfirmType = element.getElementsByTagName("agent-receive-confirm");
                    // agent-receive-confirm is optional. When it is absent,
                    // KEY_RECEIVE_CONFIRM_TYPE in storage keeps whatever value it had before.
                    if (receiveConfirmType != null && receiveConfirmType.item(0) != null) {
                        String type = receiveConfirmType.item(0).getChildNodes().item(0).getNodeValue();
                        mPushConfigInfo.setReceiveConfirmType(type);
                        PushUtils.setStringToStorage("KEY_RECEIVE_CONFIRM_TYPE", type, context);
                    }

                }
            }

        } catch (Exception e) {
            // Every failure ends here and is only printed, so callers get no error. Checking
            // getPushConfigInfo for null, or for missing fields, is the only way to detect a bad
            // config file.
            e.printStackTrace();
        }

    }

    /**
     * 내장된(service) UPNS Agent를 활성화한다.
     *
     * @param context Application Context
     */
    public void startPushService(Context context) {

        // Only UPNS and UPNC start the built-in service. The broadcast is limited to this app's
        // package and carries the whole cached config as the push_config_info extra. This method
        // needs the config to be loaded already, because it dereferences mPushConfigInfo without
        // the lazy check.
        if (mPushConfigInfo.getPushType().equals("UPNS")
                || mPushConfigInfo.getPushType().equals("UPNC")) {
            // set UPNS push service params
            Intent intent = new Intent(context.getPackageName() + ".START_PUSHSERVICE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("push_config_info", mPushConfigInfo);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 내장된(service) UPNS Agent를 중지한다.
     *
     * @param context Application Context
     */
    public void stopPushService(Context context) {
        if (mPushConfigInfo.getPushType().equals("UPNS")
                || mPushConfigInfo.getPushType().equals("UPNC")) {
            // The stop broadcast carries no extras; the action name built from the package name is
            // all the receiver gets.
            Intent intent = new Intent(context.getPackageName() + ".STOP_PUSHSERVICE");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Push Agent 이용을 위해 단말을 등록한다.
     *
     * @param context Application Context
     * @param userId  Unique ID of user
     * @param cname   Custom Name of viewable user
     */
    public void registPushUser(Context context, String userId, String cname) {
        // The user registration payload combines device identity with the caller's userId and
        // cname. The server URLs and restart interval come from the cached config.
        PushServiceInfo pushInfo = new PushServiceInfo();
        pushInfo.setAppId(PushUtils.getAppId(context));
        // set device id and app id to push info object
        pushInfo.setDeviceId(PushUtils.getDeviceId(context));
        // set custom name, custom unique id(or user id)
        pushInfo.setCuid(userId);
        pushInfo.setCname(cname);

        pushInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
        pushInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
        pushInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());

        // The action and the stored PSID key depend on the push type. UPNS and UPNC share
        // UPNS_REG_USER and UPNS_PSID, while GCM uses GCM_REG_USER and GCM_PSID. Whatever PSID is
        // stored at call time is sent.
        Intent intent = null;
        if (mPushConfigInfo.getPushType().equals("UPNS")) {
            pushInfo.setPnsid("UPNS");
            PushLog.d("PushHandler", "psid" + PushUtils.getStringFromStorage("UPNS_PSID", context));
            pushInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));
            intent = new Intent(context.getPackageName() + ".UPNS_REG_USER");

        } else if (mPushConfigInfo.getPushType().equals("UPNC")) {
            pushInfo.setPnsid("UPNC");
            pushInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));
            intent = new Intent(context.getPackageName() + ".UPNS_REG_USER");

        } else if (mPushConfigInfo.getPushType().equals("GCM")) {
            pushInfo.setPnsid("GCM");
            pushInfo.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));
            intent = new Intent(context.getPackageName() + ".GCM_REG_USER");
        }

        // The broadcast always targets this app's own package, even when the agent service type is
        // "agent". The service registration methods, by contrast, use getReceivedPackageName.
        intent.putExtra("regist_push_info", pushInfo);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Push Agent 이용을 위한 단말 등록을 해지한다.
     *
     * @param context Application Context
     * @param userId  Unique ID of user
     * @param cname   Custom Name of viewable user
     */
    public void unregistPushUser(Context context, String userId, String cname) {
        // Mirrors registPushUser field for field. Only the actions differ (UPNS_UNREG_USER or
        // GCM_UNREG_USER), and the payload still uses the regist_push_info extra key.
        PushServiceInfo pushInfo = new PushServiceInfo();
        pushInfo.setAppId(PushUtils.getAppId(context));
        // set device id and app id to push info object
        pushInfo.setDeviceId(PushUtils.getDeviceId(context));
        // set custom name, custom unique id(or user id)
        pushInfo.setCuid(userId);
        pushInfo.setCname(cname);

        pushInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
        pushInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
        pushInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());

        Intent intent = null;
        if (mPushConfigInfo.getPushType().equals("UPNS")) {
            pushInfo.setPnsid("UPNS");
            pushInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));
            intent = new Intent(context.getPackageName() + ".UPNS_UNREG_USER");

        } else if (mPushConfigInfo.getPushType().equals("UPNC")) {
            pushInfo.setPnsid("UPNC");
            pushInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));
            intent = new Intent(context.getPackageName() + ".UPNS_UNREG_USER");

        } else if (mPushConfigInfo.getPushType().equals("GCM")) {
            pushInfo.setPnsid("GCM");
            pushInfo.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));
            intent = new Intent(context.getPackageName() + ".GCM_UNREG_USER");
        }

        intent.putExtra("regist_push_info", pushInfo);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Push Agent을 이용하기 위한 Push Receiver 서버추가.
     *
     * @param context Application Context
     */
    public void registerPushService(Context context) {
        // Loads the config first if needed, then branches on push type. For GCM, sGcmRegType is
        // set to REG_SERVICE_ONLY before the asynchronous registration starts, so code reading
        // that static field can tell this flow from registerServiceAndUser.
        if (mPushConfigInfo == null) {
            initPushConfigInfo(context);
        }

        if (mPushConfigInfo.getPushType().equals("UPNS")
                || mPushConfigInfo.getPushType().equals("UPNC")) {
            registerUpnsService(context);
        } else if (mPushConfigInfo.getPushType().equals("GCM")) {
            sGcmRegType = REG_SERVICE_ONLY;
            registerGcmService(context);
        }
    }


    /**
     * Push Agent을 이용하기 위한 Push Receiver 서버추가.
     *
     * @param context Application Context
     * @param cname   Custom Name of viewable user
     */ 
    public void registerPushService(Context context, String cname) {
        // Same flow as the single-argument overload, except that UPNS/UPNC registration receives
        // the caller's cname. GCM ignores cname.
        if (mPushConfigInfo == null) {
            initPushConfigInfo(context);
        }

        if (mPushConfigInfo.getPushType().equals("UPNS")
                || mPushConfigInfo.getPushType().equals("UPNC")) {
            registerUpnsService(context, cname);
        } else if (mPushConfigInfo.getPushType().equals("GCM")) {
            sGcmRegType = REG_SERVICE_ONLY;
            registerGcmService(context);
        }
    }

    /**
     * Push Agent을 이용하기 위한 Push Receiver 서버해지.
     * (단말 등록 해제가 아닌 등록된 서버 Endpoint 등록 해제 용어 변경 )
     *
     * @param context Application Context
     */
    public void unregisterPushService(Context context) {
        // Loads the config if needed. UPNS/UPNC send an unregister broadcast, and GCM deletes the
        // instance ID and calls the receiver server from a background task.
        if (mPushConfigInfo == null) {
            initPushConfigInfo(context);
        }

        if (mPushConfigInfo.getPushType().equals("UPNS")
                || mPushConfigInfo.getPushType().equals("UPNC")) {
            unregisterUpnsService(context);
        } else if (mPushConfigInfo.getPushType().equals("GCM")) {
            unregisterGcmService(context);
        }
    }

    /**
     * UPNS 서버에 단말 등록.
     *
     * @param context Application Context
     */
    private void registerUpnsService(Context context) {
        // For the in-app service type, the local push service is started first when it is not
        // running. The start is itself a broadcast, so it is only requested, not finished, when
        // the registration broadcast below is sent.
        String apptype = getPushConfigInfo(context).getUpnsServiceType();

        // inapp case need start pushservice....
        if ((apptype.equals("inapp") && !PushUtils.isServiceRunning(context))) {
            startPushService(context);
            Log.d("PushHandler", "registerUpnsService start pushservice!!");
        }

        // set agent info
        PushServiceInfo pushInfo = new PushServiceInfo();
        pushInfo.setAppId(PushUtils.getAppId(context));
        // set device id and app id to push info object
        pushInfo.setDeviceId(PushUtils.getDeviceId(context));
        // The payload takes the phone number, stored PSID and stored CUID, so setUserInfo or an
        // earlier user registration decides which user this service registration carries.
        pushInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
        pushInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));
        pushInfo.setCuid(PushUtils.getStringFromStorage("CUID",
                context));
        pushInfo.setPnsid(mPushConfigInfo.getPushType());
        pushInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
        pushInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
        pushInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
        pushInfo.setServerPolicy(mPushConfigInfo.getServerPolicy());
        // The version is read through PushManager's config rather than mPushConfigInfo, unlike
        // registerUpnsServiceAndUser, which reads mPushConfigInfo directly.
        pushInfo.setVersion(PushManager.getInstance().getPushConfigInfo(context).getVersion());

        //Add cname
        String deviceType = mPushConfigInfo.getDeviceType();
        // Only device type "stb" sets cname here. The id from PushUtils.getStdId is preferred,
        // with the stored STB_ID as fallback. When both are empty, cname is left unset.
        if (deviceType.equals("stb")) {
            String stbId = PushUtils.getStdId();
            if (TextUtils.isEmpty(stbId)) {
                stbId = PushUtils.getStringFromStorage("STB_ID", context);
            }

            if (!TextUtils.isEmpty(stbId)) {
                pushInfo.setCname(stbId);
            }
        }

        // if agent installed. sendbroadcast to agent package...
        String receivedPackageName = getReceivedPackageName(context);

        // The action is prefixed with the target package. With agent package "p", the action is
        // "p.UPNS_REG_PUSHSERVICE" and the Intent is restricted to "p"; otherwise both use this
        // app's package.
        Intent intent = new Intent(receivedPackageName + ".UPNS_REG_PUSHSERVICE");
        intent.putExtra("regist_push_info", pushInfo);
        Log.d("PushHandler", "registerUpnsService sendBroadcast!!");
        intent.setPackage(receivedPackageName);
        context.sendBroadcast(intent);
    }

    /**
     * UPNS 서버에 단말 등록2 (stb에서 사용되는 고유값을 외부에서 입력받는 메소드 추가.)
     *
     * @param context Application Context
     * @param cname   stbId Set by the external method
     */
    private void registerUpnsService(Context context, String cname) {
        String apptype = getPushConfigInfo(context).getUpnsServiceType();
        // inapp case need start pushservice....
        if ((apptype.equals("inapp") && !PushUtils.isServiceRunning(context))) {
            startPushService(context);
            Log.d("PushHandler", "registerUpnsService start pushservice!!");
        }

        // set agent info
        PushServiceInfo pushInfo = new PushServiceInfo();
        pushInfo.setAppId(PushUtils.getAppId(context));
        // set device id and app id to push info object
        pushInfo.setDeviceId(PushUtils.getDeviceId(context));
        pushInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
        pushInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));
        pushInfo.setCuid(PushUtils.getStringFromStorage("CUID", context));
        pushInfo.setPnsid(mPushConfigInfo.getPushType());
        pushInfo.setReceivertServerUrl(mPushConfigInfo
                .getReceiverServerUrl());
        pushInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
        pushInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
        pushInfo.setServerPolicy(mPushConfigInfo.getServerPolicy());
        pushInfo.setVersion(PushManager.getInstance().getPushConfigInfo(context).getVersion());

        //Add cname.
        if (TextUtils.isEmpty(cname)) {
            try {
                String macAddress = PushUtils.getStbDeviceMacAddress(context);
                if (TextUtils.isEmpty(macAddress)) {
                    cname = "non-macaddress";
                } else {
                    cname = macAddress;
                }
            } catch (Exception e) {
                Log.d("PushHandler", "Exception getMacAddress!!");
                cname = "non-macaddress";
            }
        }
        pushInfo.setCname(cname);


        // if agent installed. sendbroadcast to agent package...
        String receivedPackageName = getReceivedPackageName(context);

        Intent intent = new Intent(receivedPackageName + ".UPNS_REG_PUSHSERVICE");
        intent.putExtra("regist_push_info", pushInfo);
        Log.d("PushHandler", "registerUpnsService sendBroadcast!!");
        intent.setPackage(receivedPackageName);
        context.sendBroadcast(intent);
    }

    /**
     * UPNS 서버 단말 등록 해제.
     *
     * @param context Application Context
     */
    private void unregisterUpnsService(Context context) {
        // send unregister request to the receiving package (agent or self)
        String receivedPackageName = getReceivedPackageName(context);

        // Unregistering sends only the action to the same target package as registration; no
        // PushServiceInfo is attached.
        Intent intent = new Intent(receivedPackageName + ".UPNS_UNREG_PUSHSERVICE");
        intent.setPackage(receivedPackageName);

        context.sendBroadcast(intent);
    }

    /**
     * 단말과 사용자 등록을 한번에 진행.
     *
     * @param context the context
     * @param userId  the cuid
     * @param cname   the cname
     */
    public void registerServiceAndUser(Context context, String userId, String cname) {
        // Unlike registerPushService, this does not load the config on demand, so it needs a prior
        // initPushConfigInfo. For GCM it sets sGcmRegType to REG_SERVICE_AND_USER before starting
        // the background registration.
        if (mPushConfigInfo.getPushType().equals("UPNS")
                || mPushConfigInfo.getPushType().equals("UPNC")) {
            registerUpnsServiceAndUser(context, userId, cname);
        } else if (mPushConfigInfo.getPushType().equals("GCM")) {
            sGcmRegType = REG_SERVICE_AND_USER;
            registerGcmServiceAndUser(context, userId, cname);
        }
    }

    /**
     * UPNS 사용자 및 단말 등록.
     *
     * @param context Application Context
     * @param cuid    Unique ID of user
     * @param cname   Custom Name of viewable user
     */
    private void registerUpnsServiceAndUser(Context context, String cuid, String cname) {
        // Starts the local service for the in-app type when it is not running, just as
        // registerUpnsService does. The payload then carries the caller's cuid instead of the
        // stored CUID, and it sets no server policy.
        String apptype = getPushConfigInfo(context).getUpnsServiceType();

        // inapp case need start pushservice....
        if ((apptype.equals("inapp") && !PushUtils.isServiceRunning(context))) {
            startPushService(context);
            Log.d("PushHandler", "registerUpnsServiceAndUser start pushservice!!");
        }

        // set agent info
        PushServiceInfo pushInfo = new PushServiceInfo();
        pushInfo.setAppId(PushUtils.getAppId(context));
        // set device id and app id to push info object
        pushInfo.setCuid(cuid);
        pushInfo.setDeviceId(PushUtils.getDeviceId(context));
        pushInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
        pushInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));
        pushInfo.setPnsid(mPushConfigInfo.getPushType());
        pushInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
        pushInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
        pushInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
        // set version 
        pushInfo.setVersion(mPushConfigInfo.getVersion());


        //Add cname.
        if (TextUtils.isEmpty(cname)) {
            try {
                String macAddress = PushUtils.getStbDeviceMacAddress(context);
                if (TextUtils.isEmpty(macAddress)) {
                    cname = "non-macaddress";
                } else {
                    cname = macAddress;
                }
            } catch (Exception e) {
                Log.d("PushHandler", "Exception getMacAddress!!");
                cname = "non-macaddress";
            }
        }
        pushInfo.setCname(cname);

        // if agent installed. sendbroadcast to agent package...
        String receivedPackageName = getReceivedPackageName(context);

        // set action name and broadcast to the receiving package.
        Intent intent = new Intent(receivedPackageName + ".UPNS_REG_SERVICE_AND_USER");
        intent.putExtra("regist_push_info", pushInfo);
        Log.d("PushHandler", "registerUpnsService sendBroadcast!!");
        intent.setPackage(receivedPackageName);
        context.sendBroadcast(intent);
    }

    // Broadcast를 받을 패키지명을 반환한다.
    // agent 타입이면 agent 패키지, 그 외(inapp)는 자기 자신의 패키지.
    private String getReceivedPackageName(Context context) {
        // The target is this app's package unless agent-service-type is "agent"; then it is the
        // agent-package-name from the XML. For example, "inapp" returns context.getPackageName().
        String sendIntentToPackage = context.getPackageName();
        String apptype = getPushConfigInfo(context).getUpnsServiceType();
        if (apptype.equals("agent")) {
            sendIntentToPackage = getPushConfigInfo(context).getAgentPackageName();
        }

        return sendIntentToPackage;
    }

    /**
     * GCM 서버에 단말 등록.
     *
     * @param context Application Context
     */
    private void registerGcmService(final Context context) {
        // getToken makes a blocking network call, so it runs on a background task. GCM_PSID is
        // stored once the server accepts the registration, so registService can still compare
        // the new token with the previous one. On any exception nothing is sent.
        final AsyncTask<Void, Void, String> pushServiceTask = new AsyncTask<Void, Void, String>() {

            // This runs off the main thread. The resulting PushServiceInfo carries the new token
            // as PSID, but no CUID, CNAME or version.
            @Override
            protected String doInBackground(Void... params) {
                try {
                    InstanceID instanceID = InstanceID.getInstance(context);
                    String regId = instanceID.getToken(mPushConfigInfo.getGcmSenderId(),
                            "GCM", null);
                    PushLog.d("PushHandler", "registerGcmService regId:: " + regId);
                    PushServiceInfo pushInfo = new PushServiceInfo();
                    pushInfo.setAppId(PushUtils.getAppId(context));
                    // set device id and app id to push info object
                    pushInfo.setDeviceId(PushUtils.getDeviceId(context));
                    pushInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
                    pushInfo.setPsid(regId);
                    pushInfo.setPnsid("GCM");
                    pushInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
                    pushInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
                    pushInfo.setUpnsRestartInterval(mPushConfigInfo
                            .getUpnsRestartInterval());
                    pushInfo.setServerPolicy(mPushConfigInfo.getServerPolicy());
                    // The registration broadcast goes to this app's package even for the agent
                    // service type, because the GCM receivers live in this app.
                    Intent intent = new Intent(context.getPackageName() + ".GCM_REG_PUSHSERVICE");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("regist_push_info", pushInfo);
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        };
        // From API 11 on, execute() runs AsyncTasks one at a time on a serial executor. Using
        // THREAD_POOL_EXECUTOR lets this network call run alongside other tasks; older releases
        // only offer execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pushServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            pushServiceTask.execute(null, null, null);
        }
    }

    /**
     * GCM 서버에 단말 및 사용자 동시 등록.
     *
     * @param context Application Context
     * @param cuid    Unique ID of user
     * @param cname   Custom Name of viewable user
     */
    private void registerGcmServiceAndUser(final Context context, final String cuid,
                                           final String cname) {
        final AsyncTask<Void, Void, String> pushServiceTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {

                    InstanceID instanceID = InstanceID.getInstance(context);
                    // The token is requested for the configured sender id with scope "GCM". A
                    // failure throws before anything is stored or sent.
                    String regId = instanceID.getToken(mPushConfigInfo.getGcmSenderId(),
                            "GCM", null); // GCM 서버에서 발급한 프로젝트 번호를 매개변수로 넣어준다.

                    PushLog.d("PushHandler", "regId:: " + regId);
                    // CUID, CNAME and the new token are saved before the broadcast, so
                    // getPushCuid, getPushPsid and a later unregisterGcmService see them even
                    // before the server answers.
                    PushUtils.setStringToStorage("CUID", cuid, context);
                    PushUtils.setStringToStorage("CNAME", cname, context);
                    PushUtils.setStringToStorage("GCM_PSID", regId, context);

                    PushServiceInfo pushInfo = new PushServiceInfo();
                    pushInfo.setAppId(PushUtils.getAppId(context));
                    pushInfo.setCuid(cuid);
                    pushInfo.setCname(cname);
                    // set device id and app id to push info object
                    pushInfo.setDeviceId(PushUtils.getDeviceId(context));
                    pushInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
                    pushInfo.setPsid(regId);
                    pushInfo.setPnsid("GCM");
                    pushInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
                    pushInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
                    pushInfo.setUpnsRestartInterval(mPushConfigInfo
                            .getUpnsRestartInterval());
                    pushInfo.setVersion(mPushConfigInfo.getVersion());
                    Intent intent = new Intent(context.getPackageName() + ".GCM_REG_SERVICE_AND_USER");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("regist_push_info", pushInfo);
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pushServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            pushServiceTask.execute(null, null, null);
        }
    }

    /**
     * GCM 서버에 단말 등록 해제.
     *
     * @param context Application Context
     */
    private void unregisterGcmService(final Context context) {

        final AsyncTask<Void, Void, String> pushServiceTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // The instance ID is deleted first, which invalidates its tokens. The PSID
                    // that follows is the token saved earlier, so the receiver server gets the
                    // value it registered.
                    InstanceID instanceID = InstanceID.getInstance(context);
                    instanceID.deleteInstanceID();

                    String regId = PushUtils.getStringFromStorage("GCM_PSID",
                            context);
                    PushServiceInfo pushInfo = new PushServiceInfo();
                    // When no user was stored, "GUEST" is passed as the fallback for both CUID and
                    // CNAME.
                    pushInfo.setCuid(PushUtils.getStringFromStorage("CUID",
                            context, "GUEST"));
                    pushInfo.setCname(PushUtils.getStringFromStorage("CNAME",
                            context, "GUEST"));
                    pushInfo.setAppId(PushUtils.getAppId(context));
                    // set device id and app id to push info object
                    pushInfo.setDeviceId(PushUtils.getDeviceId(context));
                    pushInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
                    pushInfo.setPnsid("GCM");
                    pushInfo.setPsid(regId);

                    // The result comes back through taskCompleted, which broadcasts
                    // UNREG_PUSHSERVICE_COMPLETELED to this app with the RESULT and RESULT_MSG
                    // extras. Listeners for that action are the only ones told the outcome.
                    ReceiverService receiverService = new GCMReceiverService() {
                        @Override
                        public void taskCompleted(String result, String msg) {
                            Log.d("unregisterGcmService", "#### task Completed! resultCode : " + result);
                            Intent intent = new Intent(context.getPackageName() + ".UNREG_PUSHSERVICE_COMPLETELED");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("RESULT", result);
                            intent.putExtra("RESULT_MSG", msg);
                            context.sendBroadcast(intent);
                        }
                    };
                    // Only IOException is caught here, which covers a failed deleteInstanceID. The
                    // unregister request itself is handed to GCMReceiverService.
                    receiverService.unRegistService(context);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pushServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            pushServiceTask.execute(null, null, null);
        }
    }

    /**
     * PUSH 메시지를 전송한다.
     *
     * @param context      Application Context
     * @param userId       Unique ID of receiver user which is received from server
     * @param appId        end point value of sender or application id
     * @param message      Message to send
     * @param sound        Sound value which is defined by each application
     * @param sendDate     Send Dates
     * @param type         push type
     * @param sender       Sender Name
     * @param ext          JSON type message which will be contained in a message from Sender
     * @param priority     priority (H, M, L)
     * @param isPublicPush Information(Y,N)
     * @param serviceCode  service code
     */
    public void sendPushMessage(Context context, String userId, String appId, String message, String sound, String sendDate, String type, String sender, String ext, String priority, String isPublicPush, String serviceCode) {
        // UPNS and UPNC send through the UPNS_SEND_MESSAGE action with the stored UPNS_PSID. Every
        // other push type, not only GCM, goes to the GCM branch with GCM_PSID. In both cases
        // userId becomes the recipient cuid, and the broadcast stays in this app's package.
        if (mPushConfigInfo.getPushType().equals("UPNS")
                || mPushConfigInfo.getPushType().equals("UPNC")) {
            SendMessageInfo sendMsgInfo = new SendMessageInfo();
            sendMsgInfo.setCuid(userId);
            sendMsgInfo.setAppId(PushUtils.getAppId(context));
            sendMsgInfo.setMessage(message);
            sendMsgInfo.setSound(sound);
            sendMsgInfo.setSendDate(sendDate);
            sendMsgInfo.setType(type);
            sendMsgInfo.setSender(sender);
            sendMsgInfo.setExt(ext);
            sendMsgInfo.setPriority(priority);
            sendMsgInfo.setIsPublicPush(isPublicPush);
            sendMsgInfo.setServiceCode(serviceCode);

            sendMsgInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));
            sendMsgInfo.setPnsid(mPushConfigInfo.getPushType());
            sendMsgInfo.setReceivertServerUrl(mPushConfigInfo
                    .getReceiverServerUrl());
            sendMsgInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
            sendMsgInfo.setUpnsRestartInterval(mPushConfigInfo
                    .getUpnsRestartInterval());

            Intent intent = new Intent(context.getPackageName() + ".UPNS_SEND_MESSAGE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("send_msg_info", sendMsgInfo);
            context.sendBroadcast(intent);

        } else {
            // real gcm message sending methods...
            SendMessageInfo sendMsgInfo = new SendMessageInfo();
            sendMsgInfo.setCuid(userId);
            sendMsgInfo.setAppId(PushUtils.getAppId(context));
            sendMsgInfo.setMessage(message);
            sendMsgInfo.setSound(sound);
            sendMsgInfo.setSendDate(sendDate);
            sendMsgInfo.setType(type);
            sendMsgInfo.setSender(sender);
            sendMsgInfo.setExt(ext);
            sendMsgInfo.setPriority(priority);
            sendMsgInfo.setIsPublicPush(isPublicPush);
            sendMsgInfo.setServiceCode(serviceCode);
            sendMsgInfo.setPsid(PushUtils.getStringFromStorage("GCM_PSID",context));
            sendMsgInfo.setPnsid("GCM");
            sendMsgInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
            sendMsgInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
            sendMsgInfo.setUpnsRestartInterval(mPushConfigInfo
                    .getUpnsRestartInterval());

            Intent intent = new Intent(context.getPackageName() + ".GCM_SEND_MESSAGE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("send_msg_info", sendMsgInfo);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Reports receipt with status "2". The PSID and CUID are taken from storage, and the userId
     * and psId arguments are not read. Any non-GCM type, UPNC included, is labelled "UPNS" and
     * sent to this app's package under UPNS_RECEIVE_CONFIRM.
     */
    public void pushMessageReceiveConfirm_36(Context context, String userId, String psId, String senderCode, String msgKey, String seqNo, String sendDate) {
        // 메시지 수신 완료
        // MSG_STATUS
        // 2:Message receive complete,
        // 3:Message read confirmation

        if (mPushConfigInfo.getPushType().equals("GCM")) {
            // GCM message receive confirm
            ReadMessageInfo readMessageInfo = new ReadMessageInfo();
            readMessageInfo.setAppId(PushUtils.getAppId(context));
            readMessageInfo.setStatus("2");
            readMessageInfo.setSeqNo(seqNo);
            readMessageInfo.setSenderCode(senderCode);
            readMessageInfo.setSendDate(sendDate);
            readMessageInfo.setMsgUniqueKey(msgKey);
            readMessageInfo.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));
            readMessageInfo.setCuid(PushUtils.getStringFromStorage("CUID", context));
            readMessageInfo.setPnsid("GCM");
            readMessageInfo.setVersion(PushManager.getInstance().getPushConfigInfo(context)
                    .getVersion());
            Intent intent = new Intent(context.getPackageName() + ".GCM_RECEIVE_CONFIRM");
            intent.setPackage(context.getPackageName());
            intent.putExtra("receive_msg_info", readMessageInfo);
            context.sendBroadcast(intent);
        } else {
            // UPNS message receive confirm
            ReadMessageInfo readMessageInfo = new ReadMessageInfo();
            readMessageInfo.setAppId(PushUtils.getAppId(context));
            readMessageInfo.setStatus("2");
            readMessageInfo.setSeqNo(seqNo);
            readMessageInfo.setSenderCode(senderCode);
            readMessageInfo.setSendDate(sendDate);
            readMessageInfo.setMsgUniqueKey(msgKey);
            readMessageInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));
            readMessageInfo.setCuid(PushUtils.getStringFromStorage("CUID", context));
            readMessageInfo.setPnsid("UPNS");
            readMessageInfo.setVersion(PushManager.getInstance().getPushConfigInfo(context).getVersion());
            Intent intent = new Intent(context.getPackageName() + ".UPNS_RECEIVE_CONFIRM");
            intent.setPackage(context.getPackageName());
            intent.putExtra("receive_msg_info", readMessageInfo);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Same as the _36 receive confirm, except that the message is identified by dbIn instead of a
     * message unique key.
     */
    public void pushMessageReceiveConfirm_37(Context context, String userId, String psId, String senderCode, String seqNo, String sendDate, String dbIn) {
        // 메시지 수신 완료
        // MSG_STATUS
        // 2:Message receive complete,
        // 3:Message read confirmation

        if (mPushConfigInfo.getPushType().equals("GCM")) {
            // GCM message receive confirm
            ReadMessageInfo readMessageInfo = new ReadMessageInfo();
            readMessageInfo.setAppId(PushUtils.getAppId(context));
            readMessageInfo.setStatus("2");
            readMessageInfo.setSeqNo(seqNo);
            readMessageInfo.setSenderCode(senderCode);
            readMessageInfo.setSendDate(sendDate);
            readMessageInfo.setDbIn(dbIn);
            readMessageInfo.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));
            readMessageInfo.setCuid(PushUtils.getStringFromStorage("CUID", context));
            readMessageInfo.setPnsid("GCM");
            readMessageInfo.setVersion(PushManager.getInstance().getPushConfigInfo(context).getVersion());
            Intent intent = new Intent(context.getPackageName() + ".GCM_RECEIVE_CONFIRM");
            intent.setPackage(context.getPackageName());
            intent.putExtra("receive_msg_info", readMessageInfo);
            context.sendBroadcast(intent);
        } else {
            // UPNS message receive confirm
            ReadMessageInfo readMessageInfo = new ReadMessageInfo();
            readMessageInfo.setAppId(PushUtils.getAppId(context));
            readMessageInfo.setStatus("2");
            readMessageInfo.setSeqNo(seqNo);
            readMessageInfo.setSenderCode(senderCode);
            readMessageInfo.setSendDate(sendDate);
            readMessageInfo.setDbIn(dbIn);
            readMessageInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));
            readMessageInfo.setCuid(PushUtils.getStringFromStorage("CUID", context));
            readMessageInfo.setPnsid("UPNS");
            readMessageInfo.setVersion(PushManager.getInstance().getPushConfigInfo(context).getVersion());
            Intent intent = new Intent(context.getPackageName() + ".UPNS_RECEIVE_CONFIRM");
            intent.setPackage(context.getPackageName());
            intent.putExtra("receive_msg_info", readMessageInfo);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Reports that a message was read, with status "3". Unlike the receive confirms, it uses the
     * caller's userId and psId. UPNS and UPNC send to getReceivedPackageName, which is the agent
     * package for the "agent" type, while GCM sends to this app.
     */
    public void pushMessageReadConfirm_36(Context context, String userId, String psId, String senderCode, String msgKey, String seqNo, String sendDate) {
        // 메시지 읽음 확인
        // MSG_STATUS
        // 2:Message receive complete,
        // 3:Message read confirmation

        ReadMessageInfo readMessageInfo = new ReadMessageInfo();
        readMessageInfo.setCuid(userId);
        readMessageInfo.setPsid(psId);
        readMessageInfo.setMsgUniqueKey(msgKey);
        readMessageInfo.setSeqNo(seqNo);
        readMessageInfo.setAppId(PushUtils.getAppId(context));
        readMessageInfo.setSenderCode(senderCode);
        readMessageInfo.setSendDate(sendDate);
        readMessageInfo.setStatus("3");
        readMessageInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
        readMessageInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
        readMessageInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());

        Intent intent = null;
        if (mPushConfigInfo.getPushType().equals("UPNS")) {
            readMessageInfo.setPnsid("UPNS");
            String receivedPackageName = getReceivedPackageName(context);
            intent = new Intent(receivedPackageName + ".UPNS_READ_CONFIRM");
            intent.setPackage(receivedPackageName);
        } else if (mPushConfigInfo.getPushType().equals("UPNC")) {
            readMessageInfo.setPnsid("UPNC");
            String receivedPackageName = getReceivedPackageName(context);
            intent = new Intent(receivedPackageName + ".UPNS_READ_CONFIRM");
            intent.setPackage(receivedPackageName);
        } else if (mPushConfigInfo.getPushType().equals("GCM")) {
            readMessageInfo.setPnsid("GCM");
            intent = new Intent(context.getPackageName() + ".GCM_READ_CONFIRM");
            intent.setPackage(context.getPackageName());
        }

        intent.putExtra("read_msg_info", readMessageInfo);
        context.sendBroadcast(intent);
    }

    /**
     * Same routing as pushMessageReadConfirm_36, with dbIn in place of the message unique key.
     */
    public void pushMessageReadConfirm_37(Context context, String userId, String psId, String senderCode, String seqNo, String sendDate, String dbIn) {
        // 메시지 읽음 확인
        // MSG_STATUS
        // 2:Message receive complete,
        // 3:Message read confirmation

        ReadMessageInfo readMessageInfo = new ReadMessageInfo();
        readMessageInfo.setCuid(userId);
        readMessageInfo.setPsid(psId);
        readMessageInfo.setSeqNo(seqNo);
        readMessageInfo.setAppId(PushUtils.getAppId(context));
        readMessageInfo.setSenderCode(senderCode);
        readMessageInfo.setSendDate(sendDate);
        readMessageInfo.setDbIn(dbIn);
        readMessageInfo.setStatus("3");
        readMessageInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
        readMessageInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
        readMessageInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());

        Intent intent = null;
        if (mPushConfigInfo.getPushType().equals("UPNS")) {
            readMessageInfo.setPnsid("UPNS");
            String receivedPackageName = getReceivedPackageName(context);
            intent = new Intent(receivedPackageName + ".UPNS_READ_CONFIRM");
            intent.setPackage(receivedPackageName);
        } else if (mPushConfigInfo.getPushType().equals("UPNC")) {
            readMessageInfo.setPnsid("UPNC");
            String receivedPackageName = getReceivedPackageName(context);
            intent = new Intent(receivedPackageName + ".UPNS_READ_CONFIRM");
            intent.setPackage(receivedPackageName);
        } else if (mPushConfigInfo.getPushType().equals("GCM")) {
            readMessageInfo.setPnsid("GCM");
            intent = new Intent(context.getPackageName() + ".GCM_READ_CONFIRM");
            intent.setPackage(context.getPackageName());
        }

        intent.putExtra("read_msg_info", readMessageInfo);
        context.sendBroadcast(intent);
    }

    /**
     * 단말 keep-alive time 설정.
     *
     * @param context  Application Context
     * @param interval Keep Alive Interval
     */
    public void setKeepAliveInterval(Context context, long interval) {
        // Passes the interval to PushUtils, which stores it; the units are those
        // PushUtils.setKeepAliveTime expects.
        PushUtils.setKeepAliveTime(interval, context);
    }

    /**
     * 단말 mqtt keep-alive time 설정.
     *
     * @param context  Application Context
     * @param interval Keep Alive Interval
     */
    public void setMqttKeepAliveInterval(Context context, long interval) {
        // Only stores the MQTT keep-alive value through PushUtils. Every initPushConfigInfo call
        // separately sets the wait seconds to PushConstants.MQTT_KEEP_ALIVE_WAIT.
        PushUtils.setMqttKeepAliveTime(interval, context);
    }

    /**
     * UPNS Agent 활성화.
     *
     * @param context Application Context
     */
    public void runPushAgent(Context context) {
        // check if upns service is running or not
        if (!PushUtils.isServiceRunning(context)) {
            // start agent or start service(inapp case)
            String apptype = getPushConfigInfo(context).getUpnsServiceType();
            // Nothing happens when the local service already runs. For "agent", the agent's
            // service is started directly with startService and an action prefixed by its package.
            // Otherwise startPushService sends a broadcast, which it only does for UPNS or UPNC.
            if (apptype.equals("agent")) {
                String agentPackageName = getPushConfigInfo(context).getAgentPackageName();
                Intent intent = new Intent(agentPackageName + ".START_PUSHSERVICE");
                intent.setPackage(agentPackageName);
                context.startService(intent);
            } else {
                startPushService(context);
            }

        }
    }

    /**
     * UPNS Agent 비활성화.
     *
     * @param context Application Context
     */
    public void stopPushAgent(Context context) {
        // check if upns service is running or not; the agent's service runs in the agent package
        if (PushUtils.isServiceRunning(context) || getPushConfigInfo(context).getUpnsServiceType().equals("agent")) {
            // stop agent or stop service(inapp case)
            String apptype = getPushConfigInfo(context).getUpnsServiceType();
            // The "agent" case passes the condition even when the local service is not running,
            // because the agent's service runs in another package. It is stopped with an Intent
            // built like the one runPushAgent starts it with, .START_PUSHSERVICE in the agent
            // package.
            if (apptype.equals("agent")) {
                String agentPackageName = getPushConfigInfo(context).getAgentPackageName();
                Intent intent = new Intent(agentPackageName + ".START_PUSHSERVICE");
                intent.setPackage(agentPackageName);
                context.stopService(intent);
            } else {
                stopPushService(context);
            }

        }
    }

    /**
     * PUSH 등록 후 생성된 PSID정보 반환.
     *
     * @param context Application Context
     * @return PSID Information
     */
    public String getPushPsid(Context context) {
        // GCM reads GCM_PSID, and every other type, UPNC included, reads UPNS_PSID. The config has
        // to be loaded, because mPushConfigInfo is used directly.
        if (mPushConfigInfo.getPushType().equals("GCM")) {
            return PushUtils.getStringFromStorage("GCM_PSID", context);
        } else {
            return PushUtils.getStringFromStorage("UPNS_PSID", context);
        }
    }

    /**
     * PUSH 등록 유저 CUID 반환.
     *
     * @param context Application Context
     * @return User Unique Information
     */
    public String getPushCuid(Context context) {
        // Returns the CUID saved by setUserInfo or by GCM service-and-user registration; after
        // removeUserInfo it is "".
        return PushUtils.getStringFromStorage("CUID", context);
    }

    /**
     * push callback
     *
     * @param context  context
     * @param callback callback
     */
    public void setCurrentCallback(Context context, String callback) {
        // Only saves the callback string under CALLBACK; getCurrentCallback reads it back.
        PushUtils.setStringToStorage("CALLBACK", callback, context);
    }

    /**
     * get push callback
     */
    public String getCurrentCallback(Context context) {
        return PushUtils.getStringFromStorage("CALLBACK", context);
    }

    /**
     * 사용자 정보 setting
     *
     * @param context     Application Context
     * @param cuid        the cuid
     * @param name        the name
     * @param phonenumber the phonenumber
     */
    public void setUserInfo(Context context, String cuid, String name, String phonenumber) {
        // These three keys are the ones getUserInfo reports, and registerUpnsService and
        // unregisterGcmService read CUID or CNAME from them.
        PushUtils.setStringToStorage("CUID", cuid, context);
        PushUtils.setStringToStorage("CNAME", name, context);
        PushUtils.setStringToStorage("PHONENUM", phonenumber, context);
    }

    /**
     * remove user info.
     *
     * @param context Application Context
     */
    public void removeUserInfo(Context context) {
        // Clearing writes "" instead of removing the keys. For example, unregisterGcmService then
        // gets "" for CUID and CNAME rather than its "GUEST" fallback, if the fallback applies
        // only to missing keys.
        PushUtils.setStringToStorage("CUID", "", context);
        PushUtils.setStringToStorage("CNAME", "", context);
        PushUtils.setStringToStorage("PHONENUM", "", context);
    }

    /**
     * 사용자 정보 요청
     *
     * @param context Application Context
     * @return user info
     */
    public JSONObject getUserInfo(Context context) {
        // Maps the stored keys to CLIENT_UID, CLIENT_NAME and CLIENT_PHONENUMBER, and adds
        // CLIENT_PSID chosen by push type. With org.json, a null value removes the key, so a
        // missing entry is left out of the object.
        JSONObject object = new JSONObject();
        try {
            object.put("CLIENT_UID", PushUtils.getStringFromStorage("CUID", context));
            object.put("CLIENT_NAME", PushUtils.getStringFromStorage("CNAME", context));
            object.put("CLIENT_PHONENUMBER", PushUtils.getStringFromStorage("PHONENUM", context));
            object.put("CLIENT_PSID", getPushPsid(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * receiver-server return json_data
     *
     * @param context Application Context
     * @return push json data
     */
    public String getPushJsonData(Context context) {
        // Returns the receiver server's json_data exactly as stored by setPushJsonData.
        String jsonData = PushUtils.getStringFromStorage("JSON_DATA", context);
        return jsonData;
    }

    /**
     * receiver-server return json_data
     *
     * @param context    Application Context
     * @param jsonString json_data
     */
    public void setPushJsonData(Context context, String jsonString) {
        PushUtils.setStringToStorage("JSON_DATA", jsonString, context);
    }

    /**
     * exist receiver-server return json_data in stb storage.
     *
     * @param context Application Context
     * @return "SUCCESS" if json_data exists, otherwise "FAIL"
     */
    public String hasPushJsonData(Context context) {
        // Returns the strings "SUCCESS" or "FAIL" rather than a boolean. Both null and "" count as
        // absent, so after removePushJsonData the result is "FAIL".
        String isExist = "FAIL";
        String jsonData = PushUtils.getStringFromStorage("JSON_DATA", context);
        if (!TextUtils.isEmpty(jsonData)) {
            isExist = "SUCCESS";
        }
        return isExist;
    }

    /**
     * remove receiver-server return json_data in stb storage.
     *
     * @param context Application Context
     */
    public void removePushJsonData(Context context) {
        PushUtils.setStringToStorage("JSON_DATA", "", context);
    }

    /**
     * UPNS 그룹 등록.
     *
     * @param context  Application Context
     * @param groupSeq group_seq
     */
    public void registerUserGroup(Context context, String groupSeq) {
        // sendbroadcast upns_reg_group for message type:reg_group
        // upns agent에서 처리.

        Intent intent = new Intent(context.getPackageName() + ".UPNS_REG_GROUP");
        // The group sequence is sent as the group_info extra to this app's own package under
        // UPNS_REG_GROUP. Registering the group is left to the receiver of that action.
        intent.setPackage(context.getPackageName());
        intent.putExtra("group_info", groupSeq);
        context.sendBroadcast(intent);
    }

    /**
     * UPNS 그룹 등록 해지
     *
     * @param context  Application Context
     * @param groupSeq group_seq
     */
    public void unregisterUserGroup(Context context, String groupSeq) {
        // sendbroadcast upns_unreg_group for message type:unreg_group
        // upns agent에서 처리.

        Intent intent = new Intent(context.getPackageName() + ".UPNS_UNREG_GROUP");
        // The same as registerUserGroup, but with the UPNS_UNREG_GROUP action.
        intent.setPackage(context.getPackageName());
        intent.putExtra("group_info", groupSeq);
        context.sendBroadcast(intent);
    }

    /**
     * isGCMTokenChanged.
     *
     * @param context Application Context
     * @param handler receives what=1 if the token changed, what=2 otherwise
     */
    public void isGCMTokenChanged(final Context context, final Handler handler) {
        //check gcm registrationId changed..
        final AsyncTask<Void, Void, String> pushServiceTask = new AsyncTask<Void, Void, String>() {

            // Set on the background thread and read in onPostExecute. AsyncTask makes
            // doInBackground's writes visible to onPostExecute, so no extra synchronization is
            // used.
            boolean isChanged = false;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    InstanceID instanceID = InstanceID.getInstance(context);
                    // A fresh token is compared with the stored GCM_PSID. If GCM_PSID holds "" and
                    // the new token is non-empty, isChanged becomes true.
                    String regId = instanceID.getToken(mPushConfigInfo.getGcmSenderId(),
                            "GCM", null); // GCM 서버에서 발급한 프로젝트 번호를 매개변수로 넣어준다.
                    String oldRegId = PushUtils.getStringFromStorage("GCM_PSID", context);
                    PushLog.d("PushHandler", "isGCMTokenChanged regId:: " + regId);
                    PushLog.d("PushHandler", "isGCMTokenChanged oldRegId:: " + oldRegId);
                    if (!regId.equals(oldRegId)) {
                        isChanged = true;
                    }
                } catch (IOException e) {
                    // On IOException, isChanged stays false, so a failed token request is reported
                    // as "no change".
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // 1: 토큰 변경됨, 2: 변경 없음
                if (isChanged) {
                    // onPostExecute runs on the main thread and posts to the caller's Handler:
                    // what 1 means changed, and what 2 means unchanged or failed. The second
                    // argument is the obj field, an Integer 0.
                    Message msg = handler.obtainMessage(1, 0);
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(2, 0);
                    handler.sendMessage(msg);
                }
            }
        };
        // The pool executor is used on API 11 and above, so this token request does not wait
        // behind other AsyncTasks, as in registerGcmService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pushServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            pushServiceTask.execute(null, null, null);
        }
    }


}
