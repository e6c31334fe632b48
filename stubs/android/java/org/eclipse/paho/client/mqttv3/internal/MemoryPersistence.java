/*
 * Stand-in for the modified Paho MQTT client that the library was written against (served nowhere).
 * The client keeps no outgoing messages, so there is nothing to persist.
 */
package org.eclipse.paho.client.mqttv3.internal;

/**
 * Empty; Paho's stores messages.
 */
public class MemoryPersistence {
}
