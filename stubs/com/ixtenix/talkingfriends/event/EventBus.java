/*
 * fireEvent dispatches over a copy, so a listener added during an event first hears the next one.
 */
package com.ixtenix.talkingfriends.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's event bus: listeners by event type, called in the order they were added.
 */
public class EventBus {
    private static final EventBus instance = new EventBus();
    private final Map<Integer, List<EventListener>> listeners = new HashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public synchronized void addListener(int eventType, EventListener listener) {
        List<EventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventType, list);
        }
        list.add(listener);
    }

    public void fireEvent(int eventType, Object object) {
        List<EventListener> list;
        synchronized (this) {
            list = new ArrayList<>(listeners.getOrDefault(eventType, new ArrayList<EventListener>()));
        }
        for (EventListener listener : list) {
            listener.onEvent(eventType, object);
        }
    }
}
