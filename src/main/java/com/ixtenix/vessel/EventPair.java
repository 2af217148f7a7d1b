package com.ixtenix.vessel;

/**
 * An event type with its object. Equal pairs have equal types and equal objects.
 */
public class EventPair {
    private final int mEventType;
    private final Object mObject;

    public EventPair(int eventType, Object object) {
        mEventType = eventType;
        mObject = object;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EventPair)) {
            return false;
        }
        EventPair other = (EventPair) o;
        return mEventType == other.mEventType
                && (mObject == null ? other.mObject == null : mObject.equals(other.mObject));
    }

    @Override
    public int hashCode() {
        return 31 * mEventType + (mObject == null ? 0 : mObject.hashCode());
    }
}
