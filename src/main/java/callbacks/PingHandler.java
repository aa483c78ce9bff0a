package callbacks;

import com.stringee.StringeeClient;

import protocol.RequestType;
import protocol.Response;

public class PingHandler extends MessageHandler {
    @Override
    public void handle(StringeeClient client, Response response) {
        // Answers a server ping with a PING packet of our own
        Response ping = new Response(RequestType.PING);
        if (client.pingListener != null) {
            client.pingListener.onResponse(ping);
        }
    }
}
