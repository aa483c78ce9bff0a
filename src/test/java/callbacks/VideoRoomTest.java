/*
 * Tests video handlers. An incoming room-call invite raises one incoming call, and a cancelled
 * invite ends and removes the call. Publish and subscribe replies fill in the track that was
 * waiting for them and report success to the status listener.
 */
package callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.stringee.call.StringeeCall2;
import com.stringee.video.StringeeRoom;
import com.stringee.video.StringeeVideoTrack;

import org.junit.Test;

import protocol.RequestType;

public class VideoRoomTest extends ClientHarness {
    @Test
    public void aCallInviteIsRaisedOnce() throws Exception {
        server.push(RequestType.VIDEO_ROOM_CALL_INVITE, json("video", true), json("callId", "call1", "fromNumber", "a",
                "toNumber", "b", "fromAlias", "Ann", "roomId", "r1", "roomToken", "tok"));
        // The video flag comes from the second server.push argument. toAlias is absent, so it
        // prints empty between Ann and tok.
        expect("incoming call1 a b Ann  tok true");
        // A second invite with the same callId must not raise a second incoming call.
        server.push(RequestType.VIDEO_ROOM_CALL_INVITE, null, json("callId", "call1", "fromNumber", "a",
                "toNumber", "b", "roomId", "r1", "roomToken", "tok"));
        expectNothing();
    }

    @Test
    public void aCancelledInviteEndsTheCall() throws Exception {
        StringeeCall2 call = new StringeeCall2(client, "call1", "a", "b");
        call.listener = (c, state, reason, sipCode, sipReason) -> events.add(c.statusCode + " " + state + " " + reason);
        push(RequestType.VIDEO_ROOM_CALL_INVITE_CANCEL, json("roomId", "r1", "callId", "call1"));
        // The call listener hears status code 487, state ENDED and reason Ended, once only, as
        // expectNothing checks.
        expect("487 ENDED Ended");
        expectNothing();
        assertFalse(client.calls.containsKey("call1"));
    }

    @Test
    public void aPublishReplyPublishesTheWaitingTrack() throws Exception {
        StringeeVideoTrack track = new StringeeVideoTrack();
        // The track waits under requestId 1, the id the publish reply carries.
        client.videoTracks.put(1, track);
        status(1);
        push(RequestType.VIDEO_PUBLISH_TRACK, json("r", 0, "requestId", 1, "serverTrackId", "st1", "roomId", "r1",
                "serverPcId", "pc1"));
        expect("1 success");
        // userId is the signed-in user, while room, server track and peer connection ids come from
        // the reply.
        assertEquals("agent1 r1 st1 pc1", track.userId + " " + track.roomId + " " + track.serverTrackId + " " + track.serverPcId);
        // The published track must be the first entry in the video connection's track list.
        assertSame(track, client.videoConnection.tracks.get(0));
        // The waiting entry is removed once the reply has been applied.
        assertFalse(client.videoTracks.containsKey(1));
    }

    @Test
    public void aSubscribeReplyMovesTheTrackToItsOwnId() throws Exception {
        StringeeRoom room = new StringeeRoom();
        client.E.put("r1", room);
        StringeeVideoTrack track = new StringeeVideoTrack();
        // The value set here becomes the track's key in room.h after the reply.
        track.i = "t1";
        room.h.put("st1", track);
        status(1);
        push(RequestType.VIDEO_SUBSCRIBE_TRACK, json("r", 0, "requestId", 1, "serverTrackId", "st1", "roomId", "r1",
                "serverPcId", "pc1"));
        expect("1 success");
        // The track is moved from the server id key st1 to key t1, not copied, so st1 is gone
        // afterwards.
        assertSame(track, room.h.get("t1"));
        assertFalse(room.h.containsKey("st1"));
        assertEquals("pc1", track.serverPcId);
        assertNotNull(track.view);
        // An unknown room calls nothing
        push(RequestType.VIDEO_SUBSCRIBE_TRACK, json("r", 0, "requestId", 1, "serverTrackId", "st1", "roomId", "r2",
                "serverPcId", "pc1"));
        expectNothing();
    }
}
