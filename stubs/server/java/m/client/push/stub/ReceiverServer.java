/*
 * Stand-in for the push receiver server (none can be had here): a small in-memory HTTP server that
 * answers the library's form-encoded POSTs to <url><name>.ctl with
 * {"HEADER":{"RESULT_CODE":..,"RESULT_BODY":..},"BODY":[{..}]}, every answer computed from the
 * requests it has had. Started by the tests and the example on a free loopback port; when it has a
 * broker port, messages go out through mosquitto_pub (QoS 1) to the topic of each UPNS PSID.
 */
package m.client.push.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ReceiverServer implements HttpHandler {
    /** Every request: its .ctl name under "_NAME" and its decoded form fields. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final Set<String> authKeys = ConcurrentHashMap.newKeySet();
    /** Registered devices by PSID: APP_ID, DEVICE_ID, PNSID, PSID, CUID, CNAME. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<String, Map<String, String>>();
    public final Map<String, Set<String>> groups = new ConcurrentHashMap<String, Set<String>>();
    /** Sent messages by SEQNO, and the STATUS_KIND values reported for each. */
    public final Map<String, Map<String, String>> messages = new ConcurrentHashMap<String, Map<String, String>>();
    public final Map<String, List<String>> statuses = new ConcurrentHashMap<String, List<String>>();
    public final List<Map<String, String>> appAlive = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** rcv_comm_configuration.ctl answers (minutes). */
    public volatile long reconnectPeriod = 5;
    public volatile long keepalivePeriod = 1;
    public volatile String serviceStop = "N";
    public volatile String version = "1.0";

    private final HttpServer server;
    private final int brokerPort;
    private int seq = 0;

    /** @param brokerPort mosquitto's port, or 0 for no publishing */
    public ReceiverServer(int brokerPort) throws IOException {
        this.brokerPort = brokerPort;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The receiver server URL, with its trailing "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Map<String, String>> requests(String name) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        synchronized (requests) {
            for (Map<String, String> r : requests) {
                if (name.equals(r.get("_NAME"))) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath();
        name = name.substring(name.lastIndexOf('/') + 1);
        Map<String, String> p = parse(readAll(exchange.getRequestBody()));
        p.put("_NAME", name);
        requests.add(p);

        String answer;
        synchronized (this) {
            answer = answer(name, p);
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String answer(String name, Map<String, String> p) {
        if (name.equals("asking_authorization.ctl")) {
            String key = "AK" + UUID.randomUUID().toString().replace("-", "");
            authKeys.add(key);
            return ok(row("AUTHKEY", key));
        }
        if (name.equals("getEncriptKey.ctl")) {
            return sha256(p.get("APP_ID") + ":" + p.get("ENC_VER")).substring(0, 32);
        }
        if (p.containsKey("AUTHKEY") && !authKeys.contains(p.get("AUTHKEY"))) {
            return error("40100", "unknown AUTHKEY");
        }
        String psid = get(p, "PSID");
        String cuid = get(p, "CUID");
        Map<String, String> device = devices.get(psid);
        if (name.equals("rcv_register_service.ctl") || name.equals("new_rcv_register_service_and_user.ctl")
                || name.equals("rcv_register_service_and_user.ctl")) {
            String pnsid = get(p, "PNSID");
            if (psid.isEmpty() && (pnsid.equals("UPNS") || pnsid.equals("UPNC"))) {
                psid = "PS" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            }
            if (psid.isEmpty()) {
                return error("4000", "no PSID");
            }
            device = new HashMap<String, String>();
            for (String key : new String[] { "APP_ID", "DEVICE_ID", "PNSID", "CUID", "CNAME" }) {
                device.put(key, get(p, key));
            }
            device.put("PSID", psid);
            devices.put(psid, device);
            return ok(row("AUTHKEY", get(p, "AUTHKEY"), "PSID", psid));
        }
        if (name.equals("rcv_get_service.ctl")) {
            return ok(row("ISREGISTERED", device != null ? "Y" : "N"));
        }
        if (name.equals("rcv_delete_service.ctl")) {
            return devices.remove(psid) != null ? ok(row()) : error("4040", "unknown PSID");
        }
        if (name.equals("rcv_register_user.ctl")) {
            if (device == null) {
                return error("4040", "unknown PSID");
            }
            device.put("CUID", cuid);
            device.put("CNAME", cuid.equals("GUEST") ? "" : get(p, "CNAME"));
            return ok(row());
        }
        if (name.equals("rcv_register_message.ctl")) {
            List<Map<String, String>> targets = new ArrayList<Map<String, String>>();
            for (Map<String, String> d : devices.values()) {
                if (d.get("CUID").equals(cuid)) {
                    targets.add(d);
                }
            }
            if (targets.isEmpty()) {
                return error("4041", "unknown CUID");
            }
            String seqNo = String.valueOf(++seq);
            Map<String, String> message = new LinkedHashMap<String, String>(p);
            messages.put(seqNo, message);
            for (Map<String, String> d : targets) {
                if (brokerPort > 0 && (d.get("PNSID").equals("UPNS") || d.get("PNSID").equals("UPNC"))) {
                    publish(d.get("PSID"), row("MESSAGE", get(p, "MESSAGE"), "EXT", get(p, "EXT"),
                            "TYPE", get(p, "TYPE"), "CUID", cuid, "PSID", d.get("PSID"), "SEQNO", seqNo,
                            "SENDERCODE", get(p, "SENDERCODE"),
                            "SENDDATE", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),
                            "DB_IN", get(p, "DB_IN")).toString());
                }
            }
            return ok(row("SEQNO", seqNo));
        }
        if (name.equals("rcv_register_sent_ack.ctl") || name.equals("rcv_register_send_result.ctl")) {
            String seqNo = get(p, "SEQNO");
            if (!statuses.containsKey(seqNo)) {
                statuses.put(seqNo, Collections.synchronizedList(new ArrayList<String>()));
            }
            statuses.get(seqNo).add(get(p, "STATUS_KIND"));
            return ok(row());
        }
        if (name.equals("rcv_register_usergroup_user.ctl")) {
            if (!groups.containsKey(cuid)) {
                groups.put(cuid, new HashSet<String>());
            }
            groups.get(cuid).add(get(p, "GROUPSEQ"));
            return ok(row());
        }
        if (name.equals("rcv_delete_usergroup_user.ctl")) {
            Set<String> set = groups.get(cuid);
            return set != null && set.remove(get(p, "GROUPSEQ")) ? ok(row()) : error("4042", "unknown group");
        }
        if (name.equals("rcv_appAlive.ctl")) {
            appAlive.add(p);
            return ok(row());
        }
        if (name.equals("rcv_comm_configuration.ctl")) {
            JsonObject root = header("0000", "SUCCESS");
            root.add("BODY", row("RECONNECT_PERIOD", String.valueOf(reconnectPeriod),
                    "KEEPALIVE_PERIOD", String.valueOf(keepalivePeriod), "SERVICE_STOP", serviceStop,
                    "VERSION", version));
            return root.toString();
        }
        return error("4004", "unknown request " + name);
    }

    private void publish(String topic, String payload) {
        try {
            Process process = new ProcessBuilder("mosquitto_pub", "-h", "127.0.0.1", "-p", String.valueOf(brokerPort),
                    "-q", "1", "-t", topic, "-m", payload).inheritIO().start();
            process.waitFor(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String get(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null || value.equals("null") ? "" : value;
    }

    private static JsonObject row(String... keyValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    private static JsonObject header(String code, String body) {
        JsonObject root = new JsonObject();
        root.add("HEADER", row("RESULT_CODE", code, "RESULT_BODY", body));
        return root;
    }

    private static String ok(JsonObject body) {
        JsonObject root = header("0000", "SUCCESS");
        JsonArray array = new JsonArray();
        array.add(body);
        root.add("BODY", array);
        return root.toString();
    }

    private static String error(String code, String message) {
        JsonObject root = header(code, message);
        root.add("BODY", new JsonArray());
        return root.toString();
    }

    /** Form fields, URL-decoded where they decode (the library encodes only some of them). */
    private static Map<String, String> parse(String body) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // sent as it is
            }
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
