/*
 * Keeps one static event listener, and each register call replaces the previous one.
 */
package core;

import tracking.EventListener;

public class EventRegistry {
    private static EventListener listener;

    public static void register(EventListener eventListener) {
        listener = eventListener;
    }
}
