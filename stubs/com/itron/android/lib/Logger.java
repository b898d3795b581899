/*
 * Stand-in for the logger of the itron card-reader SDK (com.itron.android.lib.Logger), which cannot
 * be had: one logger per class whose debug switch the app turns on.
 */
package com.itron.android.lib;

import java.util.HashMap;
import java.util.Map;

public class Logger {
    private static final Map<Class<?>, Logger> loggers = new HashMap<>();
    private boolean debug;

    public static synchronized Logger getInstance(Class<?> cls) {
        Logger logger = loggers.get(cls);
        if (logger == null) {
            logger = new Logger();
            loggers.put(cls, logger);
        }
        return logger;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
