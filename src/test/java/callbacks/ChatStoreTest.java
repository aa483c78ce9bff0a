/*
 * Tests replies that change the local chat database: deleting a conversation or messages, storing
 * loaded message lists, applying server edits and stamping recalled messages. Each test seeds rows
 * with raw SQL through the harness and pushes a reply. It then checks the events heard, in order,
 * and reads the database back through ConversationDatabase to confirm what was stored.
 */
package callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.stringee.messaging.Message;

import org.json.JSONArray;
import org.junit.Test;

import protocol.RequestType;

public class ChatStoreTest extends ClientHarness {
    /**
     * Seeds a conversation row for agent1 with its delivered, read and received-read sequence
     * markers, which later decide the state a loaded message gets.
     */
    private void storeConversation(String convId, long delivered, long read, long receivedRead) {
        sql("INSERT INTO conversations (conversation_id, user_id, delivered_seq, read_seq, received_read_seq)"
                + " VALUES (?, 'agent1', ?, ?, ?)", convId, delivered, read, receivedRead);
    }

    /**
     * Seeds a TEXT message for agent1; server_created_at decides which message counts as the
     * newest when a preview is refreshed.
     */
    private void storeMessage(String convId, String msgId, long createdAt, String text) {
        sql("INSERT INTO messages (conversation_id, user_id, msg_id, server_created_at, text, type)"
                + " VALUES (?, 'agent1', ?, ?, ?, 'TEXT')", convId, msgId, createdAt, text);
    }

    /**
     * Counts only c1's rows in the given table, so rows belonging to other conversations cannot
     * affect the sums.
     */
    private long count(String table) {
        return DatabaseUtils.queryNumEntries(db.readableDb, table, "conversation_id = 'c1'");
    }

    @Test
    public void deletingAConversationRemovesItsRowsOnlyOnSuccess() throws Exception {
        storeConversation("c1", 0, 0, 0);
        storeMessage("c1", "m1", 100, "one");
        sql("INSERT INTO participants (conversation_id, user_id) VALUES ('c1', 'u2')");
        status(1);
        push(RequestType.CHAT_DELETE_CONVERSATION, json("r", 1, "requestId", 1, "convId", "c1"));
        expect("1 error 1 Failed to delete the conversation");
        // After a failed delete, all three seeded rows remain: one conversation, one message and
        // one participant.
        assertEquals(3, count("conversations") + count("messages") + count("participants"));
        push(RequestType.CHAT_DELETE_CONVERSATION, json("r", 0, "requestId", 1, "convId", "c1"));
        // On success the DELETE event comes before the status success, and the conversation it
        // carries prints null for both p and n.
        expect("DELETE conversation c1 null null", "1 success");
        assertEquals(0, count("conversations") + count("messages") + count("participants"));
    }

    @Test
    public void deletingMessagesRefreshesThePreviewOnlyForTheNewest() throws Exception {
        storeConversation("c1", 0, 0, 0);
        storeMessage("c1", "m1", 100, "one");
        storeMessage("c1", "m2", 200, "two");
        storeMessage("c1", "m3", 300, "three");
        status(1);
        // m1 (created 100) is not the newest, so no conversation UPDATE is expected.
        push(RequestType.DELETE_MESSAGES, json("r", 0, "requestId", 1, "convId", "c1", "messageIds", new JSONArray().put("m1")));
        expect("1 success");
        // m3 (created 300) was the newest, so the preview moves to m2's text "two".
        push(RequestType.DELETE_MESSAGES, json("r", 0, "requestId", 1, "convId", "c1", "messageIds", new JSONArray().put("m3")));
        expect("UPDATE conversation c1 TEXT two", "1 success");
        // Deleting both remaining messages leaves c1 with none, and the event then shows
        // NOTIFICATION with an empty text.
        push(RequestType.DELETE_MESSAGES, json("r", 0, "requestId", 1, "convId", "c1",
                "messageIds", new JSONArray().put("m2").put("m3")));
        expect("UPDATE conversation c1 NOTIFICATION ", "1 success");
        // The stored conversation must hold the same empty value that the event showed.
        assertEquals("", db.getConversation("c1", "agent1").n);
        push(RequestType.DELETE_MESSAGES, json("r", 4, "requestId", 1));
        // An error reply without a "message" field gives an empty error text.
        expect("1 error 4 ");
    }

