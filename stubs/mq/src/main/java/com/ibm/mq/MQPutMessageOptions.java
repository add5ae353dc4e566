/*
 * STAND-IN, not IBM's code: part of the IBM MQ client stand-in in stubs/mq (Maven profile "stubs",
 * which replaces com.ibm.mq:com.ibm.mq.allclient). Written from its callers in 002_product, with
 * only the members they use. The queue server ignores the put options.
 */
package com.ibm.mq;

public class MQPutMessageOptions {

    public int options;
}
