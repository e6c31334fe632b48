/*
 * Runs the public PushManager operations end to end against the local receiver server and
 * mosquitto broker that PushTestBase starts once per class. Each test triggers an operation, waits
 * with await for the completion broadcast named after the package, and checks its RESULT extra
 * together with what the server recorded (requests by .ctl name, devices, groups, statuses) or
 * what ended up in PushUtils storage. The server's records persist across tests, so counts are
 * read before a call and compared as deltas. Several tests change the PushConfigInfo that
 * getPushConfigInfo returns, and later calls in the same test pick up those changes.
 */
package m.client.push.library;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.util.Log;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushLog;
import m.client.push.library.service.UPNSService;
import m.client.push.library.utils.DateUtils;
import m.client.push.library.utils.PushUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app-facing jobs of PushManager with push type UPNS. */
public class PushManagerTest extends PushTestBase {

    @Test
    public void initPushServerLoadsAssetConfigWithOverrides() throws Exception {
        PushManager.getInstance().unregisterPushService(ctx); // clears the init flag an earlier test set
        // Dropping the cached config makes the next getPushConfigInfo rebuild it from the asset
        // plus the overrides passed to initPushServer.
        PushHandler.getInstance().removePushConfigInfo();
        JSONObject data = customUrls();
        data.put("CUSTOM_RECEIVER_SERVER_URL", server.url().substring(0, server.url().length() - 1));
        PushManager.getInstance().initPushServer(ctx, data, "STB-1234567890123");

        PushConfigInfo config = PushManager.getInstance().getPushConfigInfo(ctx);
        assertEquals("UPNS", config.getPushType());
        assertEquals(server.url(), config.getReceiverServerUrl());
        assertEquals("tcp://127.0.0.1:" + brokerPort, config.getUpnsServerUrl());
        assertEquals("inapp", config.getUpnsServiceType());
        // The type, push type and restart interval are not in the override data, so these values
        // come from the asset config.
        assertEquals("60", config.getUpnsRestartInterval());
        assertEquals("STB-1234567890123", PushUtils.getStringFromStorage("STB_ID", ctx));
        assertEquals(server.url(), PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", ctx));
    }

    @Test
    public void configParserDefaultsAndClearedOverrides() throws Exception {
        // No override touches these fields, so they show the asset's defaults; a null
        // receive-confirm type means the asset sets none.
        PushConfigInfo config = PushManager.getInstance().getPushConfigInfo(ctx);
        assertEquals("mobile", config.getDeviceType());
        assertEquals("3.6", config.getVersion());
        assertEquals("user", config.getServerPolicy());
        assertNull(config.getReceiveConfirmType());
        assertEquals(10L, PushUtils.getMqttKeepAliveWaitTime(ctx));

        // data without the override keys clears the stored overrides: the asset's servers again
        PushHandler.getInstance().removePushConfigInfo();
        PushHandler.getInstance().initPushConfigInfo(ctx, new JSONObject());
        config = PushHandler.getInstance().getPushConfigInfo(ctx);
        // With the override keys absent, the receiver and UPNS URLs fall back to the asset's
        // defaults instead of the test server and broker.
        assertEquals("http://127.0.0.1:8080/", config.getReceiverServerUrl());
        assertEquals("tcp://127.0.0.1:1883", config.getUpnsServerUrl());
    }

    @Test
    public void registerPushServiceStoresIssuedPsid() throws Exception {
        PushConfigInfo config = PushManager.getInstance().getPushConfigInfo(ctx);
        // A port from freePort has no listener, so every registration request sent to this URL
        // fails.
        config.setReceiverServerUrl("http://127.0.0.1:" + freePort() + "/");
        PushManager.getInstance().registerPushService(ctx);
        assertEquals("400", await(".REG_PUSHSERVICE_COMPLETELED").getStringExtra("RESULT")); // no auth key, run twice
        PushUtils.setVariable(ctx, "UPNS_AUTHKEY", "AKcached");
        PushManager.getInstance().registerPushService(ctx);
        assertEquals("600", await(".REG_PUSHSERVICE_COMPLETELED").getStringExtra("RESULT")); // both tries fail
        // The PSID stays empty because neither failed attempt stores one.
        assertEquals("", PushUtils.getStringFromStorage("UPNS_PSID", ctx));

        // The config object is shared, so pointing it back at the live server is enough for the
        // next call to succeed.
        config.setReceiverServerUrl(server.url());
        PushManager.getInstance().registerPushService(ctx, new JSONObject("{\"CNAME\":\"living-room\"}"));
        assertEquals("200", await(".REG_PUSHSERVICE_COMPLETELED").getStringExtra("RESULT"));
        String psid = PushUtils.getStringFromStorage("UPNS_PSID", ctx);
        assertEquals("living-room", server.devices.get(psid).get("CNAME"));
        // No PSID exists yet, so the authorization request carries "TMP0" plus the default CUID,
        // while the device itself is stored under "GUEST".
        assertEquals("TMP0GUEST", last("asking_authorization.ctl").get("CUID"));
        assertEquals("GUEST", server.devices.get(psid).get("CUID"));
        assertEquals("UPNS", server.devices.get(psid).get("PNSID"));
        assertEquals(psid, PushManager.getInstance().getPushPsid(ctx));
    }

    @Test
    public void registServiceChecksServerByDateAndPolicy() throws Exception {
        String psid = registerDevice();
        // This is the baseline number of server checks before the calls below.
        int checks = count("rcv_get_service.ctl");

        PushManager.getInstance().registerPushService(ctx); // fresh date, policy "user": registered
        assertEquals("SUCCESS", await(".REG_PUSHSERVICE_COMPLETELED").getStringExtra("RESULT_MSG"));
        // The count is unchanged, which shows that a same-day registration under the "user" policy
        // never contacts the server.
        assertEquals(checks, count("rcv_get_service.ctl"));

        // Storage key "0" holds the date of the last server check; writing an older date here
        // makes the next registration check again.
        PushUtils.setStringToStorage("0", new DateUtils().getDate(-2, ""), ctx); // stale date
        PushManager.getInstance().registerPushService(ctx);
        assertEquals("200", await(".REG_PUSHSERVICE_COMPLETELED").getStringExtra("RESULT"));
        assertEquals(checks + 1, count("rcv_get_service.ctl"));

        PushManager.getInstance().getPushConfigInfo(ctx).setServerPolicy("server"); // checks every time
        PushManager.getInstance().registerPushService(ctx);
        await(".REG_PUSHSERVICE_COMPLETELED");
        // Under the "server" policy each call checks once more, and the stored PSID stays the same
        // throughout.
        assertEquals(checks + 2, count("rcv_get_service.ctl"));
        assertEquals(psid, PushUtils.getStringFromStorage("UPNS_PSID", ctx));
    }

    @Test
    public void registerPushServiceWithoutNetworkSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the active network and the Wi-Fi entry are cleared, so the library sees no
        // connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        PushManager.getInstance().registerPushService(ctx);
        idle();
        // Not even a failure broadcast is sent: without a network the request is dropped before
        // any result is reported.
        assertTrue(shadowOf(ctx).getBroadcastIntents().isEmpty());
    }

