/*
 * Handles the sign-in reply on the client's executor: it parses the packet and, when the data's r
 * is 0, stores the data's userId on the client.
 */
package callbacks;

import com.stringee.StringeeClient;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.Response;

/**
 * Takes the server's answer to signing in: an r of 0 gives the client its user id, any other r
 * leaves it unset.
 */
public class AuthenHandler extends MessageHandler {
    @Override
    public void handle(StringeeClient client, Response response) {
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                response.read();
                try {
                    JSONObject data = response.data;
                    // A packet with no data object gives r = -1, so nothing is set; a missing r or
                    // userId throws JSONException, which is only printed.
                    int r = data != null ? data.getInt("r") : -1;
                    if (r == 0) {
                        client.setUserId(data.getString("userId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
