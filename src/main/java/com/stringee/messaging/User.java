/*
 * Holds a user's id and name, as ConversationDatabase.getUser reads them from its users table.
 */
package com.stringee.messaging;

/** A user as the local store holds it. */
public class User {
    public String id;
    public String name;
}
