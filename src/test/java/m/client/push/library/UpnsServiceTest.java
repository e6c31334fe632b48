/*
 * Exercises the push library's Android side under Robolectric, against a local mosquitto broker
 * and the test server object from PushTestBase. Each test sends broadcasts or service intents,
 * runs the queued services, and then checks the broker's log, stored settings, scheduled alarms,
 * broadcast intents and server requests. The MQTT client works on its own threads, so the helpers
 * here poll in 10 ms steps with bounded retries rather than asserting at once. Tests change the
 * server's keep-alive, reconnect and stop settings as they go, and resetServerConfig puts them
 * back before every test.
 */
package m.client.push.library;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import m.client.push.library.receiver.GcmActionReceiver;
import m.client.push.library.receiver.UpnsActionReceiver;
import m.client.push.library.service.UPNSService;
import m.client.push.library.utils.PushUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The components Android runs: ServiceHandleReceiver, UPNSService and its MQTT connection, the receivers. */
public class UpnsServiceTest extends PushTestBase {

    @Before
    public void resetServerConfig() {
        // Tests raise keepalivePeriod to 2, 3 or 1001 and set serviceStop to Y, so every test
        // starts again from keep-alive 1, reconnect 5 and no stop.
        server.keepalivePeriod = 1;
        server.reconnectPeriod = 5;
        server.serviceStop = "N";
    }

    private String psid() {
        // The stored PSID is also the client id the broker logs and the topic that is subscribed,
        // as the broker-log checks and the mosquitto_sub takeover below rely on.
        return PushUtils.getStringFromStorage("UPNS_PSID", ctx);
    }

    /** Lines of mosquitto's log that contain the text, once at least min of them are there. */
    private List<String> brokerLines(String text, int min) throws Exception {
        List<String> lines = new ArrayList<String>();
        // Rereads the whole log on each pass, at most 300 passes 10 ms apart (about 3 s). On
        // timeout it returns fewer than min lines, so callers assert the count themselves.
        for (int i = 0; i < 300 && lines.size() < min; i++) {
            lines.clear();
            for (String line : Files.readAllLines(brokerLog.toPath())) {
                if (line.contains(text)) {
                    lines.add(line);
                }
            }
            Thread.sleep(10);
        }
        return lines;
    }

    private void send(String action) {
        // Runs the already queued services first, then hands the action straight to the controlled
        // UPNSService with startId 1, so the action is handled within this call.
        runServices();
        service.withIntent(new Intent(ctx, UPNSService.class).setAction(action)).startCommand(0, 1);
        idle();
    }

    private void reconnect() throws Exception {
        // Drops the live MQTT connection directly, then asks for a reconnect. The redelivery
        // checks depend on this new connection to see whether an unacknowledged message comes
        // back.
        UPNSService.mConnection.disconnect(0);
        UPNSService.actionReconnect(ctx);
        runServices();
        assertConnected();
    }

    /** Starts the push service once more and returns the service actions that its server config caused. */
    private List<String> configRound() throws Exception {
        // The result of this first call is discarded; the list returned is the one awaitStarted
        // collects for this round.
        startedActions();
        PushManager.getInstance().startPushService(ctx);
        return awaitStarted("ACTION_UPNS_START");
    }

