// Stand-in for EGit's index-diff listener: told of the new working-tree state of a repository.
package org.eclipse.egit.core.internal.indexdiff;

import org.eclipse.jgit.lib.Repository;

public interface IndexDiffChangedListener {

    void indexDiffChanged(Repository repository, IndexDiffData indexDiffData);
}
