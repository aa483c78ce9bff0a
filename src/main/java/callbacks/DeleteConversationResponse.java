/*
 * Handles the reply to a delete-conversation request on the client's executor. On a zero "r" code
 * it reads the stored conversation for "convId" and the client's user id. It then deletes that
 * conversation, its messages for that user and its participant rows from the local database.
 * Finally it sends a DELETE change and calls the status listener's onSuccess. Any other code gives
 * the listener an error with fixed text.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.StringeeChange;
import com.stringee.messaging.listeners.ChangeEventListener;

import org.json.JSONException;

import registry.CallbackRegistry;
import database.ConversationDatabase;
import protocol.Response;

public class DeleteConversationResponse extends MessageHandler {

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
                        String convId = response.data.getString("convId");
                        ConversationDatabase db = ConversationDatabase.getInstance(client.j);
                        // The conversation is loaded before the delete so the DELETE change can
                        // still carry it after its rows are gone.
                        Conversation conv = db.getConversation(convId, client.getUserId());
                        db.deleteConversation(convId, client.getUserId());
                        db.writableDb.execSQL("DELETE FROM messages WHERE conversation_id = ? AND user_id = ?",
                                new String[]{convId, client.getUserId()});
                        // Participant rows are removed by conversation id alone, while messages
                        // are removed only for the current user.
                        db.writableDb.execSQL("DELETE FROM participants WHERE conversation_id = ?",
                                new String[]{convId});
                        ChangeEventListener changeEventListener = client.b_4;
                        if (changeEventListener != null) {
                            changeEventListener.onChangeEvent(new StringeeChange
                                    (StringeeChange.Type.DELETE, conv));
                        }
                        // The listener is called after the database work and the change event, so
                        // the local rows are already gone when onSuccess runs.
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(new StringeeError(code,
                                    "Failed to delete the conversation"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
