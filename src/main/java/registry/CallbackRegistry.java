/*
 * Keeps one static, thread-safe map shared by every client in the process, so the test harness
 * clears it after each test to stop a listener from one test hearing replies in the next.
 */
package registry;

import com.stringee.listener.StatusListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CallbackRegistry {
    // The status listeners waiting for a reply, by the requestId of their request
    public static final Map<Integer, StatusListener> statusListeners = new ConcurrentHashMap<>();
}
