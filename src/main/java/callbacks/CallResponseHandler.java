/*
 * Completes a pending status request when the server answers a call-related command. On the
 * client's executor it reads the response and takes the result code r and the requestId. It then
 * looks up the StatusListener registered under that id in CallbackRegistry and calls onSuccess for
 * r 0, or onError with fixed text for codes 1 to 6. The listener is removed from the registry only
 * after it has been notified, so a repeated reply for the same id finds no listener and is
 * dropped.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;

import org.json.JSONException;

import protocol.Response;
import registry.CallbackRegistry;

public class CallResponseHandler extends MessageHandler {
    @Override
    public void handle(final StringeeClient stringeeClient, final Response response) {
        // Work goes to the client's executor, so handle returns at once and the listener runs on
        // that executor's thread, not the caller's.
        stringeeClient.executor.execute(new Runnable() {
            @Override
            public void run() {
                response.read();
                try {
                    // Absent data gives r -1 and requestId 0. A data object lacking either key
                    // makes getInt throw, which jumps to the catch and leaves the listener
                    // unnotified and still registered.
                    int r = response.data != null ? response.data.getInt("r") : -1;
                    int requestId = response.data != null ? response.data.getInt("requestId") : 0;
                    StatusListener listener = CallbackRegistry.statusListeners.get(requestId);
                    // No listener means the id is unknown or was already answered, so the reply is
                    // ignored.
                    if (listener == null) {
                        return;
                    }
                    if (r == 0) {
                        listener.onSuccess();
                    } else {
                        String message;
                        switch (r) {
                            case 1:
                                message = "Call not found.";
                                break;
                            case 2:
                                message = "User is null.";
                                break;
                            case 3:
                                message = "User not in call.";
                                break;
                            case 4:
                                message = "Json error";
                                break;
                            case 5:
                                message = "User id is null";
                                break;
                            case 6:
                                message = "This is not a call.";
                                break;
                            // Any other code, including -1 from absent data, becomes an unknown
                            // error that keeps r as its code.
                            default:
                                message = "Unknown error.";
                        }
                        listener.onError(new StringeeError(r, message));
                    }
                    CallbackRegistry.statusListeners.remove(requestId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }
}
