/*
 * Handles the reply to a join-conversation request on the calling thread. On a zero "r" code it
 * first notifies the status listener registered for the request id. It then fetches the
 * conversation named by "convId" from the server and, once that fetch succeeds, sends an UPDATE
 * change for it to the client's change-event listener. On a nonzero code the listener gets an
 * error carrying the server's "message", or "Error" when the reply has none.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.StringeeChange;
import com.stringee.messaging.listeners.CallbackListener;
import com.stringee.messaging.listeners.ChangeEventListener;

import org.json.JSONException;

import registry.CallbackRegistry;
import protocol.Response;

public class ConversationJoinResponse extends MessageHandler {
    @Override
    public void handle(StringeeClient client, Response response) {
        response.read();
        try {
            int code = response.data.getInt("r");
            int requestId = response.data.getInt("requestId");
            final StatusListener listener = CallbackRegistry.statusListeners.get(requestId);
            if (code == 0) {
                if (listener != null) {
                    // The listener hears of success before the conversation fetch starts, so its
                    // callback never waits on the fetch.
                    listener.onSuccess();
                }
                // A missing "convId" throws here, after onSuccess has already run, so no UPDATE
                // change is sent.
                String convId = response.data.getString("convId");
                client.getConversationFromServer(convId, new CallbackListener<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        // The change-event listener is read when the fetch returns, not when the
                        // reply arrives.
                        ChangeEventListener changeEventListener = client.b_4;
                        if (changeEventListener != null) {
                            changeEventListener.onChangeEvent(new StringeeChange(StringeeChange.Type.UPDATE, conversation));
                        }
                    }
                });
            } else {
                if (listener != null) {
                    String error = response.data.optString("message", "Error");
                    listener.onError(new StringeeError(code, error));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
