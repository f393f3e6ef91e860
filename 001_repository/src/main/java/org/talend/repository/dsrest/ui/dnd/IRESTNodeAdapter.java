/*
 * Operations a component-node adapter offers to apply a decoded OpenAPI description and inspect
 * its endpoint and defaults.
 */
package org.talend.repository.dsrest.ui.dnd;

import org.eclipse.core.runtime.IStatus;
import org.talend.designer.oas.external.IOASDecoder;

public interface IRESTNodeAdapter {

    IStatus updateNodeSettings(IOASDecoder oasManager);

    boolean isNodeToDefaultValues();

    boolean isEndpointNotNull();

}