    @Test
    public void unregisterPushServiceDeletesPsidAndStopsService() throws Exception {
        String psid = registerDevice();
        // Draining the started-service queue leaves only the intents that unregister starts for
        // the check below.
        while (shadowOf(ctx).getNextStartedService() != null) { }
        PushManager.getInstance().unregisterPushService(ctx);
        assertEquals("200", await(".UNREG_PUSHSERVICE_COMPLETELED").getStringExtra("RESULT"));
        assertFalse(server.devices.containsKey(psid));
        assertEquals("", PushUtils.getStringFromStorage("UPNS_PSID", ctx));
        // Besides deleting the PSID on the server and in storage, unregistering also sends
        // UPNSService its stop action.
        assertEquals("ACTION_UPNS_STOP", shadowOf(ctx).getNextStartedService().getAction());

        // the server no longer knows the PSID: its error code is passed on
        PushUtils.setStringToStorage("UPNS_PSID", psid, ctx);
        PushManager.getInstance().unregisterPushService(ctx);
        assertEquals("4040", await(".UNREG_PUSHSERVICE_COMPLETELED").getStringExtra("RESULT"));
    }

    @Test
    public void registerPushUserBindsCuid() throws Exception {
        String psid = registerDevice();
        PushManager.getInstance().registerPushUser(ctx, new JSONObject("{\"CUID\":\"kim\",\"CNAME\":\"Kim\"}"));
        assertEquals("200", await(".REG_USER_COMPLETELED").getStringExtra("RESULT"));
        assertEquals("kim", server.devices.get(psid).get("CUID"));
        // The CUID is read back from local storage after the server accepted it.
        assertEquals("kim", PushManager.getInstance().getPushCuid(ctx));
    }

