package com.wn.log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the maker's logger (not available here): hands each message on to
 * java.util.logging. A message is formatted with String.format only when arguments are given.
 */
public final class WNLogger {

    private final Logger logger;

    WNLogger(final String name) {
        logger = Logger.getLogger(name);
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public void trace(final String message, final Object... args) { log(Level.FINEST, message, args); }
    public void debug(final String message, final Object... args) { log(Level.FINE, message, args); }
    public void info(final String message, final Object... args) { log(Level.INFO, message, args); }
    public void warn(final String message, final Object... args) { log(Level.WARNING, message, args); }
    public void error(final String message, final Object... args) { log(Level.SEVERE, message, args); }
    public void fatal(final String message, final Object... args) { log(Level.SEVERE, message, args); }

    public void trace(final String message, final Throwable t) { logger.logp(Level.FINEST, logger.getName(), null, message, t); }
    public void debug(final String message, final Throwable t) { logger.logp(Level.FINE, logger.getName(), null, message, t); }
    public void info(final String message, final Throwable t) { logger.logp(Level.INFO, logger.getName(), null, message, t); }
    public void warn(final String message, final Throwable t) { logger.logp(Level.WARNING, logger.getName(), null, message, t); }
    public void error(final String message, final Throwable t) { logger.logp(Level.SEVERE, logger.getName(), null, message, t); }
    public void fatal(final String message, final Throwable t) { logger.logp(Level.SEVERE, logger.getName(), null, message, t); }

    private void log(final Level level, final String message, final Object[] args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        String text = message;
        if (args != null && args.length > 0) {
            try {
                text = String.format(message, args);
            } catch (final IllegalFormatException e) {
                // a format that does not fit its arguments is logged as it is, with the arguments
                text = message + " " + Arrays.deepToString(args);
            }
        }
        logger.logp(level, logger.getName(), null, text);
    }
}
