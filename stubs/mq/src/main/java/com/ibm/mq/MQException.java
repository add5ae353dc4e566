/*
 * STAND-IN, not IBM's code: part of the IBM MQ client stand-in in stubs/mq (Maven profile "stubs",
 * which replaces com.ibm.mq:com.ibm.mq.allclient). Written from its callers in 002_product, which
 * only catch it: a failure to reach the queue server, a refused request, or no message in time.
 */
package com.ibm.mq;

public class MQException extends Exception {

    private static final long serialVersionUID = 1L;

    MQException(String message, Throwable cause) {
        super(message, cause);
    }
}
