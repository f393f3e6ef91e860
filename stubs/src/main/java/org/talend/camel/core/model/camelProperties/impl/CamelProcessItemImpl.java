// Stand-in for the host's route model (EMF package "camelProperties"): route and routelet items, process items of their own classes.
package org.talend.camel.core.model.camelProperties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.camel.core.model.camelProperties.CamelPropertiesPackage;
import org.talend.camel.core.model.camelProperties.CamelProcessItem;
import org.talend.core.model.properties.impl.ProcessItemImpl;

public class CamelProcessItemImpl extends ProcessItemImpl implements CamelProcessItem {

    protected CamelProcessItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return CamelPropertiesPackage.Literals.CAMEL_PROCESS_ITEM;
    }
}
