/*
 * Repository item class for the connection: it adds no state to ConnectionItemImpl and only names
 * its own EClass, so reflection and saving treat it as this model's item.
 */
package org.talend.repository.model.bigdataconfigurations.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.impl.ConnectionItemImpl;
import org.talend.repository.model.bigdataconfigurations.BigdataConfigurationsConnectionItem;
import org.talend.repository.model.bigdataconfigurations.BigdataconfigurationsPackage;

/**
 * The repository item holding a big data configurations connection.
 */
public class BigdataConfigurationsConnectionItemImpl extends ConnectionItemImpl implements BigdataConfigurationsConnectionItem {

    /**
     * Protected so that instances come from the model's factory.
     */
    protected BigdataConfigurationsConnectionItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return BigdataconfigurationsPackage.Literals.BIGDATA_CONFIGURATIONS_CONNECTION_ITEM;
    }
}
