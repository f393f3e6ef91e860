/*
 * Answers the "isBRMS" test property with the BRMS metadata type, which the parent tester then
 * checks nodes against.
 */
package org.talend.repository.brms.ui.viewer.tester;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.view.di.metadata.tester.CoMetadataNodeTester;

public class BRMSRulesMetadataNodeTester extends CoMetadataNodeTester {

    private static final String IS_BRMS = "isBRMS"; //$NON-NLS-1$

    @Override
    protected ERepositoryObjectType findType(String property) {
        // Any other property, including null, falls through to null, because the constant is the
        // receiver of equals.
        if (IS_BRMS.equals(property)) {
            return ERepositoryObjectType.METADATA_FILE_BRMS;
        }
        return null;
    }

}
