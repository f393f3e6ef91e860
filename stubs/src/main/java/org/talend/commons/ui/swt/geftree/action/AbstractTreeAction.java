// Stand-in for the host's figure tree: an action on the selected branch, enabled as the action decides.
package org.talend.commons.ui.swt.geftree.action;

import org.eclipse.jface.action.Action;
import org.talend.commons.ui.swt.geftree.figure.TreeBranch;

public abstract class AbstractTreeAction extends Action {

    private TreeBranch selection;

    public AbstractTreeAction() {
        super();
    }

    public AbstractTreeAction(String id, String label) {
        super(label);
        setId(id);
    }

    public TreeBranch getSelection() {
        return selection;
    }

    /** Takes the selected branch and works out whether the action applies to it. */
    public void init(TreeBranch branch) {
        this.selection = branch;
        setEnabled(calcEnable());
    }

    public abstract boolean calcEnable();
}
