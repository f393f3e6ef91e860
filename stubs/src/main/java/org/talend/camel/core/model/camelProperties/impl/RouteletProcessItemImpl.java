// Stand-in for the host's route model (EMF package "camelProperties"): route and routelet items, process items of their own classes.
package org.talend.camel.core.model.camelProperties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.camel.core.model.camelProperties.CamelPropertiesPackage;
import org.talend.camel.core.model.camelProperties.RouteletProcessItem;
import org.talend.core.model.properties.impl.ProcessItemImpl;

public class RouteletProcessItemImpl extends ProcessItemImpl implements RouteletProcessItem {

    protected RouteletProcessItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return CamelPropertiesPackage.Literals.ROUTELET_PROCESS_ITEM;
    }
}
