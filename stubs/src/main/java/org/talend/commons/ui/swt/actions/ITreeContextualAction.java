// Stand-in for the host's tree contextual action: a JFace action that the host inits with the tree's selection.
package org.talend.commons.ui.swt.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public interface ITreeContextualAction extends IAction {

    void init(TreeViewer viewer, IStructuredSelection selection);
}
