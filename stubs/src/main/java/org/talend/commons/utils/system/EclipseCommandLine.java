// Stand-in for the host's command-line helper: reads the value that follows an argument of the program's
// command line, which Eclipse keeps one argument a line in the eclipse.commands property.
package org.talend.commons.utils.system;

public class EclipseCommandLine {

    /** The value following the argument, or null when the argument is absent. */
    public static String getEclipseArgument(String argument) {
        String[] arguments = System.getProperty("eclipse.commands", "").split("\\R"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        for (int i = 0; i < arguments.length - 1; i++) {
            if (argument.equals(arguments[i])) {
                return arguments[i + 1];
            }
        }
        return null;
    }
}
