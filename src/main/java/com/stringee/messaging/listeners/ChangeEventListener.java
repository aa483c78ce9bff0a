/*
 * Declares a single callback that receives one StringeeChange for each change.
 */
package com.stringee.messaging.listeners;

import com.stringee.messaging.StringeeChange;

/** Hears each change made to a conversation or message. */
public interface ChangeEventListener {
    void onChangeEvent(StringeeChange change);
}
