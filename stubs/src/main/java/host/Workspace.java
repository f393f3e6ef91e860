// Stand-in for the host's workspace: the folder holding one sub-folder per local project (named by its
// technical label). Set by the launcher (--workspace) or the system property host.workspace.
package host;

import java.io.File;

public final class Workspace {

    private static File root;

    private Workspace() {
    }

    public static synchronized File getRoot() {
        if (root == null) {
            root = new File(System.getProperty("host.workspace", "workspace")).getAbsoluteFile(); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return root;
    }

    /** Whether a folder was set, or named by the system property. */
    public static synchronized boolean isChosen() {
        return root != null || System.getProperty("host.workspace") != null; //$NON-NLS-1$
    }

    public static synchronized void setRoot(File folder) {
        root = folder.getAbsoluteFile();
    }

    public static File projectFolder(String technicalLabel) {
        return new File(getRoot(), technicalLabel);
    }
}
