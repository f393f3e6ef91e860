/*
 * Dialog for picking an item to compare, in two modes. Built from a repository type, it shows the
 * inherited repository tree. Built from a list of item files with outOfProject set, it shows those
 * files through the Git content and label providers. On OK, the first selected element, if it is a
 * File, is kept for getSelectedFile.
 */
package org.talend.repository.gitprovider.ui.compare;

import java.io.File;
import java.util.List;

import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.tis.showchanges.ui.dialog.IRepositorySelectionGitDialog;
import org.talend.repository.remoteprovider.ui.dialog.repository.RemoteRepositorySelectionDialog;

public class GitRepositorySelectionDialog extends RemoteRepositorySelectionDialog implements IRepositorySelectionGitDialog {

    private File selectedFile;

    private List<File> itemFiles;

    public GitRepositorySelectionDialog(Shell parentShell, ERepositoryObjectType repositoryType) {
        super(parentShell, repositoryType);
    }

    /**
     * The list is read only in createTreeViewer, and only when outOfProject is true.
     */
    public GitRepositorySelectionDialog(Shell parentShell, List<File> itemFiles, boolean outOfProject) {
        super(parentShell);
        this.itemFiles = itemFiles;
        setOutOfProject(outOfProject);
    }

    public File getSelectedFile() {
        return this.selectedFile;
    }

    protected void setSelectedFile(File selectedFile) {
        this.selectedFile = selectedFile;
    }

    @Override
    protected TreeViewer createTreeViewer(Composite parent) {
        TreeViewer repoTreeViewer = super.createTreeViewer(parent);
        if (isOutOfProject()) {
            repoTreeViewer.setContentProvider(new GitRepositorySelectionTreeContentProvider(getProject()));
            repoTreeViewer.setLabelProvider(new GitRepositorySelectionTreeLabelProvider());
            repoTreeViewer.setInput(itemFiles);
        }
        return repoTreeViewer;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        TreeSelection selection = (TreeSelection) getTreeViewer().getSelection();
        // A selection that is not a file leaves selectedFile as it was, which is null if it was
        // never set.
        if (selection.getFirstElement() instanceof File) {
            setSelectedFile((File) selection.getFirstElement());
        }
        super.okPressed();
    }

}
