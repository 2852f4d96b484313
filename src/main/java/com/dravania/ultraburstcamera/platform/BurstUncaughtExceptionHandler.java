/*
 * An uncaught-exception handler whose method ignores the thread and throwable it is given; the
 * application installs it as the default for all threads.
 */
package com.dravania.ultraburstcamera.platform;

public class BurstUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    public BurstUncaughtExceptionHandler() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    }
}
