/*
 * Declares two callbacks: a topic message with its sender id and JSON data, and an incoming
 * StringeeCall2.
 */
package com.stringee.listener;

import com.stringee.call.StringeeCall2;

import org.json.JSONObject;

/** Hears what the server pushes over the client's connection. */
public interface StringeeConnectionListener {
    void onTopicMessage(String fromId, JSONObject data);

    void onIncomingCall2(StringeeCall2 call);
}
