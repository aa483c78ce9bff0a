/*
 * Handles a reply carrying an "answer" flag on the client's executor. Two callbacks may be waiting
 * under the request id: a conversation callback, used when "answer" is true, and a status
 * listener, used when it is false. When the matching callback is absent, a chat request stored
 * under "convId" is reported to the live-chat listener as handled on another device, ACCEPTED or
 * REJECTED. Nonzero codes send the server's message, or empty text, to whichever callbacks exist.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;
import com.stringee.messaging.ChatRequest;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.listeners.CallbackListener;
import com.stringee.messaging.listeners.LiveChatEventListener;

import org.json.JSONException;

import registry.CallbackRegistry;
import protocol.Response;

public class LiveChatAnswerResponse extends MessageHandler {
    @Override
    public void handle(StringeeClient client, Response response) {
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                response.read();
                try {
                    int requestId = response.data.getInt("requestId");
                    int code = response.data.getInt("r");
                    // Both callbacks are looked up with the same request id before the code is
                    // checked.
                    final CallbackListener<Conversation> listener = client.B.get(requestId);
                    StatusListener statusListener = CallbackRegistry.statusListeners.get(requestId);
                    if (code == 0) {
                        String convId = response.data.getString("convId");
                        // Only a successful reply must carry "answer".
                        boolean answer = response.data.getBoolean("answer");
                        if (answer) {
                            // The caller receives the conversation fetched from the server, or the
                            // fetch's own error, rather than only the id.
                            if (listener != null) {
                                // The caller receives the conversation fetched from the server,
                                // not just its id, or the error of fetching it.
                                client.getConversationFromServer(convId, new CallbackListener<Conversation>() {
                                    @Override
                                    public void onSuccess(Conversation conv) {
                                        listener.onSuccess(conv);
                                    }

                                    @Override
                                    public void onError(StringeeError error) {
                                        listener.onError(error);
                                    }
                                });
                            } else {
                                // Without a conversation callback, a chat request stored under
                                // convId is reported to the live-chat listener as ACCEPTED on
                                // another device; with no stored request, nothing is reported.
                                ChatRequest chatRequest = client.chatRequests.get(convId);
                                if (chatRequest != null) {
                                    LiveChatEventListener liveChatEventListener = client.liveChatListener;
                                    if (liveChatEventListener != null) {
                                        liveChatEventListener.onHandleOnAnotherDevice(chatRequest, ChatRequest.State.ACCEPTED);
                                    }
                                }
                            }
                        } else {
                            if (statusListener != null) {
                                statusListener.onSuccess();
                            } else {
                                // Example: answer false, no status listener and a stored request
                                // for convId gives onHandleOnAnotherDevice(request, REJECTED).
                                ChatRequest chatRequest = client.chatRequests.get(convId);
                                if (chatRequest != null) {
                                    LiveChatEventListener liveChatEventListener = client.liveChatListener;
                                    if (liveChatEventListener != null) {
                                        liveChatEventListener.onHandleOnAnotherDevice(chatRequest, ChatRequest.State.REJECTED);
                                    }
                                }
                            }
                        }
                    } else {
                        // Both callbacks can be called for one error reply, since each was looked
                        // up on its own under the same request id.
                        if (listener != null) {
                            listener.onError(new StringeeError(code, response.data.optString("message", "")));
                        }
                        if (statusListener != null) {
                            statusListener.onError(new StringeeError(code, response.data.optString("message", "")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