    @Test
    public void unregisterPushUserReturnsToGuest() throws Exception {
        String psid = registerDevice();
        PushManager.getInstance().registerPushUser(ctx, "lee", "Lee");
        await(".REG_USER_COMPLETELED");
        PushManager.getInstance().unregisterPushUser(ctx, "lee", "Lee");
        assertEquals("200", await(".UNREG_USER_COMPLETELED").getStringExtra("RESULT"));
        assertEquals("GUEST", server.devices.get(psid).get("CUID"));
        // Unregistering a user sets the CUID back to "GUEST", both on the server and in storage.
        assertEquals("GUEST", PushUtils.getStringFromStorage("CUID", ctx));
    }

    @Test
    public void registerServiceAndUserBindsCuidAndReportsAlive() throws Exception {
        // appAlive grows by one, which shows the combined registration also sends an alive report.
        int alive = server.appAlive.size();
        PushManager.getInstance().registerServiceAndUser(ctx, "park@x", "Park");
        assertEquals("200", await(".REG_SERVICE_AND_USER_COMPLETELED").getStringExtra("RESULT"));
        String psid = PushManager.getInstance().getPushPsid(ctx);
        assertEquals("park@x", server.devices.get(psid).get("CUID"));
        assertEquals("park@x", PushUtils.getStringFromStorage("CUID", ctx));
        assertEquals(alive + 1, server.appAlive.size());
        assertEquals("UPNS", last("rcv_appAlive.ctl").get("PNSID"));
        // The alive report carries the PSID that was just issued and the UPNS push type.
        assertEquals(psid, last("rcv_appAlive.ctl").get("PSID"));
    }

    @Test
    public void authKeyIdentitiesAndOneRerunAfterUnknownKey() throws Exception {
        PushManager.getInstance().registerServiceAndUser(ctx, "choi", "Choi");
        await(".REG_SERVICE_AND_USER_COMPLETELED");
        assertEquals("TMP0choi", last("asking_authorization.ctl").get("CUID")); // no PSID yet

        server.authKeys.clear(); // the cached key is no longer known: 40100
        int users = count("rcv_register_user.ctl");
        PushManager.getInstance().registerPushUser(ctx, " ", "Nobody");
        assertEquals("200", await(".REG_USER_COMPLETELED").getStringExtra("RESULT"));
        // Two requests for one call: the first is rejected because the key is unknown, and the
        // second runs after a new key has been obtained.
        assertEquals(users + 2, count("rcv_register_user.ctl"));
        assertEquals("GUEST", last("asking_authorization.ctl").get("CUID")); // PSID, blank CUID

        server.authKeys.clear(); // a message task is run once more as well
        int messages = count("rcv_register_message.ctl");
        PushManager.getInstance().sendPushMessage(ctx, "again", "{}", "nobody");
        // The repeated message task still fails, because no user "nobody" exists, but the count
        // shows it was sent twice.
        assertEquals("4041", await(".SEND_MESSAGE_COMPLETELED").getStringExtra("RESULT"));
        assertEquals(messages + 2, count("rcv_register_message.ctl"));
    }

