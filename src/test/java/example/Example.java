package example;

import com.stringee.StringeeClient;
import com.stringee.call.StringeeCall2;
import com.stringee.listener.StringeeConnectionListener;
import com.stringee.messaging.ChatRequest;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.User;
import com.stringee.messaging.listeners.LiveChatEventListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import protocol.RequestType;
import protocol.Response;
import server.StandInServer;

/** The library at work against the server's stand-in: run with mvn -B test -Dtest=Example. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Counts the three events that call a listener: the live chat request, the incoming call
        // and the topic message. The PING is not counted.
        CountDownLatch heard = new CountDownLatch(3);
        // try-with-resources closes the server even when a step throws.
        try (StandInServer server = new StandInServer()) {
            StringeeClient client = new StringeeClient(RuntimeEnvironment.getApplication());
            client.connectionListener = new StringeeConnectionListener() {
                public void onTopicMessage(String fromId, JSONObject data) {
                    System.out.println("Topic message from " + fromId + ": " + data);
                    heard.countDown();
                }

                public void onIncomingCall2(StringeeCall2 call) {
                    System.out.println("Incoming " + (call.isVideoCall() ? "video " : "") + "call " + call.getCallId()
                            + " from " + call.getFrom() + " (" + call.fromAlias + ") to " + call.getTo());
                    heard.countDown();
                }
            };
            client.liveChatListener = new LiveChatEventListener() {
                public void onReceiveChatRequest(ChatRequest request) {
                    System.out.println("Live chat from " + request.customerName + " over " + request.channelType
                            + " in conversation " + request.conversationId);
                    heard.countDown();
                }

                // Left empty, since the pushes below never trigger these two events.
                public void onHandleOnAnotherDevice(ChatRequest request, ChatRequest.State state) {
                }

                public void onConversationEnded(Conversation conversation, User endedBy) {
                }
            };
            client.connect("127.0.0.1", server.getPort(), "agent1");
            // Waits up to 500 × 10 ms = 5 s for the sign-in reply. If it never comes, the run goes
            // on and prints a null user id.
            for (int i = 0; i < 500 && client.getUserId() == null; i++) {
                Thread.sleep(10);
            }
            System.out.println("Signed in as " + client.getUserId());

            // The client answers this PING with one of its own; the loop at the end looks for that
            // answer.
            server.push(RequestType.PING, null, null);
            server.push(RequestType.CHAT_ROUTE_TO_AGENT, new JSONObject().put("channelType", "facebook"),
                    new JSONObject().put("convId", "conv1").put("customerId", "cust1").put("customerName", "Ann"));
            // The video flag goes in the second argument, beside the packet data.
            server.push(RequestType.VIDEO_ROOM_CALL_INVITE, new JSONObject().put("video", true),
                    new JSONObject().put("callId", "call1").put("fromNumber", "+100").put("toNumber", "agent1")
                            .put("fromAlias", "Ann").put("roomId", "room1").put("roomToken", "token1"));
            server.push(RequestType.TOPIC_MESSAGE_FROM_SERVER, null,
                    new JSONObject().put("message", new JSONObject().put("userId", "news").put("text", "Hello")));

            // The result of await is ignored, so the run goes on after 5 s even if fewer than
            // three events were heard.
            heard.await(5, TimeUnit.SECONDS);
            // Reads the packets the server has received so far. A PING answer that arrives after
            // this point is not printed.
            for (Response packet : server.received) {
                if (packet.code == RequestType.PING.code) {
                    System.out.println("The server received the client's ping answer, a PING packet (code " + packet.code + ")");
                }
            }
        }
    }
}
