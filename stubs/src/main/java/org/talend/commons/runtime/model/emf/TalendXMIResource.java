// Stand-in for the host's XMI resource of item files.
package org.talend.commons.runtime.model.emf;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

public class TalendXMIResource extends XMIResourceImpl {

    public TalendXMIResource(URI uri) {
        super(uri);
    }
}