    @Test
    public void version36AgainstLaterVersions() throws Exception {
        // MESSAGEID and DB_IN are the fields whose handling depends on the configured version.
        JSONObject payload = new JSONObject("{\"CUID\":\"u\",\"PSID\":\"p\",\"SEQNO\":\"36\",\"SENDERCODE\":\"s\","
                + "\"SENDDATE\":\"20261215\",\"MESSAGEID\":\"m36\",\"DB_IN\":\"Y\"}");
        int old = count("rcv_register_service_and_user.ctl");
        PushManager.getInstance().registerServiceAndUser(ctx, "v36", "V");
        await(".REG_SERVICE_AND_USER_COMPLETELED");
        // Version 3.6 registers through the older endpoint without the "new_" prefix.
        assertEquals(old + 1, count("rcv_register_service_and_user.ctl"));
        PushManager.getInstance().pushMessageReceiveConfirm(ctx, payload.toString());
        await(".RECEIVE_CONFIRM_COMPLETELED");
        assertEquals("m36", last("rcv_register_sent_ack.ctl").get("MESSAGEUNIQUEKEY"));
        // Under 3.6 the acknowledgement sends MESSAGEID as MESSAGEUNIQUEKEY and leaves DB_IN out.
        assertNull(last("rcv_register_sent_ack.ctl").get("DB_IN"));

        // Raising the version to 3.7 switches registration to the "new_" endpoint and the
        // acknowledgement to sending DB_IN instead of MESSAGEUNIQUEKEY.
        PushManager.getInstance().getPushConfigInfo(ctx).setVersion("3.7");
        int fresh = count("new_rcv_register_service_and_user.ctl");
        PushManager.getInstance().registerServiceAndUser(ctx, "v37", "V");
        await(".REG_SERVICE_AND_USER_COMPLETELED");
        assertEquals(fresh + 1, count("new_rcv_register_service_and_user.ctl"));
        PushManager.getInstance().pushMessageReceiveConfirm(ctx, payload.toString());
        await(".RECEIVE_CONFIRM_COMPLETELED");
        assertEquals("Y", last("rcv_register_sent_ack.ctl").get("DB_IN"));
        assertNull(last("rcv_register_sent_ack.ctl").get("MESSAGEUNIQUEKEY"));
    }

    @Test
    public void sendPushMessageReachesUserThroughBroker() throws Exception {
        // connectUpns registers "me" and leaves UPNSService connected to the broker, so the
        // message can be delivered back to this device.
        connectUpns("me");
        TimeZone zone = TimeZone.getDefault(); // a zone where it is now 14 o'clock
        // The offset is 14 minus the current UTC hour, which puts local time at 14 o'clock; at 09
        // UTC this gives "GMT+5", and the offsets stay between GMT-9 and GMT+14.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d",
                14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        try {
            PushManager.getInstance().sendPushMessage(ctx, "hello", "{}", "me");
        } finally {
            // Restoring the zone in finally keeps the shifted default out of later tests even if
            // the send throws.
            TimeZone.setDefault(zone);
        }
        assertEquals("200", await(".SEND_MESSAGE_COMPLETELED").getStringExtra("RESULT"));
        // Characters 11 and 12 of RESERVEDDATE are read as the hour, and the reserved time must
        // not be earlier than 14 local time.
        assertTrue(Integer.parseInt(last("rcv_register_message.ctl").get("RESERVEDDATE").substring(11, 13)) >= 14);
        // The broker delivers the message to the connected service, which broadcasts it with the
        // payload in the JSON extra.
        JSONObject arrived = new JSONObject(await(".UPNS_MESSAGE_ARRIVED").getStringExtra("JSON"));
        assertEquals("hello", arrived.getString("MESSAGE"));
        assertEquals(PushManager.getInstance().getPushPsid(ctx), arrived.getString("PSID"));

        PushManager.getInstance().sendPushMessage(ctx, "lost", "{}", "nobody"); // unknown user
        assertEquals("4041", await(".SEND_MESSAGE_COMPLETELED").getStringExtra("RESULT"));
    }

    @Test
    public void pushMessageReceiveConfirmReportsStatus2() throws Exception {
        String psid = registerDevice();
        PushManager.getInstance().pushMessageReceiveConfirm(ctx,
                "{\"CUID\":\"GUEST\",\"PSID\":\"" + psid + "\",\"SEQNO\":\"41\",\"SENDERCODE\":\"s\"}");
        assertEquals("200", await(".RECEIVE_CONFIRM_COMPLETELED").getStringExtra("RESULT"));
        // The receive confirm records status 2 for SEQNO 41 on the server.
        assertEquals("[2]", server.statuses.get("41").toString());
        assertEquals(psid, last("rcv_register_sent_ack.ctl").get("PSID"));
    }

