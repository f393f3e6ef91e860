/*
 * A DefaultMatchEngine run with whatever object matcher and comparison factory it is given, marked
 * as one of this part's engines.
 */
package org.talend.repository.gitmerge.ui.compare.emf.match;

import org.eclipse.emf.compare.match.DefaultMatchEngine;
import org.eclipse.emf.compare.match.IComparisonFactory;
import org.eclipse.emf.compare.match.eobject.IEObjectMatcher;

/**
 * The match engine of component kit connections.
 */
public class TacokitMatchEngine extends DefaultMatchEngine implements ITalendEmfMatchEngine {

    public TacokitMatchEngine(IEObjectMatcher matcher, IComparisonFactory comparisonFactory) {
        super(matcher, comparisonFactory);
    }
}
