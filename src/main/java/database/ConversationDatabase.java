/*
 * Keeps conversations and messages in SQLite, one row per conversation per user and any number of
 * message rows, behind one process-wide instance from getInstance. Callers read rows back as
 * Conversation, Message and User objects and write them with update and insert calls keyed by
 * conversation id, then user id. Enums are stored by name and read back with Enum.valueOf.
 * Deleting a message takes two steps: deleteMessages clears its content, and updateMessagesStatus
 * sets the deleted flag that getLastMessage filters on.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.stringee.messaging.Conversation;
import com.stringee.messaging.Message;
import com.stringee.messaging.User;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local store of conversations, their messages and participants, and the users they name.
 * Each conversation and message is kept per user, the one whose copy it is.
 */
public class ConversationDatabase extends SQLiteOpenHelper {
    /**
     * The conversations key (conversation_id, user_id) allows one row per pair. messages has no
     * key, so inserting the same message twice keeps two rows. The three sequence columns and
     * ended start at 0.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE conversations (conversation_id TEXT NOT NULL, user_id TEXT NOT NULL,"
                    + " last_msg_id TEXT, last_msg_text TEXT, last_msg_type TEXT, ended INTEGER NOT NULL DEFAULT 0,"
                    + " delivered_seq INTEGER NOT NULL DEFAULT 0, read_seq INTEGER NOT NULL DEFAULT 0,"
                    + " received_read_seq INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (conversation_id, user_id))",
            "CREATE TABLE messages (conversation_id TEXT NOT NULL, user_id TEXT NOT NULL, msg_id TEXT,"
                    + " local_db_id TEXT, server_created_at INTEGER NOT NULL DEFAULT 0, updated_at INTEGER NOT NULL DEFAULT 0,"
                    + " sender TEXT, sender_name TEXT, sender_avatar TEXT, seq INTEGER NOT NULL DEFAULT 0, text TEXT,"
                    + " type TEXT, msg_type TEXT, state TEXT, latitude REAL, longitude REAL, file_url TEXT,"
                    + " thumbnail_url TEXT, duration INTEGER, image_ratio REAL, contact TEXT, file_name TEXT,"
                    + " file_length INTEGER, sticker_category TEXT, sticker_name TEXT, custom_data TEXT,"
                    + " deleted INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE participants (conversation_id TEXT NOT NULL, user_id TEXT NOT NULL)",
            "CREATE TABLE users (id TEXT PRIMARY KEY, name TEXT)"
    };
    /**
     * Takes conversation id then user id as its two arguments; every query here passes them first.
     */
    private static final String BY_CONVERSATION = "conversation_id = ? AND user_id = ?";

    private static ConversationDatabase instance;

    public final SQLiteDatabase writableDb;
    public final SQLiteDatabase readableDb;

    private ConversationDatabase(Context context) {
        super(context, "conversations.db", null, 1);
        // Opening the database here runs onCreate on first use, so a fresh install has all four
        // tables before any query.
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();
    }

