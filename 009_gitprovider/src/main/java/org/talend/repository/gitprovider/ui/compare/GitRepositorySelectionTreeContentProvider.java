package org.talend.repository.gitprovider.ui.compare;

import org.talend.core.model.general.Project;
import org.talend.repository.remoteprovider.ui.dialog.repository.RepositorySelectionTreeContentProvider;

/**
 * The item files of a branch checkout, listed flat: each file of the input is a top element with no parent in the
 * tree.
 */
public class GitRepositorySelectionTreeContentProvider extends RepositorySelectionTreeContentProvider {

    public GitRepositorySelectionTreeContentProvider(Project project) {
        super(project);
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }
}
