/*
 * STAND-IN, not IBM's code: part of the IBM MQ client stand-in in stubs/mq (Maven profile "stubs",
 * which replaces com.ibm.mq:com.ibm.mq.allclient). Written from its callers in 002_product, with
 * only the members they use.
 */
package com.ibm.mq;

public class MQEnvironment {

    /** character set that IbmmqClient puts on the messages it sends */
    public static int CCSID;
}
