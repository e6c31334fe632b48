/*
 * Stand-in for the modified Paho MQTT client that the library was written against (served nowhere).
 * A small MQTT 3.1.1 client over TCP: CONNECT, SUBSCRIBE at QoS 0/1, incoming PUBLISH handed to the
 * callback and acknowledged after it returns (or, in manual-ack mode, only by pubAck(id)), PINGREQ
 * when idle within the keep-alive interval, DISCONNECT. Outgoing PUBLISH is not offered.
 */
package org.eclipse.paho.client.mqttv3;

import org.eclipse.paho.client.mqttv3.internal.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MqttClient {
    private final String host;
    private final int port;
    private final String clientId;
    private final boolean manualAck;

    private MqttCallback callback;
    private Socket socket;
    private OutputStream out;
    private volatile boolean connected = false;
    private volatile long lastSent;
    private volatile long pingSentAt = 0;
    private int keepAliveMillis;
    private int waitMillis;
    private int nextPacketId = 1;
    private final BlockingQueue<Integer> subAcks = new LinkedBlockingQueue<Integer>();

    /**
     * The persistence argument is ignored and nothing is stored, whereas Paho keeps in-flight QoS
     * 1 and 2 messages in the persistence it is given.
     */
    public MqttClient(String serverURI, String clientId, MemoryPersistence persistence) {
        this(serverURI, clientId, persistence, false);
    }

    public MqttClient(String serverURI, String clientId, MemoryPersistence persistence, boolean manualAck) {
        URI uri = URI.create(serverURI);
        this.host = uri.getHost();
        this.port = uri.getPort() > 0 ? uri.getPort() : 1883;
        this.clientId = clientId;
        this.manualAck = manualAck;
    }

    public void setCallback(MqttCallback callback) {
        this.callback = callback;
    }

    public synchronized void connect(MqttConnectOptions options) throws MqttException {
        keepAliveMillis = options.keepAliveInterval * 1000;
        waitMillis = options.keepAliveWaitSecs * 1000;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), options.connectionTimeout * 1000);
            socket.setSoTimeout(options.connectionTimeout * 1000);
            out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());

            ByteArrayOutputStream body = new ByteArrayOutputStream();
            writeString(body, "MQTT");
            body.write(4);
            body.write(options.cleanSession ? 0x02 : 0x00);
            body.write(options.keepAliveInterval >> 8);
            body.write(options.keepAliveInterval & 0xff);
            writeString(body, clientId);
            send(0x10, body.toByteArray());

            int type = in.readUnsignedByte();
            byte[] connack = new byte[readLength(in)];
            in.readFully(connack);
            if ((type & 0xf0) != 0x20 || connack.length < 2) {
                throw new IOException("no CONNACK");
            }
            if (connack[1] != 0) {
                socket.close();
                throw new MqttException(connack[1]);
            }
            socket.setSoTimeout(0);
        } catch (IOException e) {
            close();
            throw new MqttException(MqttException.REASON_CODE_CLIENT_TIMEOUT, e);
        }
        connected = true;
        pingSentAt = 0;
        final DataInputStream in;
        try {
            in = new DataInputStream(socket.getInputStream());
        } catch (IOException e) {
            throw new MqttException(MqttException.REASON_CODE_CONNECTION_LOST, e);
        }
        startThread("MQTT Rec: " + clientId, new Runnable() {
            public void run() {
                readLoop(in);
            }
        });
        if (keepAliveMillis > 0) {
            startThread("MQTT Ping: " + clientId, new Runnable() {
                public void run() {
                    keepAliveLoop();
                }
            });
        }
    }

    public void subscribe(String topic, int qos) throws MqttException {
        int id = packetId();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(id >> 8);
        body.write(id & 0xff);
        writeString(body, topic);
        body.write(qos);
        subAcks.clear();
        send(0x82, body.toByteArray());
        Integer granted;
        try {
            granted = subAcks.poll(Math.max(waitMillis, 1000), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            granted = null;
        }
        if (granted == null) {
            throw new MqttException(MqttException.REASON_CODE_CLIENT_TIMEOUT);
        }
        if (granted == 0x80) {
            throw new MqttException(0x80);
        }
    }

    /** Acknowledges the QoS 1 message with this id (manual-ack mode). */
    public void pubAck(String msgId) throws MqttException {
        int id = Integer.parseInt(msgId);
        send(0x40, new byte[] { (byte) (id >> 8), (byte) id });
    }

    /** Sends PINGREQ and waits for PINGRESP; no answer within the keep-alive wait loses the connection. */
    public void ping() throws MqttException {
        sendPing();
        long deadline = System.currentTimeMillis() + waitMillis;
        synchronized (this) {
            while (connected && pingSentAt != 0 && System.currentTimeMillis() < deadline) {
                try {
                    wait(Math.max(1, deadline - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (pingSentAt != 0 || !connected) {
            MqttException e = new MqttException(MqttException.REASON_CODE_CLIENT_TIMEOUT);
            lost(e);
            throw e;
        }
    }

    /**
     * quiesceTimeout is ignored and DISCONNECT goes out at once, whereas Paho first allows up to
     * that many milliseconds for work in progress to finish.
     */
    public void disconnect(long quiesceTimeout) throws MqttException {
        if (connected) {
            connected = false;
            try {
                send(0xe0, new byte[0]);
            } catch (MqttException ignored) {
                // closing anyway
            }
        }
        close();
    }

    public boolean isConnected() {
        return connected;
    }

    private void readLoop(DataInputStream in) {
        try {
            while (true) {
                int header = in.readUnsignedByte();
                byte[] packet = new byte[readLength(in)];
                in.readFully(packet);
                int type = header >> 4;
                if (type == 3) {
                    int qos = (header >> 1) & 3;
                    int topicLength = ((packet[0] & 0xff) << 8) | (packet[1] & 0xff);
                    String topic = new String(packet, 2, topicLength, "UTF-8");
                    int pos = 2 + topicLength;
                    int id = 0;
                    if (qos > 0) {
                        id = ((packet[pos] & 0xff) << 8) | (packet[pos + 1] & 0xff);
                        pos += 2;
                    }
                    byte[] payload = new byte[packet.length - pos];
                    System.arraycopy(packet, pos, payload, 0, payload.length);
                    if (callback != null) {
                        callback.messageArrived(topic, new MqttMessage(payload, id));
                    }
                    // A QoS 2 message gets no PUBREC from this stub, while Paho runs the QoS 2
                    // handshake for it.
                    if (qos == 1 && !manualAck) {
                        pubAck(String.valueOf(id));
                    }
                } else if (type == 9) {
                    subAcks.offer(packet[packet.length - 1] & 0xff);
                } else if (type == 13) {
                    synchronized (this) {
                        pingSentAt = 0;
                        notifyAll();
                    }
                }
            }
        } catch (Exception e) {
            lost(e);
        }
    }

    private void keepAliveLoop() {
        while (connected) {
            try {
                Thread.sleep(Math.min(500, keepAliveMillis / 4 + 1));
                long now = System.currentTimeMillis();
                if (pingSentAt != 0 && now - pingSentAt > waitMillis) {
                    lost(new MqttException(MqttException.REASON_CODE_CLIENT_TIMEOUT));
                } else if (pingSentAt == 0 && now - lastSent >= keepAliveMillis * 3L / 4) {
                    sendPing();
                }
            } catch (Exception e) {
                lost(e);
            }
        }
    }

    private void sendPing() throws MqttException {
        pingSentAt = System.currentTimeMillis();
        send(0xc0, new byte[0]);
    }

    private void lost(Throwable cause) {
        synchronized (this) {
            if (!connected) {
                return;
            }
            connected = false;
            notifyAll();
        }
        close();
        if (callback != null) {
            callback.connectionLost(cause);
        }
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    private synchronized int packetId() {
        int id = nextPacketId;
        nextPacketId = nextPacketId % 65535 + 1;
        return id;
    }

    private void send(int header, byte[] body) throws MqttException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(header);
        int length = body.length;
        do {
            int digit = length % 128;
            length /= 128;
            packet.write(length > 0 ? digit | 0x80 : digit);
        } while (length > 0);
        packet.write(body, 0, body.length);
        try {
            synchronized (out) {
                out.write(packet.toByteArray());
                out.flush();
            }
            lastSent = System.currentTimeMillis();
        } catch (IOException e) {
            throw new MqttException(MqttException.REASON_CODE_CONNECTION_LOST, e);
        }
    }

    private static int readLength(DataInputStream in) throws IOException {
        int length = 0;
        int multiplier = 1;
        int digit;
        do {
            digit = in.read();
            if (digit < 0) {
                throw new EOFException();
            }
            length += (digit & 0x7f) * multiplier;
            multiplier *= 128;
        } while ((digit & 0x80) != 0);
        return length;
    }

    private static void writeString(ByteArrayOutputStream body, String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (IOException e) {
            bytes = s.getBytes();
        }
        body.write(bytes.length >> 8);
        body.write(bytes.length & 0xff);
        body.write(bytes, 0, bytes.length);
    }

    private static void startThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }
}
