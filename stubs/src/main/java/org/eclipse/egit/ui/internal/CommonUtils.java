// Stand-in for EGit's common helpers: the ascending order of strings (ignoring case, then by case).
package org.eclipse.egit.ui.internal;

import java.util.Comparator;

public final class CommonUtils {

    public static final Comparator<String> STRING_ASCENDING_COMPARATOR = String.CASE_INSENSITIVE_ORDER
            .thenComparing(Comparator.naturalOrder());

    private CommonUtils() {
    }
}
