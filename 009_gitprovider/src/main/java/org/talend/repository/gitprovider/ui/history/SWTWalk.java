/*
 * Makes every commit this PlotWalk creates an SWTCommit, so the walk's plotting code works on that
 * commit type.
 */
package org.talend.repository.gitprovider.ui.history;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revplot.PlotWalk;
import org.eclipse.jgit.revwalk.RevCommit;

class SWTWalk extends PlotWalk {
  SWTWalk(Repository repo) {
    super(repo);
  }

  @Override
  protected RevCommit createCommit(AnyObjectId id) {
    return new SWTCommit(id, this);
  }
}
