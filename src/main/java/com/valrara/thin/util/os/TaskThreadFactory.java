/*
 * Creates plain threads named with a fixed prefix and a counter that starts at 1. The one factory
 * serves every pool, so numbers rise across all of them.
 */
package com.valrara.thin.util.os;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class TaskThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "FLockerTask #" + threadNumber.getAndIncrement());
        return thread;
    }
}
