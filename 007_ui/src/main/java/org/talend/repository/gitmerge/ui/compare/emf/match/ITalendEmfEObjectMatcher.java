package org.talend.repository.gitmerge.ui.compare.emf.match;

import org.eclipse.emf.compare.match.eobject.IEObjectMatcher;

/**
 * Marks the object matchers of this part.
 */
public interface ITalendEmfEObjectMatcher extends IEObjectMatcher {
}
