// Stand-in for the host's text helpers on the quoted values of parameters.
package org.talend.core.model.utils;

public final class TalendTextUtils {

    private TalendTextUtils() {
    }

    /** The text without one pair of surrounding double or single quotes. */
    public static String removeQuotes(String text) {
        if (text != null && text.length() >= 2) {
            char first = text.charAt(0);
            char last = text.charAt(text.length() - 1);
            if ((first == '"' && last == '"') || (first == '\'' && last == '\'')) {
                return text.substring(1, text.length() - 1);
            }
        }
        return text;
    }

    public static String addQuotes(String text) {
        return "\"" + text + "\""; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
