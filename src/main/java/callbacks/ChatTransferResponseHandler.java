/*
 * Completes a chat transfer response request once the server acknowledges it, running on
 * client.executor. An r of 0 fires onSuccess on the StatusListener registered under requestId in
 * CallbackRegistry, any other r fires onError, and the entry is not removed.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.Response;
import registry.CallbackRegistry;

public class ChatTransferResponseHandler extends MessageHandler {
    @Override
    public void handle(StringeeClient client, Response response) {
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                response.read();
                try {
                    JSONObject data = response.data;
                    // Null data makes both values -1, so the lookup uses -1 and any listener found
                    // there gets an error.
                    int r = data != null ? data.getInt("r") : -1;
                    int requestId = data != null ? data.getInt("requestId") : -1;

                    StatusListener listener = CallbackRegistry.statusListeners.get(requestId);
                    if (r == 0) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null) {
                            // onError carries r as the code and the reply's message, or Error when
                            // data or the message key is absent.
                            String message = data != null ? data.optString("message", "Error") : "Error";
                            listener.onError(new StringeeError(r, message));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
