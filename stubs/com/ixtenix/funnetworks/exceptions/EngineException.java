package com.ixtenix.funnetworks.exceptions;

/**
 * Stand-in for the maker's engine exception: an error reported by the engine, with the engine's
 * own stack trace in its message.
 */
public class EngineException extends RuntimeException {
    private EngineException(String message) {
        super(message);
    }

    public static EngineException getEngineException(String message, String stacktrace) {
        return new EngineException(message + "\n" + stacktrace);
    }
}
