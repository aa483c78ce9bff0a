/*
 * Makes onSuccess mandatory and onError an empty default, so an error sent to a listener that does
 * not override it is dropped.
 */
package com.stringee.messaging.listeners;

import com.stringee.exception.StringeeError;

/** Hears the result of a request; a caller that needs no error may leave onError out. */
public abstract class CallbackListener<T> {
    public abstract void onSuccess(T result);

    public void onError(StringeeError error) {
    }
}
