package org.talend.repository.svnprovider.ui.dialog;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.general.Project;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.svnprovider.SvnHandler;
import org.talend.repository.ui.views.IRepositoryView;
import org.tigris.subversion.javahl.DirEntry;

/**
 * Branch chooser of the copy to another branch action: the branch dialog in copy mode, carrying
 * the selected repository items to the folder chooser.
 */
public class SVNMultiSwitchDialog extends SVNSwitchDialog {

    public SVNMultiSwitchDialog(Shell parentShell, IRepositoryView view, List<DirEntry> dirEntryList, Project project,
            SvnHandler svnHandler, boolean isSwitch, boolean isForCopy, IStructuredSelection selection) {
        super(parentShell, view, dirEntryList, project, svnHandler, isSwitch, isForCopy);
        setSelection(selection);
        // the action enables itself on one selected repository node only
        if (selection != null && selection.getFirstElement() instanceof RepositoryNode) {
            setSelectedNode((RepositoryNode) selection.getFirstElement());
        }
    }
}
