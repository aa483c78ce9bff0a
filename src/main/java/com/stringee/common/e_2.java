/*
 * Offers one static check for a null or zero-length string; a string of spaces counts as text.
 */
package com.stringee.common;

public class e_2 {
    // True when the text is null or empty
    public static boolean b(String text) {
        return text == null || text.isEmpty();
    }
}
