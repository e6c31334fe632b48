/*
 * Stand-in for the modified Paho MQTT client that the library was written against (served nowhere).
 * An incoming PUBLISH: its payload and its packet id (the id that MqttClient.pubAck names).
 */
package org.eclipse.paho.client.mqttv3;

/**
 * Carries no QoS or retained flag, unlike Paho's MqttMessage.
 */
public class MqttMessage {
    private final byte[] payload;
    private final int id;

    public MqttMessage(byte[] payload, int id) {
        this.payload = payload;
        this.id = id;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return new String(payload);
    }
}
