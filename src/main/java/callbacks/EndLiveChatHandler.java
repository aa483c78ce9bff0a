/*
 * Handles the server's reply to an end-live-chat request. On the client's executor it reads r and
 * requestId and finds the StatusListener registered under that id. For r 0 it calls onSuccess,
 * then marks the stored conversation as ended, saves it and notifies the live-chat listener with
 * whoever ended it. For any other r it reports onError with the server's message.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.common.e_2;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.User;
import com.stringee.messaging.listeners.LiveChatEventListener;

import database.ConversationDatabase;

import org.json.JSONException;

import protocol.Response;
import registry.CallbackRegistry;

public class EndLiveChatHandler extends MessageHandler {

    @Override
    public void handle(final StringeeClient stringeeClient, final Response response) {
        stringeeClient.executor.execute(new Runnable() {
            @Override
            public void run() {
                response.read();
                try {
                    final int r = response.data != null ? response.data.getInt("r") : -1;
                    final int requestId = response.data != null ? response.data.getInt("requestId") : 0;
                    StatusListener listener = CallbackRegistry.statusListeners.get(requestId);
                    // onSuccess is called before the local update, so it fires even when the
                    // conversation is not stored or was already ended.
                    if (r == 0) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        // convId uses getString and throws if absent, while endedby uses
                        // optString, so a missing endedby key does not abort the update.
                        String convId = response.data != null ? response.data.getString("convId") : null;
                        String endedById = response.data != null ? response.data.optString("endedby") : "";
                        ConversationDatabase conversationDatabase = ConversationDatabase.getInstance(stringeeClient.j);
                        Conversation conversation = conversationDatabase.getConversation(convId, stringeeClient.getUserId());
                        if (conversation != null) {
                            // Already ended conversations stop here, so the live-chat listener is
                            // not told twice.
                            if (conversation.isEnded()) {
                                return;
                            }
                            conversation.B = true;
                            conversationDatabase.updateConversation(conversation);
                            // Without an "endedby" value the current user is taken as the one who ended it
                            User endedBy = e_2.b(endedById) ? conversationDatabase.getUser(stringeeClient.getUserId()) : conversationDatabase.getUser(endedById);
                            LiveChatEventListener liveChatListener = stringeeClient.liveChatListener;
                            if (liveChatListener != null) {
                                liveChatListener.onConversationEnded(conversation, endedBy);
                            }
                        }
                    } else {
                        if (listener != null) {
                            // The error text starts empty and is replaced by the reply's "message"
                            // when present, so r 3 with message "busy" becomes StringeeError(3,
                            // "busy").
                            String errorMessage = "";
                            if (response.data != null) {
                                errorMessage = response.data.optString("message", errorMessage);
                            }
                            listener.onError(new StringeeError(r, errorMessage));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