    private ScheduledAlarm alarm(String action) {
        // Returns the first alarm whose PendingIntent carries the action, or null when none is
        // scheduled, which the stop test asserts.
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void serviceHandleReceiverMapsActions() throws Exception {
        // USER_PRESENT, SCREEN_OFF and the package's RESTART broadcast each map to a reconnect,
        // and STOP maps to a stop, in that order. BOOT_COMPLETED is checked on its own, by waiting
        // for its start.
        ctx.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ctx.sendBroadcast(new Intent(ctx.getPackageName() + ".RESTART_PUSHSERVICE"));
        ctx.sendBroadcast(new Intent(ctx.getPackageName() + ".STOP_PUSHSERVICE"));
        idle();
        assertEquals("[ACTION_UPNS_RECONNECT, ACTION_UPNS_RECONNECT, ACTION_UPNS_RECONNECT, ACTION_UPNS_STOP]",
                startedActions().toString());
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("[ACTION_UPNS_START]", awaitStarted("ACTION_UPNS_START").toString());
    }

    @Test
    public void startAppliesServerConfigAndSubscribes() throws Exception {
        connectUpns("svc");
        // Exactly one SUBSCRIBE per connect, so upnsSubscribeSubscribesAgain can expect exactly a
        // second one.
        assertEquals(1, brokerLines("Received SUBSCRIBE from " + psid(), 1).size());
        assertTrue(brokerLines(psid() + " 1 " + psid(), 1).size() > 0); // topic = PSID at QoS 1

        server.keepalivePeriod = 2;
        server.version = "2.0";
        // Moving keepalivePeriod from 1 to 2 changes the keep-alive, so this config round asks for
        // a reconnect.
        assertTrue(configRound().contains("ACTION_UPNS_RECONNECT"));
        // keepalivePeriod is read as minutes: 2 × 60 = 120 s.
        assertEquals(120L, PushUtils.getMqttKeepAliveTime(ctx));
        // reconnectPeriod 5, set by resetServerConfig, gives 5 × 60000 = 300000 ms.
        assertEquals(300000L, PushUtils.getLongFromStorage("CBS_LASTCONNECTION_INTERVAL", ctx));
        assertEquals("2.0", PushUtils.getStringFromStorage("VERSION", ctx));
        assertTrue(alarm("ACTION_CHECKON_SERVICE") != null);

        // a broker that does not answer: the start does not wait for it, and a second start while
        // the first connect runs connects no second client
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The backlog completes the TCP handshake without accept(), so the client sends CONNECT
        // and then waits for a CONNACK that never comes.
        PushUtils.setStringToStorage("UPNS_SERVER_URL", "tcp://127.0.0.1:" + silent.getLocalPort(), ctx);
        UPNSService.mConnection.disconnect(0);
        long begin = System.currentTimeMillis();
        send("ACTION_UPNS_START");
        // The task is captured between the two starts; assertSame below shows that the second
        // start kept it instead of making a new one.
        AsyncTask<Void, Void, Void> connecting = UPNSService.mConnectTask;
        send("ACTION_UPNS_START");
        // Both starts return within 3 s, so the hanging connect does not block the service
        // command.
        assertTrue(System.currentTimeMillis() - begin < 3000);
        assertSame(connecting, UPNSService.mConnectTask);
        // Accepting and closing ends the pending connect with an end of stream instead of leaving
        // it waiting until its timeout.
        silent.accept().close();
        silent.close();
    }

    @Test
    public void serverConfigRules() throws Exception {
        PushManager.getInstance().registerServiceAndUser(ctx, "cfg", "C");
        await(".REG_SERVICE_AND_USER_COMPLETELED");
        assertTrue(configRound().contains("ACTION_UPNS_RECONNECT")); // first config, keep-alive unchanged
        // The same config a second time asks for no reconnect, so the reconnect comes only from a
        // change.
        assertFalse(configRound().contains("ACTION_UPNS_RECONNECT"));

        server.keepalivePeriod = 1001; // 60060 s, capped
        assertTrue(configRound().contains("ACTION_UPNS_RECONNECT"));
        // 1001 × 60 = 60060 s, which is stored as 60000.
        assertEquals(60000L, PushUtils.getMqttKeepAliveTime(ctx));

        server.serviceStop = "Y";
        // serviceStop Y both starts a stop and stores UPNS_STOP as true.
        assertTrue(configRound().contains("ACTION_UPNS_STOP"));
        assertTrue(PushUtils.getBoolFromStorage("UPNS_STOP", ctx));
    }

    @Test
    public void messageArrivesAndAutoAckIsNotRedelivered() throws Exception {
        connectUpns("arr");
        publish(psid(), "{\"n\":1}");
        // The app broadcast carries the raw payload and the PSID. After the reconnect, the next
        // message to arrive is message 2, so message 1 was acknowledged on arrival.
        Intent arrived = await(".UPNS_MESSAGE_ARRIVED");
        assertEquals("{\"n\":1}", arrived.getStringExtra("ORIGINAL_PAYLOAD_STRING"));
        assertEquals(psid(), arrived.getStringExtra("PSID"));
        reconnect();
        publish(psid(), "{\"n\":2}");
        assertEquals("{\"n\":2}", await(".UPNS_MESSAGE_ARRIVED").getStringExtra("JSON"));
    }

    @Test
    public void manualReceiveConfirmAcknowledgesOnlyConfirmedMessage() throws Exception {
        PushManager.getInstance().upnsMessageReceiveConfirm(ctx, "1"); // auto mode: not supported
        idle();
        // No broadcast of any kind: in auto mode the confirm call has no visible effect.
        assertTrue(shadowOf(ctx).getBroadcastIntents().isEmpty());

        PushManager.getInstance().getPushConfigInfo(ctx).setReceiveConfirmType("manual");
        connectUpns("man");
        publish(psid(), "{\"n\":1}");
        await(".UPNS_MESSAGE_ARRIVED");
        reconnect(); // not confirmed: the broker sends it again
        Intent again = await(".UPNS_MESSAGE_ARRIVED");
        // The redelivered copy carries the same payload, and its MSGID is used below to confirm
        // it.
        assertEquals("{\"n\":1}", again.getStringExtra("JSON"));

        PushManager.getInstance().upnsMessageReceiveConfirm(ctx, ""); // empty id: nothing is acknowledged
        idle();
        runServices();
        // The connection must still be up after an empty id.
        assertConnected();
        // Confirms the redelivered copy by its MSGID; after the reconnect, message 2 must arrive
        // rather than message 1 again.
        PushManager.getInstance().upnsMessageReceiveConfirm(ctx, again.getStringExtra("MSGID"));
        idle();
        runServices();
        reconnect();
        publish(psid(), "{\"n\":2}");
        assertEquals("{\"n\":2}", await(".UPNS_MESSAGE_ARRIVED").getStringExtra("JSON"));
    }

    @Test
    public void upnsSubscribeSubscribesAgain() throws Exception {
        connectUpns("sub");
        String subscribe = "Received SUBSCRIBE from " + psid();
        assertEquals(1, brokerLines(subscribe, 1).size());
        PushManager.getInstance().upnsSubscribe(ctx);
        idle();
        runServices();
        // brokerLines waits until the log holds two SUBSCRIBE lines for this PSID.
        assertEquals(2, brokerLines(subscribe, 2).size());
    }

    @Test
    public void keepAliveSettingsReachAlarmAndConnect() throws Exception {
        PushManager.getInstance().setKeepAliveInterval(ctx, 30000);
        PushManager.getInstance().setMqttKeepAliveInterval(ctx, 30);
        connectUpns("ka");
        // The two settings use different units: 30 is in seconds and shows as k30 in mosquitto's
        // connect line, while 30000 is in milliseconds and becomes the keep-alive alarm's repeat
        // interval.
        assertTrue(brokerLines("as " + psid() + " (", 1).get(0).contains("k30"));
        assertEquals(30000L, alarm("ACTION_UPNS_KEEPALIVE").interval);
    }

    @Test
    public void keepAliveReconnectAndStop() throws Exception {
        connectUpns("life");
        UPNSService.mConnection.disconnect(0);
        send("ACTION_UPNS_KEEPALIVE"); // the connection dropped: connect again
        assertConnected();

        UPNSService.mConnection.disconnect(0);
        // After a drop, a connectivity broadcast alone is enough to reconnect.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertConnected();

        // another client takes the id over: the lost connection asks for a reconnect
        new ProcessBuilder("mosquitto_sub", "-h", "127.0.0.1", "-p", String.valueOf(brokerPort), "-i", psid(),
                "-t", "x", "-W", "1").start().waitFor();
        // Waits up to about 3 s for the broker's takeover to close this client, then runs the
        // reconnect that the lost connection asked for.
        for (int i = 0; i < 300 && UPNSService.mConnection.isConnected(); i++) {
            Thread.sleep(10);
        }
        runServices();
        assertConnected();

        // The stop clears the connection and both repeating alarms, and schedules
        // START_PUSHSERVICE.
        send("ACTION_UPNS_STOP");
        assertNull(UPNSService.mConnection);
        assertNull(alarm("ACTION_UPNS_KEEPALIVE"));
        assertNull(alarm("ACTION_CHECKON_SERVICE"));
        assertTrue(alarm(ctx.getPackageName() + ".START_PUSHSERVICE") != null);
    }

    @Test
    public void everyStartArmsCheckOnAndOneConnectivityReceiver() throws Exception {
        registerDevice();
        awaitStarted("ACTION_UPNS_START"); // the registration's own start, not run
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (int keepalive = 2; keepalive <= 3; keepalive++) { // start, then stop and start again
            server.keepalivePeriod = keepalive; // a changed keep-alive: the config asks for a reconnect
            PushManager.getInstance().startPushService(ctx);
            // The start's server config queues the reconnect ahead of the start itself.
            assertEquals("[ACTION_UPNS_RECONNECT, ACTION_UPNS_START]", runServicesAfter("ACTION_UPNS_START").toString());
            assertTrue(alarm("ACTION_CHECKON_SERVICE") != null);
            assertConnected();
            send("ACTION_UPNS_START"); // a start while connected
            // A start while connected must not add a second connectivity receiver.
            assertEquals(1, shadowOf(ctx).getReceiversForIntent(connectivity).size());
            UPNSService.mConnection.disconnect(0);
            ctx.sendBroadcast(connectivity);
            idle();
            assertConnected();
            PushManager.getInstance().stopPushService(ctx);
            runServicesAfter("ACTION_UPNS_STOP");
            // The stop unregisters the receiver, so the next pass of the loop again expects
            // exactly one after its start.
            assertTrue(shadowOf(ctx).getReceiversForIntent(connectivity).isEmpty());
        }
    }

    @Test
    public void reconnectIsScheduledWithoutPsid() throws Exception {
        // No registration ran here, so there is no PSID: the start schedules a reconnect alarm and
        // makes no connection.
        PushManager.getInstance().startPushService(ctx);
        for (int i = 0; i < 300 && alarm("ACTION_UPNS_RECONNECT") == null; i++) {
            Thread.sleep(10);
            runServices();
        }
        ScheduledAlarm retry = alarm("ACTION_UPNS_RECONNECT");
        long delay = retry.triggerAtTime - System.currentTimeMillis();
        // The retry is scheduled about 10 s ahead, and the polling above takes at most about 3 s,
        // so more than 8 s must remain.
        assertTrue(delay > 8000 && delay <= 10000);
        assertNull(UPNSService.mConnection);
    }

    @Test
    public void checkOnServiceRegistersAgainWhenServerForgotPsid() throws Exception {
        connectUpns("chk");
        String old = psid();
        // Removing the PSID makes the server no longer know this device.
        server.devices.remove(old);
        PushUtils.setStringToStorage("0", "20000101", ctx); // stale update date
        send("ACTION_CHECKON_SERVICE");
        // Polls up to about 5 s for a new, non-empty PSID to be stored.
        for (int i = 0; i < 500 && (psid().isEmpty() || psid().equals(old)); i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotEquals(old, psid());
        assertTrue(server.devices.containsKey(psid()));
        // Before registering again, the check sent the old PSID to rcv_get_service.ctl.
        assertEquals(old, last("rcv_get_service.ctl").get("PSID"));
    }

    @Test
    public void unknownActionsAreOnlyLogged() throws Exception {
        // The count is taken first, so any request made by these receivers would show as a change.
        int requests = server.requests.size();
        new UpnsActionReceiver().onReceive(ctx, new Intent(ctx.getPackageName() + ".UPNS_UNKNOWN"));
        new GcmActionReceiver().onReceive(ctx, new Intent(ctx.getPackageName() + ".GCM_UNKNOWN"));
        idle();
        assertTrue(shadowOf(ctx).getBroadcastIntents().isEmpty());
        assertNull(shadowOf(ctx).getNextStartedService());
        assertEquals(requests, server.requests.size());
    }
}
