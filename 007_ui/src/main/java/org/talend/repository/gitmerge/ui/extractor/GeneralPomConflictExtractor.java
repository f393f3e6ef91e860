/*
 * Decides whether a conflict on a general file can be handled, accepting only a pom.xml under
 * poms/jobs/ of the project. checkSupportManually requires the GENERAL_FILE repository type and
 * drops the first path segment, which it treats as the project folder. It then matches the
 * remaining path against the stored prefix and compares the last segment with pom.xml, ignoring
 * case. getOrder ranks this extractor one step after its XML parent.
 */
package org.talend.repository.gitmerge.ui.extractor;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.automerge.context.IAutoMergeContext;
import org.talend.repository.gitmerge.automerge.extractor.XmlConflictExtractor;
import org.talend.repository.gitmerge.items.AbstractConflictItem;
import org.talend.repository.gitmerge.ui.items.GeneralConflictItem;

/**
 * Resolve the conflict of pom.xml files of general files located under poms/jobs/ of the project.
 *
 */
public class GeneralPomConflictExtractor extends XmlConflictExtractor {

    private final IPath prefix = new Path("poms/jobs/"); //$NON-NLS-1$

    public boolean checkSupportManually(IProgressMonitor monitor, IAutoMergeContext context, AbstractConflictItem conflictItem) {
        if (conflictItem != null && ERepositoryObjectType.GENERAL_FILE.equals(conflictItem.getRepositoryObjectType())) {
            String conflictPath = ((GeneralConflictItem) conflictItem).getConflictPath();
            if (conflictPath != null) {
                IPath path = new Path(conflictPath);
                // At least two segments are required so that a path is left after the first is
                // dropped; "p/poms/jobs/a/pom.xml" becomes "poms/jobs/a/pom.xml" and matches,
                // while a lone "pom.xml" returns false.
                if (1 < path.segmentCount()) {
                    // drop the leading project segment
                    path = path.removeFirstSegments(1);
                    if (prefix.isPrefixOf(path) && path.lastSegment().equalsIgnoreCase("pom.xml")) { //$NON-NLS-1$
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public double getOrder() {
        return super.getOrder() + 1d;
    }
}
