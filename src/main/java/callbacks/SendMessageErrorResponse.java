/*
 * Turns a reply's "r" code into a call on the status listener registered for its request id. The
 * work runs on the client's executor. Zero means onSuccess; any other code means onError with the
 * reply's "message".
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;

import org.json.JSONException;

import registry.CallbackRegistry;
import protocol.Response;

public class SendMessageErrorResponse extends MessageHandler {

    @Override
    public void handle(StringeeClient client, Response response) {
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                response.read();
                try {
                    // A missing "r" or "requestId" throws JSONException, which is printed, and no
                    // callback runs.
                    int code = response.data.getInt("r");
                    int requestId = response.data.getInt("requestId");
                    StatusListener listener = CallbackRegistry.statusListeners.get(requestId);
                    if (code == 0) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        // A failure reply without "message" gives empty text.
                        String message = response.data.optString("message");
                        if (listener != null) {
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
