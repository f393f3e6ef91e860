// Stand-in for the host's named timers: measures the time between start and stop and prints it.
package org.talend.commons.utils;

import java.io.PrintWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Timer {

    private static final Map<String, Timer> TIMERS = new ConcurrentHashMap<>();

    private final String name;

    private long start;

    private long total;

    private Timer(String name) {
        this.name = name;
    }

    public static Timer getTimer(String name) {
        return TIMERS.computeIfAbsent(name, Timer::new);
    }

    public void start() {
        start = System.currentTimeMillis();
    }

    public void stop() {
        total = System.currentTimeMillis() - start;
    }

    public void print(PrintWriter writer) {
        writer.println(name + ": " + total + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Prints the measured time on the standard output. */
    public void print() {
        System.out.println(name + ": " + total + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void clear() {
        start = 0;
        total = 0;
    }
}
