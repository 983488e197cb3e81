/*
 * Wraps received bytes as a LemEvent subtype and adds no state of its own.
 */
package it.evnebex.lemconfig.event;

public class ReceiveEvent extends LemEvent {
    public ReceiveEvent(byte[] data) {
        super(data);
    }
}