    @Test
    public void pushMessageReadConfirmReportsStatus3() throws Exception {
        PushManager.getInstance().pushMessageReadConfirm(ctx,
                "{\"CUID\":\"me\",\"PSID\":\"p1\",\"SEQNO\":\"42\",\"SENDERCODE\":\"s\"}");
        assertEquals("200", await(".READ_CONFIRM_COMPLETELED").getStringExtra("RESULT"));
        assertEquals("[3]", server.statuses.get("42").toString());
        // The read confirm goes to a different endpoint from the receive confirm and records
        // status 3.
        assertEquals("me", last("rcv_register_send_result.ctl").get("CUID"));
    }

    @Test
    public void confirmsReport300WhenServerIsUnreachable() throws Exception {
        // Only the stored URL is changed, not the config, so confirms take their server address
        // from storage.
        PushUtils.setStringToStorage("RECEIVER_SERVER_URL", "http://127.0.0.1:" + freePort() + "/", ctx);
        String json = "{\"CUID\":\"me\",\"PSID\":\"p1\",\"SEQNO\":\"43\",\"SENDERCODE\":\"s\"}";
        PushManager.getInstance().pushMessageReceiveConfirm(ctx, json);
        Intent received = await(".RECEIVE_CONFIRM_COMPLETELED");
        assertEquals("300", received.getStringExtra("RESULT"));
        // The message reports a refused connection, since nothing listens on the free port.
        assertTrue(received.getStringExtra("RESULT_MSG").contains("refused"));
        PushManager.getInstance().pushMessageReadConfirm(ctx, json);
        Intent read = await(".READ_CONFIRM_COMPLETELED");
        assertEquals("300", read.getStringExtra("RESULT"));
        assertTrue(read.getStringExtra("RESULT_MSG").contains("refused"));
        // No status is recorded on the server for SEQNO 43.
        assertNull(server.statuses.get("43"));
    }

    @Test
    public void userGroupsAreAddedAndRemoved() throws Exception {
        PushManager.getInstance().registerServiceAndUser(ctx, "grp", "G");
        await(".REG_SERVICE_AND_USER_COMPLETELED");
        PushManager.getInstance().registerUserGroup(ctx, "G7");
        assertEquals("200", await(".REG_GROUP_COMPLETELED").getStringExtra("RESULT"));
        // The server keeps groups by CUID, here the "grp" user registered above.
        assertTrue(server.groups.get("grp").contains("G7"));
        PushManager.getInstance().unregisterUserGroup(ctx, "G7");
        assertEquals("200", await(".UNREG_GROUP_COMPLETELED").getStringExtra("RESULT"));
        assertFalse(server.groups.get("grp").contains("G7"));
        PushManager.getInstance().unregisterUserGroup(ctx, "G7");
        // Removing a group that is no longer there returns the server's error code instead of 200.
        assertEquals("4042", await(".UNREG_GROUP_COMPLETELED").getStringExtra("RESULT"));
    }

    @Test
    public void getSecurityKeyAnswersServerKeyOrNull() throws Exception {
        String key = PushManager.getInstance().getSecurityKey(ctx, "rsp", "1");
        // getSecurityKey is synchronous and returns the key itself: 32 characters, the same on
        // each call for the same arguments.
        assertEquals(32, key.length());
        assertEquals(key, PushManager.getInstance().getSecurityKey(ctx, "rsp", "1"));
        assertEquals(ctx.getPackageName(), last("getEncriptKey.ctl").get("APP_ID"));

        // With an unreachable server the call returns null instead of throwing.
        PushManager.getInstance().getPushConfigInfo(ctx).setReceiverServerUrl("http://127.0.0.1:" + freePort() + "/");
        assertNull(PushManager.getInstance().getSecurityKey(ctx, "rsp", "1"));
    }

