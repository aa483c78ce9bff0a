/*
 * Turns a server notice that a live chat has been routed to this user into a ChatRequest. On
 * client.executor it copies the conversation, customer and channel fields into a new request,
 * files it in client.chatRequests under the conversation id, then hands it to the live chat
 * listener if one is set.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.messaging.ChatRequest;
import com.stringee.messaging.listeners.LiveChatEventListener;

import org.json.JSONObject;

import protocol.Response;

public class ChatRouteToAgentHandler extends MessageHandler {
    @Override
    public void handle(StringeeClient client, Response response) {
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                response.read();
                JSONObject data = response.data;
                // optString gives an empty string for a missing key instead of null; with null
                // data the request is filed under an empty id.
                String conversationId = data != null ? data.optString("convId") : "";
                String customerId = data != null ? data.optString("customerId") : "";
                String customerName = data != null ? data.optString("customerName") : "";
                ChatRequest.ChannelType channelType = ChatRequest.ChannelType.getType(response.getString("channelType"));
                ChatRequest chatRequest = new ChatRequest();
                chatRequest.conversationId = conversationId;
                chatRequest.customerId = customerId;
                chatRequest.userId = client.getUserId();
                chatRequest.customerName = customerName;
                chatRequest.channelType = channelType;
                // It is stored before the callback, so the listener already finds it in
                // chatRequests. A later request for the same conversation id replaces this one.
                client.chatRequests.put(conversationId, chatRequest);
                LiveChatEventListener liveChatListener = client.liveChatListener;
                if (liveChatListener != null) {
                    liveChatListener.onReceiveChatRequest(chatRequest);
                }
            }
        });
    }
}
