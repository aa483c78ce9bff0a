/*
 * Reports a send-message reply to the status listener registered under its request id, running on
 * the client's executor. Code 0 calls onSuccess. Any other code calls onError with the reply's
 * "message", or "Failed to send message" when the reply has none.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;

import org.json.JSONException;

import registry.CallbackRegistry;
import protocol.Response;

public class SendMessageResponse extends MessageHandler {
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
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null) {
                            // The message field is read only when a listener exists, unlike
                            // handlers that read it before the check.
                            String message = response.data.optString("message", "Failed to send message");
                            listener.onError(new StringeeError(code, message));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
