/*
 * Reports the outcome of a block-user request to the status listener stored in CallbackRegistry
 * under the reply's request id, on the calling thread. A zero "r" code calls onSuccess; any other
 * code calls onError with that code and fixed text.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;

import org.json.JSONException;

import registry.CallbackRegistry;
import protocol.Response;

public class BlockUserResponse extends MessageHandler {

    @Override
    public void handle(StringeeClient client, Response response) {
        response.read();
        try {
            // A missing "r" or "requestId" throws JSONException, which is printed, and no callback
            // runs.
            int code = response.data.getInt("r");
            int requestId = response.data.getInt("requestId");
            StatusListener listener = CallbackRegistry.statusListeners.get(requestId);
            if (code == 0) {
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                if (listener != null) {
                    listener.onError(new StringeeError(code, "Fail to block"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
