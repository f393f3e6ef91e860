// Stand-in for the host's filter of the trees that review repository items: the parts declare them on
// org.talend.core.repository.repository_content (element "reviewFilter", attribute "class").
package org.talend.core.model.repository;

import org.eclipse.jface.viewers.Viewer;

public interface IRepositoryReviewFilter {

    /** Whether the element stays shown in the tree of that kind of review. */
    boolean filter(Viewer viewer, Object parentElement, Object element, String reviewType);
}
