/*
 * Finishes subscribing to a remote video track once the server confirms it. On the client's
 * executor it reads r and requestId and finds the StatusListener in CallbackRegistry. For r 0 it
 * looks up the room in stringeeClient.E by roomId and the track in the room's h map by
 * serverTrackId. It then re-keys the track, records serverPcId, calls subscribe and reports
 * onSuccess. Other codes report onError with the server's message or a default text.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;
import com.stringee.video.StringeeRoom;
import com.stringee.video.StringeeVideoTrack;

import org.json.JSONException;

import protocol.Response;
import registry.CallbackRegistry;

public class VideoSubscribeHandler extends MessageHandler {
    @Override
    public void handle(final StringeeClient stringeeClient, final Response response) {
        stringeeClient.executor.execute(new Runnable() {
            @Override
            public void run() {
                response.read();
                try {
                    int r = response.data != null ? response.data.getInt("r") : -1;
                    int requestId = response.data != null ? response.data.getInt("requestId") : 0;
                    StatusListener listener = CallbackRegistry.statusListeners.get(requestId);
                    if (r == 0) {
                        // All three ids use getString, so a success reply missing any of them
                        // throws and neither listener method runs.
                        String serverTrackId = response.data != null ? response.data.getString("serverTrackId") : null;
                        String serverPcId = response.data != null ? response.data.getString("serverPcId") : null;
                        String roomId = response.data != null ? response.data.getString("roomId") : null;
                        StringeeRoom room = stringeeClient.E.get(roomId);
                        // An unknown room ends the handler without notifying the listener.
                        if (room == null) {
                            return;
                        }
                        StringeeVideoTrack videoTrack = room.h.get(serverTrackId);
                        // The track is moved from its serverTrackId key to its own i key after
                        // its serverPcId is set, so a later lookup by serverTrackId misses it.
                        if (videoTrack != null) {
                            room.h.remove(serverTrackId);
                            videoTrack.serverPcId = serverPcId;
                            room.h.put(videoTrack.i, videoTrack);
                            // subscribe runs after the re-key and after serverPcId is set, so the
                            // track is already stored under its new key when subscription starts.
                            videoTrack.subscribe(stringeeClient.j);
                        }
                        // onSuccess is reported whenever the room exists, even when no track
                        // matched serverTrackId.
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null) {
                            // The default text is kept unless the reply carries a "message" value.
                            String errorMessage = "Failed to subscribe the video track";
                            if (response.data != null) {
                                errorMessage = response.data.optString("message", errorMessage);
                            }
                            listener.onError(new StringeeError(r, errorMessage));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
