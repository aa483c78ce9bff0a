/*
 * Handles the reply to getConversationFromServer on the client's executor. It parses the packet
 * and takes the waiting callback out of client.B by the reply's requestId. It then either builds a
 * Conversation from the reply for onSuccess, or passes the reply's code and message to onError.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.Message;
import com.stringee.messaging.listeners.CallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.Response;

/**
 * Hands the conversation that the server sent to the callback waiting in client.B under the
 * requestId, which is removed.
 */
public class GetConversationHandler extends MessageHandler {
    @Override
    public void handle(StringeeClient client, Response response) {
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                response.read();
                try {
                    JSONObject data = response.data;
                    int r = data != null ? data.getInt("r") : -1;
                    int requestId = data != null ? data.getInt("requestId") : -1;
                    // remove both finds and unregisters the callback, so a second reply with the
                    // same requestId finds nothing and is dropped at the return below.
                    CallbackListener<Conversation> callback = client.B.remove(requestId);
                    if (callback == null) {
                        return;
                    }
                    if (r == 0) {
                        JSONObject convObj = data.getJSONObject("conversation");
                        Conversation conversation = new Conversation();
                        conversation.id = convObj.getString("id");
                        // optString gives an empty string, optBoolean false and optInt 0 for a
                        // missing key; lastMsgType 0 matches no Type and so reads as TEXT. The
                        // conversation's userId is left null.
                        conversation.lastMsgId = convObj.optString("lastMsgId");
                        conversation.B = convObj.optBoolean("ended");
                        conversation.n = convObj.optString("lastMsgText");
                        conversation.p = Message.Type.getType(convObj.optInt("lastMsgType"));
                        callback.onSuccess(conversation);
                    } else {
                        // The error code is r itself: for example, r = 2 with no message gives
                        // StringeeError(2, "").
                        callback.onError(new StringeeError(r, data.optString("message", "")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
