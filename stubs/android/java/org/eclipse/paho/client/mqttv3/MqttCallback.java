/*
 * Stand-in for the modified Paho MQTT client that the library was written against (served nowhere).
 * Only the members that UPNSService and UPNSCallback call.
 */
package org.eclipse.paho.client.mqttv3;

/**
 * Paho's deliveryComplete callback is absent here.
 */
public interface MqttCallback {

    void connectionLost(Throwable cause);

    void messageArrived(String topic, MqttMessage message) throws Exception;
}
