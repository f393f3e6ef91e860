// Stand-in for EMF Compare (not served): a value of an attribute that differs.
package org.eclipse.emf.compare;

import org.eclipse.emf.ecore.EAttribute;

public interface AttributeChange extends Diff {

    EAttribute getAttribute();

    void setAttribute(EAttribute attribute);

    Object getValue();

    void setValue(Object value);
}
