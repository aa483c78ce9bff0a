/*
 * Stand-in: the client's server (chat, calls, sign-in) can't be had here, so this one plays it on
 * 127.0.0.1 and a free port, speaking the client's frames. Sign-in is not rebuilt: it takes the
 * token as the user's id. It answers GET_CONVERSATION from the conversations its caller gives it,
 * sends each packet its caller pushes, and keeps the packets it receives. It serves one client.
 */
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.RequestType;
import protocol.Response;

public class StandInServer implements Closeable {
    // The conversations it serves, by id: {id, lastMsgId, ended, lastMsgText, lastMsgType}
    public final Map<String, JSONObject> conversations = new ConcurrentHashMap<>();
    // The packets it received, read, in order
    public final BlockingQueue<Response> received = new LinkedBlockingQueue<>();
    private final ServerSocket serverSocket;
    private volatile Socket socket;
    private volatile DataOutputStream out;

    public StandInServer() throws IOException {
        serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "stand-in-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Sends the client a packet of that type with these top-level fields and data. */
    public synchronized void push(RequestType type, JSONObject fields, JSONObject data) throws IOException, JSONException {
        JSONObject body = new JSONObject(fields != null ? fields.toString() : "{}");
        body.put("data", data);
        new Response(type.code, body.toString()).writeTo(out);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        if (socket != null) {
            socket.close();
        }
    }

    private void serve() {
        try {
            socket = serverSocket.accept();
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            while (true) {
                Response packet = Response.readFrom(in);
                packet.read();
                received.add(packet);
                answer(packet);
            }
        } catch (IOException | JSONException e) {
            // Closed
        }
    }

    private void answer(Response packet) throws IOException, JSONException {
        if (packet.code == RequestType.AUTHEN.code) {
            push(RequestType.AUTHEN, null, new JSONObject().put("r", 0).put("userId", packet.data.getString("token")));
        } else if (packet.code == RequestType.GET_CONVERSATION.code) {
            JSONObject conversation = conversations.get(packet.data.getString("convId"));
            JSONObject reply = new JSONObject().put("requestId", packet.data.getInt("requestId"));
            if (conversation != null) {
                reply.put("r", 0).put("conversation", conversation);
            } else {
                reply.put("r", 1).put("message", "Conversation not found");
            }
            push(RequestType.GET_CONVERSATION, null, reply);
        }
    }
}