    @Test
    public void aMessageListIsStoredSortedWithStatesFromTheMarkers() throws Exception {
        // The markers are delivered 7, read 4 and received-read 3. m2 (own, seq 5) must come out
        // DELIVERED and m1 (from u2, seq 2) must come out READ.
        storeConversation("c1", 7, 4, 3);
        callback(1);
        JSONArray msgs = new JSONArray()
                .put(json("convId", "c1", "id", "m2", "created", 300, "user", "agent1", "seq", 5, "type", 1,
                        "content", json("content", "mine")))
                .put(json("convId", "c1", "id", "m1", "created", 100, "user", "u2", "seq", 2, "type", 2,
                        "senderInfo", json("display_name", "Ann"),
                        "content", json("content", " ", "text", "theirs",
                                "photo", json("filePath", "p.jpg", "thumbnail", "t.jpg", "ratio", 1.5))));
        push(RequestType.CHAT_CONVERSATION_ATTACHMENT, json("r", 0, "requestId", 1, "msgs", msgs));
        // The result is sorted by "created": m1 (100) before m2 (300). Type 2 shows as PHOTO with
        // the "text" field as its text, not the blank "content".
        expect("1 result [message m1 PHOTO READ theirs;message m2 TEXT DELIVERED mine;]");
        Message stored = db.getMessage("c1", "m1", "agent1", false);
        // The photo's file path, thumbnail, ratio and created time must be stored as sent.
        assertEquals("Ann p.jpg t.jpg 1.5 100", stored.f_3 + " " + stored.getFileUrl() + " " + stored.getThumbnailUrl()
                + " " + stored.getImageRatio() + " " + stored.getCreatedAt());

        // Changing m2's content and loading it again must overwrite the stored row, not add one,
        // which is why the count below stays 2.
        msgs.getJSONObject(0).put("content", json("content", "edited"));
        // An entry that is not an object is skipped
        push(RequestType.CHAT_MESSAGE_LOAD, json("r", 0, "requestId", 1, "msgs", new JSONArray().put("x").put(msgs.get(0))));
        expect("1 result [message m2 TEXT DELIVERED edited;]");
        assertEquals(2, count("messages"));
        assertEquals("edited", db.getMessage("c1", "m2", "agent1", false).getText());

        // An empty list is reported as error -3, not as an empty success.
        push(RequestType.CHAT_MESSAGE_LOAD, json("r", 0, "requestId", 1, "msgs", new JSONArray()));
        expect("1 error -3 No message found.");
        push(RequestType.CHAT_MESSAGE_LOAD, json("r", 2, "requestId", 1));
        expect("1 error 2 ");

        // Equal times keep their order, also in a batch long enough to be merge-sorted
        JSONArray batch = new JSONArray();
        StringBuilder sorted = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            batch.put(json("convId", "c1", "id", "b" + i, "created", 100 * (i % 3 + 1), "user", "u2", "seq", 9,
                    "type", 1, "content", json("content", "x")));
        }
        // Builds the expected text in that stable order: first all indexes with i % 3 == 0, then
        // 1, then 2.
        for (int first = 0; first < 3; first++) {
            for (int i = first; i < 32; i += 3) {
                sorted.append("message b").append(i).append(" TEXT DELIVERED x;");
            }
        }
        push(RequestType.CHAT_MESSAGE_LOAD, json("r", 0, "requestId", 1, "msgs", batch));
        expect("1 result [" + sorted + "]");
    }

    @Test
    public void aMessageEditedFromTheServerIsStoredAndAnnounced() throws Exception {
        storeMessage("c1", "m1", 100, "one");
        storeMessage("c1", "m2", 200, "two");
        // c1's last message is m2 on the server, so only an edit of m2 also announces the
        // conversation.
        server.conversations.put("c1", json("id", "c1", "lastMsgId", "m2", "lastMsgText", "new", "lastMsgType", 1));
        String newContent = json("content", "new").toString();
        push(RequestType.CHAT_EDIT_MESSAGE_FROM_SERVER, json("convId", "c1", "msgId", "m2", "newContent", newContent));
        // The message UPDATE comes first, with state null, then the conversation UPDATE built from
        // the server's copy.
        expect("UPDATE message m2 TEXT null new", "UPDATE conversation c1 TEXT new");
        assertEquals("new", db.getMessage("c1", "m2", "agent1", false).getText());
        // Not the conversation's last message: no conversation UPDATE
        push(RequestType.CHAT_EDIT_MESSAGE_FROM_SERVER, json("convId", "c1", "msgId", "m1", "newContent", newContent));
        expect("UPDATE message m1 TEXT null new");
        expectNothing();
    }

    @Test
    public void aRecallReplyStampsSavesAndAnnouncesTheMessage() throws Exception {
        storeMessage("c1", "m1", 100, "one");
        // The message is read back from the database and placed in client.C under requestId 1, the
        // id the reply below carries.
        Message recalled = db.getMessage("c1", "m1", "agent1", false);
        recalled.n = "";
        client.C.put(1, recalled);
        status(1);
        push(RequestType.CHAT_REVOKE_MESSAGE, json("r", 0, "requestId", 1));
        // Success is heard first, then an UPDATE of m1 with an empty text.
        expect("1 success", "UPDATE message m1 TEXT null ");
        Message stored = db.getMessage("c1", "m1", "agent1", false);
        assertTrue(stored.j > 0);
        assertEquals("", stored.getText());
        assertNull(stored.getState());
        // A failed recall with no "message" field gives an empty error text.
        push(RequestType.CHAT_REVOKE_MESSAGE, json("r", 3, "requestId", 1));
        expect("1 error 3 ");
    }
}
