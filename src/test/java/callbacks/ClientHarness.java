package callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.stringee.StringeeClient;
import com.stringee.call.StringeeCall2;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;
import com.stringee.listener.StringeeConnectionListener;
import com.stringee.messaging.ChatRequest;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.Message;
import com.stringee.messaging.User;
import com.stringee.messaging.listeners.CallbackListener;
import com.stringee.messaging.listeners.LiveChatEventListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import database.ConversationDatabase;
import protocol.RequestType;
import protocol.Response;
import registry.CallbackRegistry;
import server.StandInServer;

/**
 * Connects a client to the server's stand-in as user "agent1", with listeners that put what they
 * hear, as text, into events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ClientHarness {
    /**
     * Listeners add to this from whatever thread the client runs them on; the blocking queue lets
     * expect wait up to 5 seconds for each event.
     */
    protected final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    protected StandInServer server;
    protected StringeeClient client;
    protected ConversationDatabase db;

    @Before
    public void connect() throws Exception {
        server = new StandInServer();
        client = new StringeeClient(RuntimeEnvironment.getApplication());
        // Every change reported here is written as its type followed by describe of its object,
        // for example "UPDATE conversation c1 TEXT hello".
        client.b_4 = change -> events.add(change.getType() + " " + describe(change.getObject()));
        client.connectionListener = new StringeeConnectionListener() {
            public void onTopicMessage(String fromId, JSONObject data) {
                events.add("topic " + fromId + " " + data);
            }

            public void onIncomingCall2(StringeeCall2 call) {
                events.add("incoming " + call.getCallId() + " " + call.getFrom() + " " + call.getTo() + " " + call.fromAlias
                        + " " + call.toAlias + " " + call.roomToken + " " + call.isVideoCall());
            }
        };
        client.liveChatListener = new LiveChatEventListener() {
            public void onReceiveChatRequest(ChatRequest request) {
                events.add("request " + request.conversationId + " " + request.customerId + " " + request.userId + " "
                        + request.customerName + " " + request.channelType);
            }

            public void onHandleOnAnotherDevice(ChatRequest request, ChatRequest.State state) {
                events.add("another device " + request.conversationId + " " + state);
            }

            public void onConversationEnded(Conversation conversation, User endedBy) {
                events.add("ended " + conversation.id + " " + endedBy.id);
            }
        };
        // connect returns before sign-in completes, so the loop below polls for the user id.
        client.connect("127.0.0.1", server.getPort(), "agent1");
        // Waits at most 500 × 10 ms = 5 s. If no user id arrives, the loop simply ends and later
        // assertions fail.
        for (int i = 0; i < 500 && client.getUserId() == null; i++) {
            Thread.sleep(10);
        }
        // Obtained with getInstance rather than created per test, so close must empty its tables
        // to keep one test's rows from reaching the next.
        db = ConversationDatabase.getInstance(client.j);
    }

    @After
    public void close() throws Exception {
        server.close();
        // The registry is static and outlives this test instance, so leftover listeners would
        // otherwise hear the next test's replies.
        CallbackRegistry.statusListeners.clear();
        for (String table : new String[]{"conversations", "messages", "participants", "users"}) {
            db.writableDb.execSQL("DELETE FROM " + table);
        }
    }

    protected void push(RequestType type, JSONObject data) throws Exception {
        // Passes null as the second server.push argument; tests that need a value there call
        // server.push directly.
        server.push(type, null, data);
    }

    /**
     * Checks the events in the given order. poll returns null after 5 s with nothing heard, so a
     * missing event fails as a mismatch with null.
     */
    protected void expect(String... expected) throws InterruptedException {
        for (String event : expected) {
            assertEquals(event, events.poll(5, TimeUnit.SECONDS));
        }
    }

    /** Asserts that nothing more is heard once the client has handled every packet pushed so far. */
    protected void expectNothing() throws Exception {
        // Packets are handled in order, so the client's answer to this PING shows that every
        // earlier packet has been read.
        push(RequestType.PING, null);
        Response packet;
        // Skips any other packets the server has received, such as AUTHEN, until the PING answer
        // arrives.
        do {
            packet = server.received.poll(5, TimeUnit.SECONDS);
        } while (packet.code != RequestType.PING.code);
        // Waits for an empty task on the client's executor, so work queued there before it has
        // finished before events is checked.
        client.executor.submit(() -> { }).get();
        // A non-blocking poll: any event already queued fails the test.
        assertNull(events.poll());
    }

    // Waits, as the request with that id would, for its status
    protected void status(int requestId) {
        // The message text comes from error.getMessage(), so an empty server message shows as a
        // trailing space after the code.
        CallbackRegistry.statusListeners.put(requestId, new StatusListener() {
            public void onSuccess() {
                events.add(requestId + " success");
            }

            public void onError(StringeeError error) {
                events.add(requestId + " error " + error.getCode() + " " + error.getMessage());
            }
        });
    }

    // Waits, as the request with that id would, for its result
    protected void callback(int requestId) {
        // Registers under requestId in client.B, separately from the status registry. A test can
        // register both for one id, as LiveChatTest does, and then both are expected to fire.
        client.B.put(requestId, new CallbackListener<Object>() {
            public void onSuccess(Object result) {
                events.add(requestId + " result " + describe(result));
            }

            public void onError(StringeeError error) {
                events.add(requestId + " error " + error.getCode() + " " + error.getMessage());
            }
        });
    }

    protected void sql(String statement, Object... args) {
        db.writableDb.execSQL(statement, args);
    }

    /**
     * Takes alternating String keys and values. An odd count throws
     * ArrayIndexOutOfBoundsException, and a key that is not a String throws ClassCastException.
     */
    protected static JSONObject json(Object... keysAndValues) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    /**
     * Turns a listener payload into the text the tests compare. Conversations print id, p and n,
     * and messages print id, type, state and text. Iterables print as "[a;b;]" with a ";" after
     * each item, and anything else goes through String.valueOf, so null prints "null".
     */
    private static String describe(Object object) {
        if (object instanceof Conversation) {
            Conversation conversation = (Conversation) object;
            return "conversation " + conversation.id + " " + conversation.p + " " + conversation.n;
        }
        if (object instanceof Message) {
            Message message = (Message) object;
            return "message " + message.getId() + " " + message.getType() + " " + message.getState() + " " + message.getText();
        }
        if (object instanceof Iterable) {
            StringBuilder text = new StringBuilder("[");
            for (Object item : (Iterable<?>) object) {
                text.append(describe(item)).append(";");
            }
            return text.append("]").toString();
        }
        return String.valueOf(object);
    }
}
