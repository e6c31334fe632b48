/*
 * Stand-in for the modified Paho MQTT client that the library was written against (served nowhere).
 * Times are in seconds.
 */
package org.eclipse.paho.client.mqttv3;

public class MqttConnectOptions {
    boolean cleanSession = true;
    int connectionTimeout = 30;
    int keepAliveInterval = 60;
    int keepAliveWaitSecs = 10;

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * Negative values are kept as given here, while Paho's setter throws IllegalArgumentException.
     */
    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    /** How long ping() and the keep-alive wait for PINGRESP before the connection counts as lost. */
    public void setKeepAliveWaitSecs(int keepAliveWaitSecs) {
        this.keepAliveWaitSecs = keepAliveWaitSecs;
    }
}
