// Stand-in for the host's tagged-value helper of the metadata model: the tagged values of an element are the
// "taggedValue" string map of its class in the stand-in model (SAP connections, tables and columns have one).
package org.talend.cwm.helper;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public final class TaggedValueHelper {

    private static final String FEATURE = "taggedValue"; //$NON-NLS-1$

    private TaggedValueHelper() {
    }

    /** The value of the tag on the element, or null. */
    public static String getValueString(String tag, EObject element) {
        EMap<String, String> values = taggedValues(element);
        return values == null ? null : values.get(tag);
    }

    /** Sets (or adds) the tag on the element. */
    public static void setTaggedValue(EObject element, String tag, String value) {
        EMap<String, String> values = taggedValues(element);
        if (values == null) {
            throw new IllegalArgumentException("No tagged values on " + element); //$NON-NLS-1$
        }
        values.put(tag, value);
    }

    @SuppressWarnings("unchecked")
    private static EMap<String, String> taggedValues(EObject element) {
        EStructuralFeature feature = element == null ? null : element.eClass().getEStructuralFeature(FEATURE);
        return feature == null ? null : (EMap<String, String>) ((org.eclipse.emf.ecore.InternalEObject) element)
                .eGet(element.eClass().getFeatureID(feature), true, true);
    }
}
