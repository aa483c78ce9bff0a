package callbacks;

import org.junit.Test;

import protocol.RequestType;

public class ChatRepliesTest extends ClientHarness {
    @Test
    public void aCustomMessageReplyIsHeardOnce() throws Exception {
        status(1);
        push(RequestType.CUSTOM_MESSAGE, json("r", 4, "requestId", 1));
        expect("1 error 4 Failed to send a custom message.");
        // Sent after the listener for requestId 1 has already heard one reply, so even a success
        // code must stay silent.
        push(RequestType.CUSTOM_MESSAGE, json("r", 0, "requestId", 1));
        expectNothing();
    }

    @Test
    public void aFailedSendWithoutMessageGetsTheFixedText() throws Exception {
        status(1);
        push(RequestType.CHAT_MESSAGE, json("r", 5, "requestId", 1));
        expect("1 error 5 Failed to send message");
    }

    @Test
    public void aFailedChangeAttributeTakesTheServersMessageOrEmptyText() throws Exception {
        status(1);
        push(RequestType.CHANGE_ATTRIBUTE, json("r", 5, "requestId", 1));
        // With no "message" field the error text is empty, so the expected line ends in the space
        // after the code.
        expect("1 error 5 ");
        push(RequestType.CHANGE_ATTRIBUTE, json("r", 5, "requestId", 1, "message", "busy"));
        expect("1 error 5 busy");
    }

    @Test
    public void aFailedBlockGetsTheFixedText() throws Exception {
        status(1);
        // The server's "message" is present but must not replace the fixed block text.
        push(RequestType.CHAT_BLOCK_USER, json("r", 1, "requestId", 1, "message", "ignored"));
        expect("1 error 1 Fail to block");
    }

    @Test
    public void transferAndTranscriptFailuresTakeTheServersMessageOrError() throws Exception {
        status(1);
        push(RequestType.CHAT_TRANSFER_RESPONSE, json("r", 2, "requestId", 1, "message", "no agent"));
        expect("1 error 2 no agent");
        push(RequestType.CHAT_SEND_TRANSCRIPT, json("r", 3, "requestId", 1));
        // No "message" field here, so the text falls back to "Error" rather than to an empty
        // string.
        expect("1 error 3 Error");
    }

    @Test
    public void joiningAConversationAnnouncesItAsServed() throws Exception {
        server.conversations.put("c1", json("id", "c1", "lastMsgId", "m1", "lastMsgText", "hello", "lastMsgType", 1));
        status(1);
        push(RequestType.CHAT_SET_ROLE, json("r", 0, "requestId", 1, "convId", "c1"));
        // The success event comes before the conversation UPDATE, and expect checks that order.
        expect("1 success", "UPDATE conversation c1 TEXT hello");
        push(RequestType.CHAT_JOIN_OA_CONVERSATION, json("r", 0, "requestId", 1, "convId", "c1"));
        expect("1 success", "UPDATE conversation c1 TEXT hello");
        // Error code 4 without a convId must still reach the listener, with the "Error" fallback
        // text.
        push(RequestType.CHAT_JOIN_OA_CONVERSATION, json("r", 4, "requestId", 1));
        expect("1 error 4 Error");
    }
}
