/*
 * STAND-IN, not IBM's code: part of the IBM MQ client stand-in in stubs/mq (Maven profile "stubs",
 * which replaces com.ibm.mq:com.ibm.mq.allclient). Written from its callers in 002_product, with
 * only the members they use. It connects over TCP to the queue server stubs.mq.QueueServer at the
 * properties "hostname" and "port"; "channel" and "CCSID" are not used. The server keeps the
 * queues of each queue manager name in memory; a queue is made when it is first accessed.
 */
package com.ibm.mq;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

public class MQQueueManager {

    private final String name;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    public MQQueueManager(String queueManagerName, Hashtable<String, Object> properties) throws MQException {
        name = queueManagerName;
        String address = properties.get("hostname") + ":" + properties.get("port");
        try {
            socket = new Socket((String) properties.get("hostname"), (Integer) properties.get("port"));
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            socket = null;
            throw new MQException("queue manager " + name + " not reachable at " + address, e);
        }
        call("CONNECT", name, 0, new MQMessage());
    }

    public boolean isConnected() {
        return socket != null;
    }

    public MQQueue accessQueue(String queueName, int openOptions) throws MQException {
        call("OPEN", queueName, 0, new MQMessage());
        return new MQQueue(this, queueName);
    }

    /** gets take their messages at once, so there is nothing left to commit */
    public void commit() throws MQException {
        if (socket == null) {
            throw new MQException("queue manager " + name + " not connected", null);
        }
    }

    public void disconnect() throws MQException {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            throw new MQException("queue manager " + name + " did not disconnect", e);
        } finally {
            socket = null;
        }
    }

    /**
     * one request and its answer: operation, queue, wait in ms and a message out; status, text
     * and a message back (status 0 is success)
     */
    synchronized MQMessage call(String operation, String queue, int wait, MQMessage message) throws MQException {
        if (socket == null) {
            throw new MQException("queue manager " + name + " not connected", null);
        }
        try {
            out.writeUTF(operation);
            out.writeUTF(queue);
            out.writeInt(wait);
            out.write(message.messageId);
            out.write(message.correlationId);
            out.writeUTF(message.format);
            out.writeInt(message.characterSet);
            out.writeInt(message.body().length);
            out.write(message.body());
            out.flush();
            int status = in.readInt();
            String text = in.readUTF();
            MQMessage answer = new MQMessage();
            in.readFully(answer.messageId);
            in.readFully(answer.correlationId);
            answer.format = in.readUTF();
            answer.characterSet = in.readInt();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            answer.body(body);
            if (status != 0) {
                throw new MQException(text, null);
            }
            return answer;
        } catch (IOException e) {
            disconnect();
            throw new MQException("connection to queue manager " + name + " lost", e);
        }
    }
}
