package de.torrino.autocad;

import java.util.concurrent.ThreadFactory;

import unnamed.Settings;

/**
 * Thread factory which sets the context class loader of the threads it creates.
 */
final class ContextThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        // The thread is created without a name, daemon flag or priority of its own, so it takes
        // the defaults of the thread that creates it.
        Thread worker = new Thread(runnable);
        // Pool threads get this class loader instead of whichever loader the creating thread
        // happens to have.
        worker.setContextClassLoader(Settings.getClassLoader());
        return worker;
    }
}
