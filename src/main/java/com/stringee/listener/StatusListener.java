/*
 * Declares a success-or-error callback pair with no result value, with a StringeeError on failure.
 */
package com.stringee.listener;

import com.stringee.exception.StringeeError;

/** Hears the outcome of a request that returns nothing else. */
public interface StatusListener {
    void onSuccess();

    void onError(StringeeError error);
}
