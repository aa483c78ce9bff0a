/*
 * Pairs an UPDATE or DELETE kind with the changed object, typed only as Object, both fixed when
 * built; a ChangeEventListener receives it.
 */
package com.stringee.messaging;

/** A change to a conversation or message: what changed and how. */
public class StringeeChange {
    public enum Type {
        UPDATE, DELETE
    }

    private final Type type;
    private final Object object;

    public StringeeChange(Type type, Object object) {
        this.type = type;
        this.object = object;
    }

    public Type getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
