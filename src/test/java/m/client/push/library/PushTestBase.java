/*
 * Provides the shared fixture for the push tests: a mosquitto broker and a ReceiverServer, both
 * static and started once per class, plus helpers that play Android's part under Robolectric.
 * Before each test the ANDROID_ID, the config and the cached auth keys are reset; after it, the
 * static UPNSService connection is closed once its connect task ends. The library works on
 * background threads, so await, awaitQueued and awaitConnectTask alternate short sleeps with
 * idling the main looper until the expected broadcast, service start or task end shows up.
 * runServices delivers queued start intents to one UPNSService controller, the way Android would.
 */
package m.client.push.library;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import m.client.push.library.service.UPNSService;
import m.client.push.library.utils.PushUtils;
import m.client.push.stub.ReceiverServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts mosquitto and the stand-in receiver server once per class, points the library at them and
 * plays Android's part: delivers broadcasts, runs UPNSService on the intents it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PushTestBase {
    protected static Process mosquitto;
    protected static int brokerPort;
    protected static File brokerLog;
    protected static ReceiverServer server;

    protected Application ctx;
    protected ServiceController<UPNSService> service;
    /**
     * An identity set, so two broadcasts with the same content from repeated calls count as
     * different ones and each is returned only once.
     */
    private final Set<Intent> seen = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());

    @BeforeClass
    public static void startServers() throws Exception {
        brokerPort = freePort();
        brokerLog = File.createTempFile("mosquitto", ".log");
        brokerLog.deleteOnExit();
        mosquitto = new ProcessBuilder("mosquitto", "-v", "-p", String.valueOf(brokerPort))
                .redirectErrorStream(true).redirectOutput(brokerLog).start();
        // Polls up to 100 times, 50 ms apart (about 5 seconds), until the broker accepts
        // connections; after the last try it carries on without failing.
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", brokerPort).close();
                break;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        // The receiver server is given the broker port.
        server = new ReceiverServer(brokerPort);
    }

    @AfterClass
    public static void stopServers() {
        server.stop();
        mosquitto.destroy();
    }

    @Before
    public void setUpLibrary() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID keeps the device identity the library derives the same in every test.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PushHandler.getInstance().removePushConfigInfo();
        PushHandler.getInstance().initPushConfigInfo(ctx, customUrls());
        // Clearing both cached auth keys makes every test start without a key, so the first
        // request fetches one.
        PushUtils.setVariable(ctx, "UPNS_AUTHKEY", "");
        PushUtils.setVariable(ctx, "GCM_AUTHKEY", "");
    }

    @After
    public void stopConnection() throws Exception {
        // Waiting for the connect task first means a connection still being set up is disconnected
        // too, instead of being left open for the next test.
        awaitConnectTask();
        if (UPNSService.mConnection != null) {
            UPNSService.mConnection.disconnect(0);
            // Clearing the static field makes the next test start without a connection.
            UPNSService.mConnection = null;
        }
    }

    protected JSONObject customUrls() throws Exception {
        JSONObject data = new JSONObject();
        data.put("CUSTOM_RECEIVER_SERVER_URL", server.url());
        data.put("CUSTOM_UPNS_SERVER_URL", "tcp://127.0.0.1:" + brokerPort);
        return data;
    }

    protected static int freePort() throws IOException {
        // Port 0 lets the system choose a free port; the socket is closed so the caller can bind
        // it, and tests also use it as an address where nothing listens.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until a not yet seen broadcast of this package's action arrives. */
    protected Intent await(String suffix) throws InterruptedException {
        String action = ctx.getPackageName() + suffix;
        for (int i = 0; i < 1000; i++) {
            idle();
            // The list is copied before the loop, so broadcasts sent from other threads while
            // iterating cannot disturb it.
            for (Intent intent : new ArrayList<Intent>(shadowOf(ctx).getBroadcastIntents())) {
                // seen.add is false for an intent already returned, so each call waits for a new
                // broadcast.
                if (action.equals(intent.getAction()) && seen.add(intent)) {
                    return intent;
                }
            }
            // 1000 rounds of 20 ms, about 20 seconds plus the time spent idling, before the test
            // fails.
            Thread.sleep(20);
        }
        fail("no broadcast " + action);
        return null;
    }

    /** The actions of the services started so far, taken off the queue without running them. */
    protected List<String> startedActions() {
        List<String> actions = new ArrayList<String>();
        Intent intent;
        while ((intent = shadowOf(ctx).getNextStartedService()) != null) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /** Idles until a service is started with this action; returns the queued actions, left on the queue. */
    private List<String> awaitQueued(String action) throws InterruptedException {
        List<String> actions = new ArrayList<String>();
        // Up to 500 rounds of 10 ms.
        for (int i = 0; i < 500 && !actions.contains(action); i++) {
            Thread.sleep(10);
            idle();
            actions.clear();
            // getAllStartedServices reads the queue without consuming it, unlike
            // getNextStartedService, so the list is rebuilt each round.
            for (Intent intent : shadowOf(ctx).getAllStartedServices()) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }

    /** Idles until a service is started with this action; returns every action started meanwhile. */
    protected List<String> awaitStarted(String action) throws InterruptedException {
        awaitQueued(action);
        return startedActions();
    }

    /** Runs UPNSService on each intent started so far, as Android would. */
    protected void runServices() {
        Intent intent;
        while ((intent = shadowOf(ctx).getNextStartedService()) != null) {
            // Only intents addressed to UPNSService are run; other intents are still taken off the
            // queue and dropped.
            if (intent.getComponent() != null
                    && UPNSService.class.getName().equals(intent.getComponent().getClassName())) {
                // One controller is created on first use and kept for the rest of the test, so
                // every command reaches the same service instance.
                if (service == null) {
                    service = Robolectric.buildService(UPNSService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, 1);
            }
        }
        idle();
    }

    /** Idles until a service is started with this action, then runs all started ones in their order. */
    protected List<String> runServicesAfter(String action) throws InterruptedException {
        List<String> actions = awaitQueued(action);
        runServices();
        return actions;
    }

    /** Registers the push service (UPNS) and returns the PSID the server issued. */
    protected String registerDevice() throws Exception {
        PushManager.getInstance().registerPushService(ctx);
        // The registration must succeed, or the helper fails the calling test.
        assertEquals("200", await(".REG_PUSHSERVICE_COMPLETELED").getStringExtra("RESULT"));
        return PushUtils.getStringFromStorage("UPNS_PSID", ctx);
    }

    protected static int count(String name) {
        // The server's record for that request name; counts only ever grow during a class.
        return server.requests(name).size();
    }

    protected static Map<String, String> last(String name) {
        List<Map<String, String>> list = server.requests(name);
        // Throws if the server has no request of that name yet, since index -1 is then read.
        return list.get(list.size() - 1);
    }

    /** Registers service and user, then runs UPNSService until it is connected to mosquitto. */
    protected void connectUpns(String cuid) throws Exception {
        PushManager.getInstance().registerServiceAndUser(ctx, cuid, "name-" + cuid);
        await(".REG_SERVICE_AND_USER_COMPLETELED");
        runServicesAfter("ACTION_UPNS_START"); // after the first server config's reconnect, as Android runs them
        assertConnected();
    }

    /** Idles until UPNSService's connect task, which runs in the background, has ended. */
    protected void awaitConnectTask() throws InterruptedException {
        // Up to 1500 rounds of 10 ms; a null or finished task ends the wait at once.
        for (int i = 0; i < 1500 && UPNSService.mConnectTask != null
                && UPNSService.mConnectTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    protected void assertConnected() throws InterruptedException {
        awaitConnectTask();
        // Fails if the connect task did not connect, and throws if no connection object exists.
        assertTrue(UPNSService.mConnection.isConnected());
    }

    protected static void publish(String topic, String payload) throws Exception {
        // mosquitto_pub publishes with QoS 1, and waitFor blocks until the publishing process
        // exits.
        new ProcessBuilder("mosquitto_pub", "-h", "127.0.0.1", "-p", String.valueOf(brokerPort), "-q", "1",
                "-t", topic, "-m", payload).inheritIO().start().waitFor();
    }
}
