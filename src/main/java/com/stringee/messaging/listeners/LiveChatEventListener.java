/*
 * Declares callbacks for a new ChatRequest, for one accepted or rejected on another device, and
 * for a conversation ended along with the User who ended it.
 */
package com.stringee.messaging.listeners;

import com.stringee.messaging.ChatRequest;
import com.stringee.messaging.Conversation;
import com.stringee.messaging.User;

/** Hears the live-chat requests routed to this agent and how they end. */
public interface LiveChatEventListener {
    void onReceiveChatRequest(ChatRequest request);

    void onHandleOnAnotherDevice(ChatRequest request, ChatRequest.State state);

    void onConversationEnded(Conversation conversation, User endedBy);
}
