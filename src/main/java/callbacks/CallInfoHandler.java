/*
 * Settles a pending call-info request. On client.executor it reads the reply, finds the
 * StatusListener kept in CallbackRegistry under the reply's requestId, and calls onSuccess when r
 * is 0, otherwise onError with r as the code.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.Response;
import registry.CallbackRegistry;

public class CallInfoHandler extends MessageHandler {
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
                    StatusListener listener = CallbackRegistry.statusListeners.get(requestId);
                    // Any nonzero r fails, including -1 when data is null. Unlike CallDtmfHandler,
                    // the listener entry stays in CallbackRegistry after either call.
                    if (r == 0) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(new StringeeError(r, "Failed to send call info."));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
