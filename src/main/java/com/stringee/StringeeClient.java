/*
 * Opens a socket to the server and starts a daemon thread that reads framed packets and dispatches
 * each, by its code, to a MessageHandler. Requests go out as framed packets through pingListener,
 * so connect must run before any send. Replies find their waiting callbacks through the maps, as
 * getConversationFromServer does with B and a fresh requestId. Handlers do their work on the
 * single executor thread.
 */
package com.stringee;

import android.content.Context;

import com.stringee.call.StringeeCall2;
import com.stringee.listener.StringeeConnectionListener;
import com.stringee.messaging.ChatRequest;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.Message;
import com.stringee.messaging.listeners.CallbackListener;
import com.stringee.messaging.listeners.ChangeEventListener;
import com.stringee.messaging.listeners.LiveChatEventListener;
import com.stringee.video.StringeeRoom;
import com.stringee.video.StringeeVideoTrack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.MessageHandler;
import media.VideoConnection;
import protocol.RequestType;
import protocol.Response;
import protocol.ResponseListener;

/**
 * The client's connection to its server. One receive thread reads the server's packets and hands
 * each to its handler in MessageHandler.handlers; the handlers do their work on executor.
 */
public class StringeeClient {
    // The app's context, with which the handlers open the local store
    public final Context j;
    /**
     * One thread runs every handler's work, so packets are handled one at a time in arrival order;
     * as a daemon it does not keep the process alive.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "client-executor");
        thread.setDaemon(true);
        return thread;
    });

    public StringeeConnectionListener connectionListener;
    public LiveChatEventListener liveChatListener;
    public ChangeEventListener b_4;
    // Sends a packet to the server; connect() sets it to the connection
    public ResponseListener pingListener;

    // What waits for a reply or a later packet, by requestId, conversation id, room id or call id
    public final Map<Integer, CallbackListener> B = new ConcurrentHashMap<>();
    public final Map<Integer, Message> C = new ConcurrentHashMap<>();
    public final Map<String, ChatRequest> chatRequests = new ConcurrentHashMap<>();
    public final Map<String, StringeeRoom> E = new ConcurrentHashMap<>();
    public final Map<String, StringeeCall2> calls = new ConcurrentHashMap<>();
    public final Map<Integer, StringeeVideoTrack> videoTracks = new ConcurrentHashMap<>();
    public final VideoConnection videoConnection = new VideoConnection();

    /**
     * Request ids count up from 1, so the -1 that handlers use for a reply with no data matches no
     * waiting callback.
     */
    private final AtomicInteger lastRequestId = new AtomicInteger();
    /**
     * volatile because AuthenHandler sets it on the executor thread while any thread may read it;
     * it stays null until a sign-in reply with r = 0 arrives.
     */
    private volatile String userId;

    public StringeeClient(Context context) {
        this.j = context;
    }

    /** Connects to the server at host:port and signs in with the token. */
    public void connect(String host, int port, String token) throws IOException {
        Socket socket = new Socket(host, port);
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        // Synchronized on this listener, so two threads sending at once cannot interleave their
        // frames on the shared output stream; a failed write is printed and that packet is lost.
        pingListener = new ResponseListener() {
            @Override
            public synchronized void onResponse(Response response) {
                try {
                    response.writeTo(out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        // The loop ends only when reading throws IOException, including the EOFException of a
        // closed stream; a packet whose code has no handler is skipped.
        Thread receiver = new Thread(() -> {
            try {
                while (true) {
                    Response response = Response.readFrom(in);
                    MessageHandler handler = MessageHandler.handlers.get(response.code);
                    if (handler != null) {
                        // handle runs on this receive thread, so slow work belongs on executor, as
                        // the handlers shown here do, or it delays every later packet.
                        handler.handle(this, response);
                    }
                }
            } catch (IOException e) {
                // The socket closed: the connection is over
            }
        }, "client-receiver");
        receiver.setDaemon(true);
        receiver.start();
        send(RequestType.AUTHEN, "token", token, null, null);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void getConversationFromServer(String convId, CallbackListener<Conversation> callback) {
        int requestId = lastRequestId.incrementAndGet();
        // The callback is stored before the request is sent, so even an immediate reply finds it.
        B.put(requestId, callback);
        send(RequestType.GET_CONVERSATION, "requestId", requestId, "convId", convId);
    }

    private void send(RequestType type, String key1, Object value1, String key2, Object value2) {
        Response request = new Response(type);
        try {
            // putOpt skips a null key or value, so a call with null for key2 sends only the first
            // pair; for example, AUTHEN carries just the token.
            request.data = new JSONObject().put(key1, value1).putOpt(key2, value2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The packet is framed and flushed at once on the caller's thread.
        pingListener.onResponse(request);
    }
}
