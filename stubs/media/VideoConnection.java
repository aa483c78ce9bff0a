/*
 * Stand-in: the client's media connection to the server's media endpoint. Media travels over
 * WebRTC, a renderer and device stack that can't run here; this one keeps the tracks published
 * over it, nothing more.
 */
package media;

import com.stringee.video.StringeeVideoTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoConnection {
    public final List<StringeeVideoTrack> tracks = new CopyOnWriteArrayList<>();

    public void publish(StringeeVideoTrack track) {
        tracks.add(track);
    }
}
