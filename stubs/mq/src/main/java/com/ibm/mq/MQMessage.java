/*
 * STAND-IN, not IBM's code: part of the IBM MQ client stand-in in stubs/mq (Maven profile "stubs",
 * which replaces com.ibm.mq:com.ibm.mq.allclient). Written from its callers in 002_product, with
 * only the members they use: a byte body written whole and read back from the start.
 */
package com.ibm.mq;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public class MQMessage {

    public int characterSet;
    public String format = "";
    /** all zero until a put, which gives the message an id of its own */
    public byte[] messageId = new byte[24];
    /** when not all zero, a get takes only a message with this correlation id */
    public byte[] correlationId = new byte[24];

    private byte[] data = new byte[0];
    private int position;

    public void write(byte[] bytes) {
        int length = data.length;
        data = Arrays.copyOf(data, length + bytes.length);
        System.arraycopy(bytes, 0, data, length, bytes.length);
    }

    public int getMessageLength() {
        return data.length;
    }

    public void readFully(byte[] bytes, int offset, int length) throws IOException {
        if (position + length > data.length) {
            throw new EOFException("message has " + (data.length - position) + " bytes left, " + length + " wanted");
        }
        System.arraycopy(data, position, bytes, offset, length);
        position += length;
    }

    public void clearMessage() {
        data = new byte[0];
        position = 0;
    }

    byte[] body() {
        return data;
    }

    void body(byte[] bytes) {
        data = bytes;
        position = 0;
    }
}
