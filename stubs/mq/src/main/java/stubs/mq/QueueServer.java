/*
 * STAND-IN for an IBM MQ queue manager, not IBM's code: the queue server of the client stand-in
 * com.ibm.mq.* in stubs/mq (Maven profile "stubs"). It keeps named queues in memory, per queue
 * manager name, and speaks only the small protocol of com.ibm.mq.MQQueueManager over TCP on
 * 127.0.0.1. Start it with
 *     java stubs/mq/src/main/java/stubs/mq/QueueServer.java [port, default 1414]
 * A peer (a test, or a second client) gets the program's messages from its send queue and puts
 * the replies on its receive queue, with the request's message id as correlation id.
 */
package stubs.mq;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QueueServer {

    private static final byte[] NONE = new byte[24];

    private final Map<String, Deque<Message>> queues = new HashMap<>();
    private long sequence;

    static class Message {
        byte[] id = new byte[24];
        byte[] correlation = new byte[24];
        String format = "";
        int characterSet;
        byte[] body = new byte[0];
    }

    public static void main(String[] args) throws Exception {
        ServerSocket server = start(args.length > 0 ? Integer.parseInt(args[0]) : 1414);
        System.out.println("MQ stand-in queue server listening on 127.0.0.1:" + server.getLocalPort());
        Thread.currentThread().join();
    }

    /** listens on 127.0.0.1 (port 0: any free port) and serves each connection in a thread */
    public static ServerSocket start(int port) throws IOException {
        QueueServer queueServer = new QueueServer();
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread connection = new Thread(() -> queueServer.serve(socket));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "mq-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    private void serve(Socket socket) {
        String queueManager = "";
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                String operation = in.readUTF();
                String name = in.readUTF();
                int wait = in.readInt();
                Message message = read(in);
                Message answer = new Message();
                String error = "";
                if ("CONNECT".equals(operation)) {
                    queueManager = name;
                } else if ("OPEN".equals(operation)) {
                    queue(queueManager + "/" + name);
                } else if ("PUT".equals(operation)) {
                    answer.id = put(queueManager + "/" + name, message);
                } else if ("GET".equals(operation)) {
                    answer = get(queueManager + "/" + name, message, wait);
                    if (answer == null) {
                        answer = new Message();
                        error = "no message available on queue " + name + " of " + queueManager + " within " + wait + " ms";
                    }
                } else {
                    error = "unknown operation " + operation;
                }
                out.writeInt(error.isEmpty() ? 0 : 1);
                out.writeUTF(error);
                out.write(answer.id);
                out.write(answer.correlation);
                out.writeUTF(answer.format);
                out.writeInt(answer.characterSet);
                out.writeInt(answer.body.length);
                out.write(answer.body);
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private static Message read(DataInputStream in) throws IOException {
        Message message = new Message();
        in.readFully(message.id);
        in.readFully(message.correlation);
        message.format = in.readUTF();
        message.characterSet = in.readInt();
        message.body = new byte[in.readInt()];
        in.readFully(message.body);
        return message;
    }

    private synchronized Deque<Message> queue(String name) {
        return queues.computeIfAbsent(name, k -> new ArrayDeque<>());
    }

    private synchronized byte[] put(String queue, Message message) {
        if (Arrays.equals(message.id, NONE)) {
            message.id = ByteBuffer.allocate(24).put("MQSTUB".getBytes(StandardCharsets.US_ASCII))
                    .putLong(System.currentTimeMillis()).putLong(++sequence).array();
        }
        queue(queue).add(message);
        notifyAll();
        return message.id;
    }

    /** the oldest message whose ids match those of the template that are not all zero */
    private synchronized Message get(String queue, Message template, int wait) throws InterruptedException {
        long deadline = System.currentTimeMillis() + Math.max(wait, 0);
        while (true) {
            for (Iterator<Message> it = queue(queue).iterator(); it.hasNext();) {
                Message message = it.next();
                if ((Arrays.equals(template.id, NONE) || Arrays.equals(template.id, message.id))
                        && (Arrays.equals(template.correlation, NONE) || Arrays.equals(template.correlation, message.correlation))) {
                    it.remove();
                    return message;
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }
}
