/*
 * Holds one call's ids, parties, aliases and state, and keeps it findable in client.calls by its
 * call id from construction until cleanup(). The nested listener reports signaling state changes
 * with their reason and SIP code.
 */
package com.stringee.call;

import com.stringee.StringeeClient;

/** A call made inside a video room. */
public class StringeeCall2 {
    public enum SignalingState {
        ENDED
    }

    /** Hears the call's signaling state change. */
    public interface StringeeCallListener {
        void onSignalingStateChange(StringeeCall2 call, SignalingState state, String reason, int sipCode, String sipReason);
    }

    private final StringeeClient client;
    private final String callId;
    private final String from;
    private final String to;
    /**
     * Starts false until setVideoCall is called.
     */
    private boolean videoCall;
    public String fromAlias;
    public String toAlias;
    public String roomToken;
    public String customData;
    public int statusCode;
    public SignalingState signalingState;
    public StringeeCallListener listener;

    // The call is known to the client, by its id, from here until cleanup()
    public StringeeCall2(StringeeClient client, String callId, String from, String to) {
        this.client = client;
        this.callId = callId;
        this.from = from;
        this.to = to;
        // Map.put replaces any call already kept under the same id.
        client.calls.put(callId, this);
    }

    public String getCallId() {
        return callId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public boolean isVideoCall() {
        return videoCall;
    }

    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }

    public void cleanup() {
        // Removes whatever call is kept under this id; the listener and state are left untouched.
        client.calls.remove(callId);
    }
}
