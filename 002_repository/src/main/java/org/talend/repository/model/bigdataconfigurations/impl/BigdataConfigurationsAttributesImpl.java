package org.talend.repository.model.bigdataconfigurations.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EStringToStringMapEntryImpl;
import org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsPackage;

/**
 * One attribute of a connection: a String key and its String value (key and value have the feature ids 0 and 1, as in
 * EMF's own string map entry).
 */
public class BigdataConfigurationsAttributesImpl extends EStringToStringMapEntryImpl {

    protected BigdataConfigurationsAttributesImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return BigdataconfigurationsPackage.Literals.BIGDATA_CONFIGURATIONS_ATTRIBUTES;
    }
}
