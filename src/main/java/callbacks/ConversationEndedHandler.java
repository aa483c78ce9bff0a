/*
 * Marks a conversation as ended when the server announces it, and tells the live-chat listener. On
 * the client's executor it reads convId and endedby from the response and loads the conversation
 * stored for the current user. It sets that conversation's B to true and saves it. It then passes
 * the conversation, with the stored User for endedby, to onConversationEnded.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.User;
import com.stringee.messaging.listeners.LiveChatEventListener;

import database.ConversationDatabase;

import org.json.JSONException;

import protocol.Response;

public class ConversationEndedHandler extends MessageHandler {

    @Override
    public void handle(final StringeeClient stringeeClient, final Response response) {
        stringeeClient.executor.execute(new Runnable() {
            @Override
            public void run() {
                response.read();
                try {
                    // Both keys are read with getString, so a payload missing either one throws
                    // and nothing is updated.
                    String convId = response.data != null ? response.data.getString("convId") : null;
                    String endedById = response.data != null ? response.data.getString("endedby") : null;
                    ConversationDatabase conversationDatabase = ConversationDatabase.getInstance(stringeeClient.j);
                    Conversation conversation = conversationDatabase.getConversation(convId, stringeeClient.getUserId());
                    // A conversation that is not stored locally is ignored.
                    if (conversation != null) {
                        // An already ended conversation returns early, so a repeated notice
                        // neither rewrites the record nor fires the listener a second time.
                        if (conversation.isEnded()) {
                            return;
                        }
                        conversation.B = true;
                        conversationDatabase.updateConversation(conversation);
                        // The ender comes from the local user store, so the listener sees only
                        // what was stored for endedById.
                        User endedBy = conversationDatabase.getUser(endedById);
                        LiveChatEventListener listener = stringeeClient.liveChatListener;
                        if (listener != null) {
                            listener.onConversationEnded(conversation, endedBy);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
