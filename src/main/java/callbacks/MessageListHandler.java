/*
 * Turns the server's reply to a message-list request into Message objects, stores them locally and
 * returns them sorted by time. On the client's executor it reads r and requestId and takes the
 * CallbackListener that stringeeClient.B holds under that id, reporting errors there. On success,
 * each entry in the msgs array is parsed into fields for its type and merged into a stored message
 * or a new one. Each message gets a send or receive state from the conversation's sequence
 * markers, is saved and is collected. The list is sorted by creation time before onSuccess, and an
 * empty or missing array gives error -3.
 */
package callbacks;

import com.stringee.StringeeClient;
import com.stringee.exception.StringeeError;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.Message;
import com.stringee.messaging.listeners.CallbackListener;

import database.ConversationDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import protocol.Response;

public class MessageListHandler extends MessageHandler {
    @Override
    public void handle(final StringeeClient stringeeClient, final Response response) {
        stringeeClient.executor.execute(new Runnable() {
            @Override
            public void run() {
                response.read();
                try {
                    // Without response data r is -1 and requestId 0, so the error branch runs with
                    // a null message. A reply without "message" gives empty text.
                    int r = response.data != null ? response.data.getInt("r") : -1;
                    int requestId = response.data != null ? response.data.getInt("requestId") : 0;
                    CallbackListener<List<Message>> callback = stringeeClient.B.get(requestId);
                    // Any non-zero r ends the handler after at most one onError, and no messages
                    // are read or stored.
                    if (r != 0) {
                        if (callback != null) {
                            String message = response.data != null ? response.data.optString("message") : null;
                            callback.onError(new StringeeError(r, message));
                        }
                        return;
                    }
                    Object msgsObj;
                    // A missing msgs key is treated like an empty array instead of aborting, so
                    // the caller still gets the -3 error below.
                    try {
                        msgsObj = response.data.get("msgs");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msgsObj = null;
                    }
                    JSONArray msgsArr = (JSONArray) msgsObj;
                    if (msgsArr != null && msgsArr.length() > 0) {
                        ConversationDatabase conversationDatabase = ConversationDatabase.getInstance(stringeeClient.j);
                        List<Message> messageList = new ArrayList<>();
                        for (int i = 0; i < msgsArr.length(); i++) {
                            JSONObject msgObj = msgsArr.optJSONObject(i);
                            // Entries that are not objects are skipped, as are those without content.
                            if (msgObj == null) {
                                continue;
                            }
                            // convId is read for each entry, so one reply may span several
                            // conversations, and each is looked up separately.
                            String convId = msgObj.optString("convId");
                            long delivered = 0;
                            long read = 0;
                            long receiveRead = 0;
                            Conversation conversation = conversationDatabase.getConversation(convId, stringeeClient.getUserId());
                            // The markers stay 0 when the conversation is not stored, so a sent
                            // message with a positive seq stays SENT and a received one stays
                            // DELIVERED.
                            if (conversation != null) {
                                delivered = conversationDatabase.getDeliveredSeq(convId, stringeeClient.getUserId());
                                read = conversationDatabase.getReadSeq(convId, stringeeClient.getUserId());
                                receiveRead = conversationDatabase.getReceivedReadSeq(convId, stringeeClient.getUserId());
                            }
                            // optString and optLong give empty text or 0 for missing keys, so a
                            // sparse entry is still stored rather than rejected.
                            String localDbId = msgObj.optString("localDbId");
                            String id = msgObj.optString("id");
                            long createdAt = msgObj.optLong("created");
                            String sender = msgObj.optString("user");
                            long seq = msgObj.optLong("seq");
                            double lat = 0;
                            double lon = 0;
                            String filePath = "";
                            String filename = "";
                            long length = 0;
                            String thumbUrl = "";
                            int duration = 0;
                            float ratio = 0;
                            String packageId = "";
                            String stickerId = "";
                            String contact = "";
                            JSONObject contentObj = msgObj.optJSONObject("content");
                            if (contentObj != null) {
                                // The body comes from "content", or from "text" when "content" is
                                // empty or only whitespace; a content of three spaces therefore
                                // falls back to text.
                                String text = contentObj.optString("content");
                                if (text.equals("") || text.trim().length() == 0) {
                                    text = contentObj.optString("text");
                                }
                                // The type code comes from the entry, not from its content object.
                                // Only AUDIO, PHOTO, VIDEO and FILE read extra fields, and other
                                // types keep the defaults set above.
                                Message.Type type = Message.Type.getType(msgObj.optInt("type"));
                                switch (type) {
                                    case AUDIO:
                                        JSONObject audio = contentObj.optJSONObject("audio");
                                        if (audio != null) {
                                            filePath = audio.optString("filePath");
                                            duration = audio.optInt("duration");
                                        }
                                        break;
                                    case PHOTO:
                                        JSONObject photo = contentObj.optJSONObject("photo");
                                        if (photo != null) {
                                            // optDouble yields NaN for a missing ratio, and the
                                            // cast carries that NaN into the float.
                                            ratio = (float) photo.optDouble("ratio");
                                            filePath = photo.optString("filePath");
                                            thumbUrl = photo.optString("thumbnail");
                                        }
                                        break;
                                    case VIDEO:
                                        JSONObject video = contentObj.optJSONObject("video");
                                        if (video != null) {
                                            ratio = (float) video.optDouble("ratio");
                                            filePath = video.optString("filePath");
                                            duration = video.optInt("duration");
                                            thumbUrl = video.optString("thumbnail");
                                        }
                                        break;
                                    case FILE:
                                        JSONObject file = contentObj.optJSONObject("file");
                                        if (file != null) {
                                            filePath = file.optString("filePath");
                                            filename = file.optString("filename");
                                            length = file.optLong("length");
                                        }
                                        break;
                                }
                                boolean deleted = response.getInteger("deletedStatus") != 0;
                                boolean exists = false;
                                // Looking up by convId and id first means a refetch updates the
                                // stored message instead of inserting a second one.
                                Message message = conversationDatabase.getMessage(convId, id, stringeeClient.getUserId(), false);
                                if (message != null) {
                                    exists = true;
                                } else {
                                    message = new Message();
                                }
                                message.c = convId;
                                message.b_4 = localDbId;
                                message.a = id;
                                message.setCreatedAt(createdAt);
                                message.e = sender;
                                JSONObject senderInfo = msgObj.optJSONObject("senderInfo");
                                // display_name and avatar_url are assigned only when present, so
                                // an existing message keeps its earlier values when a key is
                                // absent.
                                if (senderInfo != null) {
                                    if (senderInfo.has("display_name")) {
                                        message.f_3 = senderInfo.optString("display_name");
                                    }
                                    if (senderInfo.has("avatar_url")) {
                                        message.g = senderInfo.optString("avatar_url");
                                    }
                                }
                                message.l = seq;
                                message.n = text;
                                message.m = type;
                                message.setLatitude(lat);
                                message.setLongitude(lon);
                                message.setFileUrl(filePath);
                                message.setThumbnailUrl(thumbUrl);
                                message.setDuration(duration);
                                message.setImageRatio(ratio);
                                message.setContact(contact);
                                message.setFileName(filename);
                                message.setFileLength(length);
                                message.B = stringeeClient.getUserId();
                                message.setStickerCategory(packageId);
                                message.setStickerName(stickerId);
                                // The state follows from the conversation's stored sequence markers
                                if (sender.equals(stringeeClient.getUserId())) {
                                    message.t = Message.MsgType.SEND;
                                    message.setState(Message.State.SENT);
                                    // The checks run in order, so the last matching marker wins.
                                    // With seq 5, delivered 7 and read 4 the state is DELIVERED;
                                    // with read 6 it becomes READ.
                                    if (seq <= delivered) {
                                        message.setState(Message.State.DELIVERED);
                                    }
                                    if (seq <= read) {
                                        message.setState(Message.State.READ);
                                    }
                                } else {
                                    message.t = Message.MsgType.RECEIVE;
                                    // Received messages are at least DELIVERED. With seq 9 and
                                    // receiveRead 9 the state is READ; with receiveRead 8 it stays
                                    // DELIVERED.
                                    message.setState(Message.State.DELIVERED);
                                    if (seq <= receiveRead) {
                                        message.setState(Message.State.READ);
                                    }
                                }
                                JSONObject metadataObj = contentObj.optJSONObject("metadata");
                                // Custom data is set only when metadata is present, so a stored
                                // message otherwise keeps its previous custom data.
                                if (metadataObj != null) {
                                    message.setCustomData(metadataObj);
                                }
                                message.F = deleted;
                                // Whether to update or insert follows from whether getMessage
                                // found a stored message, and the object added to the list is the
                                // same one that was saved.
                                if (exists) {
                                    conversationDatabase.updateMessage(message);
                                } else {
                                    conversationDatabase.insertMessage(message);
                                }
                                messageList.add(message);
                            }
                        }
                        Collections.sort(messageList, new Comparator<Message>() {
                            public int compare(Message msg1, Message msg2) {
                                // A zero creation time falls back to the h field. Sorting is
                                // ascending and stable, so messages created at 300 and 100 come back
                                // as 100, 300, and equal times keep their order.
                                long createdAt1 = msg1.getCreatedAt() == 0 ? msg1.h : msg1.getCreatedAt();
                                long createdAt2 = msg2.getCreatedAt() == 0 ? msg2.h : msg2.getCreatedAt();
                                return Long.compare(createdAt1, createdAt2);
                            }
                        });
                        // onSuccess can receive an empty list when every entry was skipped, since
                        // -3 is used only for an empty or missing array.
                        if (callback != null) {
                            callback.onSuccess(messageList);
                        }
                    } else if (callback != null) {
                        callback.onError(new StringeeError(-3, "No message found."));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
