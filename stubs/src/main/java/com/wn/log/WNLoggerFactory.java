package com.wn.log;

/**
 * Stand-in for the maker's logger factory (not available here): one {@link WNLogger} per name,
 * backed by the java.util.logging logger of that name.
 */
public final class WNLoggerFactory {

    private WNLoggerFactory() {
    }

    public static WNLogger getLogger(final String name) {
        return new WNLogger(name);
    }
}
