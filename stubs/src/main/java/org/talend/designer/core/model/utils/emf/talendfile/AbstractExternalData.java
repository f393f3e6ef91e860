// Stand-in for the host's job model (EMF "talendfile"): the process a job item holds.
package org.talend.designer.core.model.utils.emf.talendfile;

import org.eclipse.emf.ecore.EObject;

public interface AbstractExternalData extends EObject {

}
