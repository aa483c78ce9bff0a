/*
 * Settles a pending DTMF request when the server replies. On client.executor it calls
 * response.read(), takes requestId and r from response.data, and fires the StatusListener stored
 * under that requestId in CallbackRegistry. MessageHandler registers this class for both CALL_DTMF
 * and CALL_DTMF2.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.Response;
import registry.CallbackRegistry;

public class CallDtmfHandler extends MessageHandler {
    @Override
    public void handle(StringeeClient client, Response response) {
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                response.read();
                try {
                    JSONObject data = response.data;
                    // If either key is missing, getInt throws and the catch only prints it, so no
                    // listener hears back; null data makes both values -1.
                    int requestId = data != null ? data.getInt("requestId") : -1;
                    int r = data != null ? data.getInt("r") : -1;

                    StatusListener listener = CallbackRegistry.statusListeners.get(requestId);
                    if (listener != null) {
                        if (r == 0) {
                            listener.onSuccess();
                        } else {
                            listener.onError(new StringeeError(r, "Failed to send a DTMF"));
                        }
                        // The entry is dropped after either outcome, so a second reply with the
                        // same requestId finds no listener.
                        CallbackRegistry.statusListeners.remove(requestId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
