// Stand-in for the host's quote helpers of values written in code.
package org.talend.core.utils;

public final class TalendQuoteUtils {

    private TalendQuoteUtils() {
    }

    /** The text without the double quotes around it, if it has both. */
    public static String removeQuotes(String text) {
        if (text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    /** The text in double quotes, unless it already has both; null stays null. */
    public static String addQuotesIfNotExist(String text) {
        if (text == null) {
            return null;
        }
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
            return text;
        }
        return "\"" + text + "\""; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