    /**
     * Built once with the application context, so the instance does not hold on to the context
     * first passed in; synchronized so two threads cannot each build one.
     */
    public static synchronized ConversationDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Conversation getConversation(String convId, String userId) {
        try (Cursor cursor = readableDb.query("conversations", null, BY_CONVERSATION,
                new String[]{convId, userId}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Conversation conversation = new Conversation();
            conversation.id = convId;
            conversation.userId = userId;
            conversation.lastMsgId = text(cursor, "last_msg_id");
            conversation.n = text(cursor, "last_msg_text");
            // Enum.valueOf throws IllegalArgumentException for a stored name that matches no
            // Message.Type constant; a NULL column gives null.
            conversation.p = valueOf(Message.Type.class, text(cursor, "last_msg_type"));
            conversation.B = number(cursor, "ended") != 0;
            return conversation;
        }
    }

    /**
     * Changes only a row that already exists for conversation.id and conversation.userId, so
     * userId must be set. No row is inserted when none matches, and the three sequence columns
     * keep their values.
     */
    public void updateConversation(Conversation conversation) {
        ContentValues values = new ContentValues();
        values.put("last_msg_id", conversation.lastMsgId);
        values.put("last_msg_text", conversation.n);
        values.put("last_msg_type", nameOf(conversation.p));
        values.put("ended", conversation.B ? 1 : 0);
        writableDb.update("conversations", values, BY_CONVERSATION, new String[]{conversation.id, conversation.userId});
    }

    public void deleteConversation(String convId, String userId) {
        writableDb.delete("conversations", BY_CONVERSATION, new String[]{convId, userId});
    }

    public long getDeliveredSeq(String convId, String userId) {
        return sequence("delivered_seq", convId, userId);
    }

    public long getReadSeq(String convId, String userId) {
        return sequence("read_seq", convId, userId);
    }

    public long getReceivedReadSeq(String convId, String userId) {
        return sequence("received_read_seq", convId, userId);
    }

    /** The message by its server id, or by its local db id when byLocalId is true. */
    public Message getMessage(String convId, String msgId, String userId, boolean byLocalId) {
        // With byLocalId the clause ends in local_db_id = ?, otherwise in msg_id = ?; msgId is the
        // third argument either way, and duplicate rows resolve to the newest server_created_at.
        return firstMessage(BY_CONVERSATION + (byLocalId ? " AND local_db_id = ?" : " AND msg_id = ?"),
                convId, userId, msgId);
    }

    /** The newest message that is not deleted. */
    public Message getLastMessage(String convId, String userId) {
        // Rows only cleared by deleteMessages keep deleted = 0 and can still be returned here;
        // only updateMessagesStatus hides them.
        return firstMessage(BY_CONVERSATION + " AND deleted = 0", convId, userId);
    }

    public void insertMessage(Message message) {
        writableDb.insert("messages", null, values(message));
    }

    public void updateMessage(Message message) {
        // Matches rows by the message's conversation c, owner B and server id a, and rewrites
        // every column, the deleted flag included, from the object.
        writableDb.update("messages", values(message), BY_CONVERSATION + " AND msg_id = ?",
                new String[]{message.c, message.B, message.a});
    }

    /**
     * Clears the text and attachments of the listed messages, whose rows stay, and returns the
     * newest server_created_at among them: 0 when none is stored.
     */
    public long deleteMessages(String convId, String userId, String[] msgIds) {
        // For msgIds {"m1", "m2"} the clause ends in msg_id IN (?,?) and the arguments are
        // {convId, userId, "m1", "m2"}.
        String where = listed(msgIds);
        String[] args = arguments(convId, userId, msgIds);
        long newest = 0;
        try (Cursor cursor = readableDb.rawQuery("SELECT MAX(server_created_at) FROM messages WHERE " + where, args)) {
            if (cursor.moveToFirst()) {
                newest = cursor.getLong(0);
            }
        }
        // Text columns become empty strings and numeric ones 0 rather than NULL, custom_data
        // becomes NULL, and the type, sender, timestamps and deleted flag are kept.
        ContentValues cleared = new ContentValues();
        for (String column : new String[]{"text", "file_url", "thumbnail_url", "contact", "file_name",
                "sticker_category", "sticker_name"}) {
            cleared.put(column, "");
        }
        for (String column : new String[]{"latitude", "longitude", "duration", "image_ratio", "file_length"}) {
            cleared.put(column, 0);
        }
        cleared.putNull("custom_data");
        writableDb.update("messages", cleared, where, args);
        return newest;
    }

    /** Marks the listed messages deleted. */
    public void updateMessagesStatus(String convId, String userId, String[] msgIds) {
        // Sets only the deleted flag; the content stays unless deleteMessages also ran.
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        writableDb.update("messages", values, listed(msgIds), arguments(convId, userId, msgIds));
    }

    public User getUser(String id) {
        try (Cursor cursor = readableDb.query("users", null, "id = ?", new String[]{id}, null, null, null)) {
            // An id with no row returns null rather than an empty User.
            if (!cursor.moveToFirst()) {
                return null;
            }
            User user = new User();
            user.id = id;
            user.name = text(cursor, "name");
            return user;
        }
    }

    private long sequence(String column, String convId, String userId) {
        try (Cursor cursor = readableDb.query("conversations", new String[]{column}, BY_CONVERSATION,
                new String[]{convId, userId}, null, null, null)) {
            // Returns 0 both when the row is missing and when the column still holds its default,
            // so the two cases read alike.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    private Message firstMessage(String where, String... args) {
        // Sorting by server_created_at DESC with a limit of 1 returns the newest match. Every
        // column is read back into the field that values() writes it from.
        try (Cursor cursor = readableDb.query("messages", null, where, args, null, null,
                "server_created_at DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Message message = new Message();
            message.c = text(cursor, "conversation_id");
            message.B = text(cursor, "user_id");
            message.a = text(cursor, "msg_id");
            message.b_4 = text(cursor, "local_db_id");
            message.setCreatedAt(number(cursor, "server_created_at"));
            message.j = number(cursor, "updated_at");
            message.e = text(cursor, "sender");
            message.f_3 = text(cursor, "sender_name");
            message.g = text(cursor, "sender_avatar");
            message.l = number(cursor, "seq");
            message.n = text(cursor, "text");
            message.m = valueOf(Message.Type.class, text(cursor, "type"));
            message.t = valueOf(Message.MsgType.class, text(cursor, "msg_type"));
            message.setState(valueOf(Message.State.class, text(cursor, "state")));
            message.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")));
            message.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
            message.setFileUrl(text(cursor, "file_url"));
            message.setThumbnailUrl(text(cursor, "thumbnail_url"));
            message.setDuration((int) number(cursor, "duration"));
            message.setImageRatio(cursor.getFloat(cursor.getColumnIndexOrThrow("image_ratio")));
            message.setContact(text(cursor, "contact"));
            message.setFileName(text(cursor, "file_name"));
            message.setFileLength(number(cursor, "file_length"));
            message.setStickerCategory(text(cursor, "sticker_category"));
            message.setStickerName(text(cursor, "sticker_name"));
            // A NULL custom_data leaves customData null; text that is not valid JSON is printed
            // and also leaves it null.
            String customData = text(cursor, "custom_data");
            if (customData != null) {
                try {
                    message.setCustomData(new JSONObject(customData));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            message.F = number(cursor, "deleted") != 0;
            return message;
        }
    }

    /**
     * Writes every messages column, so an update through it replaces the whole row's content; h is
     * not stored, and custom data goes in as JSON text.
     */
    private static ContentValues values(Message message) {
        ContentValues values = new ContentValues();
        values.put("conversation_id", message.c);
        values.put("user_id", message.B);
        values.put("msg_id", message.a);
        values.put("local_db_id", message.b_4);
        values.put("server_created_at", message.getCreatedAt());
        values.put("updated_at", message.j);
        values.put("sender", message.e);
        values.put("sender_name", message.f_3);
        values.put("sender_avatar", message.g);
        values.put("seq", message.l);
        values.put("text", message.n);
        values.put("type", nameOf(message.m));
        values.put("msg_type", nameOf(message.t));
        values.put("state", nameOf(message.getState()));
        values.put("latitude", message.getLatitude());
        values.put("longitude", message.getLongitude());
        values.put("file_url", message.getFileUrl());
        values.put("thumbnail_url", message.getThumbnailUrl());
        values.put("duration", message.getDuration());
        values.put("image_ratio", message.getImageRatio());
        values.put("contact", message.getContact());
        values.put("file_name", message.getFileName());
        values.put("file_length", message.getFileLength());
        values.put("sticker_category", message.getStickerCategory());
        values.put("sticker_name", message.getStickerName());
        values.put("custom_data", message.getCustomData() != null ? message.getCustomData().toString() : null);
        values.put("deleted", message.F ? 1 : 0);
        return values;
    }

    // The listed messages of one conversation: its id, the user's id, then the messages' ids
    private static String listed(String[] msgIds) {
        // For 3 ids this gives conversation_id = ? AND user_id = ? AND msg_id IN (?,?,?);
        // arguments() supplies the values in the same order.
        return BY_CONVERSATION + " AND msg_id IN (" + String.join(",", Collections.nCopies(msgIds.length, "?")) + ")";
    }

    private static String[] arguments(String convId, String userId, String[] msgIds) {
        // copyOf pads the two-element array with nulls to full length and arraycopy fills those
        // slots: ("c", "u", {"x", "y"}) gives {"c", "u", "x", "y"}.
        String[] args = Arrays.copyOf(new String[]{convId, userId}, msgIds.length + 2);
        System.arraycopy(msgIds, 0, args, 2, msgIds.length);
        return args;
    }

    private static String text(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the column.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static long number(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * nameOf and valueOf carry an enum through its name, with null for null in both directions.
     */
    private static String nameOf(Enum<?> value) {
        return value != null ? value.name() : null;
    }

    private static <E extends Enum<E>> E valueOf(Class<E> type, String name) {
        return name != null ? Enum.valueOf(type, name) : null;
    }
}
