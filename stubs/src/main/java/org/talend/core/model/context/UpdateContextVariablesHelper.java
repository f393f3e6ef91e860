// Stand-in for the host's helper that renames variables in expressions.
package org.talend.core.model.context;

public final class UpdateContextVariablesHelper {

    private static final String SPECIAL_CHARS = "\\.[]{}()*+?^$|"; //$NON-NLS-1$

    private UpdateContextVariablesHelper() {
    }

    /** Escapes the regular-expression characters of a name, so "row1.id" matches only itself. */
    public static String replaceSpecialChar(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (SPECIAL_CHARS.indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
