/*
 * Ends an incoming call whose invite the server has withdrawn. On client.executor it finds the
 * call by callId in client.calls, sets status code 487 and the ENDED state, tells the call's
 * listener, then cleans the call up.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.call.StringeeCall2;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.Response;

public class VideoRoomCallInviteCancelHandler extends MessageHandler {
    @Override
    public void handle(StringeeClient client, Response response) {
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                response.read();
                try {
                    JSONObject data = response.data;
                    String roomId = data != null ? data.getString("roomId") : null;
                    String callId = data != null ? data.getString("callId") : null;
                    StringeeCall2 call = client.calls.get(callId);
                    // A callId with no call in client.calls ends the run without any effect.
                    if (call == null)
                        return;
                    call.statusCode = 487;
                    call.signalingState = StringeeCall2.SignalingState.ENDED;
                    if (call.listener != null) {
                        call.listener.onSignalingStateChange(call, StringeeCall2.SignalingState.ENDED, "Ended", -1, "");
                    }
                    // cleanup runs only after the listener has seen the ENDED change.
                    call.cleanup();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
