// Stand-in for the host's EMF helper, as far as the parts call it.
package org.talend.commons.runtime.model.emf;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.talend.commons.exception.PersistenceException;

public final class EmfHelper {

    private EmfHelper() {
    }

    /** Saves the resource in UTF-8. */
    public static void saveResource(Resource resource) throws PersistenceException {
        Map<Object, Object> options = new HashMap<Object, Object>();
        options.put(XMLResource.OPTION_ENCODING, "UTF-8"); //$NON-NLS-1$
        try {
            resource.save(options);
        } catch (IOException e) {
            throw new PersistenceException(e);
        }
    }
}
