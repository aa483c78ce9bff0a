/*
 * Handles the reply to a recall-message request on the calling thread. On a zero code the status
 * listener is notified first. Then the message found for the request id, if any, is stamped with
 * System.currentTimeMillis(), written back to the local database and sent as an UPDATE change. The
 * conversation is then fetched from the server and sent as an UPDATE change too, but only if the
 * recalled message is its last message.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.Message;
import com.stringee.messaging.StringeeChange;
import com.stringee.messaging.listeners.CallbackListener;
import com.stringee.messaging.listeners.ChangeEventListener;

import org.json.JSONException;

import registry.CallbackRegistry;
import database.ConversationDatabase;
import protocol.Response;

public class RecallMessageResponse extends MessageHandler {
    @Override
    public void handle(StringeeClient client, Response response) {
        response.read();
        try {
            int code = response.data.getInt("r");
            int requestId = response.data.getInt("requestId");
            StatusListener listener = CallbackRegistry.statusListeners.get(requestId);
            if (code == 0) {
                if (listener != null)
                    listener.onSuccess();
                // If no message is found for this request id, nothing beyond the listener callback
                // happens.
                final Message recalled = client.C.get(requestId);
                if (recalled != null) {
                    recalled.j = System.currentTimeMillis();
                    ConversationDatabase.getInstance(client.j).updateMessage(recalled);
                    // The listener is read once and captured by the fetch callback, so the
                    // conversation update goes to the same listener as the message update.
                    final ChangeEventListener changeEventListener = client.b_4;
                    StringeeChange change = new StringeeChange(StringeeChange.Type.UPDATE, recalled);
                    if (changeEventListener != null) {
                        changeEventListener.onChangeEvent(change);
                    }
                    client.getConversationFromServer(recalled.getConversationId(), new CallbackListener<Conversation>() {
                        @Override
                        public void onSuccess(Conversation conv) {
                            // Example: recalling m1 in a conversation whose last message id is m1
                            // sends a second UPDATE, for the conversation; if the last id is m2,
                            // only the message UPDATE was sent.
                            if (recalled.getId().equals(conv.getLastMsgId())) {
                                StringeeChange change = new StringeeChange(StringeeChange.Type.UPDATE, conv);
                                if (changeEventListener != null) {
                                    changeEventListener.onChangeEvent(change);
                                }
                            }
                        }
                    });
                }
            } else {
                if (listener != null) {
                    // A failure reply without "message" gives empty text.
                    String message = response.data.optString("message");
                    listener.onError(new StringeeError(code, message));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
