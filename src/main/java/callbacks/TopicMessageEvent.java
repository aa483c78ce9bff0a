/*
 * Passes a topic message to the client's connection listener on the client's executor. The sender
 * is taken from the nested "message" object's "userId", or empty if absent, and the whole reply
 * data is attached.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.listener.StringeeConnectionListener;

import org.json.JSONException;

import protocol.Response;

public class TopicMessageEvent extends MessageHandler {
    @Override
    public void handle(StringeeClient client, Response response) {
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                response.read();
                final StringeeConnectionListener connectionListener = client.connectionListener;
                if (connectionListener != null) {
                    try {
                        // Without a nested "message" object the JSONException is printed and the
                        // listener is not called.
                        String fromId = response.data.getJSONObject("message").optString("userId", "");
                        connectionListener.onTopicMessage(fromId, response.data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
