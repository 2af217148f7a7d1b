package com.ixtenix.talkingfriends.event;

/**
 * Stand-in for the maker's event listener.
 */
public interface EventListener {
    void onEvent(int eventType, Object object);
}
