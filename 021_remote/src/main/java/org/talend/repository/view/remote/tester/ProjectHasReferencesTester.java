/*
 * Property tester whose projectHasReferences property is true whenever the current project is not
 * local. Any other property name fails an assertion.
 */
package org.talend.repository.view.remote.tester;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Assert;
import org.talend.repository.ProjectManager;

public class ProjectHasReferencesTester extends PropertyTester {

    private static final String PROJECT_HAS_REFERENCES = "projectHasReferences"; //$NON-NLS-1$

    public ProjectHasReferencesTester() {
        super();
    }

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (PROJECT_HAS_REFERENCES.equals(property)) {
            return hasReferences();
        }
        // Assert.isTrue(false) throws, so the return below is reached only if that call returns
        // normally.
        Assert.isTrue(false);
        return false;
    }

    /**
     * isn't local project!
     */
    public boolean hasReferences() {

        // References are not inspected here, so any non-local project gives true.
        return !ProjectManager.getInstance().getCurrentProject().isLocal();
    }

}
