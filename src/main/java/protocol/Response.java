/*
 * Carries one framed packet. readFrom builds a received packet holding its raw text, and read()
 * parses that text once into body and data. writeTo frames either the raw text or, for a packet
 * built from a RequestType, the body with data placed under "data". The getters read the body's
 * top level, so a received packet must go through read() first.
 */
package protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * One packet, received or sent. On the wire it is one frame: its code (2 bytes), the length of its
 * body (4 bytes), then the body as UTF-8 JSON text. The body's top level holds the packet's own
 * fields and its "data" object the payload.
 */
public class Response {
    public final short code;
    // The body's "data" object once read() has run; a packet to send carries what its sender sets
    public JSONObject data;
    private final String text;
    private JSONObject body;

    // A packet to send
    public Response(RequestType type) {
        this.code = type.code;
        this.text = null;
        this.body = new JSONObject();
    }

    // A packet as it arrived; its body is parsed later, by read()
    public Response(short code, String text) {
        this.code = code;
        this.text = text;
    }

    /** Parses the body, once. A body that is not JSON reads as an empty one. */
    public void read() {
        // A packet built to send has its body set in the constructor, so read() does nothing and
        // keeps the data its sender set.
        if (body != null) {
            return;
        }
        try {
            body = new JSONObject(text);
        } catch (JSONException e) {
            body = new JSONObject();
        }
        // data is null when the body has no "data" key or that value is not an object.
        data = body.optJSONObject("data");
    }

    public String getString(String key) {
        return body.optString(key, null);
    }

    public boolean getBoolean(String key, boolean fallback) {
        return body.optBoolean(key, fallback);
    }

    public int getInteger(String key) {
        return body.optInt(key);
    }

    public static Response readFrom(DataInputStream in) throws IOException {
        short code = in.readShort();
        // The length is a 4-byte big-endian int; readFully blocks until that many bytes arrive, or
        // throws EOFException if the stream ends first.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new Response(code, new String(bytes, StandardCharsets.UTF_8));
    }

    public void writeTo(DataOutputStream out) throws IOException {
        // A received packet is written out with its text unchanged, even if data was altered after
        // read().
        String bodyText = text;
        if (bodyText == null) {
            try {
                bodyText = body.put("data", data).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        byte[] bytes = bodyText.getBytes(StandardCharsets.UTF_8);
        // A body of {} goes out as the two code bytes, then 00 00 00 02, then the two bytes of {}.
        out.writeShort(code);
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }
}
