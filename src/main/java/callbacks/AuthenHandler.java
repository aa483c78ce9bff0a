package callbacks;

import com.stringee.StringeeClient;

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
                JSONObject data = response.data;
                int r = data != null ? data.optInt("r", -1) : -1;
                if (r == 0) {
                    client.setUserId(data.optString("userId", null));
                }
            }
        });
    }
}
