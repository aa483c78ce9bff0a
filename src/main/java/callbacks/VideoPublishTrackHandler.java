/*
 * Finishes publishing a local video track once the server accepts it. On client.executor it reads
 * r and requestId and takes the track waiting in client.videoTracks under that requestId. It then
 * fills in the local user id, roomId, serverTrackId and serverPcId from the reply, publishes the
 * track on client.videoConnection, and notifies the StatusListener held in CallbackRegistry.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.listener.StatusListener;
import com.stringee.video.StringeeVideoTrack;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.Response;
import registry.CallbackRegistry;

public class VideoPublishTrackHandler extends MessageHandler {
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
                    if (r == 0) {
                        // The track leaves client.videoTracks before the three ids are read. If
                        // getString throws on a missing id, the track is neither published nor
                        // reported, and the listener is not called.
                        StringeeVideoTrack videoTrack = client.videoTracks.get(requestId);
                        client.videoTracks.remove(requestId);
                        String serverTrackId = data != null ? data.getString("serverTrackId") : null;
                        String roomId = data != null ? data.getString("roomId") : null;
                        String serverPcId = data != null ? data.getString("serverPcId") : null;
                        // A success reply with no waiting track still fires onSuccess.
                        if(videoTrack != null) {
                            videoTrack.userId = client.getUserId();
                            videoTrack.roomId = roomId;
                            videoTrack.serverTrackId = serverTrackId;
                            videoTrack.serverPcId = serverPcId;
                            videoTrack.publish(client.videoConnection);
                        }
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        // On failure the track stays in client.videoTracks, and the listener gets
                        // r with the server's message or a default text.
                        if (listener != null) {
                            String message = data != null ? data.optString("message", "Failed to publish the video track") : "Failed to publish the video track";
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
