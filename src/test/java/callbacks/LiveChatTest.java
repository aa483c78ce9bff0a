/*
 * Tests the live-chat handlers. They cover the end-of-conversation notice, routed chat requests
 * kept in client.chatRequests, answers to an agent's accept or reject, which reach either the
 * waiting listener or the other-device callback, and ending a chat locally. Conversation and user
 * rows are seeded with SQL, so the ended conversation and the user who ended it can be found.
 */
package callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.stringee.messaging.ChatRequest;

import org.json.JSONObject;
import org.junit.Test;

import protocol.RequestType;

public class LiveChatTest extends ClientHarness {
    private void storeConversation() {
        sql("INSERT INTO conversations (conversation_id, user_id) VALUES ('c1', 'agent1')");
        // Both users are stored so that the endedBy id, u2 or agent1, can be resolved to a user.
        sql("INSERT INTO users (id, name) VALUES ('agent1', 'Agent'), ('u2', 'Ann')");
    }

    @Test
    public void aConversationEndedByTheServerIsToldOnce() throws Exception {
        storeConversation();
        push(RequestType.CHAT_CONVERSATION_ENDED_NOTIFICATION, json("convId", "c1", "endedby", "u2"));
        expect("ended c1 u2");
        assertTrue(db.getConversation("c1", "agent1").isEnded());
        // c1 is now marked ended, so a repeated notice must raise nothing.
        push(RequestType.CHAT_CONVERSATION_ENDED_NOTIFICATION, json("convId", "c1", "endedby", "u2"));
        expectNothing();
    }

    @Test
    public void aRoutedChatIsKeptAndReported() throws Exception {
        // channelType is sent in the second server.push argument, not in the data, and comes back
        // upper-cased as FACEBOOK.
        server.push(RequestType.CHAT_ROUTE_TO_AGENT, json("channelType", "facebook"),
                json("convId", "c9", "customerId", "cu1", "customerName", "Ann"));
        expect("request c9 cu1 agent1 Ann FACEBOOK");
        assertEquals("cu1", client.chatRequests.get("c9").customerId);
        // The channel type is read from the top level only
        push(RequestType.CHAT_ROUTE_TO_AGENT, json("convId", "c9", "channelType", "facebook"));
        // Missing customerId and customerName come out empty, and the channelType inside data is
        // ignored, so it falls back to LIVECHAT.
        expect("request c9  agent1  LIVECHAT");
    }

    @Test
    public void aLiveChatAnswerReachesTheWaitingCallerOrTheOtherDevice() throws Exception {
        server.conversations.put("c1", json("id", "c1", "lastMsgText", "hi", "lastMsgType", 1));
        ChatRequest request = new ChatRequest();
        request.conversationId = "c2";
        client.chatRequests.put("c2", request);
        callback(101);
        push(RequestType.CHAT_AGENT_RESPONSE, json("r", 0, "requestId", 101, "answer", true, "convId", "c1"));
        // The callback waiting under 101 receives the server's copy of c1; lastMsgType 1 prints as
        // TEXT with the text "hi".
        expect("101 result conversation c1 TEXT hi");
        // Nothing waits under requestId 2, but c2 is a known chat request, so the other-device
        // callback hears ACCEPTED.
        push(RequestType.CHAT_AGENT_RESPONSE, json("r", 0, "requestId", 2, "answer", true, "convId", "c2"));
        expect("another device c2 ACCEPTED");
        status(3);
        // A rejection with a status listener waiting gives plain success.
        push(RequestType.CHAT_AGENT_RESPONSE, json("r", 0, "requestId", 3, "answer", false, "convId", "c2"));
        expect("3 success");
        // The same rejection with no listener under 4 goes to the other-device callback as
        // REJECTED.
        push(RequestType.CHAT_AGENT_RESPONSE, json("r", 0, "requestId", 4, "answer", false, "convId", "c2"));
        expect("another device c2 REJECTED");
        callback(105);
        status(105);
        push(RequestType.CHAT_AGENT_RESPONSE, json("r", 2, "requestId", 105, "message", "taken"));
        // Both listeners under 105 hear the failure, each with the server's message "taken".
        expect("105 error 2 taken", "105 error 2 taken");
        callback(106);
        push(RequestType.CHAT_AGENT_RESPONSE, json("r", 0, "requestId", 106, "answer", true, "convId", "c404"));
        expect("106 error 1 Conversation not found");
    }

    @Test
    public void endingALiveChatMarksItEndedByTheCurrentUser() throws Exception {
        storeConversation();
        status(1);
        push(RequestType.END_CHAT, json("r", 0, "requestId", 1, "convId", "c1"));
        // Success is heard first, then the end notice with the signed-in user, agent1, as the one
        // who ended it.
        expect("1 success", "ended c1 agent1");
        assertTrue(db.getConversation("c1", "agent1").isEnded());
        push(RequestType.END_CHAT, json("r", 3, "requestId", 1));
        // No "message" field, so the error text is empty.
        expect("1 error 3 ");
    }
}
