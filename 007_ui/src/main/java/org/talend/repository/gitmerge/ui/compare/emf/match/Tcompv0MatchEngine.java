/*
 * Match engine that adds nothing to DefaultMatchEngine: both constructors pass their arguments
 * straight to super and match simply delegates, so its results depend entirely on the object
 * matcher, the resource matcher and the comparison factory it is built with.
 */
package org.talend.repository.gitmerge.ui.compare.emf.match;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.match.DefaultMatchEngine;
import org.eclipse.emf.compare.match.IComparisonFactory;
import org.eclipse.emf.compare.match.eobject.IEObjectMatcher;
import org.eclipse.emf.compare.match.resource.IResourceMatcher;
import org.eclipse.emf.compare.scope.IComparisonScope;

public class Tcompv0MatchEngine extends DefaultMatchEngine implements ITalendEmfMatchEngine {

    public Tcompv0MatchEngine(IEObjectMatcher matcher, IComparisonFactory comparisonFactory) {
        super(matcher, comparisonFactory);
    }

    public Tcompv0MatchEngine(IEObjectMatcher eObjectMatcher, IResourceMatcher resourceMatcher,
            IComparisonFactory comparisonFactory) {
        super(eObjectMatcher, resourceMatcher, comparisonFactory);
    }

    @Override
    public Comparison match(IComparisonScope scope, Monitor monitor) {
        return super.match(scope, monitor);
    }

}
