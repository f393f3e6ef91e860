// Stand-in for the host's helpers on job ids. An id of another project is written "projectLabel:itemId".
package org.talend.core.model.process;

public final class ProcessUtils {

    private static final String SEPARATOR = ":"; //$NON-NLS-1$

    private ProcessUtils() {
    }

    /** The project label of an id written "projectLabel:itemId", or null for a plain id. */
    public static String getProjectLabelFromItemId(String id) {
        if (id == null || !id.contains(SEPARATOR)) {
            return null;
        }
        return id.substring(0, id.indexOf(SEPARATOR));
    }

    /** The id without its project label. */
    public static String getPureItemId(String id) {
        if (id == null || !id.contains(SEPARATOR)) {
            return id;
        }
        return id.substring(id.indexOf(SEPARATOR) + 1);
    }

    /** True when both ids name the same item; with ignoreProject the project labels are dropped first. */
    public static boolean isSameProperty(String id1, String id2, boolean ignoreProject) {
        if (id1 == null || id2 == null) {
            return false;
        }
        if (ignoreProject) {
            return getPureItemId(id1).equals(getPureItemId(id2));
        }
        return id1.equals(id2);
    }

    /** The stand-in builds no job model only to follow dependencies, so it keeps no such "fake" job to clear. */
    public static void clearFakeProcesses() {
    }
}
