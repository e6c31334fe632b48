/*
 * Exercises the library with push type GCM against the test receiver server: registering and
 * unregistering the token and the user, sending, receipt and read confirms, token-change detection
 * and refresh, message arrival, and direct broadcast actions. Each test calls PushManager, waits
 * on the completion broadcast, then checks the server's stored devices, statuses or last request.
 * Setup swaps in a GCM config before every test and teardown restores the static registration
 * type, since PushHandler keeps both across tests.
 */
package m.client.push.library;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.iid.InstanceID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.service.GCMInstanceIDListenerService;
import m.client.push.library.service.GCMIntentService;
import m.client.push.library.utils.PushUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs with push type GCM. */
public class GcmTest extends PushTestBase {

    /** Loads the config from the test's own GCM push_agent.xml, as an app's assets hold it. */
    @Before
    public void useGcm() throws Exception {
        // Builds a throwaway APK holding only assets/push_agent.xml, because an AssetManager reads
        // assets from an APK path; the config thus comes from the test resource the way an app's
        // assets hold it.
        File apk = File.createTempFile("gcm", ".apk");
        apk.deleteOnExit();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/push_agent.xml"));
        zip.write(Files.readAllBytes(Paths.get(getClass().getResource("/gcm/push_agent.xml").toURI())));
        zip.close();
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // The cached config is removed first so the GCM file is read fresh by the next call.
        PushHandler.getInstance().removePushConfigInfo();
        // The wrapper overrides only getAssets, so everything else still comes from the test
        // context.
        PushHandler.getInstance().initPushConfigInfo(new ContextWrapper(ctx) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        }, customUrls());
    }

    @After
    public void resetRegType() {
        // sGcmRegType is static; tokenRefreshRegistersNewToken sets REG_SERVICE_AND_USER, which
        // must not carry into later tests.
        PushHandler.sGcmRegType = PushHandler.REG_SERVICE_ONLY;
    }

    /**
     * Registers, asserts result code 200, and returns the token the library stored under GCM_PSID.
     */
    private String registerGcm() throws Exception {
        PushManager.getInstance().registerPushService(ctx);
        assertEquals("200", await(".REG_PUSHSERVICE_COMPLETELED").getStringExtra("RESULT"));
        return PushUtils.getStringFromStorage("GCM_PSID", ctx);
    }

    @Test
    public void registerPushServiceRegistersToken() throws Exception {
        String token = registerGcm();
        // The stored PSID must equal the token InstanceID hands out for the same entity and scope.
        assertEquals(InstanceID.getInstance(ctx).getToken("1234", "GCM", null), token);
        // The server records the device under its token with PNSID GCM.
        assertEquals("GCM", server.devices.get(token).get("PNSID"));
        assertEquals(token, PushManager.getInstance().getPushPsid(ctx));
    }

    @Test
    public void unregisterPushServiceDeletesTokenAndInstanceId() throws Exception {
        String token = registerGcm();
        PushManager.getInstance().unregisterPushService(ctx);
        // Unregistering removes the device, blanks GCM_PSID to "" and deletes the instance id, so
        // a new getToken yields a different token.
        assertEquals("200", await(".UNREG_PUSHSERVICE_COMPLETELED").getStringExtra("RESULT"));
        assertFalse(server.devices.containsKey(token));
        assertEquals("", PushUtils.getStringFromStorage("GCM_PSID", ctx));
        assertNotEquals(token, InstanceID.getInstance(ctx).getToken("1234", "GCM", null));
    }

    @Test
    public void userRegisterAndUnregister() throws Exception {
        String token = registerGcm();
        PushManager.getInstance().registerPushUser(ctx, "gu", "G");
        assertEquals("200", await(".REG_USER_COMPLETELED").getStringExtra("RESULT"));
        assertEquals("gu", server.devices.get(token).get("CUID"));
        PushManager.getInstance().unregisterPushUser(ctx, "gu", "G");
        assertEquals("200", await(".UNREG_USER_COMPLETELED").getStringExtra("RESULT"));
        // After the user is unregistered the server keeps the device but resets its CUID to GUEST.
        assertEquals("GUEST", server.devices.get(token).get("CUID"));
    }

    @Test
    public void registerServiceAndUserStoresUser() throws Exception {
        PushManager.getInstance().registerServiceAndUser(ctx, "g1", "G one");
        assertEquals("200", await(".REG_SERVICE_AND_USER_COMPLETELED").getStringExtra("RESULT"));
        // One call registers both service and user and also sends an app-alive request carrying
        // PNSID GCM and the token.
        String token = PushUtils.getStringFromStorage("GCM_PSID", ctx);
        assertEquals("g1", server.devices.get(token).get("CUID"));
        assertEquals("g1", PushManager.getInstance().getPushCuid(ctx));
        assertEquals("GCM", last("rcv_appAlive.ctl").get("PNSID"));
        assertEquals(token, last("rcv_appAlive.ctl").get("PSID"));
    }

    @Test
    public void sendPushMessageIsRecorded() throws Exception {
        PushManager.getInstance().registerServiceAndUser(ctx, "g2", "G two");
        await(".REG_SERVICE_AND_USER_COMPLETELED");
        PushManager.getInstance().sendPushMessage(ctx, "to gcm", "{}", "g2");
        assertEquals("200", await(".SEND_MESSAGE_COMPLETELED").getStringExtra("RESULT"));
        // The send request carries the sender's stored PSID and the message text.
        assertEquals(PushUtils.getStringFromStorage("GCM_PSID", ctx), last("rcv_register_message.ctl").get("PSID"));
        assertEquals("to gcm", last("rcv_register_message.ctl").get("MESSAGE"));
    }

    @Test
    public void confirmsReadMpsKeys() throws Exception {
        String token = registerGcm();
        // A payload with an mps object: both confirms take seqno 51 from it, and the server logs
        // status 2 then 3 under that number.
        String payload = "{\"aps\":{},\"mps\":{\"seqno\":\"51\",\"sender\":\"s\",\"senddate\":\"d\",\"appid\":\"a\"}}";
        PushManager.getInstance().pushMessageReceiveConfirm(ctx, payload);
        assertEquals("200", await(".RECEIVE_CONFIRM_COMPLETELED").getStringExtra("RESULT"));
        assertEquals(token, last("rcv_register_sent_ack.ctl").get("PSID"));
        PushManager.getInstance().pushMessageReadConfirm(ctx, payload);
        assertEquals("200", await(".READ_CONFIRM_COMPLETELED").getStringExtra("RESULT"));
        assertEquals("[2, 3]", server.statuses.get("51").toString());
        assertEquals("GCM", last("rcv_register_send_result.ctl").get("PNSID"));
    }

    @Test
    public void tokenChangeIsToldAndRegisteredAgain() throws Exception {
        // Counts earlier check requests so only those made by this test are compared.
        int checks = count("rcv_get_service.ctl");
        String old = registerGcm();
        assertEquals(checks, count("rcv_get_service.ctl")); // a first registration: no check request
        // tokenCheck returns the Message.what the library posts: the test expects 2 while the
        // token still matches and 1 once the instance id is deleted.
        assertEquals(2, tokenCheck());
        InstanceID.getInstance(ctx).deleteInstanceID();
        assertEquals(1, tokenCheck());
        String token = registerGcm();
        assertNotEquals(old, token);
        assertEquals(old, last("rcv_delete_service.ctl").get("PSID")); // the update carries the old PSID
        assertTrue(server.devices.containsKey(token));
        assertFalse(server.devices.containsKey(old));
    }

    private int tokenCheck() throws InterruptedException {
        // One-element array so the anonymous Handler can write its result back to this method.
        final int[] what = { 0 };
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        };
        PushManager.getInstance().isGCMTokenChanged(ctx, handler);
        // Waits up to 500 turns of 10 ms (about 5 s) for a non-zero what, calling idle each turn
        // so the message posted to the main looper can be handled; 0 comes back if none arrives.
        for (int i = 0; i < 500 && what[0] == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        return what[0];
    }

    @Test
    public void messageArrivalBroadcastsPayload() throws Exception {
        // Pre-stores a PSID so the arrival broadcast has one to carry.
        PushUtils.setStringToStorage("GCM_PSID", "tok", ctx);
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        String json = "{\"aps\":{\"alert\":\"hi\"},\"mps\":{\"appid\":\"app\"}}";
        Bundle data = new Bundle();
        data.putString("message", "{\"aps\":{\"alert\":\"no mps\"}}");
        service.onMessageReceived("1234", data); // dropped: no "mps"
        data.putString("message", json);
        service.onMessageReceived("1234", data);
        // The remaining callbacks must not broadcast; the final count of exactly one broadcast
        // proves only the valid message produced one.
        service.onDeletedMessages();
        service.onMessageSent("m1");
        service.onSendError("m2", "error");
        Intent arrived = await(".GCM_MESSAGE_ARRIVED");
        assertEquals(json, arrived.getStringExtra("JSON"));
        assertEquals("tok", arrived.getStringExtra("PSID"));
        // The raw bytes extra decodes back to the same JSON text.
        assertEquals(json, new String(arrived.getByteArrayExtra("ORIGINAL_PAYLOAD_BYTES")));
        assertEquals(1, shadowOf(ctx).getBroadcastIntents().size());
    }

    @Test
    public void tokenRefreshRegistersNewToken() throws Exception {
        String old = registerGcm();
        InstanceID.getInstance(ctx).deleteInstanceID();
        GCMInstanceIDListenerService listener = Robolectric.buildService(GCMInstanceIDListenerService.class).create().get();
        // The refresh re-registers with the new token, and the server drops the device under the
        // old one.
        listener.onTokenRefresh();
        assertEquals("200", await(".REG_PUSHSERVICE_COMPLETELED").getStringExtra("RESULT"));
        String token = PushUtils.getStringFromStorage("GCM_PSID", ctx);
        assertNotEquals(old, token);
        assertTrue(server.devices.containsKey(token));
        assertFalse(server.devices.containsKey(old));

        // With REG_SERVICE_AND_USER the next refresh also registers the user stored by
        // setUserInfo.
        PushHandler.sGcmRegType = PushHandler.REG_SERVICE_AND_USER;
        PushManager.getInstance().setUserInfo(ctx, "refreshed", "R", "");
        InstanceID.getInstance(ctx).deleteInstanceID();
        listener.onTokenRefresh();
        assertEquals("200", await(".REG_SERVICE_AND_USER_COMPLETELED").getStringExtra("RESULT"));
        assertEquals("refreshed", server.devices.get(PushUtils.getStringFromStorage("GCM_PSID", ctx)).get("CUID"));
    }

    @Test
    public void directUpdateDateAndUnregisterActions() throws Exception {
        String token = registerGcm();
        // Builds by hand the registration info that the update action reads from the
        // regist_push_info extra.
        PushServiceInfo info = new PushServiceInfo();
        info.setAppId(ctx.getPackageName());
        info.setPnsid("GCM");
        info.setPsid(token);
        info.setCuid("GUEST");
        info.setReceivertServerUrl(server.url());
        // Counts registration requests so the next step can prove none was added.
        int registrations = count("rcv_register_service.ctl");
        Intent update = new Intent(ctx.getPackageName() + ".GCM_UPDATE_PUSHSERVICE_DATE");
        update.putExtra("regist_push_info", info);
        ctx.sendBroadcast(update); // fresh date: registered, nothing is sent
        // The action answers with RESULT_MSG SUCCESS and the count of rcv_register_service.ctl
        // requests stays unchanged.
        assertEquals("SUCCESS", await(".REG_PUSHSERVICE_COMPLETELED").getStringExtra("RESULT_MSG"));
        assertEquals(registrations, count("rcv_register_service.ctl"));

        // The unregister action needs no extras.
        ctx.sendBroadcast(new Intent(ctx.getPackageName() + ".GCM_UNREG_PUSHSERVICE"));
        assertEquals("200", await(".UNREG_PUSHSERVICE_COMPLETELED").getStringExtra("RESULT"));
        assertFalse(server.devices.containsKey(token));
    }
}
