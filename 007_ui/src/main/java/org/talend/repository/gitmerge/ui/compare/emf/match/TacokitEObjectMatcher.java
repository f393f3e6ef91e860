package org.talend.repository.gitmerge.ui.compare.emf.match;

import java.util.Iterator;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.match.eobject.IEObjectMatcher;
import org.eclipse.emf.ecore.EObject;

/**
 * The object matcher of component kit connections: the objects are matched by the delegate (by name, through the
 * connection).
 */
public class TacokitEObjectMatcher implements ITalendEmfEObjectMatcher {

    private final IEObjectMatcher delegate;

    public TacokitEObjectMatcher(IEObjectMatcher delegate) {
        this.delegate = delegate;
    }

    @Override
    public void createMatches(Comparison comparison, Iterator<? extends EObject> leftEObjects,
            Iterator<? extends EObject> rightEObjects, Iterator<? extends EObject> originEObjects, Monitor monitor) {
        delegate.createMatches(comparison, leftEObjects, rightEObjects, originEObjects, monitor);
    }
}
