/*
 * STAND-IN, not IBM's code: part of the IBM MQ client stand-in in stubs/mq (Maven profile "stubs",
 * which replaces com.ibm.mq:com.ibm.mq.allclient). Written from its callers in 002_product, with
 * only the members they use.
 */
package com.ibm.mq;

public class MQGetMessageOptions {

    /** the caller adds 1 to ask the get to wait up to waitInterval; other bits are ignored */
    static final int WAIT = 1;

    public int options;

    /** milliseconds a get with WAIT waits for a matching message */
    public int waitInterval;
}
