// Stand-in for the host's route model (EMF package "camelProperties"): route and routelet items, process items of their own classes.
package org.talend.camel.core.model.camelProperties;

import org.eclipse.emf.ecore.EFactory;
import org.talend.camel.core.model.camelProperties.impl.CamelPropertiesFactoryImpl;

public interface CamelPropertiesFactory extends EFactory {

    CamelPropertiesFactory eINSTANCE = CamelPropertiesFactoryImpl.init();

    CamelProcessItem createCamelProcessItem();

    RouteletProcessItem createRouteletProcessItem();
}
