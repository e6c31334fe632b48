/*
 * Checks the helpers a caller can use directly: encrypted string storage and its one-time
 * migration, device and phone identity, registration and app-alive timing checks, JSON and version
 * helpers, the rotating file log, and the HTTP and connectivity wrappers. Robolectric shadows
 * supply permissions, telephony, storage state and network info, while a local HTTP server and a
 * socket that never answers make the network failures real rather than simulated.
 */
package m.client.push.library;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import m.client.push.library.common.PushFileLog;
import m.client.push.library.network.PushConnectivityManager;
import m.client.push.library.network.PushNetworkManager;
import m.client.push.library.utils.PushUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The helpers offered to callers: storage, device identity, checks, file log, network. */
public class HelpersTest extends PushTestBase {

    /**
     * Opens the same preferences file the library uses, so the tests see exactly what is stored.
     */
    private SharedPreferences prefs() {
        return ctx.getSharedPreferences(ctx.getPackageName() + ".PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
    }

    @Test
    public void stringStorageIsEncryptedAndOtherTypesPlain() {
        PushUtils.setStringToStorage("CUID", "secret-user", ctx);
        assertEquals("secret-user", PushUtils.getStringFromStorage("CUID", ctx));
        // Neither the plain key nor the plain value appears in the store, so both are kept
        // encrypted.
        assertFalse(prefs().contains("CUID"));
        assertFalse(prefs().getAll().values().toString().contains("secret-user"));
        PushUtils.setIntToStorage("N", 7, ctx);
        // Ints are stored plainly under their own key.
        assertEquals(7, prefs().getInt("N", 0));
    }

    @Test
    public void migrationEncryptsPlainEntriesOnce() {
        // From an empty store, migration writes no ENCRYPT_VERSION marker.
        prefs().edit().clear().commit();
        PushUtils.migration(ctx); // empty store: nothing, no marker
        assertFalse(prefs().contains("ENCRYPT_VERSION"));

        // Unencrypted string entries, written straight into the store.
        prefs().edit().putString("CUID", "old-user").putString("UPNS_PSID", "old-psid").commit();
        PushUtils.migration(ctx);
        assertEquals("old-user", PushUtils.getStringFromStorage("CUID", ctx));
        assertEquals("old-psid", PushUtils.getStringFromStorage("UPNS_PSID", ctx));
        // Migration rewrites each plain entry under an encrypted key, removes the plain one and
        // sets ENCRYPT_VERSION to 1.
        assertFalse(prefs().contains("CUID"));
        assertEquals(1, prefs().getInt("ENCRYPT_VERSION", 0));

        // With the marker set, a plain entry added later stays plain.
        prefs().edit().putString("CNAME", "later").commit();
        PushUtils.migration(ctx); // once only
        assertEquals("later", prefs().getString("CNAME", ""));
    }

    @Test
    public void deviceIdentity() throws Exception {
        // Phone-state permissions are granted so device and phone lookups are allowed.
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        String mobile = PushUtils.getDeviceId(ctx);
        // 36 characters is the length of a hyphenated UUID string; once saved, the same id comes
        // back on later calls.
        assertEquals(36, mobile.length());
        assertEquals(mobile, PushUtils.getDeviceId(ctx)); // the first one stays

        // Clearing DEVICE_ID makes the next call look the id up again under the new device type.
        PushUtils.setStringToStorage("DEVICE_ID", "", ctx);
        PushHandler.getInstance().getPushConfigInfo(ctx).setDeviceType("mobile_old");
        // For "mobile_old" the test expects this exact 16-character id instead of a UUID.
        assertEquals("a1b2c3d4e5f60718", PushUtils.getDeviceId(ctx));

        PushUtils.setStringToStorage("DEVICE_ID", "", ctx);
        PushHandler.getInstance().getPushConfigInfo(ctx).setDeviceType("stb");
        PushUtils.setStbDeviceId("stb-device");
        assertEquals("stb-device", PushUtils.getDeviceId(ctx));

        PushUtils.setStbId(null);
        // With no STB id set, createStbDeviceUUID gives empty text.
        assertEquals("", PushUtils.createStbDeviceUUID(ctx));
        // setExtraInfoToStarage, spelled so, stores DEVICE_ID from the JSON and takes STB_ID as
        // the STB id.
        PushUtils.setExtraInfoToStarage(ctx, new JSONObject("{\"STB_ID\":\"S-123456789012345\",\"DEVICE_ID\":\"d9\"}"));
        assertEquals("d9", PushUtils.getStringFromStorage("DEVICE_ID", ctx));
        String stb = PushUtils.createStbDeviceUUID(ctx);
        // The result is 8 characters plus 12 taken from the STB id, here 123456789012; "S-1" is
        // too short to supply them and gives empty text.
        assertEquals(8 + 12, stb.length());
        assertTrue(stb.endsWith("123456789012"));
        PushUtils.setStbId("S-1");
        assertEquals("", PushUtils.createStbDeviceUUID(ctx)); // too short
        PushUtils.setStbId(null);
        PushUtils.setStbDeviceId(null);

        // The shadowed line-1 number is what getPhoneNumber returns.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
        assertEquals("01012345678", PushUtils.getPhoneNumber(ctx));
        assertEquals(ctx.getPackageName(), PushUtils.getAppId(ctx));
    }

    @Test
    public void registrationAndTimeChecks() {
        PushUtils.setStringToStorage("CUID", "u", ctx);
        PushUtils.setStringToStorage("UPNS_PSID", "p", ctx);
        // Done means CUID plus the PSID for the type: UPNC checks UPNS_PSID, GCM checks GCM_PSID,
        // ALL needs both, and the form without a type passes with UPNS_PSID.
        assertTrue(PushUtils.isDoneRegisterService(ctx));
        assertTrue(PushUtils.isDoneRegisterService(ctx, "UPNC"));
        assertFalse(PushUtils.isDoneRegisterService(ctx, "GCM"));
        assertFalse(PushUtils.isDoneRegisterService(ctx, "ALL"));
        PushUtils.setStringToStorage("GCM_PSID", "g", ctx);
        assertTrue(PushUtils.isDoneRegisterService(ctx, "ALL"));

        // With no stored time the app-alive update is due; right after setAppAliveUpdate it is
        // not; a time 86400001 ms (one day plus 1 ms) ago makes it due again, so the window is one
        // day.
        assertTrue(PushUtils.getIsAppAliveUpdateTime(ctx, "UPNS_APPALIVE_UPDATE"));
        PushUtils.setAppAliveUpdate(ctx, "UPNS_APPALIVE_UPDATE");
        assertFalse(PushUtils.getIsAppAliveUpdateTime(ctx, "UPNS_APPALIVE_UPDATE"));
        PushUtils.setLongToStorage("UPNS_APPALIVE_UPDATE", System.currentTimeMillis() - 86400001L, ctx);
        assertTrue(PushUtils.getIsAppAliveUpdateTime(ctx, "UPNS_APPALIVE_UPDATE"));
    }

    @Test
    public void textAndVersionChecks() {
        // A string value that itself holds escaped JSON becomes a nested object, while the \n
        // escape inside it is kept.
        assertEquals("{\"a\":{\"b\":\"x\\ny\"},\"c\":1}",
                PushUtils.convertStandardJSONString("{\"a\":\"{\\\"b\\\":\\\"x\\ny\\\"}\",\"c\":1}"));
        String release = Build.VERSION.RELEASE;
        // Fakes RELEASE and restores it: 4.0.3 passes, 2.3 fails, and 10 passes, which shows the
        // comparison is numeric rather than by text.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "4.0.3");
        assertTrue(PushUtils.higherVersion3dot1());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "2.3");
        assertFalse(PushUtils.higherVersion3dot1());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "10");
        assertTrue(PushUtils.higherVersion3dot1());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", release);
        // push_agent.xml is present in the test assets and missing.xml is not.
        assertTrue(PushUtils.checkIfInAssets(ctx, "push_agent.xml"));
        assertFalse(PushUtils.checkIfInAssets(ctx, "missing.xml"));
    }

    @Test
    public void fileLogRotatesBetweenTwoFiles() throws Exception {
        // Mounted state makes external storage usable so the log directory can be created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PushFileLog.initialize(ctx);
        File dir = new File(ctx.getExternalFilesDir(null).getCanonicalPath() + "/Push_Log");
        File log1 = new File(dir, "push_log1.txt");
        File log2 = new File(dir, "push_log2.txt");
        // write formats its arguments like String.format and ends each line with \r\n.
        PushFileLog.write("first %d", 1);
        assertTrue(new String(Files.readAllBytes(log1.toPath())).endsWith("first 1\r\n"));

        // At more than 10 MB file1 counts as full, so the next write goes to file2.
        grow(log1, 2000);
        PushFileLog.write("second");
        assertTrue(new String(Files.readAllBytes(log2.toPath())).contains("second"));

        grow(log2, 3000); // both full, file2 newer: file1 starts again
        PushFileLog.write("third");
        assertTrue(new String(Files.readAllBytes(log1.toPath())).endsWith("third\r\n"));
        // file1 was emptied before the write, so it holds only the new line.
        assertTrue(log1.length() < 100);
    }

    /**
     * Pads a file to 10 MB plus one byte and dates it the given milliseconds ahead, making it full
     * and newer than the other.
     */
    private static void grow(File file, long modified) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.setLength(1024 * 1024 * 10 + 1);
        raf.close();
        file.setLastModified(System.currentTimeMillis() + modified);
    }

    @Test
    public void networkPostAndConnectivity() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("APP_ID", "a");
        params.put("ENC_VER", "1");
        // getEncriptKey.ctl, spelled so, answers with a 32-character key.
        String key = new PushNetworkManager().post(server.url() + "getEncriptKey.ctl", params);
        assertEquals(32, key.length());

        // Port 0 picks a free port; every request gets status 500 with no body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            new PushNetworkManager().post("http://127.0.0.1:" + failing.getAddress().getPort() + "/x.ctl", params);
            fail("non-200 must be an error");
        } catch (IOException expected) {
            // post throws IOException for any non-200 status, with the code in its message.
            assertTrue(expected.getMessage().contains("500"));
        } finally {
            failing.stop(0);
        }
        // Accepts one connection on loopback and never answers, so only a read timeout can end the
        // request.
        final ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> { // accepts and answers nothing for 3 s
            try {
                Socket socket = silent.accept();
                Thread.sleep(3000);
                socket.close();
            } catch (Exception e) {
                // the test has ended
            }
        }).start();
        PushNetworkManager slow = new PushNetworkManager();
        // A 300 ms timeout against a peer that stays silent for 3 s makes the read throw
        // SocketTimeoutException.
        slow.setTimeout(300);
        try {
            slow.post("http://127.0.0.1:" + silent.getLocalPort() + "/x.ctl", params);
            fail("a server that does not answer must time out");
        } catch (SocketTimeoutException expected) {
            // the read timed out
        } finally {
            silent.close();
        }
        // Plain ASCII passes through exWNKoreanEncoder unchanged.
        assertEquals("abc", new PushNetworkManager().exWNKoreanEncoder("abc"));

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network but Wi-Fi reported connected, isConnected still returns true, so
        // it looks at per-type info and not only the active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PushConnectivityManager wifi = new PushConnectivityManager(ctx);
        assertTrue(wifi.isWifiConnected() && wifi.isConnected() && !wifi.isMobileConnected());
        NetworkInfo wimax = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIMAX, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIMAX, wimax);
        shadowOf(cm).setActiveNetworkInfo(wimax);
        // An active WiMAX network counts as Wibro.
        assertTrue(new PushConnectivityManager(ctx).isWibroConnected());
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // With neither active nor Wi-Fi info, both the class and PushUtils.checkNetwork report no
        // network.
        assertFalse(new PushConnectivityManager(ctx).isConnected());
        assertFalse(PushUtils.checkNetwork(ctx));
    }
}
