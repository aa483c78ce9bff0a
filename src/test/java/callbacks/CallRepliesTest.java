/*
 * Tests that call-related reply packets reach the status listener waiting under their requestId. A
 * reply code r of 0 gives success, and any other code gives an error carrying that code and a text
 * chosen per request type.
 */
package callbacks;

import org.junit.Test;

import protocol.RequestType;

public class CallRepliesTest extends ClientHarness {
    @Test
    public void dtmfRepliesOnBothCodesCallTheirListenerOnce() throws Exception {
        status(1);
        push(RequestType.CALL_DTMF, json("r", 0, "requestId", 1));
        expect("1 success");
        // Freed: the same reply again reaches no one
        push(RequestType.CALL_DTMF, json("r", 0, "requestId", 1));
        status(2);
        push(RequestType.CALL_DTMF2, json("r", 3, "requestId", 2));
        expect("2 error 3 Failed to send a DTMF");
        expectNothing();
    }

    @Test
    public void aFailedCallInfoIsReported() throws Exception {
        status(1);
        push(RequestType.CALL_INFO, json("r", 2, "requestId", 1));
        expect("1 error 2 Failed to send call info.");
    }

    @Test
    public void transferCallCodesGetTheirTexts() throws Exception {
        String[] texts = {"Call not found.", "User is null.", "User not in call.", "Json error", "User id is null",
                "This is not a call.", "Unknown error."};
        // Code r maps to texts[r - 1]; for example, r = 3 must give "3 error 3 User not in call.",
        // so the array order must match the codes 1 to 7.
        for (int r = 1; r <= texts.length; r++) {
            status(r);
            push(RequestType.TRANSFER_CALL, json("r", r, "requestId", r));
            expect(r + " error " + r + " " + texts[r - 1]);
        }
        // Code 0 is the one success case, checked under a fresh requestId, 9, so it cannot meet a
        // listener left from the loop.
        status(9);
        push(RequestType.TRANSFER_CALL, json("r", 0, "requestId", 9));
        expect("9 success");
    }
}
