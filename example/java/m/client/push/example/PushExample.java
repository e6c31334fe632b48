/*
 * Drives one full push round trip from the app's side: set up the library with the test servers'
 * URLs, register the service and a user, start the MQTT service, send a message to that same user,
 * then confirm its receipt and its reading. Each library call answers by broadcast, so every step
 * waits on its completion action before the next call, which needs the earlier result: the PSID,
 * the open connection, the arrived payload.
 */
package m.client.push.example;

import android.content.Intent;

import org.junit.Test;

import m.client.push.library.PushManager;
import m.client.push.library.PushTestBase;
import m.client.push.library.service.UPNSService;

/**
 * The library used as an app uses it. The app's part is here; Android's part (delivering broadcasts,
 * running UPNSService) is Robolectric's, played by PushTestBase, which also starts mosquitto and the
 * stand-in receiver server on free loopback ports.
 * Run: mvn -q test -Dtest=PushExample
 */
public class PushExample extends PushTestBase {

    /**
     * Prints the completion broadcast's action together with its RESULT code and RESULT_MSG text.
     */
    private static void print(Intent done) {
        System.out.println(done.getAction() + ": RESULT=" + done.getStringExtra("RESULT")
                + " RESULT_MSG=" + done.getStringExtra("RESULT_MSG"));
    }

    @Test
    public void run() throws Exception {
        PushManager push = PushManager.getInstance();
        push.initPushServer(ctx, customUrls());

        push.registerServiceAndUser(ctx, "example-user", "Example");
        print(await(".REG_SERVICE_AND_USER_COMPLETELED"));
        System.out.println("PSID issued: " + push.getPushPsid(ctx));

        push.startPushService(ctx);
        // Polls up to 200 times, 20 ms apart (about 4 s), until UPNSService's shared connection
        // exists and reports connected, letting the started service run each turn, so the send
        // below happens with the client connected.
        for (int i = 0; i < 200 && (UPNSService.mConnection == null || !UPNSService.mConnection.isConnected()); i++) {
            Thread.sleep(20);
            runServices();
        }

        push.sendPushMessage(ctx, "Hello from the example", "{}", "example-user");
        print(await(".SEND_MESSAGE_COMPLETELED"));
        // The same JSON text that arrived is handed back to both confirm calls below.
        String payload = await(".UPNS_MESSAGE_ARRIVED").getStringExtra("JSON");
        System.out.println("UPNS_MESSAGE_ARRIVED: " + payload);

        push.pushMessageReceiveConfirm(ctx, payload);
        print(await(".RECEIVE_CONFIRM_COMPLETELED"));
        push.pushMessageReadConfirm(ctx, payload);
        print(await(".READ_CONFIRM_COMPLETELED"));
    }
}
