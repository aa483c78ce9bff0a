/*
 * Holds a conversation's id, its owner's id, and its last message's id, text and type, plus the
 * ended flag; ConversationDatabase and GetConversationHandler fill it.
 */
package com.stringee.messaging;

/** A conversation as its owner sees it, with a preview of its last message. */
public class Conversation {
    public String id;
    // The user whose copy this is
    public String userId;
    public String lastMsgId;
    // Ended
    public boolean B;
    // The last message's text and type
    public String n;
    public Message.Type p;

    public String getLastMsgId() {
        return lastMsgId;
    }

    public boolean isEnded() {
        return B;
    }
}
