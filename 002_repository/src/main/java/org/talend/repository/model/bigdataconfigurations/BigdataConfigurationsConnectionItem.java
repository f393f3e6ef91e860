package org.talend.repository.model.bigdataconfigurations;

import org.talend.core.model.properties.ConnectionItem;

// based on EMF ConnectionItem model
public interface BigdataConfigurationsConnectionItem extends ConnectionItem {
}
