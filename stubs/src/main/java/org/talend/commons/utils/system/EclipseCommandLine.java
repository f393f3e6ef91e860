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

    /**
     * Sets (or, with delete, removes) an argument of the command line the program restarts with, kept in the
     * eclipse.exitdata property one argument a line.
     */
    public static void updateOrCreateExitDataPropertyWithCommand(String command, String value, boolean delete,
            boolean withoutValue) {
        java.util.List<String> arguments = new java.util.ArrayList<>(java.util.Arrays.asList(
                System.getProperty("eclipse.exitdata", "").split("\\R"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        arguments.removeIf(String::isEmpty);
        int index = arguments.indexOf(command);
        if (index >= 0) {
            arguments.remove(index);
            if (!withoutValue && index < arguments.size()) {
                arguments.remove(index);
            }
        }
        if (!delete) {
            arguments.add(command);
            if (!withoutValue && value != null) {
                arguments.add(value);
            }
        }
        System.setProperty("eclipse.exitdata", String.join("\n", arguments)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static void updateOrCreateExitDataPropertyWithCommand(String command, String value, boolean delete) {
        updateOrCreateExitDataPropertyWithCommand(command, value, delete, false);
    }
}
