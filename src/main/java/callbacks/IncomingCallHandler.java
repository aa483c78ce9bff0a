/*
 * Raises an incoming call to the app when the server sends a video room call invite. On
 * client.executor it looks up the callId in client.calls. Only if no call is known under it does
 * it build a StringeeCall2 from the invite's numbers, aliases, video flag, room token and custom
 * data, then pass it to the connection listener's onIncomingCall2. MessageHandler registers it for
 * VIDEO_ROOM_CALL_INVITE.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.call.StringeeCall2;
import com.stringee.listener.StringeeConnectionListener;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.Response;

public class IncomingCallHandler extends MessageHandler {
    @Override
    public void handle(StringeeClient client, Response response) {
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                response.read();
                try {
                    JSONObject data = response.data;
                    String callId = data != null ? data.getString("callId") : null;
                    StringeeCall2 call = client.calls.get(callId);
                    // An invite for a callId already in client.calls is ignored, so a repeated
                    // invite raises no second call.
                    if(call == null){
                        // getString throws when fromNumber, toNumber, roomId or roomToken is
                        // missing; the catch prints the error, and no call is built or reported.
                        String from = data != null ? data.getString("fromNumber") : null;
                        String to = data != null ? data.getString("toNumber") : null;
                        // The video flag is read through the response with false as the default,
                        // not from data.
                        boolean isVideoCall = response.getBoolean("video", false);
                        String fromAlias = data != null ? data.optString("fromAlias", "") : "";
                        String toAlias = data != null ? data.optString("toAlias", "") : "";
                        String customData = data != null ? data.optString("customDataFromYourServer", ""): "";
                        String roomId = data != null ? data.getString("roomId") : null;
                        String roomToken = data != null ? data.getString("roomToken") : null;

                        call = new StringeeCall2(client, callId, from, to);
                        call.setVideoCall(isVideoCall);
                        call.fromAlias = fromAlias;
                        call.toAlias = toAlias;
                        call.roomToken = roomToken;
                        call.customData = customData;

                        StringeeConnectionListener connectionListener = client.connectionListener;
                        if (connectionListener != null) {
                            connectionListener.onIncomingCall2(call);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
