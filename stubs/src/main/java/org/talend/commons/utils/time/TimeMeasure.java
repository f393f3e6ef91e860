// Stand-in for the host's time measure: steps of named timers, printed with the time since the last step when
// display is on.
package org.talend.commons.utils.time;

import java.util.HashMap;
import java.util.Map;

public final class TimeMeasure {

    public static boolean display;

    private static final Map<String, Long> LAST = new HashMap<>();

    private TimeMeasure() {
    }

    /** @return the milliseconds since the previous step of the timer (or since its first step) */
    public static synchronized long step(String idTimer, String stepName) {
        long now = System.currentTimeMillis();
        Long last = LAST.put(idTimer, now);
        long elapsed = last == null ? 0 : now - last;
        if (display) {
            System.out.println(idTimer + " > " + stepName + ": " + elapsed + " ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return elapsed;
    }
}
