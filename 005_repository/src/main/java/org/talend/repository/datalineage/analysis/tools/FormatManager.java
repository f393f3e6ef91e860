package org.talend.repository.datalineage.analysis.tools;

/**
 * Formats long values for the tooltips of the analysis tree.
 */
public final class FormatManager {

    private FormatManager() {
    }

    /**
     * Indents every line of the text by the given number of spaces; null gives "".
     */
    public static String formatString(String text, int indent) {
        if (text == null) {
            return ""; //$NON-NLS-1$
        }
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < indent; i++) {
            prefix.append(' ');
        }
        StringBuilder sb = new StringBuilder();
        String[] lines = text.split("\r?\n", -1); //$NON-NLS-1$
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(prefix).append(lines[i]);
        }
        return sb.toString();
    }
}
