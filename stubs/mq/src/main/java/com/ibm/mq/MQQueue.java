/*
 * STAND-IN, not IBM's code: part of the IBM MQ client stand-in in stubs/mq (Maven profile "stubs",
 * which replaces com.ibm.mq:com.ibm.mq.allclient). Written from its callers in 002_product, with
 * only the members they use. Puts and gets go to the queue server through the queue manager's
 * connection; the open options are not checked.
 */
package com.ibm.mq;

public class MQQueue {

    private final MQQueueManager queueManager;
    private final String name;
    private boolean open = true;

    MQQueue(MQQueueManager queueManager, String name) {
        this.queueManager = queueManager;
        this.name = name;
    }

    /** puts a copy of the message; a message without id gets one, which is written back to it */
    public void put(MQMessage message, MQPutMessageOptions options) throws MQException {
        message.messageId = queueManager.call("PUT", name, 0, message).messageId;
    }

    /**
     * takes the oldest message matching the message's ids (those not all zero), waiting up to
     * waitInterval ms when asked to, and fills the message with it
     */
    public void get(MQMessage message, MQGetMessageOptions options) throws MQException {
        int wait = (options.options & MQGetMessageOptions.WAIT) != 0 ? options.waitInterval : 0;
        MQMessage got = queueManager.call("GET", name, wait, message);
        message.messageId = got.messageId;
        message.correlationId = got.correlationId;
        message.format = got.format;
        message.characterSet = got.characterSet;
        message.body(got.body());
    }

    public boolean isOpen() {
        return open && queueManager.isConnected();
    }

    public void close() throws MQException {
        open = false;
    }
}
