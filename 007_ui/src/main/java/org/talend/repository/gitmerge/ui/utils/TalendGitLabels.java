package org.talend.repository.gitmerge.ui.utils;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jgit.lib.Repository;

/**
 * The label of a repository: the name of its work tree folder, then its current branch.
 */
public final class TalendGitLabels {

    private TalendGitLabels() {
    }

    /** The label; the name alone when the branch can't be read. */
    public static StyledString getStyledLabelSafe(Repository repository) {
        StyledString label = new StyledString(repository.isBare() ? repository.getDirectory().getName()
                : repository.getWorkTree().getName());
        try {
            String branch = repository.getBranch();
            if (branch != null) {
                label.append(" [" + branch + "]", StyledString.DECORATIONS_STYLER); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (Exception e) {
            // the name alone
        }
        return label;
    }
}