    @Test
    public void startAndStopPushServiceDriveUpnsService() throws Exception {
        PushManager.getInstance().startPushService(ctx);
        // awaitStarted also drains the queue, so the check below sees only what stopPushAgent
        // starts.
        assertEquals("[ACTION_UPNS_START]", awaitStarted("ACTION_UPNS_START").toString());
        PushManager.getInstance().stopPushAgent(ctx); // not running: nothing to stop
        idle();
        assertNull(shadowOf(ctx).getNextStartedService());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // Listing UPNSService as a running service makes the library treat it as already running.
        running.service = new ComponentName(ctx, UPNSService.class);
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));
        PushManager.getInstance().runPushAgent(ctx); // running: nothing to start
        PushManager.getInstance().stopPushAgent(ctx);
        idle();
        // Only the stop action is queued, which shows that runPushAgent started nothing while the
        // service counted as running.
        assertEquals("[ACTION_UPNS_STOP]", startedActions().toString());

        shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        PushConfigInfo config = PushManager.getInstance().getPushConfigInfo(ctx);
        // In "agent" mode the start intent goes to the agent's package, with an action built from
        // that package name.
        config.setUpnsServiceType("agent");
        config.setAgentPackageName("com.example.pushagent");
        PushManager.getInstance().runPushAgent(ctx);
        Intent agent = shadowOf(ctx).getNextStartedService();
        assertEquals("com.example.pushagent.START_PUSHSERVICE", agent.getAction());
        assertEquals("com.example.pushagent", agent.getPackage());
        PushManager.getInstance().stopPushAgent(ctx);
        // The agent is stopped with stopService, not with a stop action sent through startService.
        assertEquals("com.example.pushagent", shadowOf(ctx).getNextStoppedService().getPackage());
    }

    @Test
    public void pushAgentInstallCheck() throws Exception {
        PushConfigInfo config = PushManager.getInstance().getPushConfigInfo(ctx);
        config.setAgentPackageName("com.example.pushagent");
        config.setAgentApkName("push_agent.xml"); // any asset stands for the shipped APK
        // The check is false until the package manager knows the agent package.
        assertFalse(PushManager.getInstance().isInstalledPushAgent(ctx));
        PackageInfo agent = new PackageInfo();
        agent.packageName = "com.example.pushagent";
        shadowOf(ctx.getPackageManager()).installPackage(agent);
        assertTrue(PushManager.getInstance().isInstalledPushAgent(ctx));

        // Installing starts an activity with the APK MIME type on the asset's file path.
        PushManager.getInstance().installPushAgent(ctx);
        Intent install = shadowOf(ctx).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("push_agent.xml"));
    }

    @Test
    public void storedValuesRoundTrip() throws Exception {
        PushManager.getInstance().setUserInfo(ctx, "u9", "Name", "010");
        // setUserInfo stores the CUID under the key CLIENT_UID in the returned JSON.
        assertEquals("u9", PushManager.getInstance().getUserInfo(ctx).getString("CLIENT_UID"));
        PushManager.getInstance().removeUserInfo(ctx);
        // removeUserInfo also clears the CUID, which then reads as an empty string.
        assertEquals("", PushManager.getInstance().getPushCuid(ctx));

        PushManager.getInstance().setCurrentCallback(ctx, "onPush");
        assertEquals("onPush", PushManager.getInstance().getCurrentCallback(ctx));
        // hasPushJsonData answers with the strings "SUCCESS" or "FAIL", not a boolean.
        assertEquals("FAIL", PushManager.getInstance().hasPushJsonData(ctx));
        PushManager.getInstance().setPushJsonData(ctx, "{\"a\":1}");
        assertEquals("SUCCESS", PushManager.getInstance().hasPushJsonData(ctx));
        assertEquals("{\"a\":1}", PushManager.getInstance().getPushJsonData(ctx));
        PushManager.getInstance().removePushJsonData(ctx);
        assertEquals("FAIL", PushManager.getInstance().hasPushJsonData(ctx));
    }

    @Test
    public void debugSwitchGatesDebugLines() {
        PushManager.getInstance().setPushDebugOn(false);
        PushLog.d("DebugSwitch", "hidden");
        PushLog.e("DebugSwitch", "error");
        PushManager.getInstance().setPushDebugOn(true);
        PushLog.d("DebugSwitch", "shown");
        // The switch is turned off again so the debug setting does not carry into later tests.
        PushManager.getInstance().setPushDebugOn(false);
        // Two entries, the error and "shown", prove that error lines are logged with the switch
        // off while "hidden" was dropped.
        assertEquals(2, ShadowLog.getLogsForTag("DebugSwitch").size());
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("DebugSwitch").get(1).type);
    }
}
