package com.stringee.video;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A video room that the client has joined. */
public class StringeeRoom {
    // The room's tracks, by the server's track id until subscribed, then by their own id
    public final Map<String, StringeeVideoTrack> h = new ConcurrentHashMap<>();
}
