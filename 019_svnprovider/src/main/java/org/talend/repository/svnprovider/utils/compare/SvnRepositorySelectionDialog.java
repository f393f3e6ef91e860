/*
 * Repository selection dialog that has a second, SVN mode in which the tree shows a given list of
 * SVN entries instead of the repository. The three-argument constructor turns that mode on from
 * isSVNCompare and stores the list. createTreeViewer then installs SVN content and label providers
 * on it. On OK, a selected DirEntry is stored for the caller to read back through
 * getSelectedEntry.
 */
package org.talend.repository.svnprovider.utils.compare;

import java.util.List;

import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.tis.showchanges.ui.dialog.IRepositorySelectionSvnDialog;
import org.talend.repository.remoteprovider.ui.dialog.repository.RemoteRepositorySelectionDialog;
import org.talend.repository.svnprovider.ui.dialog.SvnRepositorySelectionTreeContentProvider;
import org.talend.repository.svnprovider.ui.dialog.SvnRepositorySelectionTreeLabelProvider;
import org.tigris.subversion.javahl.DirEntry;

public class SvnRepositorySelectionDialog extends RemoteRepositorySelectionDialog implements IRepositorySelectionSvnDialog {

    protected DirEntry selectedEntry;

    protected List<DirEntry> svndirEntryList;

    /**
     * Leaves svndirEntryList null. The tree is then built entirely by the superclass.
     */
    public SvnRepositorySelectionDialog(Shell parent, ERepositoryObjectType repositoryObjectType) {
        super(parent, repositoryObjectType);
    }

    public SvnRepositorySelectionDialog(Shell parent, List<DirEntry> svndirEntryList, boolean isSVNCompare) {
        super(parent);
        setOutOfProject(isSVNCompare);
        this.svndirEntryList = svndirEntryList;
    }

    public DirEntry getSelectedEntry() {
        return this.selectedEntry;
    }

    public void setSelectedEntry(DirEntry selectedEntry) {
        this.selectedEntry = selectedEntry;
    }

    @Override
    protected TreeViewer createTreeViewer(Composite parent) {
        // The superclass viewer is built first. In SVN mode only its providers and input are
        // replaced, so other viewer setup is kept.
        TreeViewer repoTreeViewer = super.createTreeViewer(parent);

        if (isOutOfProject()) {
            repoTreeViewer.setContentProvider(new SvnRepositorySelectionTreeContentProvider(getProject(), null, true));
            repoTreeViewer.setLabelProvider(new SvnRepositorySelectionTreeLabelProvider(true));
            repoTreeViewer.setInput(svndirEntryList);
        }

        return repoTreeViewer;
    }

    protected void okPressed() {
        TreeSelection selection = (TreeSelection) getTreeViewer().getSelection();
        // Only the first selected element is used. A selection that is not a DirEntry leaves the
        // previously stored entry unchanged.
        if (selection.getFirstElement() instanceof DirEntry) {
            setSelectedEntry((DirEntry) selection.getFirstElement());
        }

        // The entry is stored before handing on to the superclass, so it is already set by the
        // time the dialog returns.
        super.okPressed();
    }
}
