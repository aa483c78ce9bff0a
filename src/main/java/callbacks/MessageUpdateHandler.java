/*
 * Applies a server notice that a message's text was edited. Unlike the other handlers it runs on
 * the calling thread. It reads convId, msgId and newContent, parses newContent as JSON to get its
 * content string, and writes that into the stored message before saving it. The change listener
 * then gets an UPDATE for the message. A fresh fetch of the conversation sends a second UPDATE,
 * for the conversation, when the edited message is its last one.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.Message;
import com.stringee.messaging.StringeeChange;
import com.stringee.messaging.listeners.CallbackListener;
import com.stringee.messaging.listeners.ChangeEventListener;

import database.ConversationDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.Response;

public class MessageUpdateHandler extends MessageHandler {
    @Override
    public void handle(StringeeClient stringeeClient, Response response) {
        response.read();
        try {
            String convId = response.data != null ? response.data.getString("convId") : null;
            String msgId = response.data != null ? response.data.getString("msgId") : null;
            String newContentStr = response.data != null ? response.data.getString("newContent") : null;
            // newContent arrives as a JSON string inside the payload, so it is parsed again, and a
            // body without "content" throws before anything changes.
            JSONObject newContentObj = new JSONObject(newContentStr);
            String newContent = newContentObj.getString("content");
            Message message = ConversationDatabase.getInstance(stringeeClient.j).getMessage(convId, msgId, stringeeClient.getUserId(), false);
            // Edits to messages that are not stored locally are dropped without notifying anyone.
            if (message != null) {
                message.n = newContent;
                ConversationDatabase.getInstance(stringeeClient.j).updateMessage(message);
                // The listener is read once and captured, so the later callback uses this same
                // listener even if the client's field changes in between.
                final ChangeEventListener changeEventListener = stringeeClient.b_4;
                if (changeEventListener != null) {
                    changeEventListener.onChangeEvent(new StringeeChange(StringeeChange.Type.UPDATE, message));
                }
                // The conversation is fetched from the server, so the last-message check uses the
                // server's state rather than the local copy.
                stringeeClient.getConversationFromServer(convId, new CallbackListener<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        if (message.getId().equals(conversation.getLastMsgId())) {
                            StringeeChange change = new StringeeChange(StringeeChange.Type.UPDATE,
                                    conversation);
                            if (changeEventListener != null) {
                                changeEventListener.onChangeEvent(change);
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
