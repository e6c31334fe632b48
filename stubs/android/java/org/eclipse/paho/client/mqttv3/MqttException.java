/*
 * Stand-in for the modified Paho MQTT client that the library was written against (served nowhere).
 * The reason code is the CONNACK return code of a refused connection, or CLIENT_TIMEOUT /
 * CONNECTION_LOST for local failures.
 */
package org.eclipse.paho.client.mqttv3;

public class MqttException extends Exception {
    public static final int REASON_CODE_CLIENT_TIMEOUT = 32000;
    public static final int REASON_CODE_CONNECTION_LOST = 32109;

    private final int reasonCode;

    public MqttException(int reasonCode) {
        this(reasonCode, null);
    }

    public MqttException(int reasonCode, Throwable cause) {
        // The message only names the number, while Paho looks up a text for each code.
        super("MQTT reason code " + reasonCode, cause);
        this.reasonCode = reasonCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}
