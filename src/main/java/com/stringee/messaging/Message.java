/*
 * Holds one message's ids, sender, timestamps, text, type and attachment details: public fields
 * for the core, getters and setters for the rest. ConversationDatabase copies every field except h
 * to and from its messages row. The nested enums give the content type, the direction and the
 * delivery state.
 */
package com.stringee.messaging;

import org.json.JSONObject;

/** A chat message, as the server sends it and the local store keeps it. */
public class Message {
    public enum Type {
        /**
         * Each constant carries its number on the wire: getType(100) returns NOTIFICATION and
         * getType(0) returns TEXT.
         */
        TEXT(1), PHOTO(2), VIDEO(3), AUDIO(4), FILE(5), NOTIFICATION(100);

        /**
         * The number is used only when reading a server reply; the local store keeps the
         * constant's name instead.
         */
        private final int value;

        Type(int value) {
            this.value = value;
        }

        // The type with that number on the wire; TEXT when the number is unknown
        public static Type getType(int value) {
            for (Type type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return TEXT;
        }
    }

    public enum MsgType {
        SEND, RECEIVE
    }

    public enum State {
        SENT, DELIVERED, READ
    }

    // Server id, local db id and conversation id
    public String a;
    public String b_4;
    public String c;
    // Sender's id, name and avatar
    public String e;
    public String f_3;
    public String g;
    // Created here, and last changed (a recall stamps it)
    public long h = System.currentTimeMillis();
    /**
     * ConversationDatabase stores j as updated_at, l as seq, n as text, m as type and t as
     * msg_type.
     */
    public long j;
    public long l;
    public String n;
    public Type m;
    public MsgType t;
    // The user whose copy this is, and whether it is deleted
    public String B;
    public boolean F;

    /**
     * Stored as server_created_at, which ConversationDatabase sorts by to find the newest message.
     */
    private long createdAt;
    /**
     * These location and attachment fields are what deleteMessages clears to empty strings or 0.
     */
    private double latitude;
    private double longitude;
    private String fileUrl;
    private String thumbnailUrl;
    private int duration;
    private float imageRatio;
    private String contact;
    private String fileName;
    private long fileLength;
    private String stickerCategory;
    private String stickerName;
    /**
     * Stored by its name; a null state stays null both ways.
     */
    private State state;
    /**
     * Stored as its JSON text and parsed again when read.
     */
    private JSONObject customData;

    public String getId() {
        return a;
    }

    public String getConversationId() {
        return c;
    }

    public String getText() {
        return n;
    }

    public Type getType() {
        return m;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getImageRatio() {
        return imageRatio;
    }

    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getStickerCategory() {
        return stickerCategory;
    }

    public void setStickerCategory(String stickerCategory) {
        this.stickerCategory = stickerCategory;
    }

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }
}
