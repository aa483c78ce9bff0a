/*
 * Holds a track's ids and owner. publish hands the track to a VideoConnection, and subscribe
 * builds the SurfaceView it shows in from the given context, replacing any earlier view.
 */
package com.stringee.video;

import android.content.Context;
import android.view.SurfaceView;

import media.VideoConnection;

/** A video track in a room: the local one that is published, or a remote one subscribed to. */
public class StringeeVideoTrack {
    // Its own id
    public String i;
    public String userId;
    public String roomId;
    public String serverTrackId;
    public String serverPcId;
    // Where a subscribed track shows
    public SurfaceView view;

    public void publish(VideoConnection connection) {
        connection.publish(this);
    }

    public void subscribe(Context context) {
        view = new SurfaceView(context);
    }
}
