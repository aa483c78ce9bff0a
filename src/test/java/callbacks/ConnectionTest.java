/*
 * Checks the connection path: the user id taken from the sign-in reply, the client answering a
 * server PING with its own PING packet, and topic messages passed to the connection listener with
 * the sender id and the whole packet data.
 */
package callbacks;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

import protocol.RequestType;

public class ConnectionTest extends ClientHarness {
    @Test
    public void connectingTakesTheUserIdFromTheServersReply() {
        assertEquals("agent1", client.getUserId());
    }

    @Test
    public void aServerPingIsAnswered() throws Exception {
        // The first packet the server receives is the AUTHEN sent by connect, so it is drained
        // before the PING answer is checked.
        assertEquals(RequestType.AUTHEN.code, server.received.poll(5, TimeUnit.SECONDS).code);
        push(RequestType.PING, null);
        assertEquals(RequestType.PING.code, server.received.poll(5, TimeUnit.SECONDS).code);
    }

    @Test
    public void aTopicMessageReachesTheConnectionListenerWhole() throws Exception {
        JSONObject data = json("message", json("userId", "u2", "text", "hi"), "topic", "news");
        push(RequestType.TOPIC_MESSAGE_FROM_SERVER, data);
        // The sender id comes from message.userId, while the listener gets the whole data object,
        // including "topic".
        expect("topic u2 " + data);
        // Without a sender the id is empty
        data = json("message", json("text", "hi"));
        push(RequestType.TOPIC_MESSAGE_FROM_SERVER, data);
        // The empty id leaves two spaces between "topic" and the data.
        expect("topic  " + data);
    }
}
