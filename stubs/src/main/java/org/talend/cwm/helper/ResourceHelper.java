// Stand-in for the host's resource helper: the XMI id of an object in the resource holding it.
package org.talend.cwm.helper;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.xmi.XMLResource;

public final class ResourceHelper {

    private ResourceHelper() {
    }

    public static void setUUid(EObject object, String uuid) {
        if (object != null && object.eResource() instanceof XMLResource) {
            ((XMLResource) object.eResource()).setID(object, uuid);
        }
    }
}
