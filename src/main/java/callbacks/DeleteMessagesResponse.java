/*
 * Handles the reply to a delete-messages request on the client's executor. On success it turns the
 * "messageIds" array into strings and deletes those messages for the current user. It compares the
 * timestamp returned by the delete with the newest remaining message's server_created_at. When
 * they match, it copies the type and text of the conversation's last message onto the
 * conversation, or NOTIFICATION and empty text if none is left, then stores it and sends an UPDATE
 * change. The status listener's onSuccess comes last; a nonzero code gives it an error with the
 * server's message.
 */
package callbacks;

import android.database.Cursor;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.Message;
import com.stringee.messaging.StringeeChange;
import com.stringee.messaging.listeners.ChangeEventListener;

import org.json.JSONArray;
import org.json.JSONException;

import registry.CallbackRegistry;
import database.ConversationDatabase;
import protocol.Response;

public class DeleteMessagesResponse extends MessageHandler {

    @Override
    public void handle(StringeeClient client, Response response) {
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                response.read();
                try {
                    int code = response.data.getInt("r");
                    int requestId = response.data.getInt("requestId");
                    StatusListener listener = CallbackRegistry.statusListeners.get(requestId);
                    if (code == 0) {
                        ConversationDatabase db = ConversationDatabase.getInstance(client.j);
                        final String convId = response.data.getString("convId");
                        Object messageIdsObj = null;
                        try {
                            // The ids are fetched as a plain object and cast afterwards, so a
                            // failed lookup is printed here instead of ending the handler.
                            messageIdsObj = response.data.get("messageIds");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONArray messageIdsArr = (JSONArray) messageIdsObj;
                            String[] messageIds = new String[messageIdsArr.length()];
                            for (int i = 0; i < messageIdsArr.length(); i++) {
                                messageIds[i] = messageIdsArr.getString(i);
                            }
                            // The timestamp returned by the delete is kept for the comparison with
                            // the newest remaining message below.
                            long deleteTimestamp = db.deleteMessages(convId, client.getUserId(), messageIds);
                            long lastMessageTimestamp = 0;
                            // This query reads the newest server_created_at for this conversation
                            // and user; the value stays 0 when the cursor is null or has no row.
                            Cursor cursor = db.readableDb.rawQuery("SELECT server_created_at FROM messages WHERE conversation_id = ? AND user_id = ? ORDER BY server_created_at DESC LIMIT 1",
                                    new String[]{convId, client.getUserId()});
                            if (cursor != null && cursor.moveToFirst()) {
                                lastMessageTimestamp = cursor.getLong(0);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                            // The status update runs after the newest-timestamp query, so it
                            // cannot change which row that query picked.
                            db.updateMessagesStatus(convId, client.getUserId(), messageIds);
                            // Example: a delete timestamp of 1700 against a newest row at 1700
                            // refreshes the conversation and sends an UPDATE. With 1700 against
                            // 1800 the conversation is left alone. With 0 against an empty result
                            // (0) it also counts as a match.
                            if (deleteTimestamp == lastMessageTimestamp) {
                                Message lastMsg = db.getLastMessage(convId, client.getUserId());
                                Conversation conv = db.getConversation(convId, client.getUserId());
                                if (conv != null) {
                                    if (lastMsg != null) {
                                        conv.p = lastMsg.getType();
                                        conv.n = lastMsg.getText();
                                        db.updateConversation(conv);
                                    } else {
                                        // With no message left, the conversation gets type
                                        // NOTIFICATION and empty text, and is still stored and
                                        // announced.
                                        conv.p = Message.Type.NOTIFICATION;
                                        conv.n = "";
                                        db.updateConversation(conv);
                                    }
                                    ChangeEventListener changeEventListener = client.b_4;
                                    if (changeEventListener != null) {
                                        changeEventListener.onChangeEvent(new StringeeChange(StringeeChange.Type.UPDATE, conv));
                                    }
                                }
                            }
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } catch (JSONException e) {
                            // A JSONException while reading the ids ends this branch after
                            // printing, before onSuccess is reached.
                            e.printStackTrace();
                        }
                    } else {
                        // A failure reply without "message" gives empty text.
                        String message = response.data.optString("message");
                        if (listener != null) {
                            listener.onError(new StringeeError(code, message));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
