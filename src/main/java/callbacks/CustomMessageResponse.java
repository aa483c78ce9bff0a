/*
 * Reports the outcome of a custom-message send to the status listener registered for the reply's
 * request id. The work runs on the client's executor rather than the calling thread. Code 0 calls
 * onSuccess; any other code calls onError with fixed text.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;

import org.json.JSONException;

import registry.CallbackRegistry;
import protocol.Response;

public class CustomMessageResponse extends MessageHandler {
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
                    if (listener != null) {
                        if (code == 0) {
                            listener.onSuccess();
                        } else {
                            listener.onError(new StringeeError(code, "Failed to send a custom message."));
                        }
                        // The registry entry is dropped only when a listener was found, and only
                        // after it has been called.
                        CallbackRegistry.statusListeners.remove(requestId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
