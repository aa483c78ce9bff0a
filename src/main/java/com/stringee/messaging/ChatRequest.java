/*
 * Holds a routed chat request's conversation, customer, agent and channel. The channel is parsed
 * from its name by ChannelType.getType, and State names the agent's answer.
 */
package com.stringee.messaging;

/** A live-chat request routed to this agent. */
public class ChatRequest {
    public enum ChannelType {
        LIVECHAT, FACEBOOK, EMAIL;

        // The channel of that name, whatever its case; LIVECHAT when the name is unknown or empty
        public static ChannelType getType(String name) {
            for (ChannelType type : values()) {
                // equalsIgnoreCase is false for null, so a null name also falls through to
                // LIVECHAT, while "Email" gives EMAIL.
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return LIVECHAT;
        }
    }

    public enum State {
        ACCEPTED, REJECTED
    }

    public String conversationId;
    public String customerId;
    public String userId;
    public String customerName;
    public ChannelType channelType;
}
