// Stand-in for the host's helpers on repository queries.
package org.talend.core.model.metadata;

public final class QueryUtil {

    private QueryUtil() {
    }

    /** The query as a component parameter holds it: in double quotes, added when missing. */
    public static String checkAndAddQuotes(String query) {
        if (query == null) {
            return null;
        }
        String trimmed = query.trim();
        if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
            return trimmed;
        }
        return "\"" + trimmed + "\""; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
