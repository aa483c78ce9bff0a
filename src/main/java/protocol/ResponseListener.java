/*
 * One-method callback interface that hands its implementer a single Response object.
 */
package protocol;

/** Takes a packet to send to the server. */
public interface ResponseListener {
    void onResponse(Response response);
}
