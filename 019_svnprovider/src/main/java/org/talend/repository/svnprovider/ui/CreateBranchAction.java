/*
 * Tree-viewer action that creates a new SVN branch by asking for a name, making a folder under the
 * repository's branches directory and copying each top-level entry of trunk into it. run handles
 * the dialog and the user feedback. generatePath derives the URLs, makes the SVN calls, and uses
 * the created flag to report whether all of them succeeded.
 */
package org.talend.repository.svnprovider.ui;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.exception.ExceptionHandler;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;
import org.talend.core.model.general.Project;
import org.talend.repository.ProjectManager;
import org.talend.repository.remoteprovider.ProjectUrlHelper;
import org.talend.repository.svnprovider.SvnHandler;
import org.tigris.subversion.javahl.ClientException;
import org.tigris.subversion.javahl.DirEntry;

public class CreateBranchAction extends SelectionProviderAction {

    private Shell shell;

    private String folderName;

    private Project project;

    private TreeViewer treeViewer;

    private SvnHandler svnHandler;

    /**
     * Reset before each attempt and set only after the folder and every copy succeed, so it
     * decides whether the success message appears.
     */
    private boolean created;

    public CreateBranchAction(TreeViewer treeViewer, String text, Shell shell, Project project, SvnHandler svnHandler) {
        super(treeViewer, text);
        this.shell = shell;
        this.treeViewer = treeViewer;
        this.project = project;
        this.svnHandler = svnHandler;
    }

    @Override
    public void run() {
        TreeSelection selection = (TreeSelection) treeViewer.getSelection();

        InputDialog dialog = new InputDialog(shell, "Create a new branch", "Input branch name", "", null);
        if (dialog.open() == InputDialog.OK) {
            folderName = dialog.getValue();
            created = false;
            // The branch is created only when the selected tree element is a DirEntry; the tree is
            // refreshed either way.
            if (selection.getFirstElement() instanceof DirEntry) {
                generatePath(folderName);
            }
            treeViewer.refresh();
            if (created) {
                MessageBox box = new MessageBox(Display.getCurrent().getActiveShell(), 48);
                box.setText("Success");
                box.setMessage("Branch has been created successfully!");
                box.open();
            }
        }
    }

    private void generatePath(String folderName) {
        // An empty or null name creates nothing and leaves created false.
        if ("".equals(folderName) || folderName == null) {
            return;
        }
        // project url
        String urlPath = ProjectManager.getInstance().getCurrentBranchURL(project);
        try {
            urlPath = ProjectUrlHelper.fromUrl(urlPath).getLocation();
        } catch (PersistenceException e) {
            MessageBoxExceptionHandler.process(e);
            return;
        }
        // cut the url down to the repository root, before trunk, branches or tags
        if (urlPath.contains("/trunk") || urlPath.contains("/tags") || urlPath.contains("/branches")) {

            String[] urlEles = urlPath.split("/");
            String tempUrl = "";
            for (int i = 0; i < urlEles.length; i++) {
                if (urlEles[i].equals("trunk") || urlEles[i].equals("branches") || urlEles[i].equals("tags")) {
                    urlPath = tempUrl;
                    break;
                } else {
                    tempUrl = new StringBuilder().append(tempUrl).append(urlEles[i]).append("/").toString();
                }
            }
        }
        // Both paths are appended directly to urlPath, relying on the trailing slash that the
        // truncation leaves.
        String trunkPath = new StringBuilder().append(urlPath).append("trunk").toString();
        String branchesPath = new StringBuilder().append(urlPath).append("branches").append("/").append(folderName).toString();

        String[] url = { branchesPath };

        try {
            // The steps run in order and stop at the first ClientException, which is reported; a
            // folder created before a failed copy stays on the server.
            svnHandler.mkdir(url, "");
            DirEntry[] entrys = svnHandler.list(trunkPath);
            for (DirEntry dirEntry : entrys) {
                svnHandler.copy(new StringBuilder().append(trunkPath).append("/").append(dirEntry.getPath()).toString(),
                        branchesPath, -1L);
            }
            created = true;

        } catch (ClientException e) {
            ExceptionHandler.process(e);
        }
    }

}
